package de.dalnevex.rustdroid.service.contentobserver;

import android.database.ContentObserver;
import android.os.Handler;

import de.dalnevex.rustdroid.service.analytic.TrackerService;

/**
 * Watches the server table and lets TrackerService recount the servers on each change.
 */
public class GAContentObserver extends ContentObserver {

    public GAContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        TrackerService.getInstance().refreshServers();
    }
}
