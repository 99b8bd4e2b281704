/*
 * Gives list screens a pull-to-refresh layout; subclasses supply onRefresh and whatever fills the
 * list.
 */
package de.dalnevex.rustdroid.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dalnevex.rustdroid.R;

/**
 * A list fragment whose list sits inside a SwipeRefreshLayout; pulling down calls onRefresh.
 */
public abstract class PullToRefreshListFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold a view with id ptr_layout, or the next line fails;
        // mSwipeRefreshLayout stays null until this method has run.
        View view = inflater.inflate(R.layout.fragment_pull_to_refresh_list, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }
}
