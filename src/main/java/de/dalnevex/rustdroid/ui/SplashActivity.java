package de.dalnevex.rustdroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.analytics.HitBuilders;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.ui.serverlist.activity.ServerListActivity;
import de.dalnevex.rustdroid.ui.setup.activity.SetupActivity;

/**
 * Entry screen shown for SPLASH_DISPLAY_LENGTH milliseconds (1000, one second) before routing to
 * setup or the server list.
 */
public class SplashActivity extends BaseActivity {

    // Constants
    private final int SPLASH_DISPLAY_LENGTH = 1000;

    private static final String TAG = SplashActivity.class.getSimpleName();

    private final Handler mHandler = new Handler();


    /**
     * Startup sequence for splash screen
     */
    private void startup() {

        // Route onwards once the splash has been shown for a while
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Check and route to setup
                if (mSharedPreferences.getBoolean("setup_completed", false)) {
                    showMain();
                } else {
                    showSetup();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }


    /**
     * Route to main activity
     */
    private void showMain() {
        // Lets go to main activity
        Intent mainIntent = new Intent(SplashActivity.this, ServerListActivity.class);
        startActivity(mainIntent);
        // finish() drops the splash from the back stack, so back does not return to it.
        finish();
    }

    /**
     * Route to setup activity
     */
    private void showSetup() {
        Intent intent = new Intent(SplashActivity.this, SetupActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide toolbar for splash screen
        getSupportActionBar().hide();

        setContentView(R.layout.activity_splash);

        // Runs after super.onCreate, which loads the mSharedPreferences read by the delayed
        // routing.
        startup();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Screen Tracking via Google Analytics
        RustDroidApplication.getDefaultTracker().setScreenName(TAG);
        RustDroidApplication.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A splash left with Back routes nowhere.
        mHandler.removeCallbacksAndMessages(null);
    }
}
