package peltelin.regam.service.parser;

import peltelin.regam.RustConsoleFactory;
import peltelin.regam.RustServerSettings;
import peltelin.regam.entity.Console;
import peltelin.regam.entity.ConsoleLine;
import peltelin.regam.entity.ConsoleLinePaket;
import peltelin.regam.entity.callback.EventCallbackType;
import peltelin.regam.entity.command.game.rust.RustAbstractCommand;
import peltelin.regam.entity.network.PaketFormat;
import peltelin.regam.query.NetworkTools;
import peltelin.regam.query.RustServerConnection;
import peltelin.regam.query.ServerConnection;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Parses one legacy RCON packet. setData must be called before each parse, and every parse
 * replaces the packet and body buffers.
 */
public class RustLegacyRconParser {
    private static int MAX_LINES = 40096;
    private ByteBuffer data;
    private ByteBuffer trimmedResponse;
    private ConsoleLinePaket consoleLinePaket; // packet for console response

    private final ServerConnection serverConnection;

    public RustLegacyRconParser(ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

    /**
     * Id 1200 with type 2 and an empty body marks a successful login.
     */
    private boolean checkForAuthorized() {
        return consoleLinePaket.id == NetworkTools.AUTH_PAKET_ID
                && consoleLinePaket.type == NetworkTools.AUTHORIZATION_RESPONSE
                && consoleLinePaket.content.length() == 0;
    }

    private boolean checkForConnected() {
        return consoleLinePaket.id == NetworkTools.AUTH_PAKET_ID
                && consoleLinePaket.type == NetworkTools.AUTHORIZATION_FIRST_PAKET_TYPE
                && consoleLinePaket.content.length() == 0;
    }


    /**
     * Id -1 with type 2 and an empty body marks a rejected login.
     */
    private boolean checkForFailedAuthorized() {
        return consoleLinePaket.id == NetworkTools.AUTH_PAKET_WRONG_PASS_ID
                && consoleLinePaket.type == NetworkTools.AUTHORIZATION_RESPONSE
                && consoleLinePaket.content.length() == 0;
    }

    private void fillConsoleLinePaket() {
        // The body is size minus 10, clamped to 0 and the buffer capacity. For example, size 15
        // gives 5 content bytes.
        int length = Math.max(0, Math.min(consoleLinePaket.size - 10, trimmedResponse.capacity()));
        this.consoleLinePaket.content = new String(trimmedResponse.array(), 0, length, StandardCharsets.UTF_8);
    }

    private void initConsoleLinePaket() {
        this.consoleLinePaket = new ConsoleLinePaket();
        // Header ints are read at absolute offsets 0, 4 and 8 in the buffer's byte order, so the
        // position is never moved.
        this.consoleLinePaket.size = data.getInt(PaketFormat.BYTESTART_SIZE);
        this.consoleLinePaket.id = data.getInt(PaketFormat.BYTESTART_ID);
        this.consoleLinePaket.type = data.getInt(PaketFormat.BYTESTART_TYPE);
    }

    private void onNewConsoleMessage(ConsoleLinePaket consoleLinePaket) {
        ConsoleLine consoleLine = new Console().getFormattedLine(
                RustConsoleFactory.getLineForPaket(
                        consoleLinePaket,
                        ((RustServerSettings) serverConnection.getServerHandler().getServerSettings()).chatRegex
                )
        );

        if (consoleLine != null) {
            serverConnection.getServerHandler().getServerObserver().getConsoleHandler().onNewData(consoleLine);
        }
    }

    private void parsePaket() {
        if(!(serverConnection instanceof RustServerConnection))
            throw new RuntimeException("Not implemented!");

        RustAbstractCommand command = (RustAbstractCommand) serverConnection.getActiveCommand();
        PaketVersionDetector paketVersionDetector = new PaketVersionDetector();

        // Id 0 with type 4 is either the echo of the active command or unsolicited console output.
        if (consoleLinePaket.id == 0 && consoleLinePaket.type == NetworkTools.EXECUTE_COMMAND_RESPONSE) {
            if (command != null && paketVersionDetector.isExperimentalSentCommandResponse(consoleLinePaket, command)) {
                if (command.getCommandCallback() != null) {
                    command.getCommandCallback().onFinish(command);
                    // The active command is cleared only when it has a callback.
                    serverConnection.setActiveCommand(null);
                }
            } else {
                onNewConsoleMessage(consoleLinePaket);
            }

            return;
        }

        // Replies are matched to the active command by sent id. Any other packet reaches neither
        // handler.
        if (command != null && command.getSentId() == consoleLinePaket.id) {
            serverConnection.setActiveCommand(null);
            command.parseResponse(consoleLinePaket.content);
            serverConnection.getServerHandler().getServerObserver().getCommandHandler().onFinish(command);
        }
    }

    private void parseTrimmedResponse() {
        trimmedResponse = ByteBuffer.allocate(data.capacity());
        // The body starts after the 12-byte header. Copying stops at the first zero byte, the
        // buffer limit or index MAX_LINES.
        int i = 12;

        while (i < MAX_LINES && i < data.limit()) {
            if (data.get(i) == 0) {
                break;
            }

            trimmedResponse.put(data.get(i));
            i++;
        }
    }

    /**
     * Parse legacy.
     */
    public void parse() {
        initConsoleLinePaket();
        parseTrimmedResponse();
        fillConsoleLinePaket();

        // check for connected
        if (checkForConnected())
            return;

        if (checkForAuthorized()) {
            serverConnection.emitEvent(EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_SUCCESS);
            return;
        }

        if (checkForFailedAuthorized()) {
            serverConnection.emitEvent(EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_FAILED);
            return;
        }

        parsePaket();
    }

    /**
     * Set data.
     *
     * @param data
     */
    public void setData(ByteBuffer data) {
        this.data = data;
    }

}
