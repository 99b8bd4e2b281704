/*
 * Each instance receives the rcon library's chat, console and event callbacks for one server and
 * saves what arrives. Chat and console lines go through the ConsoleRequestService singleton into
 * the content provider. Events re-read the library's state for the server and store it through
 * ServerStorageService. RustRconService finds an instance by comparing the server held here.
 */
package de.dalnevex.rustdroid.service.server.service;

import de.dalnevex.rustdroid.network.server.ServerData;
import de.dalnevex.rustdroid.network.server.ServerDataMapper;
import de.dalnevex.rustdroid.network.server.ServerStorageService;
import de.dalnevex.rustdroid.service.chat.provider.ChatContract;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import peltelin.regam.entity.ChatLine;
import peltelin.regam.entity.ConsoleLine;
import peltelin.regam.entity.callback.ChatCallback;
import peltelin.regam.entity.callback.ConsoleCallback;
import peltelin.regam.entity.callback.EventCallback;
import peltelin.regam.entity.callback.EventCallbackType;

/**
 * Receives chat, console and event callbacks from the rcon lib for one server and stores the received data
 */
public class LibServerCallback implements ChatCallback, ConsoleCallback, EventCallback {

    /** The name for logging */
    private static final String TAG = ServerRequestService.class.getSimpleName();

    /** The server object of this class */
    private Server server;

    /**
     * @param server The server object
     */
    public LibServerCallback(Server server) {
        this.server = server;
    }

    public Server getServer() {
        return server;
    }

    @Override
    public void onEvent(EventCallbackType eventCallbackType) {
        // The app server is matched to the library's server by IP, port and rcon password, so
        // these must still match what was added.
        final peltelin.regam.entity.Server libServer = RustRconService.getInstance().getServer(this.server);

        ServerDataMapper serverDataMapper = new ServerDataMapper(libServer);
        ServerData serverData = serverDataMapper.getServerData(eventCallbackType);
        // The held server gets the library's connection type before it is stored.
        this.server.setConnectionType(libServer.getConnectionType());

        ServerStorageService.getInstance().updateServerData(this.server, serverData);
    }

    @Override
    public void onNewData(ChatLine chatLine) {
        if (chatLine == null || chatLine.getMessage() == null || chatLine.getMessage().length() <= 0) {
            return;
        }

        // Milliseconds become whole seconds by integer division, e.g. 1500 ms gives 1; every line
        // is stored as received chat.
        ConsoleRequestService.getInstance()
                .addChatLine(server.getId(),
                        (int) (chatLine.getDate().getTimeInMillis() / 1000), chatLine.getMessage(),
                        chatLine.getSender(), ChatContract.Chat.TYPE_RECV);
    }

    @Override
    public void onNewData(ConsoleLine consoleLine) {
        // Empty content and a line that holds only a newline are dropped.
        if (consoleLine == null || consoleLine.getContent().length() <= 0 || consoleLine.getContent().equals("\n")) {
            return;
        }

        // addConsoleLine drops the line if the server id is not in the database.
        ConsoleRequestService
                .getInstance().addConsoleLine(server.getId(),
                        (int) (consoleLine.getDate().getTimeInMillis() / 1000), consoleLine.getContent(), 0);
    }

    /**
     * @param server The new updated server object
     */
    public void updateServerTo(Server server) {
        // RustRconService matches this callback against the new server from now on.
        this.server = server;
    }
}
