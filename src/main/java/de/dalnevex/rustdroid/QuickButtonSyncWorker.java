/*
 * Downloads the button list as JSON over HTTP and mirrors it into the button content provider. The
 * request goes through the shared Volley queue while the worker thread blocks on a future for the
 * reply. Each button is then checked by id with a query, and an insert or an update is queued for
 * it. All queued operations are applied in one batch at the end. Network, JSON and provider errors
 * are logged and end the work as failed, and the provider client is released on every path that
 * acquired it.
 */
package de.dalnevex.rustdroid;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.common.rust.service.content.contract.ButtonContract;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.network.http.queue.RequestQueueSingleton;
import com.provider.app.button.content.uri.builder.ButtonUriBuilder;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickButtonSyncWorker extends Worker {

  /**
   * Log tag: the simple class name, "QuickButtonSyncWorker".
   */
  public static final String tag = QuickButtonSyncWorker.class.getSimpleName();

  /**
   * The log tag with a "_manual" suffix, giving "QuickButtonSyncWorker_manual".
   */
  public static final String manualTag = tag + "_manual";


  public QuickButtonSyncWorker(@NonNull Context context,
    @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  
  @NonNull
  @Override
  public ListenableWorker.Result doWork() {
    final String url = "https://api.buttons.example/button";
    // The future is both the success and the error listener, so get() either yields the JSON
    // object or throws an ExecutionException wrapping the Volley error.
    final RequestFuture<JSONObject> future = RequestFuture.newFuture();
    final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, future, future);
    RequestQueueSingleton.getInstance().addToRequestQueue(jsonObjectRequest);

    ContentProviderClient client = null;
    try {
      // Blocks this background thread with no timeout until the request completes.
      final JSONObject response = future.get();
      // The response must be an object holding a "buttons" array; without it a JSONException ends
      // the work as failed.
      final JSONArray buttonArray = response.getJSONArray("buttons");

      final Uri uri = ButtonContract.Button.CONTENT_URI;
      client = getApplicationContext().getContentResolver()
        .acquireContentProviderClient(uri);
      // This RuntimeException is not among the caught types, so it leaves doWork instead of
      // becoming a Failure result.
      if (client == null) {
        throw new RuntimeException("Failed to acquire content-provider-client for uri: " +
                                   uri.toString());
      }

      // Operations are only collected inside the loop, so a parse error in any button stops the
      // run before anything is written.
      final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

      for (int i = 0; i < buttonArray.length(); i++) {
        final JSONObject tmpButton = buttonArray.getJSONObject(i);

        final ContentValues contentValues = new ContentValues();
        // camelCase JSON keys map to snake_case columns; "id" becomes "_id" and "image" becomes
        // "image_url". A missing key makes getString or getInt throw.
        contentValues.put("_id", tmpButton.getInt("id"));
        contentValues.put("title", tmpButton.getString("title"));
        contentValues.put("description", tmpButton.getString("description"));
        contentValues.put("command", tmpButton.getString("command"));
        contentValues
          .put("error_string_en", tmpButton.getString("errorStringEn"));
        contentValues
          .put("error_string_de", tmpButton.getString("errorStringDe"));
        contentValues.put("progress_message_en",
          tmpButton.getString("progressMessageEn"));
        contentValues.put("progress_message_de",
          tmpButton.getString("progressMessageDe"));
        contentValues
          .put("success_notice_en", tmpButton.getString("successNoticeEn"));
        contentValues
          .put("success_notice_de", tmpButton.getString("successNoticeDe"));
        contentValues.put("confirmation_en",
          tmpButton.getString("confirmationEn"));
        contentValues.put("confirmation_de",
          tmpButton.getString("confirmationDe"));
        contentValues.put("image_url", tmpButton.getString("image"));


        // One existence query per button, made through the content resolver rather than the
        // acquired client.
        final Cursor cursor = getApplicationContext().getContentResolver().query(ButtonUriBuilder
          .queryUri(contentValues.getAsInteger("_id")),
          ButtonContract.Button.Query.PROJECTION,
          null,
          null,
          null);

        // No row for the id means insert: id 7 unknown gives an insert carrying _id 7, while a
        // stored id 7 gives an update on updateUri(7).
        if (cursor.getCount() == 0) {
          /**
           * Insert new button
           */
          final ContentProviderOperation operation = ContentProviderOperation
            .newInsert(uri)
            .withValues(contentValues)
            .build();
          operations.add(operation);
        } else  {
          /**
           * Update existing button
           */

          final ContentProviderOperation.Builder updateBuilder = ContentProviderOperation
            .newUpdate(ButtonUriBuilder
              .updateUri(contentValues.getAsInteger("_id")));
          // the id is part of the uri, so it must not be written again
          contentValues.remove("_id");
          final ContentProviderOperation operation = updateBuilder
            .withValues(contentValues)
            .build();
          operations.add(operation);
        }
        // Closed on each iteration so one cursor is not left open per button.
        cursor.close();
      }

      // Applies every insert and update in a single call; an empty button array yields an empty
      // batch.
      client.applyBatch(operations);
    } catch (InterruptedException e) {
      Log.e(tag, e.toString());
      // Each handler logs and returns Failure, which WorkManager does not retry.
      return new ListenableWorker.Result.Failure();
    } catch (ExecutionException e) {
      Log.e(tag, e.toString());
      return new ListenableWorker.Result.Failure();
    } catch (JSONException e) {
      Log.e(tag, e.toString());
      return new ListenableWorker.Result.Failure();
    } catch (RemoteException e) {
      Log.e(tag, e.toString());
      return new ListenableWorker.Result.Failure();
    } catch (OperationApplicationException e) {
      Log.e(tag, e.toString());
      return new ListenableWorker.Result.Failure();
    } finally {
      if (client != null) {
        // Runs after the early Failure returns as well as after success.
        client.release();
      }
    }

    // Reached only after the batch was applied without an exception.
    return ListenableWorker.Result.success();
  }
}
