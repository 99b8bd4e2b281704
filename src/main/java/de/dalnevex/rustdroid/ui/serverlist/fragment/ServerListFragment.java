/*
 * Shows the stored servers in a pull-to-refresh list fed by a cursor loader over the server
 * content provider, and offers a floating button that opens the add-server screen. The loader is
 * created in onResume and destroyed in onPause on the activity's LoaderManager, and every loader
 * callback subtracts this fragment's hashCode() from the id before matching it. onLoadFinished
 * stops the refresh spinner, swaps the cursor into the adapter and shows the button wrapper only
 * while the adapter holds at most one item. A pull asks ServerRequestService for fresh data, while
 * reload requests remove and re-add a server in RustRconService. onCreateView must run before
 * onViewCreated, since the latter wires the button and starts its slide-in.
 */
package de.dalnevex.rustdroid.ui.serverlist.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.analytics.HitBuilders;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.RustRconService;
import de.dalnevex.rustdroid.service.server.service.ServerRequestService;
import de.dalnevex.rustdroid.ui.PullToRefreshRecyclerViewFragment;
import de.dalnevex.rustdroid.ui.serveradd.activity.ServerAddActivity;
import de.dalnevex.rustdroid.ui.serverlist.adapter.ServerListAdapter;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import de.dalnevex.rustdroid.utils.ReloadListener;

import java.util.ArrayList;

public class ServerListFragment extends PullToRefreshRecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor>, ReloadListener {
    private static final String TAG = "ServerListFragment";

    // loader ids are offset by this fragment's hashCode()
    private static final int LOADER_ALL_SERVERS = 11;

    /**
     * Floating add button; it is also the view the add screen's transition starts from.
     */
    private View mFabButton;

    /**
     * Container of the button; this is the view that slides in and whose visibility follows the
     * adapter's item count.
     */
    private View mFabWrapper;

    /**
     * Current slide-in animation, kept so that a restart can cancel it first.
     */
    private TranslateAnimation mFABAnimation;

    /**
     * Current bounce animation, kept so that a rebuild can cancel it first.
     */
    private TranslateAnimation mBounceAnimation;

    /**
     * List shared with the adapter through setupAdapter; onViewCreated clears it, and the
     * slide-in's end handler treats null or empty as no servers.
     */
    private ArrayList<Server> mServers = new ArrayList<>();

    /**
     * Rebuilds the bounce: a vertical move whose offset starts 25 pixels up, which
     * CycleInterpolator(2) swings back and forth in two full cycles per 1500 ms run, repeated
     * without end.
     */
    private void animateArrow() {
        if (mBounceAnimation != null) {
            mBounceAnimation.cancel();
        }

        mBounceAnimation = new TranslateAnimation(0, 0, -25.0f, 0.0f);
        mBounceAnimation.setInterpolator(new CycleInterpolator(2));
        mBounceAnimation.setDuration(1500);
        mBounceAnimation.setRepeatCount(Animation.INFINITE);
    }

    private void animateFAB() {
        if (mFABAnimation != null) {
            // Stops any earlier slide-in and detaches it from the wrapper before a new one starts,
            // so repeated calls do not stack animations.
            mFABAnimation.cancel();
            mFabWrapper.clearAnimation();
        }

        // Starts the wrapper 500 pixels below its laid-out place and moves it up to rest over 750
        // ms, easing in and out.
        mFABAnimation = new TranslateAnimation(0, 0, 500, 0);
        mFABAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mFABAnimation.setDuration(750);
        mFABAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the button has arrived, the bounce is set up only while no servers are
                // known; a null list counts as empty.
                if (mServers == null || mServers.isEmpty()) {
                    animateArrow();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Needs mFabWrapper from onCreateView; if that view is null this call throws.
        mFabWrapper.startAnimation(mFABAnimation);
    }

    /**
     * Opens the add-server screen, passing the floating button so the transition animates from it.
     */
    private void callAddIntend() {
        Intent intent = ServerAddActivity.createIntent(getActivity());

        ServerAddActivity.startWithTransition(getActivity(),
                mFabButton,
                intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        // Ids are registered as hashCode() + LOADER_ALL_SERVERS, so subtracting hashCode()
        // recovers the constant: with a hashCode of 1000, id 1011 becomes 11 and matches; any
        // other id throws.
        switch (id - hashCode()) {
            case LOADER_ALL_SERVERS:
                // Queries every server row with the full projection, no selection and the
                // provider's default order.
                loader = new CursorLoader(getActivity(), ServerContract.Server.CONTENT_URI,
                        ServerContract.Server.Projection.SELECT_ALL, null, null, null);
                break;
            default:
                throw new IllegalArgumentException("Loader with id: "+id+" is unknown");
        }
        return loader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.server_list, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without a parent; the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_server_list, null, false);

        mFabButton = v.findViewById(R.id.fabbutton);
        mFabWrapper = v.findViewById(R.id.fab_wrapper);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // setupAdapter also assigns mAdapter; both must refer to the same ServerListAdapter,
        // because the loader callbacks cast mAdapter to that type.
        mAdapter = setupAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        initSwipeLayout(v);

        return v;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A missing activity is only logged; the update below still runs.
        if (getActivity() == null) {

            Log.w(TAG, "you should unregister this loader in onPause ;)");
        }
        switch (loader.getId() - hashCode()) {
            case LOADER_ALL_SERVERS:
                // Any pull-to-refresh spinner stops as soon as fresh data arrives.
                mSwipeRefreshLayout.setRefreshing(false);
                ((ServerListAdapter) mAdapter).changeCursor(data);
                // A count of 2 or more hides the button wrapper, while 0 or 1 shows it.
                if (mAdapter.getItemCount() > 1) {
                    mFabWrapper.setVisibility(View.GONE);
                } else {
                    mFabWrapper.setVisibility(View.VISIBLE);
                }
                break;
            default:
                throw new IllegalArgumentException("Loader with id: "+loader.getId()+" is unknown");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId() - hashCode()) {
            case LOADER_ALL_SERVERS:
                mSwipeRefreshLayout.setRefreshing(false);
                ((ServerListAdapter) mAdapter).changeCursor(null);
                break;
            default:
                throw new IllegalArgumentException("Loader with id: "+loader.getId()+" is unknown");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((ServerListAdapter) mAdapter).onPause();
        // Destroys the loader under the same offset id used in onResume, so no cursor callbacks
        // arrive while paused; the adapter is told to pause first.
        getActivity().getSupportLoaderManager().destroyLoader(hashCode() + LOADER_ALL_SERVERS);
    }

    @Override
    public void onRefresh() {
        // Only requests new data; the spinner is turned off in onLoadFinished when the loader
        // delivers.
        ServerRequestService.getInstance().triggerServerDataRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses a loader already registered under this id or creates one through
        // onCreateLoader.
        getActivity().getSupportLoaderManager().initLoader(hashCode() + LOADER_ALL_SERVERS, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view to the analytics tracker, using this fragment's tag as the screen
        // name.
        RustDroidApplication.getDefaultTracker().setScreenName(TAG);
        RustDroidApplication.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts each new view with an empty list before wiring the button and starting the
        // slide-in; mFabButton and mFabWrapper come from onCreateView.
        mServers.clear();
        mFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callAddIntend();
            }
        });
        animateFAB();
    }

    @Override
    public RecyclerView.Adapter setupAdapter() {
        // Hands this fragment and the shared mServers list to the adapter, then stores the adapter
        // in mAdapter as well as returning it.
        mAdapter = new ServerListAdapter(getActivity(), this, mServers);
        return mAdapter;
    }

    @Override
    public void triggerReload(Server server) {
        // The delete comes before the add, so the service ends up holding the server again rather
        // than having it removed last.
        RustRconService.getInstance().deleteServer(server);
        RustRconService.getInstance().addServer(server);
    }
}
