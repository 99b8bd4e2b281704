/*
 * Defines a sync adapter for the server data. Its sync work is empty, so a sync run returns at
 * once without changes.
 */
package de.dalnevex.rustdroid.service.server.adapter;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;

public class ServerSyncAdapter extends AbstractThreadedSyncAdapter {
    public ServerSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * The three-argument parent constructor, which accepts allowParallelSyncs, only exists from
     * API level 11 onward.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ServerSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult) {
    }
}
