package de.dalnevex.rustdroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.dalnevex.rustdroid.ui.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a user would: the launcher activity with the real
 * Application, routing on to each screen the app opens. Prints each screen with its visible texts
 * and writes a screenshot to target/screenshots/. Run: mvn test -Dtest=StartApp
 * Optional input, applied to the screen shown, in order: -Dinput="server_ip=127.0.0.1;tap=submit"
 * (type text into a view by its id name, tap or long-press a view by its id name or shown text,
 * choose a menu item by its id name, or wait=ms to let the servers answer). Settings stored before
 * the start: -Dprefs="items_url=http://127.0.0.1:18082".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static Dialog shownDialog;
    private static final List<Activity> backStack = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // -Dprefs=key=value,...: settings stored before the app starts (true/false as switches)
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (String pref : System.getProperty("prefs", "").split(",")) {
            String[] kv = pref.split("=", 2);
            if (kv.length < 2) continue;
            if (kv[1].matches("true|false")) prefs.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
            else prefs.putString(kv[0], kv[1]);
        }
        prefs.commit();
        RuntimeEnvironment.getApplication().onCreate();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        backStack.add(activity);
        activity = follow(activity);
        String input = System.getProperty("input", "");
        for (String step : input.split(";")) {
            if (step.isEmpty()) continue;
            String[] kv = step.split("=", 2);
            if (kv[0].equals("tap")) {
                tap(find(activity, kv[1]));
            } else if (kv[0].equals("long")) {
                find(activity, kv[1]).performLongClick();
            } else if (kv[0].equals("menu")) {
                shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(kv[1], "id", activity.getPackageName()));
            } else if (kv[0].equals("wait")) {
                for (long end = System.currentTimeMillis() + Long.parseLong(kv[1]); System.currentTimeMillis() < end; ) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
            } else {
                ((EditText) find(activity, kv[0])).setText(kv[1]);
            }
            activity = follow(activity);
        }
    }

    /**
     * Finds a view by its id name (android:button1 for a framework id), or else by the text it
     * shows, in a dialog first.
     */
    private static View find(Activity activity, String idName) {
        int id = idName.startsWith("android:")
                ? activity.getResources().getIdentifier(idName.substring(8), "id", "android")
                : activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? lookup(dialog.getWindow().getDecorView(), id, idName) : null;
        if (view == null) view = lookup(activity.getWindow().getDecorView(), id, idName);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        return view;
    }

    /** The view with the id, or for id 0 the first shown view that shows the text. */
    private static View lookup(View root, int id, String text) {
        if (id != 0) return root.findViewById(id);
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = lookup(((ViewGroup) root).getChildAt(i), 0, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps a view as a finger would: the nearest one that takes clicks, or the list row it is in
     * (a disabled row takes none). */
    private static void tap(View view) {
        for (View v = view; ; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (((ListAdapter) list.getAdapter()).isEnabled(position)) list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners() || !(v.getParent() instanceof View)) {
                v.performClick();
                return;
            }
        }
    }

    /**
     * Lets time pass, opens every screen the app starts, goes back to the screen below one that
     * finishes, and shows the screen the user then sees.
     */
    private static Activity follow(Activity activity) throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                show(activity);
                if (activity.isFinishing()) backStack.remove(activity);
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                backStack.add(activity);
            } else if (activity.isFinishing() && backStack.size() > 1) {
                System.out.println("screen: " + activity.getClass().getSimpleName() + " closed");
                backStack.remove(activity);
                Activity below = backStack.get(backStack.size() - 1);
                // A screen started for a result hands it to the one below.
                shadowOf(below).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                activity = below;
            } else {
                break;
            }
        }
        show(activity);
        return activity;
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + name + " | title: " + activity.getTitle() + texts);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            shownDialog = dialog;
            StringBuilder dialogTexts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("  dialog:" + dialogTexts);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getPath());
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.append(" | ").append(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
