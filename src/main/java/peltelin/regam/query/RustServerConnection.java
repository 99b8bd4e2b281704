package peltelin.regam.query;

import peltelin.regam.LibException;
import peltelin.regam.ServerHandler;
import peltelin.regam.entity.Server;
import peltelin.regam.entity.command.game.rust.RustAbstractCommand;
import peltelin.regam.service.factory.WebSocketFactory;

import java.io.IOException;

public class RustServerConnection extends ServerConnection
{
    public RustServerConnection(Server server, ServerHandler serverHandler)
    {
        super(server, serverHandler);
    }
    /**
     * Sends the active command at most once. The source socket gets a command packet carrying its
     * sent id; any other socket gets JSON over the websocket.
     */
    @Override
    protected void doSend() throws LibException, IOException
    {
        // The reply, handled on another thread, may replace the active command while this runs.
        RustAbstractCommand command = getActiveCommand();
        if (command == null)
        {
            return;
        }
        if (command.getHasSent())
        {
            return;
        }

        if (this.activeSocket instanceof ServerSocket)
        {
            ((ServerSocket) activeSocket).write(NetworkTools.createPacket(command.getSentId(), NetworkTools.EXECUTE_COMMAND_PACKET, command.getQuery()));
        } else
        {
            ((ServerWebSocket) activeSocket).write(WebSocketFactory.getJsonForCommand(command));
        }
        // The flag is set only after the write returns, so a write that throws leaves the command
        // unsent.
        command.setHasSent(true);
    }

    @Override
    public RustAbstractCommand getActiveCommand()
    {
        return (RustAbstractCommand) activeCommand;
    }

    /**
     * Each assigned command takes the next id from lastSentId and is marked unsent, so doSend will
     * transmit it.
     */
    public void setActiveCommand(RustAbstractCommand activeCommand)
    {
        if (activeCommand != null)
        {
            activeCommand.setSentId(lastSentId++);
            activeCommand.setHasSent(false);
        }
        this.activeCommand = activeCommand;
    }


}
