package de.dalnevex.rustdroid.service.server.service;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.network.server.ServerUpdatedObserver;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import peltelin.regam.Factory;
import peltelin.regam.LibHandler;
import peltelin.regam.Rcon;
import peltelin.regam.RustFactory;
import peltelin.regam.RustServerSettings;
import peltelin.regam.entity.callback.ChatCallback;
import peltelin.regam.entity.callback.CommandCallback;
import peltelin.regam.entity.callback.ConsoleCallback;
import peltelin.regam.entity.callback.EventCallback;
import peltelin.regam.entity.command.AbstractCommand;
import peltelin.regam.entity.command.game.rust.RustAirdropCommand;
import peltelin.regam.entity.command.game.rust.RustBanCommand;
import peltelin.regam.entity.command.game.rust.RustGiveItemCommand;
import peltelin.regam.entity.command.game.rust.RustHelicopterCommand;
import peltelin.regam.entity.command.game.rust.RustKickCommand;
import peltelin.regam.entity.command.game.rust.RustSayCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a layer to the java socket-library
 */
public class RustRconService {

    /** Log tag of this class */
    private static final String TAG = RustRconService.class.getSimpleName();

    /** This class Is singleton */
    private static RustRconService instance = new RustRconService();

    /** The internal object of the lib this class wraps */
    private final Rcon rconLib;

    /** This is the object to create rust specific commands */
    private final RustFactory rustFactory;

    /** The callbacks that handle console, chat and events, one per server */
    private volatile ArrayList<LibServerCallback> libServerCallbacks = new ArrayList<>();

    /** The content observer registered for each callback, unregistered when the callback is removed */
    private final Map<LibServerCallback, ContentObserver> callbackObservers = new HashMap<>();

    /** private constructor */
    private RustRconService() {
        // One Rcon object holds the connections of all servers. Every public method here addresses
        // a server through mapServer.
        rconLib = new Rcon(new LibHandler());
        rustFactory = new RustFactory();
    }

    /**
     * We use this method to manage the Server-Callbacks. getChatCallback, getConsoleCallback and getEventCallback need the same
     * instance of {@link de.dalnevex.rustdroid.service.server.service.LibServerCallback} to update the ServerData
     * correctly with content-provider and put the received data into the correct {@link de.dalnevex.rustdroid.service.server.service.LibServerCallback} object
     *
     * @param libServerCallback add a serverCallback and register the callback observer for updating server data
     */
    private void addCallBack(final LibServerCallback libServerCallback) {

        final Server server = libServerCallback.getServer();
        final ContentResolver contentResolver = RustDroidApplication.getContext().getContentResolver();
        // This is called only from the synchronized getters, so adding and looking up callbacks
        // happen under the same lock.
        libServerCallbacks.add(libServerCallback);

        Uri queryServer = ServerContract.Server.UriBuilder.buildServerQuery(server.getId());
        // notifyForDescendants is false, so only a change notified for exactly this server's URI
        // reaches the observer.
        ContentObserver contentObserver = getContentObserverForCallback(libServerCallback);
        callbackObservers.put(libServerCallback, contentObserver);
        contentResolver
                .registerContentObserver(queryServer, false, contentObserver);
    }

    /**
     * This method will look up in the array {@link RustRconService#libServerCallbacks} and return the serverCallback-object
     * with the same server. Null will only be returned if no {@link de.dalnevex.rustdroid.service.server.service.LibServerCallback} was created for this server.
     *
     * @param server The server you want the LibServerCallback for
     *
     * @return the LibServerCallback or null (see above)
     */
    private synchronized LibServerCallback getCallbackForServer(Server server) {

        // Matching uses Server.equals, and the first match wins.
        for (LibServerCallback serverCallback : libServerCallbacks) {
            if (serverCallback.getServer().equals(server)) {
                return serverCallback;
            }
        }

        return null;
    }

    /**
     * @param libServerCallback The callback the observer passes server updates to
     *
     * @return An observer for changes of the callback's server
     */
    private ContentObserver getContentObserverForCallback(final LibServerCallback libServerCallback) {
        // With a null handler, the observer's onChange runs directly on the thread that delivers
        // the notification.
        final Handler handler = null;
        return new ServerUpdatedObserver(handler, libServerCallback);
    }

    /**
     * Returns the instance of this class
     *
     * @return The instance of this class
     */
    public static synchronized RustRconService getInstance() {

        // The field is already set when the class loads, so this branch runs only if instance is
        // ever cleared.
        if (instance == null) {
            instance = new RustRconService();
        }

        return instance;
    }

    /**
     * Map a {@link de.dalnevex.rustdroid.ui.serverlist.model.Server} object from the rust-droid App to the
     * java-lib
     *
     * @param server The {@link de.dalnevex.rustdroid.ui.serverlist.model.Server} object of the app
     *
     * @return The server-object that the java-lib can interpret
     */
    private peltelin.regam.entity.Server mapServer(Server server) {

        Factory libFactory = new Factory();

        // The lib gets only the ip, port and rcon password. Each call builds a new object from
        // these three values.
        return libFactory.getServerObj(server.getIp(), server.getPort(), server.getRconPassword());
    }

    /**
     * Adds a new server to the rcon lib and start the connection
     *
     * @param server The server that get added
     */
    public void addServer(Server server) {
        // The default event callback is the server's shared LibServerCallback.
        addServer(server, getEventCallback(server));
    }


    /**
     * Adds a new server to the rcon lib and start the connection
     *
     * @param server        The server that get added
     * @param eventCallback The callback that receives the events
     */
    public void addServer(Server server, EventCallback eventCallback) {

        peltelin.regam.entity.Server libServer = mapServer(server);
        RustServerSettings rustServerSettings = new RustServerSettings(libServer);
        rustServerSettings.chatRegex = server.getChatRegex();

        // The server is added before any callback is installed. The status command is sent last,
        // so replies to it find all three callbacks in place.
        rconLib.addServer(libServer, rustServerSettings);
        // The chat and console callbacks are the same LibServerCallback object for this server,
        // created the first time one is requested.
        rconLib.installChatCallback(libServer, getChatCallback(server));
        rconLib.installRustEventCallback(libServer, eventCallback);
        rconLib.installConsoleCallback(libServer, getConsoleCallback(server));

        sendStatusCommand(server);
    }

    public void airdrop(Server server, CommandCallback commandCallback) {

        peltelin.regam.entity.Server rustServer = mapServer(server);
        RustAirdropCommand rustAirdropCommand = rustFactory.getAirdropCommand(commandCallback);
        rconLib.doCommand(rustServer, rustAirdropCommand);
    }

    /**
     * Ban the given player on the given server
     *
     * @param server     The server the player gets banned form
     * @param steamId    The steam id of the player that gets banned
     * @param commandCallback callback that receives status information
     */
    public void banPlayer(Server server, String steamId, CommandCallback commandCallback) {

        peltelin.regam.entity.Server rustServer = mapServer(server);

        RustBanCommand rustBanCommand = rustFactory.getBanCommand(steamId, commandCallback);
        rconLib.doCommand(rustServer, rustBanCommand);
    }

    /**
     * Removes a server from the rcon lib
     *
     * @param server The server that will be deleted
     */
    public void deleteServer(Server server) {
        try {
            // Any exception is ignored, so callers never see a failure. The server's
            // LibServerCallback stays in the list, which lets triggerRefresh reuse it when the
            // server is added again.
            rconLib.deleteServer(mapServer(server));
        } catch (Exception e) {
            // no error handling
        }
    }

    /**
     * Returns the callback that passes chat data of the server to the app, creating it if needed.
     *
     * @param server The server this data is for
     *
     * @return The {@link ChatCallback} object for this server-object
     */
    public synchronized ChatCallback getChatCallback(Server server) {
        // Lookup and creation run under this object's lock, so two threads asking for the same
        // server get the same callback.
        LibServerCallback callback = getCallbackForServer(server);

        if (callback == null) {
            callback = new LibServerCallback(server);
            addCallBack(callback);
        }

        return callback;
    }

    /**
     * Returns the callback that passes console data of the server to the app, creating it if needed.
     *
     * @param server The server this data is for
     *
     * @return The {@link ConsoleCallback} object for this server-object
     */
    public synchronized ConsoleCallback getConsoleCallback(Server server) {
        // Shares the lock and the list with getChatCallback, so this returns the same object for
        // the same server.
        LibServerCallback callback = getCallbackForServer(server);

        if (callback == null) {
            callback = new LibServerCallback(server);
            addCallBack(callback);
        }

        return callback;
    }

    /**
     * Returns the callback that passes events of the server to the app, creating it if needed.
     *
     * @param server The server this data is for
     *
     * @return The {@link EventCallback} object for this server-object
     */
    public synchronized EventCallback getEventCallback(Server server) {
        // Shares the lock and the list with getChatCallback, so this returns the same object for
        // the same server.
        LibServerCallback callback = getCallbackForServer(server);

        if (callback == null) {
            callback = new LibServerCallback(server);
            addCallBack(callback);
        }

        return callback;
    }

    /**
     * Get the current server object from the Rconlibrary
     *
     * @param server The current server get the object from
     *
     * @return The server object
     */
    public peltelin.regam.entity.Server getServer(Server server) {

        peltelin.regam.entity.Server libServer = mapServer(server);

        return rconLib.getServer(libServer);
    }

    public void giveItem(Server server, String itemName, String steamId, int amount, CommandCallback commandCallback) {

        peltelin.regam.entity.Server rustServer = mapServer(server);
        RustGiveItemCommand rustGiveItemCommand = rustFactory.getGiveItemCommand(itemName, steamId, amount, commandCallback);
        rconLib.doCommand(rustServer, rustGiveItemCommand);
    }

    public void helicopter(Server server, CommandCallback commandCallback) {

        peltelin.regam.entity.Server rustServer = mapServer(server);
        RustHelicopterCommand rustHelicopterCommand = rustFactory.getHelicopterCommand(commandCallback);
        rconLib.doCommand(rustServer, rustHelicopterCommand);
    }

    /**
     * Reinstalls the default {@link EventCallback} of the server, replacing any other installed one.
     */
    public void installDefaultEventCallback(Server server) {
        // Use this after addServer(server, eventCallback) with another callback, to send events
        // back to the server's LibServerCallback.
        rconLib.installRustEventCallback(mapServer(server), getEventCallback(server));
    }

    /**
     * Kick a player from the given server
     *
     * @param server     The server the player shall be kicked
     * @param steamId    The steam id of the player
     * @param commandCallback the callback that receives status information
     */
    public void kickPlayer(Server server, String steamId, CommandCallback commandCallback) {

        peltelin.regam.entity.Server rustServer = mapServer(server);

        RustKickCommand rustKickCommand = rustFactory.getKickCommand(steamId, commandCallback);
        rconLib.doCommand(rustServer, rustKickCommand);
    }

    /**
     * Refreshes the status of a server with a new status request
     *
     * @param server The server to refresh
     */
    public void refresh(Server server) {

        peltelin.regam.entity.Server libServer = mapServer(server);

        rconLib.refreshServer(libServer);
    }

    /**
     * Removes the callback registered for the given server
     *
     * @param server The server object to delete the callback from
     */
    public synchronized void removeCallbackForServer(Server server) {

        LibServerCallback target = null;

        // The loop has no break, so if several callbacks match, only the last one is removed.
        for (LibServerCallback serverCallback : libServerCallbacks) {
            if (serverCallback.getServer().equals(server)) {
                target = serverCallback;
            }
        }

        if (target != null) {
            libServerCallbacks.remove(target);
            RustDroidApplication.getContext().getContentResolver()
                    .unregisterContentObserver(callbackObservers.remove(target));
        }
    }

    /**
     * Send a chat message to all connected rust clients
     *
     * @param server         The server to send the message to
     * @param message        The message to send
     */
    public void sendChatMessage(Server server, String message, CommandCallback commandCallback) {

        peltelin.regam.entity.Server rustServer = mapServer(server);
        RustSayCommand rustChatCommand = rustFactory.getChatCommand(message, commandCallback);
        rconLib.doCommand(rustServer, rustChatCommand);
    }

    public void sendRawCommand(Server server, String commandString, CommandCallback commandCallback) {

        peltelin.regam.entity.Server rustServer = mapServer(server);

        // The command string is handed to the lib exactly as given.
        final AbstractCommand command = rustFactory.getRawCommand(commandString, commandCallback);
        rconLib.doCommand(rustServer, command);
    }

    /**
     * Sends a status command to the given server
     *
     * @param server The server to send the command to
     */
    public void sendStatusCommand(Server server) {

        peltelin.regam.entity.Server rustServer = mapServer(server);
        // The status command is created without a CommandCallback.
        rconLib.doCommand(rustServer, rustFactory.getStatusCommand());
    }

    /**
     * Set the server settings object
     *
     * @param server The server of which we should update the settings
     */
    public void setServerSettings(Server server) {

        peltelin.regam.entity.Server rustServer = mapServer(server);
        RustServerSettings rustServerSettings = new RustServerSettings(rustServer);
        // Built the same way as in addServer, so both paths pass the same chat regex to the lib.
        rustServerSettings.chatRegex = server.getChatRegex();

        rconLib.setServerSettings(rustServer, rustServerSettings);
    }

    /**
     * Teleport one player to another
     *
     * @param server     The server that these to players are
     * @param source     The steam-id of player 1
     * @param target     The steam-id of player 2
     * @param commandCallback the callback that is need by the lib
     */
    public void teleportPlayerToPlayer(Server server, long source, long target, CommandCallback commandCallback) {

        peltelin.regam.entity.Server rustServer = mapServer(server);

        AbstractCommand command = rustFactory.getTeleportCommandP2P(source, target, commandCallback);
        rconLib.doCommand(rustServer, command);
    }
}
