/*
 * One-button first-run screen that records completion in shared preferences and hands over to the
 * server list.
 */
package de.dalnevex.rustdroid.ui.setup.activity;

import android.os.Bundle;
import android.view.View;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ui.BaseActivity;
import de.dalnevex.rustdroid.ui.serverlist.activity.ServerListActivity;

/**
 * First-run screen: once the user goes on, setup is marked completed and the server list opens.
 */
public class SetupActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes the flag in the background, so opening the list does not wait on
                // disk.
                mSharedPreferences.edit().putBoolean("setup_completed", true).apply();
                startActivity(ServerListActivity.createIntent(SetupActivity.this));
                // Finishing after starting the list drops this screen, so back from the list does
                // not return here.
                finish();
            }
        });
    }
}
