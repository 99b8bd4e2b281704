/*
 * Hosts the server-add fragment and offers static helpers that launch this screen with a
 * shared-element scene transition, either plainly or for a result. On first creation the extras of
 * the launching intent become the fragment's arguments, which is how a Server passed under
 * EXTRA_SERVER reaches the fragment. On every resume the request service singleton is handed this
 * activity.
 */
package de.dalnevex.rustdroid.ui.serveradd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.service.server.service.ServerRequestService;
import de.dalnevex.rustdroid.ui.BaseActivity;
import de.dalnevex.rustdroid.ui.serveradd.fragment.ServerAddFragment;

/**
 * This activity hosts the ServerAddFragment, which lets
 * the user add a game server.
 */
public class ServerAddActivity extends BaseActivity {

    /**
     * Same key as the fragment's EXTRA_SERVER, so a Server put into the intent extras under it
     * arrives unchanged in the fragment's argument bundle.
     */
    public static final String EXTRA_SERVER = "server";

    // ============================================================================================
    // Public API
    // ============================================================================================

    public static Intent createIntent(Context context) {
        return new Intent(context, ServerAddActivity.class);
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException; the shared view is
     * paired with the target view through the transition name string resource, so both layouts
     * need that same name.
     */
    public static void startWithTransition(Context context, View sharedView, Intent intent) {
        final String transitionName = context.getString(R.string.transaction_server_add);
        ActivityCompat.startActivity((Activity) context, intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, sharedView, transitionName).toBundle());
    }

    /**
     * Works like startWithTransition but returns through onActivityResult with requestCode; the
     * fragment reports RESULT_OK with the stored Server under "server".
     */
    public static void startWithTransitionForResult(Context context, View sharedView,
                                                    Intent intent, int requestCode) {
        final String transitionName = context.getString(R.string.transaction_server_add);
        ActivityCompat.startActivityForResult((Activity) context,
            intent, requestCode, ActivityOptionsCompat.makeSceneTransitionAnimation(
                (Activity) context, sharedView, transitionName).toBundle()
        );
    }

    // ============================================================================================
    // Overrides / Inherited
    // ============================================================================================

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Create fragment for this activity if needed
        Bundle extras = getIntent().getExtras();
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            ServerAddFragment fragment = new ServerAddFragment();
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ServerRequestService.getInstance().onResume(this);
    }
}
