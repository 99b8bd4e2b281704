/*
 * Shows one server's details in four swipeable tabs: overview, players, console and chat. A caller
 * builds the launch intent with createIntent, which stores only the server id, and can start it
 * with startWithTransition to animate a shared view. onCreate reads that id, wires TabsAdapter
 * into the ViewPager and loads the server row from the content provider. Every tab fragment gets
 * the same intent extras as its arguments, so they all see the id. onResume hands the activity,
 * and for the console the id, to the request services.
 */
package de.dalnevex.rustdroid.ui.serverdetail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.service.factory.ServerFactory;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.ConsoleRequestService;
import de.dalnevex.rustdroid.service.server.service.ServerRequestService;
import de.dalnevex.rustdroid.ui.BaseActivity;
import de.dalnevex.rustdroid.ui.serverdetail.fragment.ServerDetailChatFragment;
import de.dalnevex.rustdroid.ui.serverdetail.fragment.ServerDetailConsoleFragment;
import de.dalnevex.rustdroid.ui.serverdetail.fragment.ServerDetailHomeFragment;
import de.dalnevex.rustdroid.ui.serverdetail.fragment.ServerDetailPlayerListFragment;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

public class ServerDetailActivity extends BaseActivity {

    /**
     * Key of the long server id in the launch extras; onCreate reads it back, and every tab
     * fragment gets it through its arguments.
     */
    public static final String EXTRA_SERVER = "server";
    private TabsAdapter mAdapter;
    private ViewPager mViewPager;
    private Long mServerId;
    private Server mServer;

    /**
     * The context is cast to Activity, so it must be one, or a ClassCastException is thrown. Only
     * the server's id goes into the extras, not the Server object itself.
     */
    public static Intent createIntent(final Context context, final Server server) {
        Intent i = new Intent((Activity) context, ServerDetailActivity.class);
        Bundle b = new Bundle();
        b.putLong(EXTRA_SERVER, server.getId());
        i.putExtras(b);
        return i;
    }

    /**
     * Queries the content provider for the row of mServerId and turns it into a Server through the
     * factory. It relies on the query returning at least one row for that id, because the cursor
     * is read right after moveToFirst. The cursor is closed here once it has been read.
     */
    private void loadServer() {
        final Cursor cursor = getContentResolver().query(ServerContract.Server.UriBuilder.buildServerQuery(mServerId), ServerContract.Server.Projection.SELECT_ALL, null, null, null);
        cursor.moveToFirst();
        mServer = ServerFactory.getServerByCursor(cursor);
        cursor.close();
    }

    /**
     * Starts the intent with a scene transition that shares the given view under the name from
     * R.string.transaction_server_detail. The detail layout needs an element with the same
     * transition name to animate into. The context is cast to Activity, so it must be one.
     */
    public static void startWithTransition(final Context context, final View view, final Intent intent) {
        String transitionName = context.getString(R.string.transaction_server_detail);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, view, transitionName);
        ActivityCompat.startActivity((Activity) context, intent, options.toBundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);

        // getExtras returns null when the intent has no extras, and getLong gives 0 for a missing
        // key, so the activity has to be started with an intent from createIntent.
        mServerId = getIntent().getExtras().getLong(EXTRA_SERVER);
        mAdapter = new TabsAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
        // The adapter also serves as the page change listener, though its callbacks do nothing.
        mViewPager.addOnPageChangeListener(mAdapter);

        final PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.titlestrip);
        final ViewPager.LayoutParams params = (ViewPager.LayoutParams) tabStrip.getLayoutParams();
        // Marking the strip as a decor view makes ViewPager lay it out beside the pages instead of
        // treating it as page content.
        params.isDecor = true;

        // loadServer reads mServerId, so it must run after the id has been taken from the intent.
        loadServer();

        ServerRequestService.getInstance().setupServerListListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        ServerRequestService.getInstance().onResume(this);
        // The console service is told which server this screen belongs to, using the id from the
        // intent.
        ConsoleRequestService.getInstance().onResume(this, mServerId);
    }

    /**
     * Supplies the four tab pages. FragmentStatePagerAdapter can destroy pages and ask for them
     * again as the user swipes, so getItem builds a fresh fragment on each call.
     */
    public class TabsAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle. Any position without a case leaves
            // getItem's fragment null and gives an empty title.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // Every tab shares the activity's extras bundle, so each fragment can read
            // EXTRA_SERVER from its own arguments.
            Bundle args = getIntent().getExtras();
            switch (position) {
                case 0:
                    fragment = new ServerDetailHomeFragment();
                    break;
                case 1:
                    fragment = new ServerDetailPlayerListFragment();
                    break;
                case 2:
                    fragment = new ServerDetailConsoleFragment();
                    break;
                case 3:
                    fragment = new ServerDetailChatFragment();
                    break;
            }

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public CharSequence getPageTitle(int position) {
            String result = "";

            switch (position) {
                case 0:
                    result = getString(R.string.tab_overview);
                    break;
                case 1:
                    result = getString(R.string.tab_players);
                    break;
                case 2:
                    result = getString(R.string.tab_console);
                    break;
                case 3:
                    result = getString(R.string.tab_chat);
                    break;
            }

            return result;
        }
    }
}
