/*
 * Counts the servers in the server content provider that have reached the server-info-available
 * status, grouped by connection type and by legacy versus non-legacy. It reports those counts to
 * Google Analytics as custom dimensions on a screen-view hit. refreshServers recomputes the counts
 * and sends a hit only when some count differs from the stored one, so the two stat arrays carry
 * state between calls. The content observer can be registered on the server URI, and unregistering
 * must use the same instance.
 */
package de.dalnevex.rustdroid.service.analytic;

import android.database.Cursor;
import android.os.Handler;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.service.contentobserver.GAContentObserver;
import de.dalnevex.rustdroid.service.factory.ServerFactory;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import peltelin.regam.entity.ConnectionType;

public class TrackerService {
	private static final String TAG = "TrackerService";
	/**
	 * Created eagerly when the class loads, and the constructor's new Handler() binds to the
	 * Looper of that thread, so the first access must happen on a thread that has one.
	 */
	private static final TrackerService instance = new TrackerService();

	private int[] mConnectionTypeStats = new int[ConnectionType.values().length];
	/**
	 * Only indexes 0 (non-legacy) and 1 (legacy) are written; it shares the connection-type length
	 * so the single loop in refreshServers can compare both arrays.
	 */
	private int[] mServerVersionStats = new int[ConnectionType.values().length];

	private final GAContentObserver mGAContentObserver;

	private TrackerService() {
		mGAContentObserver = new GAContentObserver(new Handler());
	}

	public static TrackerService getInstance() {
		return instance;
	}

	private void sendStatsToGa() {
		Tracker tracker = RustDroidApplication.getDefaultTracker();
		tracker.setScreenName("NONE");
		// Each custom dimension index is the enum ordinal, so NONE at 0 and RconProcotol at 1 put
		// Rcon_Source through Server_Exp on indexes 2 to 5; reordering the enum changes which
		// dimension a value is reported under.
		Map<String, String> map = new HitBuilders.ScreenViewBuilder()
			.setCustomDimension(CustomDimensions.Rcon_Source.ordinal(), String.valueOf(mConnectionTypeStats[ConnectionType.CONNECTION_TYPE_RCON_SOURCE.ordinal()]))
			.setCustomDimension(CustomDimensions.Rcon_Web.ordinal(), String.valueOf(mConnectionTypeStats[ConnectionType.CONNECTION_TYPE_RCON_WEBSOCKET.ordinal()]))
			.setCustomDimension(CustomDimensions.Server_Legacy.ordinal(), String.valueOf(mServerVersionStats[1]))
			.setCustomDimension(CustomDimensions.Server_Exp.ordinal(), String.valueOf(mServerVersionStats[0]))
		.build();
		tracker.send(map);
	}

	public void refreshServers() {
		Cursor cursor = RustDroidApplication.getContext().getContentResolver().query(ServerContract.Server.CONTENT_URI, null, null, null, null);

		if(cursor == null) {
			throw new RuntimeException("cursor unavailable!!");
		}
		// Counts go into fresh arrays first so the stored ones still hold the previous values for
		// the comparison below; two websocket servers with info available, one of them legacy,
		// give the websocket slot 2 and each version slot 1.
		int[] connectionType = new int[mConnectionTypeStats.length];
		int[] serverVersion = new int[mServerVersionStats.length];
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Server server = ServerFactory.getServerByCursor(cursor);
			if (server == null) continue;
			// Only connected servers (status 7, server info available) are counted.
			if (!(server.getStatus() == ServerContract.Server.STATUS_SERVERINFO_AVAILABLE)) continue;

			connectionType[server.getConnectionType().ordinal()]++;
			serverVersion[server.isLegacy() ? 1 : 0]++;
		}
		cursor.close();
		// One differing slot is enough to send a hit, and that hit carries all four values.
		boolean changed = false;
		for (int i = 0; i < mConnectionTypeStats.length; i++) {
			if(mConnectionTypeStats[i] != connectionType[i]) {
				mConnectionTypeStats[i]  = connectionType[i];
				changed = true;
			}
			if(mServerVersionStats[i] != serverVersion[i]) {
				mServerVersionStats[i]  = serverVersion[i];
				changed = true;
			}
		}
		if(changed) {
			sendStatsToGa();
		}
	}

	public void registerServerObserver() {
		// Passing true also delivers changes made to item URIs below the server content URI.
		RustDroidApplication.getContext().getContentResolver().registerContentObserver(ServerContract.Server.CONTENT_URI, true, mGAContentObserver);
	}

	public void unRegisterServerObserver() {
		RustDroidApplication.getContext().getContentResolver().unregisterContentObserver(mGAContentObserver);
	}

	public enum CustomDimensions {
		NONE,
		RconProcotol,
		Rcon_Source,
		Rcon_Web,
		Server_Legacy,
		Server_Exp
	}
}
