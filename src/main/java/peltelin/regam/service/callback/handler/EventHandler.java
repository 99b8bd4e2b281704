/*
 * Turns connection and server events into status changes on the shared ServerObserver, logs each
 * one, and then forwards it to an optional external callback. The status it stores is what
 * ServerDirector and StatusInterpreter read to decide the next step. Unknown event types throw
 * before anything is forwarded, so external callbacks only ever see the handled types.
 */
package peltelin.regam.service.callback.handler;

import peltelin.regam.Rcon;
import peltelin.regam.entity.ConnectionType;
import peltelin.regam.entity.ServerStatus;
import peltelin.regam.entity.callback.EventCallback;
import peltelin.regam.entity.callback.EventCallbackType;
import peltelin.regam.service.ServerObserver;

import java.util.logging.Level;

public class EventHandler extends AbstractHandler implements EventCallback {
    private EventCallback externalCallback;

    public EventHandler(ServerObserver serverObserver){
        super(serverObserver);
    }

    private void emitEventToExternal(EventCallbackType eventCallbackType){
        if(externalCallback == null){
            return;
        }

        // A websocket connect failure is not forwarded, because ServerDirector retries over source
        // RCON in that state. External code therefore sees a connect failure only once the source
        // attempt has also failed.
        if(eventCallbackType == EventCallbackType.EVENT_CONNECT_FAILED
            && serverObserver.getHandler().getConnectionType() == ConnectionType.CONNECTION_TYPE_RCON_WEBSOCKET){
                return;
        }

        if(externalCallback != null) {
            externalCallback.onEvent(eventCallbackType);
        }
    }

    /**
     * Each log line is prefixed with the connection type and the server's toString, so output from
     * several servers can be told apart.
     */
    private void log(Level level, String message){
        Rcon.logger.log(
                level,
                String.format("[%s][%s] %s",
                    serverObserver.getHandler().getConnectionType(),
                    serverObserver.getHandler().getHandledRustServer().toString(),
                    message
                )
        );
    }

    @Override
    public void onEvent(EventCallbackType eventCallbackType) {
        // The status is set before logging, so each log message shows the new status through
        // getStatus.
        if(eventCallbackType == EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_FAILED){
            serverObserver.setServerStatus(ServerStatus.STATUS_AUTH_FAILED);
            log(Level.SEVERE, String.format("[EVENT_CONNECT_SUCCESS_AUTH_FAILED][%s] Failed to authorize!", serverObserver.getStatus()));
        } else if (eventCallbackType == EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_SUCCESS) {
            serverObserver.setServerStatus(ServerStatus.STATUS_AUTH_SUCCESS);
            log(Level.INFO, String.format("[EVENT_CONNECT_SUCCESS_AUTH_SUCCESS][%s] Success on Authorization!", serverObserver.getStatus()));
        } else if (eventCallbackType == EventCallbackType.EVENT_CONNECT_SUCCESS) {
            serverObserver.setServerStatus(ServerStatus.STATUS_CONNECT_SUCCESS);
            log(Level.INFO, String.format("[EVENT_CONNECT_SUCCESS][%s] Connected!", serverObserver.getStatus()));
        } else if (eventCallbackType == EventCallbackType.EVENT_CONNECT_FAILED) {
            serverObserver.setServerStatus(ServerStatus.STATUS_CONNECT_FAILED);
            log(Level.INFO, String.format("[EVENT_CONNECT_FAILED][%s] Failed to connect :-(", serverObserver.getStatus()));
        } else if (eventCallbackType == EventCallbackType.EVENT_SERVER_DETAILS_UPDATED) {
            // The connection stays authorized, so queued and periodic commands keep being sent.
            log(Level.INFO, String.format("[EVENT_SERVER_DETAILS_UPDATED][%s] Serverinfo is now available ;-)", serverObserver.getStatus()));
        } else if (eventCallbackType == EventCallbackType.EVENT_CONNECT_OPENED) {
            serverObserver.setServerStatus(ServerStatus.STATUS_CONNECT_OPENED);
            log(Level.INFO, String.format("[EVENT_CONNECT_OPENED][%s] Connect started.", serverObserver.getStatus()));
        } else if (eventCallbackType == EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_SENT) {
            serverObserver.setServerStatus(ServerStatus.STATUS_AUTH_ONGOING);
            log(Level.INFO, String.format("[EVENT_CONNECT_SUCCESS_AUTH_SENT][%s] Auth request sent over opened connection.", serverObserver.getStatus()));
        }else {
            throw new RuntimeException("Invalid event type given: "+eventCallbackType);
        }

        // This is called last, so an external callback that queries the observer already sees the
        // updated status.
        emitEventToExternal(eventCallbackType);
    }

    public void setExternalCallback(EventCallback externalCallback) {
        this.externalCallback = externalCallback;
    }
}
