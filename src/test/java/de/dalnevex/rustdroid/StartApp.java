package de.dalnevex.rustdroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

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
 * (type text into a view by its id name, tap, pull or long-press a view by its id name or shown
 * text, back, choose a menu item by its id name, or wait=ms to let the servers answer). Settings
 * stored before the start: -Dprefs="items_url=http://127.0.0.1:18082".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static Dialog shownDialog;
    private static final List<ActivityController<? extends Activity>> backStack = new ArrayList<>();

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
        // View animations run as the shown screen is drawn (see pass), so their listeners fire.
        ShadowView.setUseRealViewAnimations(true);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(() -> System.out.println("  clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText()));
        RuntimeEnvironment.getApplication().onCreate();
        backStack.add(Robolectric.buildActivity(SplashActivity.class).setup());
        Activity activity = follow(backStack.get(0).get());
        String input = System.getProperty("input", "");
        for (String step : input.split(";")) {
            if (step.isEmpty()) continue;
            String[] kv = step.split("=", 2);
            if (kv[0].equals("tap") || kv[0].equals("pull")) {
                touch(find(activity, kv[1]), kv[0].equals("pull"), step);
            } else if (kv[0].equals("long")) {
                find(activity, kv[1]).performLongClick();
            } else if (kv[0].equals("back")) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
                else activity.onBackPressed();
            } else if (kv[0].equals("menu")) {
                int id = activity.getResources().getIdentifier(kv[1], "id", activity.getPackageName());
                // An item of the line menu (action mode) shown, else of the options menu
                ActionMode mode = activity instanceof AppCompatActivity
                        ? ReflectionHelpers.getField(((AppCompatActivity) activity).getDelegate(), "mActionMode") : null;
                if (mode != null && mode.getMenu().findItem(id) != null) mode.getMenu().performIdentifierAction(id, 0);
                else shadowOf(activity).clickMenuItem(id);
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

    /**
     * Touches a view as a finger would, through its window: a tap at its centre, or a pull (a
     * downward swipe from its top). A disabled or not shown view refuses the step.
     */
    private static void touch(View view, boolean pull, String step) {
        if (!view.isShown() || !view.isEnabled()) {
            System.out.println("  refused: " + step + " (the view is " + (view.isShown() ? "disabled)" : "not shown)"));
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + (pull ? 1 : view.getHeight() / 2f);
        float distance = pull ? 300 * view.getResources().getDisplayMetrics().density : 0;
        long time = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10 && pull; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, x, y + distance * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, y + distance, 0));
    }

    /**
     * Lets time pass, opens every screen the app starts, goes back to the screen below one that
     * finishes, and shows the screen the user then sees. Screens go through their lifecycle as on
     * a device: a covered one is paused and stopped, one shown again restarted and resumed.
     */
    private static Activity follow(Activity activity) throws Exception {
        for (int i = 0; i < 10; i++) {
            pass(activity, 1500);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("  opens in another app: " + next.getAction() + " " + next.getData());
            } else if (next != null) {
                show(activity);
                ActivityController<? extends Activity> covered = backStack.get(backStack.size() - 1).pause();
                backStack.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
                covered.stop();
                if (activity.isFinishing()) backStack.remove(covered.destroy());
                activity = backStack.get(backStack.size() - 1).get();
            } else if (activity.isFinishing() && backStack.size() > 1) {
                System.out.println("screen: " + activity.getClass().getSimpleName() + " closed");
                ActivityController<? extends Activity> closed = backStack.remove(backStack.size() - 1).pause();
                Activity below = backStack.get(backStack.size() - 1).get();
                // A screen started for a result hands it to the one below.
                shadowOf(below).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                backStack.get(backStack.size() - 1).restart().resume();
                closed.stop().destroy();
                activity = below;
            } else {
                break;
            }
        }
        show(activity);
        return activity;
    }

    /** Lets time pass as on a device: the screen is drawn every 20 ms, which runs its animations. */
    private static void pass(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
        for (long passed = 0; passed < millis; passed += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attachInfo == null) continue;
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
        }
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
