/*
 * Shows one Server, passed in as a Parcelable extra, on three pages: overview, players and
 * console. A ViewPager and three action bar tabs stay in step by position. The menu offers an
 * airdrop request and a server removal, and each one first asks for confirmation in a dialog.
 * Every exit goes through the overridden finish(). It returns RESULT_OK with the server, or
 * RESULT_DELETED after a removal, so the caller can update its list.
 */
package de.dalnevex.rustdroid.activity.server;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.activity.BaseActivity;
import de.dalnevex.rustdroid.adapter.server.detail.ServerDetailsPagerAdapter;
import de.dalnevex.rustdroid.fragment.ConfirmationDialogFragment;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.server.ServerDataRequester;
import de.dalnevex.rustdroid.utils.AsyncCallback;
import de.dalnevex.rustdroid.utils.YesNoCallback;

public class ServerDetailActivity extends BaseActivity {

    private static final String TAG = ServerDetailActivity.class.getSimpleName();

    /**
     * Indicates a successful removal of a server
     */
    public static final int RESULT_DELETED = 10;

    /**
     * Key for the Server parcelable, used both in the incoming extras and in the result bundle.
     */
    public static final String EXTRA_SERVER = "server";

    /**
     * Set from the extras in onCreate and set to null only after deletion; finishWithResults uses
     * that null to choose RESULT_DELETED.
     */
    private Server mServer;

    private ServerDetailsPagerAdapter mServerDetailsPagerAdapter;
    private ViewPager mViewPager;

    private ActionBar.Tab overviewTab;
    private ActionBar.Tab playersTab;
    private ActionBar.Tab consoleTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();

        // The screen cannot work without a server, so a missing or empty extras bundle fails fast
        // instead of causing a null dereference later.
        if (extras == null || extras.isEmpty()) {
            throw new IllegalArgumentException("Extras cannot be empty");
        }

        Parcelable parcelable;
        // getParcelable returns null when the key is absent, and the instanceof test rejects a
        // parcelable of another type stored under the same key.
        if ((parcelable = extras.getParcelable(ServerDetailActivity.EXTRA_SERVER)) == null || !(parcelable instanceof Server)) {
            throw new IllegalArgumentException("Extras must have a server parcelable");
        }

        mServer = (Server) parcelable;

        mServerDetailsPagerAdapter = new ServerDetailsPagerAdapter(getSupportFragmentManager(), mServer);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mServerDetailsPagerAdapter);

        final ActionBar mActionBar = getSupportActionBar();
        // Tabs navigation mode must be set before addTab for the tabs to be shown.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.TabListener mTabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                // A tab's position is used directly as the page index. The three tabs are added in
                // the order overview, players, console (0, 1, 2), so the adapter's pages must
                // follow the same order.
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            }
        };

        overviewTab = mActionBar.newTab()
            .setText(R.string.tab_overview)
            .setTabListener(mTabListener);
        mActionBar.addTab(overviewTab);

        playersTab = mActionBar.newTab()
            .setText(R.string.tab_players)
            .setTabListener(mTabListener);
        mActionBar.addTab(playersTab);

        consoleTab = mActionBar.newTab()
            .setText(R.string.tab_console)
            .setTabListener(mTabListener);
        mActionBar.addTab(consoleTab);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe selects the matching tab. That selection calls onTabSelected, which asks
                // the pager for the page it is already showing.
                mActionBar.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater =  getMenuInflater();
        inflater.inflate(R.menu.server_detail, menu);
        // The result of super decides whether the inflated menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final ServerDataRequester serverDataRequester = ServerDataRequester.getInstance();
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu_airdrop:
                ConfirmationDialogFragment.display(new YesNoCallback() {
                    @Override
                    public void onConfirmation(DialogInterface dialog, boolean yes) {
                        if (yes) {
                            // The progress dialog belongs to the base class and can still hold a
                            // title from an earlier use, so the title is cleared before the
                            // message is set.
                            mProgressDialog.setTitle(null);
                            mProgressDialog.setMessage(getString(R.string.server_airdropping));
                            mProgressDialog.show();
                            // The request runs asynchronously. onPostExecute receives true when
                            // the airdrop was triggered, and only then are the timestamp and the
                            // stored server updated.
                            serverDataRequester.queryAirdrop(mServer, new AsyncCallback<Server, Void, Boolean>() {
                                @Override
                                public void onPostExecute(Boolean dropped) {
                                    mProgressDialog.dismiss();

                                    if (dropped) {
                                        // Records the time of the airdrop in epoch milliseconds
                                        // and persists it, so the returned server carries the new
                                        // value.
                                        mServer.lastAirdrop = System.currentTimeMillis();
                                        mServer.save();
                                        Toast.makeText(ServerDetailActivity.this, R.string.server_airdropping, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ServerDetailActivity.this, R.string.error_airdrop, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }, getString(R.string.confirm_server_airdrop), getSupportFragmentManager());
                break;
            case R.id.menu_delete:
                ConfirmationDialogFragment.display(new YesNoCallback() {
                    @Override
                    public void onConfirmation(DialogInterface dialog, boolean yes) {
                        if (yes) {
                            // Removes the stored record first. Clearing mServer then makes
                            // finishWithResults report RESULT_DELETED with no server in the
                            // bundle.
                            mServer.delete();
                            mServer = null;

                            finish();
                        }
                    }
                }, getString(R.string.confirm_server_removal), getSupportFragmentManager());
                break;
            default:
                // Items not handled here, such as home/up, go to the base class, whose return
                // value becomes the result.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();

        mTracker.send(MapBuilder.createAppView().set("&cd", TAG).build());
    }

    /**
     * Back, which calls finish() by default, also passes through this override, so the caller
     * always receives a result code.
     */
    @Override
    public void finish() {
        // Always hand the server state back to the caller
        finishWithResults();
    }

    /**
     * Finish up the activity and hand back the changed server object.
     */
    private void finishWithResults() {
        Log.d(TAG, "Finishing with results");
        Intent intent = new Intent();

        // The extras are attached after setResult. This still works because setResult keeps the
        // same Intent object, and that object is sent only when the activity finishes.
        Bundle bundle = new Bundle();

        if (mServer != null) {
            bundle.putParcelable(EXTRA_SERVER, mServer);
            setResult(Activity.RESULT_OK, intent);
        } else {
            // RESULT_DELETED (10) differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the
            // caller can tell a removal apart.
            setResult(RESULT_DELETED, intent);
        }

        intent.putExtras(bundle);
        // Calls super.finish() directly, because calling finish() would re-enter this override and
        // loop without end.
        super.finish();
    }
}
