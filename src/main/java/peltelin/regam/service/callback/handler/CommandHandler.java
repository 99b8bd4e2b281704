/*
 * Handles the results of finished or failed commands for one server. A status command's response
 * is copied into the shared Server entity and announced as a details-updated event. Each outcome
 * is then passed on to the callback attached to the individual command, if it has one.
 */
package peltelin.regam.service.callback.handler;

import peltelin.regam.entity.Server;
import peltelin.regam.entity.callback.CommandCallback;
import peltelin.regam.entity.callback.EventCallbackType;
import peltelin.regam.entity.command.AbstractCommand;
import peltelin.regam.entity.command.game.rust.RustStatusCommand;
import peltelin.regam.response.game.rust.RustStatusResponse;
import peltelin.regam.service.ServerObserver;

public class CommandHandler extends AbstractHandler implements CommandCallback {

    private final Server server;

    public CommandHandler(ServerObserver serverObserver, Server server){
        super(serverObserver);
        this.server = server;
    }

    @Override
    public void onFailed(AbstractCommand abstractCommand){
        if(abstractCommand.getCommandCallback() != null){
            abstractCommand.getCommandCallback().onFailed(abstractCommand);
        }
    }

    @Override
    public void onFinish(AbstractCommand command) {
        // The cast relies on a RustStatusCommand carrying a RustStatusResponse. Every detail field
        // on the server is overwritten from that one response.
        if (command instanceof RustStatusCommand) {
            RustStatusResponse rustStatusResponse = (RustStatusResponse) command.getResponse();
            server.setCurrentPlayers(rustStatusResponse.getPlayers());
            server.setMap(rustStatusResponse.getMap());
            server.setHostname(rustStatusResponse.getHostname());
            server.setCurrentPlayerCount(rustStatusResponse.getCurPlayerCount());
            server.setMaxPlayerCount(rustStatusResponse.getMaxPlayerCount());
            server.setVersion(rustStatusResponse.getVersion());
            // EventHandler only logs this event and forwards it to the external callback, without
            // changing the status.
            if(serverObserver.getEventHandler() != null) {
                serverObserver.getEventHandler().onEvent(EventCallbackType.EVENT_SERVER_DETAILS_UPDATED);
            }
        }

        // This runs after the server update, so a per-command callback on a status command already
        // sees the new server details.
        if(command.getCommandCallback() != null){
            command.getCommandCallback().onFinish(command);
        }


    }
}
