/*
 * Worker that starts item synchronization through the ItemSyncManager singleton and reports
 * success whenever startSync returns without throwing.
 */
package de.dalnevex.rustdroid;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.common.rust.service.sync.item.ItemSyncManager;

public class RustItemSyncWorker extends Worker {
  public static final String tag;

  static {
    final String manualTag = RustItemSyncWorker.class.getSimpleName() + "_manual";
    // Tag is assigned in the static initializer as the simple class name, "RustItemSyncWorker".
    tag = RustItemSyncWorker.class.getSimpleName();
  }


  public RustItemSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull
  @Override
  public ListenableWorker.Result doWork() {
    new StringBuilder().append("doWork() ").append(System.currentTimeMillis()).toString();
    // Any error inside the sync that does not throw here still ends in a success result.
    ItemSyncManager.getInstance(getApplicationContext()).startSync();
    return ListenableWorker.Result.success();
  }
}
