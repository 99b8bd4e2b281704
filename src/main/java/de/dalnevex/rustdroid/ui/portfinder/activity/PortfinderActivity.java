/*
 * Opens the port finder for one server: createIntent packs the server as an extra, and onCreate
 * passes all extras on as the fragment's arguments.
 */
package de.dalnevex.rustdroid.ui.portfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ui.BaseActivity;
import de.dalnevex.rustdroid.ui.portfinder.fragment.PortfinderFragment;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

/**
 * This activity hosts the PortfinderFragment.
 */
public class PortfinderActivity extends BaseActivity {

    /**
     * The extras are handed to the fragment whole, so this key also names the server in the
     * fragment's arguments.
     */
    public static final String EXTRA_SERVER = "server";

    public static Intent createIntent(Context context, Server server) {
        Intent intent = new Intent(context, PortfinderActivity.class);
        intent.putExtra(EXTRA_SERVER, server);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After recreation the fragment manager restores the fragment; adding it again would
        // replace the restored one with a fresh fragment.
        if (savedInstanceState == null) {
            PortfinderFragment fragment = new PortfinderFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
