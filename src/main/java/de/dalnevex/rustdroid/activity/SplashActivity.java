/*
 * Shows the splash layout with the action bar hidden, and after SPLASH_DISPLAY_LENGTH (1000 ms)
 * opens the server list. It then finishes itself, so pressing Back in the list does not return to
 * the splash.
 */
package de.dalnevex.rustdroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.activity.server.ServerListActivity;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private final int SPLASH_DISPLAY_LENGTH = 1000;

    private View mSplashLogo;

    private int mTranslateY = 300;
    private View mActiveView = null;

    private float maxAlpha = 0.85f;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        setContentView(R.layout.activity_splash);

        startup();
    }

    private void startup() {

        // This Handler is created on the UI thread inside onCreate, so the delayed Runnable also
        // runs on the UI thread and can safely start an activity.
        new Handler().postDelayed(new Runnable() {

            @Override public void run() {
                // Back during the delay has finished the splash; the list then stays closed.
                if (!isFinishing()) {
                    showMain();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    private void showMain() {
        Intent mainIntent = new Intent(this, ServerListActivity.class);
        startActivity(mainIntent);
        // Finishing removes the splash from the back stack.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sends an analytics screen view, with TAG as the screen name ("&cd"), each time the
        // activity becomes visible.
        mTracker.send(MapBuilder.createAppView().set("&cd", TAG).build());
    }
}
