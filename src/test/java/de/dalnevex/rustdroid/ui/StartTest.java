/*
 * Checks the app's start route, the change log dialog and the privacy policy link with
 * Robolectric, without ServerTestBase. The splash screen starts nothing at first. After a second
 * of main-looper time it finishes and starts either setup or the list, depending on whether setup
 * was completed. The change log appears on the first opening of the list only, and the privacy
 * menu item opens a web page through ACTION_VIEW.
 */
package de.dalnevex.rustdroid.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ui.serverlist.activity.ServerListActivity;
import de.dalnevex.rustdroid.ui.setup.activity.SetupActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start and J2 setup, J16 privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent routeFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing starts while the splash is being set up, so the route depends on work delayed on
        // the main looper.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advancing the main looper by a second runs the delayed routing without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesThroughSetupThenStraightToTheList() {
        assertEquals(SetupActivity.class.getName(), routeFromSplash().getComponent().getClassName());

        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        setup.findViewById(R.id.submit).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(setup).getBoolean("setup_completed", false));
        assertEquals(ServerListActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());

        // setup_completed is now true, so the splash skips setup and goes straight to the list.
        assertEquals(ServerListActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }

    @Test
    public void changeLogShowsOnTheFirstOpenOfTheListOnly() {
        Robolectric.buildActivity(ServerListActivity.class).setup();
        Dialog changeLog = ShadowDialog.getLatestDialog();
        assertNotNull(changeLog);
        assertTrue(changeLog.isShowing());
        ((android.app.AlertDialog) changeLog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the list is opened a second time.
        shadowOf(Looper.getMainLooper()).idle();

        // reset clears the recorded dialogs, so a null below means the second opening showed none.
        ShadowDialog.reset();
        Robolectric.buildActivity(ServerListActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyPolicyOpensTheWebPage() {
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        assertFalse(list.isFinishing());
        shadowOf(list).clickMenuItem(R.id.action_privacy_policy);
        // The browser intent is read from the application's shadow, where this started activity is
        // recorded.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://host.example/privacy-policy/", view.getDataString());
    }
}
