/*
 * Supplies the three server detail pages (overview, players, console) to a ViewPager. Each page is
 * a new fragment whose arguments carry the same Server under the key "server".
 * FragmentStatePagerAdapter calls getItem only when it has to create a page, and getCount fixes
 * the number of pages at three.
 */
package de.dalnevex.rustdroid.adapter.server.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import de.dalnevex.rustdroid.fragment.server.detail.ServerDetailConsoleFragment;
import de.dalnevex.rustdroid.fragment.server.detail.ServerDetailOverviewFragment;
import de.dalnevex.rustdroid.fragment.server.detail.ServerDetailPlayersFragment;
import de.dalnevex.rustdroid.model.Server;

public class ServerDetailsPagerAdapter extends FragmentStatePagerAdapter {
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    private Server mServer;

    public ServerDetailsPagerAdapter(FragmentManager fm, Server server) {
        super(fm);
        mServer = server;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        Fragment fragment;
        // Positions 0 to 2 map to the pages; any other position gets an empty Fragment with no
        // arguments.
        switch (position) {
            case 0:
                fragment = new ServerDetailOverviewFragment();
                bundle.putParcelable("server", mServer);
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new ServerDetailPlayersFragment();
                bundle.putParcelable("server", mServer);
                fragment.setArguments(bundle);
                break;
            case 2:
                fragment = new ServerDetailConsoleFragment();
                bundle.putParcelable("server", mServer);
                fragment.setArguments(bundle);
                break;
            default:
                fragment = new Fragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles count from one: position 0 gives "OBJECT 1".
        return "OBJECT " + (position + 1);
    }
}
