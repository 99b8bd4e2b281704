/*
 * Base for RecyclerView screens: subclasses build the view and adapter themselves and wire the
 * refresh gesture through initSwipeLayout.
 */
package de.dalnevex.rustdroid.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.dalnevex.rustdroid.R;

/**
 * A fragment showing a RecyclerView inside a SwipeRefreshLayout; pulling down calls onRefresh.
 */
public abstract class PullToRefreshRecyclerViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    protected RecyclerView.Adapter mAdapter;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    public abstract RecyclerView.Adapter setupAdapter();

    /**
     * Call with the inflated root that holds ptr_layout; until then mSwipeRefreshLayout is null
     * and no onRefresh calls arrive.
     */
    protected void initSwipeLayout(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }
}
