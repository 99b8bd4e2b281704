/*
 * Opens the password screen for one server: createIntent packs the server as an extra, and
 * onCreate hands every extra on as arguments of the fragment it shows.
 */
package de.dalnevex.rustdroid.ui.serveraddpassword.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ui.BaseActivity;
import de.dalnevex.rustdroid.ui.serveraddpassword.fragment.ServerAddPasswordFragment;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

/**
 * This activity hosts the ServerAddPasswordFragment.
 */
public class ServerAddPasswordActivity extends BaseActivity {

    /**
     * Because extras become the fragment's arguments unchanged, this key finds the server there as
     * well.
     */
    public static final String EXTRA_SERVER = "server";

    public static Intent createIntent(Context context, Server server) {
        Intent intent = new Intent(context, ServerAddPasswordActivity.class);
        intent.putExtra(EXTRA_SERVER, server);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only a first start adds the fragment; on recreation the restored one is kept, not
        // replaced by a fresh copy.
        if (savedInstanceState == null) {
            ServerAddPasswordFragment fragment = new ServerAddPasswordFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
