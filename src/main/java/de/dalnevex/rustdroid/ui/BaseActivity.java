package de.dalnevex.rustdroid.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ui.serveredit.activity.ServerAddEditActivity;
import de.dalnevex.rustdroid.ui.settings.activity.LegacySettingsActivity;
import de.dalnevex.rustdroid.ui.settings.activity.SettingsActivity;
import de.dalnevex.rustdroid.utils.Utils;

/**
 * Shared base for the app's activities: portrait lock on phones, shared preferences, a progress
 * dialog, the global menu and analytics start/stop reporting.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * When true, the activity hides the up arrow and shows no global menu. The add-server menu
     * item sets it on the screen it opens.
     */
    public final static String EXTRA_STANDALONE = "standalone";

    protected SharedPreferences mSharedPreferences;
    protected GoogleAnalytics mGoogleAnalytics;
    protected ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // disable orientation landscape on phone
        if (!Utils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mProgressDialog = new ProgressDialog(this);

        // Set up vars based on intent
        Intent intent = getIntent();
        // Without extras the up arrow setting is left unchanged.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            boolean isStandAlone = extras.getBoolean(EXTRA_STANDALONE, false);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(!isStandAlone);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Set up vars based on intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            boolean isStandAlone = extras.getBoolean(EXTRA_STANDALONE, false);
            if(isStandAlone){
                // Returns true with nothing inflated, so standalone screens show no global
                // actions.
                return true;
            }
        }

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.global, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        // Handle item selection
        if (R.id.action_settings == item.getItemId()) {

            // Legacy support (open setting activity based on os)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent = new Intent(BaseActivity.this, SettingsActivity.class);
            } else {
                intent = new Intent(BaseActivity.this, LegacySettingsActivity.class);
            }
            startActivity(intent);

        } else if (R.id.action_server_add == item.getItemId()) {

            // start the add server activity
            intent = ServerAddEditActivity.createIntent(this);
            // Set our flags to standalone (we navigated through this activity our self)
            Bundle bundle = new Bundle();
            bundle.putBoolean(BaseActivity.EXTRA_STANDALONE, true);
            intent.putExtras(bundle);
            // start the intent
            startActivity(intent);

        } else if (R.id.action_privacy_policy == item.getItemId()) {

            // show privacy policy via website
            Uri uri = Uri.parse("https://host.example/privacy-policy/");
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }

        // Handled items still fall through to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Report activity start to google analytics tracking
        mGoogleAnalytics = GoogleAnalytics.getInstance(this);
        mGoogleAnalytics.reportActivityStart(this);

    }

    /**
     * mGoogleAnalytics is assigned in onStart, which always runs before onStop.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Report activity stop to google analytics tracking
        mGoogleAnalytics.reportActivityStop(this);
    }


}
