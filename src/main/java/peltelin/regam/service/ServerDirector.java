/*
 * Runs one step of the connection state machine on each run call, picking the next action from the
 * status that the event handler stores in ServerObserver. A new connection tries websocket RCON
 * first, falls back to source RCON after a websocket failure, and enters the command loop once
 * authorized.
 */
package peltelin.regam.service;

import peltelin.regam.ServerHandler;
import peltelin.regam.entity.ConnectionType;
import peltelin.regam.entity.ServerStatus;

public class ServerDirector {
    private final ServerHandler serverHandler;
    private final ServerObserver serverObserver;

    public ServerDirector(ServerHandler serverHandler, ServerObserver serverObserver){
        this.serverHandler = serverHandler;
        this.serverObserver = serverObserver;
    }

    public void run(){
        ServerStatus status = serverObserver.getStatus();
        if(status == ServerStatus.STATUS_NOT_CONNECTED){
            serverHandler.connect(ConnectionType.CONNECTION_TYPE_RCON_WEBSOCKET);
        } else if(status == ServerStatus.STATUS_AUTH_SUCCESS){
            serverHandler.loopForCommands();
        } else if(status == ServerStatus.STATUS_CONNECT_FAILED
                && serverHandler.getConnectionType() == ConnectionType.CONNECTION_TYPE_RCON_WEBSOCKET){
            serverHandler.connect(ConnectionType.CONNECTION_TYPE_RCON_SOURCE);
        }
    }

    /**
     * This returns false only for an auth failure or a connect failure. Every other status,
     * including in-progress ones, keeps the caller looping.
     */
    public boolean shouldLoopConnection(){
        ServerStatus status = serverObserver.getStatus();
        if(status == ServerStatus.STATUS_AUTH_FAILED
            || status == ServerStatus.STATUS_CONNECT_FAILED){
            return false;
        } else {
            return true;
        }
    }

}
