package de.dalnevex.rustdroid.service.server.service;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.network.AsyncCallback;
import de.dalnevex.rustdroid.network.players.PlayerData;
import de.dalnevex.rustdroid.network.server.ServerData;
import de.dalnevex.rustdroid.network.server.ServerRequestFacade;
import de.dalnevex.rustdroid.network.steam.SteamProfile;
import de.dalnevex.rustdroid.network.steam.SteamProfileRequest;
import de.dalnevex.rustdroid.service.factory.ServerFactory;
import de.dalnevex.rustdroid.service.player.provider.PlayerContract;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.steam.SteamService;
import de.dalnevex.rustdroid.ui.serverdetail.model.Player;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import de.dalnevex.rustdroid.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class registers the servers that are in the database at the rcon lib. Has the steam-personaname, -avatar update in it
 * </p>
 * Does request data from a server and save this data to the database
 */
public class ServerRequestService {

    /** The name for logging */
    private static final String TAG = ServerRequestService.class.getSimpleName();

    /** This class is singleton */
    private static ServerRequestService sInstance;

    /**
     * This flag is static, so the player table is cleared only on the first onResume in this
     * process, not on every later one.
     */
    private static boolean sFirstRun = true;

    /** Android context */
    private Context mContext;

    /** Access to shared preferences */
    protected SharedPreferences mSharedPreferences;

    /** Runs the player queries, inserts, updates and deletes on the content provider */
    private AsyncQueryHandler mAsyncQueryHandler;

    /** Token of the async query that loads the cached players of a server */
    private int ASYNC_QUERY_PLAYERS = 1;

    /**
     * Receives the steam profile loaded for a single player and stores it for that player
     */
    private AsyncCallback<Void, Void, SteamProfile> mSinglePlayerCallback = new AsyncCallback<Void, Void, SteamProfile>() {
        @Override
        public void onPostExecute(SteamProfile steamProfile) {
            // A null profile leaves the player unchanged.
            if (steamProfile != null) {
                // queryPlayer is the player the request was made for, so the result is written to
                // that player's row.
                Player player = steamProfile.queryPlayer;
                fillSteamPlayer(steamProfile, player);
            }
        }
    };

    /** We add all Steam Profiles that are queried in here. It will always be look up here before querying */
    private final Map<String, SteamProfile> mSteamProfileCache;

    /** private constructor */
    private ServerRequestService() {
        new HandlerThread(TAG).start();
        mSteamProfileCache = new HashMap<>();
    }

    private void asyncQueryPlayers(AsyncPlayerQuery asyncPlayerQuery, Cursor cursor) {
        List<PlayerData> remotePlayers = asyncPlayerQuery.players;
        Server server = asyncPlayerQuery.server;
        // Collects the remote players that matched a cached one. Every remote player not in this
        // set is inserted.
        Set<PlayerData> matchedPlayers = new HashSet<>();
        List<Player> cachedPlayers = loadCachedPlayers(cursor);
        // The cursor is closed here, once its rows have been copied into Player objects.
        cursor.close();

        // Example: with cached players A and B and remote players B and C, B is updated, A is
        // mapped to false and deleted, and C is inserted.
        Map<Player, Boolean> updatedPlayers = updateCachedPlayers(cachedPlayers, remotePlayers, matchedPlayers);

        for (Player cachedPlayer : updatedPlayers.keySet()) {
            boolean updated = updatedPlayers.get(cachedPlayer);

            if (!updated) {
                Uri deleteUri = PlayerContract.Player.UriBuilder.buildDeleteUri(cachedPlayer);
                mAsyncQueryHandler.startDelete(0, null, deleteUri, null, null);
            }
        }

        // Skips the loop when every remote player already matched a cached one.
        if (!matchedPlayers.containsAll(remotePlayers)) {
            for (PlayerData playerData : remotePlayers) {
                if (!matchedPlayers.contains(playerData)) {
                    insertPlayerData(server, playerData);
                }
            }
        }
    }

    private void fillSteamPlayer(SteamProfile steamProfile, Player player) {
        // The profile is cached under its own steamid before the player row is updated
        // asynchronously.
        mSteamProfileCache.put(steamProfile.steamid, steamProfile);
        steamProfile.fillPlayer(player);
        Uri updateUri = PlayerContract.Player.UriBuilder.buildUpdateUri(player);
        // Only the avatar is written: the rest of the player was read before the request, and its
        // VAC status may have been stored since.
        ContentValues values = new ContentValues();
        values.put(PlayerContract.Player.Columns.AVATAR_URL, player.getAvatarUrl());
        mAsyncQueryHandler.startUpdate(0, null, updateUri, values, null, null);
    }

    /**
     * Returns the instance of this class
     *
     * @return The instance of this class
     */
    public static synchronized ServerRequestService getInstance() {
        if (sInstance == null) {
            sInstance = new ServerRequestService();
        }

        return sInstance;
    }

    private void initAsyncQueryHandler() {
        // AsyncQueryHandler is a Handler, so the calling thread needs a Looper, and its completion
        // callbacks run on that thread. Each onResume replaces the handler.
        mAsyncQueryHandler = new AsyncQueryHandler(RustDroidApplication.getContext().getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);

                // Only the player query is started with this token.
                if (token == ASYNC_QUERY_PLAYERS) {
                    asyncQueryPlayers((AsyncPlayerQuery) cookie, cursor);
                }
            }
        };
    }

    private void insertPlayerData(Server server, PlayerData playerData) {

        final Player player = new Player();
        // The server id is set after fillPlayer, so fillPlayer cannot overwrite it.
        playerData.fillPlayer(player);

        player.setServerId(server.getId());
        mAsyncQueryHandler.startInsert(-1, null, PlayerContract.Player.CONTENT_URI, player.getContentValues());
    }

    private List<Player> loadCachedPlayers(Cursor cursor) {
        List<Player> cachedPlayers = new ArrayList<>();
        // On an empty cursor isAfterLast is true at once, which gives an empty list.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Player cachedPlayer = new Player(cursor);

            cachedPlayers.add(cachedPlayer);
            cursor.moveToNext();
        }

        return cachedPlayers;
    }

    /**
     * Adds all servers of the database to the rcon lib
     */
    private void startUpdating() {
        final Cursor cursor = RustDroidApplication.getContext().getContentResolver()
                .query(ServerContract.Server.CONTENT_URI, null, null, null, null);

        if (cursor == null) {
            // A missing cursor throws, so no server is added.
            throw new RuntimeException("cursor unavailable!!");
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Server server = ServerFactory.getServerByCursor(cursor);

            // addServer also sends a status command to each server.
            RustRconService.getInstance().addServer(server);
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * The opposit of startUpdating
     */
    private void stopUpdating() {
        final Cursor cursor = RustDroidApplication.getContext().getContentResolver()
                .query(ServerContract.Server.CONTENT_URI, null, null, null, null);

        if (cursor == null) {
            throw new RuntimeException("Cursor unavailable!");
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Server server = ServerFactory.getServerByCursor(cursor);
            // deleteServer ignores lib errors, so a server the lib does not know does not stop the
            // loop.
            RustRconService.getInstance().deleteServer(server);

            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Removes all servers from the rcon lib and adds them again, which sends a status request to every server
     */
    private void triggerRefresh() {

        // Servers are deleted before they are added again, so each is re-added to the lib with a
        // fresh status request. The existing LibServerCallbacks are reused.
        stopUpdating();
        startUpdating();
    }

    private void updateCachedPlayer(Player cachedPlayer, PlayerData remotePlayer) {
        remotePlayer.fillPlayer(cachedPlayer);
    }

    /**
     * Updates the cached players that are still on the server
     *
     * @param cachedPlayers The players stored in the database
     * @param remotePlayers The players reported by the server
     * @param matchedPlayers Receives the remote players that matched a cached player
     * @return For every cached player whether it was updated; players mapped to false are to be deleted
     */
    private Map<Player, Boolean> updateCachedPlayers(List<Player> cachedPlayers, List<PlayerData> remotePlayers, Set<PlayerData> matchedPlayers) {
        Map<Player, Boolean> updatedPlayers = new HashMap<>();

        for (Player cachedPlayer : cachedPlayers) {

            // Every cached player starts as not updated; only a steam id match changes it to true.
            updatedPlayers.put(cachedPlayer, false);

            for (PlayerData remotePlayer : remotePlayers) {
                if (cachedPlayer.getSteamId().equals(remotePlayer.steamID)) {
                    matchedPlayers.add(remotePlayer);
                    updateCachedPlayer(cachedPlayer, remotePlayer);
                    updatedPlayers.put(cachedPlayer, true);
                    Uri updateUri = PlayerContract.Player.UriBuilder.buildUpdateUri(cachedPlayer);
                    mAsyncQueryHandler.startUpdate(0, null, updateUri, cachedPlayer.getContentValues(), null, null);
                    // The first remote player with the same steam id wins, and its row update is
                    // started right away.
                    break;
                }
            }
        }

        return updatedPlayers;
    }

    /**
     * Loads player information from the steam API and stores them in the database
     *
     * @param server The current server object the players and fetched
     */
    public void loadSteamData(Server server) {

        // Nothing is loaded while steam is disabled.
        boolean isEnabled = Utils.isSteamEnabled(RustDroidApplication.getContext());
        if (isEnabled) {
            Cursor cursor = RustDroidApplication
                    .getContext().getContentResolver().query(PlayerContract.Player.CONTENT_URI,
                            PlayerContract.Player.Projection.SELECT_ALL,
                            PlayerContract.Player.QueryBuilder.buildServerQuery(server), null, null);

            SteamProfileRequest profileRequest = SteamProfileRequest.getInstance();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Player player = new Player(cursor);

                final long steamId = player.getSteamId();

                SteamProfile steamProfile = mSteamProfileCache.get(String.valueOf(steamId));

                // Only players without an avatar URL are looked up. A known profile without an
                // avatar leads to a new request.
                if (TextUtils.isEmpty(player.getAvatarUrl())) {
                    if (steamProfile == null || TextUtils.isEmpty(steamProfile.avatar)) {
                        // The request is asynchronous, and its result arrives in
                        // mSinglePlayerCallback.
                        profileRequest.querySteamProfile(RustDroidApplication.getContext(), player, mSinglePlayerCallback);
                    } else {
                        fillSteamPlayer(steamProfile, player);
                    }
                }

                cursor.moveToNext();
            }

            cursor.close();

            // VAC status of the stored players not checked yet
            SteamService.getInstance().refreshPlayers();
        }
    }

    /**
     * Clears the stored players on the first run, sets up the query handler and adds all servers to the rcon lib
     *
     * @param context The android context
     */
    public void onResume(Context context) {
        if (sFirstRun) {
            sFirstRun = false;
            // Players are rebuilt from live server data, so rows stored by an earlier run are
            // dropped once.
            context.getContentResolver().delete(PlayerContract.Player.CONTENT_URI, null, null);
        }
        this.mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // storePlayers uses this handler, so onResume must run before storePlayers.
        initAsyncQueryHandler();

        startUpdating();
    }

    /**
     * Sets up a content observer in the {@link de.dalnevex.rustdroid.network.server.ServerRequestFacade} for every
     * server in the database.
     */
    public void setupServerListListener() {

        final Cursor cursor = RustDroidApplication.getContext().getContentResolver()
                .query(ServerContract.Server.CONTENT_URI, null, null, null, null);

        if (cursor == null) {
            throw new RuntimeException("cursor unavailable!!");
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            final Server server = ServerFactory.getServerByCursor(cursor);

            // Only servers that are in the database at this moment get an observer.
            ServerRequestFacade.getInstance().setupContentObserver(server);

            cursor.moveToNext();
        }

        cursor.close();

    }

    /**
     * Update the players that are inside the database
     *
     * @param server     The server who was requested
     * @param serverData The server data
     */
    public void storePlayers(final Server server, ServerData serverData) {

        final long serverId = server.getId();
        Log.i(TAG, "Starting to store players for server " + serverId + " >>>>");

        final List<PlayerData> remotePlayers = serverData.players;

        String selectionClause = PlayerContract.Player.QueryBuilder.buildServerQuery(serverId);

        // When no players are reported, all stored players of this server are deleted without
        // reading them first.
        if (remotePlayers == null || remotePlayers.isEmpty()) {
            mAsyncQueryHandler.startDelete(0, null, PlayerContract.Player.CONTENT_URI, selectionClause, null);
        } else {

            String[] projection = PlayerContract.Player.Projection.SELECT_ALL;

            AsyncPlayerQuery asyncPlayerQuery = new AsyncPlayerQuery();
            asyncPlayerQuery.server = server;
            asyncPlayerQuery.players = remotePlayers;

            // The remote list travels as the cookie. The rows are compared in asyncQueryPlayers
            // once the query completes.
            mAsyncQueryHandler.startQuery(ASYNC_QUERY_PLAYERS, asyncPlayerQuery, PlayerContract.Player.CONTENT_URI, projection, selectionClause, null, null);
        }

        // This line is logged once the async work has been started, not when it has finished.
        Log.i(TAG, "<<<< Finished to store players for server " + serverId);
    }

    /**
     * Stops updating rcon-connection and resumes them. This will causes all rcon objects to be recreated
     */
    public void triggerServerDataRefresh() {
        triggerRefresh();
    }

    /**
     * Cookie of the player query: the server and the players it reported.
     */
    class AsyncPlayerQuery {

        Server server;
        List<PlayerData> players;
    }
}
