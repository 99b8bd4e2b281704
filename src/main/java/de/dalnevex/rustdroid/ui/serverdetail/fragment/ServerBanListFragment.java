package de.dalnevex.rustdroid.ui.serverdetail.fragment;

import de.dalnevex.rustdroid.ui.BaseListFragment;

/**
 * Server detail ban list fragment
 */
public class ServerBanListFragment extends BaseListFragment {
}
