package peltelin.regam.service.parser;

import peltelin.regam.RustConsoleFactory;
import peltelin.regam.RustServerSettings;
import peltelin.regam.entity.Console;
import peltelin.regam.entity.ConsoleLine;
import peltelin.regam.entity.command.game.rust.RustAbstractCommand;
import peltelin.regam.query.RustServerConnection;
import peltelin.regam.query.ServerConnection;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Parses one WebRCON JSON message. setData must be called before each parse.
 */
public class RustWebRconParser {
    private final ServerConnection serverConnection;

    private String data;
    private JSONObject jsonObject;
    private Long identifier;

    public RustWebRconParser(ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

    private boolean prepare() {
        try {
            jsonObject = (JSONObject) new JSONParser().parse(data);

            if (jsonObject == null || jsonObject.isEmpty())
                return false;

            // Identifier is null when the field is absent.
            identifier = (Long) jsonObject.get("Identifier");
        } catch (ParseException e) {
            // Malformed JSON is rethrown unchecked.
            throw new RuntimeException(e);
        }

        return true;
    }

    public void parse() {
        prepare();

        if(!(serverConnection instanceof RustServerConnection))
            throw new RuntimeException("Not implemented!");

        RustAbstractCommand command = (RustAbstractCommand) serverConnection.getActiveCommand();
        Console console = new Console();

        // A message whose Identifier equals the active command's sent id is its reply. Everything
        // else goes to the console handler.
        if (command != null && identifier != null && command.getSentId() == identifier) {
            // The command is cleared even when Message is missing, and then the command handler is
            // not notified.
            serverConnection.setActiveCommand(null);
            String message = (String) jsonObject.get("Message");

            if (message != null) {
                command.parseResponse(message);
                serverConnection.getServerHandler().getServerObserver().getCommandHandler().onFinish(command);
            }
        } else {
            ConsoleLine consoleLine = console.getFormattedLine(
                    RustConsoleFactory.getLineForJson(
                            jsonObject,
                            ((RustServerSettings) serverConnection.getServerHandler().getServerSettings()).chatRegex
                    )
            );

            if (consoleLine != null) {
                serverConnection.getServerHandler().getServerObserver().getConsoleHandler().onNewData(consoleLine);
            }
        }
    }

    public void setData(String data) {
        this.data = data;
    }
}
