/*
 * Hosts the server list screen: on a fresh start it places a ServerListFragment, with its options
 * menu enabled, over the content view, and shows the change log dialog when ChangeLog reports a
 * first run. Lifecycle callbacks tie services to visibility. onResume hands the activity to
 * ServerRequestService and registers the tracker's server observer, onPause unregisters that
 * observer, and onStart reports a screen view named after TAG.
 */
package de.dalnevex.rustdroid.ui.serverlist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;

import com.google.android.gms.analytics.HitBuilders;

import de.cketti.library.changelog.ChangeLog;
import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.service.analytic.TrackerService;
import de.dalnevex.rustdroid.service.server.service.ServerRequestService;
import de.dalnevex.rustdroid.ui.BaseActivity;
import de.dalnevex.rustdroid.ui.serverlist.fragment.ServerListFragment;

public class ServerListActivity extends BaseActivity {

    private static final String TAG = "ServerListActivity";

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if this activity is already in the task, the activities
     * above it are finished instead of a second list being stacked.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ServerListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and committing again would replace it and lose its state.
        if (savedInstanceState == null) {
            ServerListFragment serverListFragment = new ServerListFragment();
            serverListFragment.setHasOptionsMenu(true);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, serverListFragment)
                    .commit();
        }

        handleChangeLog();
    }

    private void handleChangeLog() {
        ChangeLog changeLog = new RustThemeChangeLog(this);
        if(changeLog.isFirstRun()) {
            changeLog.getLogDialog().show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the observer is registered only while this
        // screen is in the foreground.
        TrackerService.getInstance().unRegisterServerObserver();
    }

    @Override
    public void onResume() {
        super.onResume();
        ServerRequestService.getInstance().onResume(this);
        TrackerService.getInstance().registerServerObserver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // TAG doubles as the analytics screen name, so renaming it changes the reported screen.
        RustDroidApplication.getDefaultTracker().setScreenName(TAG);
        RustDroidApplication.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Wrapping the context in Theme_Rustdroid styles the change log dialog with the app theme, and
     * DARK_THEME_CSS is handed to ChangeLog as extra CSS for the rendered log.
     */
    public static class RustThemeChangeLog extends ChangeLog {
        public static final String DARK_THEME_CSS =
                "h1 { font-size: 1.0em; }\n" +
                        "h1:first-of-type { margin-top: 20px; }";

        public RustThemeChangeLog(Context context) {
            super(new ContextThemeWrapper(context, R.style.Theme_Rustdroid), DARK_THEME_CSS);
        }
    }
}
