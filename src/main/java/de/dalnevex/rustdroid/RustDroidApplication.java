package de.dalnevex.rustdroid;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.dalnevex.rustdroid.service.item.service.ItemRequestService;

/**
 * Keeps the application context, the analytics tracker and the shared image loader options, and
 * starts loading the item data.
 */
public class RustDroidApplication extends Application {

    private static Context sContext;
    private static Tracker sTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(getSharedDisplayImageOptions())
                .build());
        // Item categories and items for the item picker, fetched once per start of the app
        ItemRequestService.getInstance(this).loadItemData();
    }

    public static Context getContext() {
        return sContext;
    }

    public static Tracker getDefaultTracker() {
        return sTracker;
    }

    public static DisplayImageOptions.Builder getSharedDisplayImageOptionsBuilder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }

    public static DisplayImageOptions getSharedDisplayImageOptions() {
        return getSharedDisplayImageOptionsBuilder().build();
    }
}
