/*
 * Drives the app under Robolectric as a user would, step by step. Every wait goes through
 * waitUntil, which polls the main looper while the app's background threads answer from the server
 * replacements. Screen changes are found through the Robolectric shadow's queue of started intents
 * (next, submitLogin), and show turns each intent into a created, resumed activity. The lookup
 * helpers walk the visible view tree depth first, and failures throw AssertionError with
 * screenText and dialogText, so the test output shows what was on the screen. freshApp and
 * freshStorage reset static state that a JVM keeps from one test to the next, and must run before
 * the app reads it.
 */
package org.lanvedor.myhealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.R;
import epic.mychart.prelogin.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import replacement.StubServers;

/**
 * Test helper: runs the server replacements and follows the app from screen to screen. The app's
 * background tasks run on real threads against the replacements, so waiting means idling the main
 * looper until a condition holds.
 */
public final class AppDriver {

    /**
     * Only static helpers; no instances.
     */
    private AppDriver() {
    }

    public static void startServers() {
        StubServers.start();
    }

    /**
     * Puts the app's process-wide state back as a new process has it: Robolectric keeps static
     * fields from one test to the next in the same JVM, so without this the login screen finds the
     * last test's session still open (device timer running) and goes straight to the main screen.
     * Clears the session, the device and ticket timers, the post-login menu and the Orion ticket.
     */
    public static void freshApp() {
        epic.mychart.utilities.DeviceTimer.stopTimer();
        epic.mychart.utilities.DeviceTimer.clearAllTimeStamps();
        epic.mychart.utilities.Session.clear();
        org.lanvedor.myhealth.menu.SHCPostLoginMenu.clearInstance();
        org.taltara.myhealth.orionapi.api.OrionApi.ticketId = "";
    }

    /** Idles the main looper until the condition holds; false when it did not within the time. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        // The deadline is fixed once; with 20000 ms the loop polls about every 20 ms, plus the
        // time each idle takes, until then.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling comes before the check, so callbacks that background threads posted to the
            // main looper run first; even a condition that is already true gets one idle pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep gives the real background threads time to progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller, and reports the interruption as a
                // timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // Callers either assert on this false or turn it into an AssertionError that carries the
        // screen's text.
        return false;
    }

    /** The activity that the given one starts next, created and shown; fails when none comes. */
    public static Activity next(Activity from, long millis) {
        // A one-element array lets the lambda store the intent it polled. getNextStartedActivity
        // removes that intent from the shadow's queue, so each later call sees a newer start.
        Intent[] started = new Intent[1];
        if (!waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, millis)) {
            // The message carries the activity's visible texts and any showing dialog, so a
            // stalled flow shows what blocked it.
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity; it shows:\n"
                    + screenText(from) + dialogText());
        }
        return show(started[0]);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity show(Intent intent) {
        try {
            // The intent must name an explicit component. Its class name is loaded here, and a
            // missing class becomes an AssertionError.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create and resume, and makes
            // it visible.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs what the new activity posted to the main looper while it started.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible text views of the activity, buttons marked, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        // Header line such as "== LoginActivity: title", then one line per visible text.
        text.append("== ").append(activity.getClass().getSimpleName()).append(": ").append(activity.getTitle()).append('\n');
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Starts the app from its launcher and signs in: the login screen's fields and button, then
     * "No" to the offer of biometric sign-in when it comes. Returns the screen after login.
     */
    public static Activity signIn(String user, String password) {
        // The splash screen gets 20 s to start the login screen.
        Activity login = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000);
        return submitLogin(login, user, password);
    }

    /** Types the user name and password on the login screen and signs in (see signIn). */
    public static Activity submitLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.wp_LoginItem_txtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.wp_LoginItem_txtPassword)).setText(password);
        login.findViewById(R.id.wp_LoginItem_btnLogin).performClick();
        Intent[] started = new Intent[1];
        // Waits up to 30 s for whichever comes first: a started activity, or a dialog showing
        // "No", which is the biometric offer.
        waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null
                || findText(dialogRoot(), "No") != null, 30000);
        // The offer came first. Tapping "No" lets login start its next screen, which next then
        // waits for up to 5 s.
        if (started[0] == null && findText(dialogRoot(), "No") != null) {
            findText(dialogRoot(), "No").performClick();
            return next(login, 5000);
        }
        // Neither a screen nor the offer came within 30 s.
        if (started[0] == null) {
            throw new AssertionError("login led nowhere; it shows:\n" + screenText(login) + dialogText());
        }
        return show(started[0]);
    }

    /** The items of the list that are of the type, top to bottom (none while it has no adapter). */
    public static <T> java.util.List<T> items(AdapterView<?> list, Class<T> type) {
        java.util.List<T> items = new java.util.ArrayList<>();
        // The adapter is checked on every pass, so a list without one gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Items of other types, such as headers, are skipped rather than failing the cast.
            if (type.isInstance(list.getAdapter().getItem(i))) {
                items.add(type.cast(list.getAdapter().getItem(i)));
            }
        }
        return items;
    }

    /** The view of the dialog shown last, or null when none is showing. */
    public static View dialogRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so isShowing decides whether it counts.
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    /** Every visible text view under root whose text is the given one. */
    public static java.util.List<TextView> texts(View root, String text) {
        java.util.List<TextView> found = new java.util.ArrayList<>();
        // A hidden view (GONE or INVISIBLE) prunes its whole subtree, so text under a hidden
        // parent never matches.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return found;
        }
        // The whole text must match, compared through contentEquals so that styled text works. The
        // node is tested before its children, so the results come in depth-first order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /** Calls a method of a page's JavaScript bridge as the page's script does. */
    public static void callBridge(Object bridge, String method, String argument) throws Exception {
        // getMethod finds only public methods taking exactly one String; any other signature
        // throws NoSuchMethodException.
        java.lang.reflect.Method call = bridge.getClass().getMethod(method, String.class);
        // Lets the call go through when the bridge's class itself is not public.
        call.setAccessible(true);
        // An exception thrown by the bridge method reaches the caller wrapped in
        // InvocationTargetException.
        call.invoke(bridge, argument);
        waitUntil(() -> true, 0);
    }

    /** The first visible text view under root whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        // Same pruning as texts: a view that is not VISIBLE hides everything under it.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Stops at the first match in depth-first order, so an earlier sibling's subtree
                // wins over a later one.
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the dialog shown last, if one is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            // Returns nothing to append, so callers can add this to failure messages without a
            // check.
            return "";
        }
        StringBuilder text = new StringBuilder("-- dialog:\n");
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field falls back to its hint, so a blank input still shows which field it
            // is.
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                // Button extends TextView, so buttons are listed too, in brackets: a button
                // reading OK appears as [OK].
                text.append(view instanceof Button ? "[" + shown + "]" : shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /**
     * Taps the row of the navigation drawer (ProxySwitch_ProxyList) whose label is the given one,
     * as a user does after opening the drawer, and idles the main looper. Fails when no row has it.
     */
    public static void clickDrawerItem(Activity activity, String label) {
        android.widget.ListView list = activity.findViewById(R.id.ProxySwitch_ProxyList);
        android.widget.ListAdapter adapter = list.getAdapter();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter build a new row, not reuse the one on
            // screen. The click therefore reaches only the listeners that the adapter set on the
            // row, not the list's item click.
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.ProxyList_Name);
            if (name != null && label.contentEquals(name.getText())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            // Collects the labels that did not match for the failure message, e.g. "Settings |
            // Logout | ".
            labels.append(name == null ? "" : name.getText()).append(" | ");
        }
        throw new AssertionError("the drawer has no item " + label + "; it has: " + labels);
    }

    /** Performs a click on the first visible text view of the activity with the given text; fails when none shows it. */
    public static void clickText(Activity activity, String text) {
        // Searches only the activity's own window; text inside a dialog is not found here.
        TextView view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " on the screen; it shows:\n" + screenText(activity) + dialogText());
        }
        clickView(view);
    }

    /**
     * Clicks the view as a tap does: when it takes no click itself, the nearest parent that does,
     * or the list's item click when it sits in a list row. Idles the main looper after.
     */
    public static void clickView(View view) {
        View clicked = view;
        // performClick returns false when a view has no click listener, and the loop then climbs
        // toward the root.
        while (clicked != null && !clicked.performClick()) {
            // Inside a list, a row's tap is the list's item click, sent with the row's position
            // and id, and the climb ends there.
            if (clicked.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) clicked.getParent();
                int position = list.getPositionForView(clicked);
                list.performItemClick(clicked, position, list.getItemIdAtPosition(position));
                break;
            }
            // The root view's parent is not a View, so the loop ends there without a click.
            clicked = clicked.getParent() instanceof View ? (View) clicked.getParent() : null;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first visible text view under root whose text starts with the given one, or null. */
    public static TextView findTextStartingWith(View root, String prefix) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextStartingWith(group.getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Saves a picture of the activity's window as target/screens/NAME.png. */
    public static File savePicture(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, which a window not yet laid out
        // has, so each side is at least 1.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The path is relative to the working directory, and mkdirs creates target/screens when it
        // is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The view of the activity with the given id, cast as the caller needs. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, int id) {
        // Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
        // result, and a missing id gives null.
        return (T) activity.findViewById(id);
    }

    /**
     * Sets the date of the date picker dialog showing (month 1-12) and taps its OK button, as a
     * user does after the app opened the picker; fails when no picker comes.
     */
    public static void pickDate(int year, int month, int day) {
        // Polls for up to 5 s until the latest dialog is a showing DatePickerDialog.
        if (!waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000)) {
            throw new AssertionError("no date picker is showing");
        }
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so month 3 (March) is passed as 2.
        picker.updateDate(year, month - 1, day);
        // The positive button is the picker's OK, whose listener delivers the chosen date to the
        // app.
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a drop-down field (it takes the focus, then the click) and then the row of its list
     * with the given text, as a user picks from the list the app opens; fails when no row has it.
     */
    public static void pickFromList(android.widget.AutoCompleteTextView field, String item) {
        field.requestFocus();
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListAdapter adapter = field.getAdapter();
        // The popup must be open with an adapter; otherwise the hint in the message names the
        // field.
        if (!field.isPopupShowing() || adapter == null) {
            throw new AssertionError("the list of " + field.getHint() + " did not open");
        }
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are compared through their string form, so the text must equal what each
            // adapter item's toString gives.
            if (item.equals(String.valueOf(adapter.getItem(i)))) {
                // The click goes to the latest list popup at position i, which assumes that its
                // rows follow the field's adapter.
                org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            items.append(adapter.getItem(i)).append(" | ");
        }
        throw new AssertionError("no " + item + " in the list: " + items);
    }

    /**
     * Hands the result of a finished activity to the activity that started it for a result, as
     * the system does when the started one finishes.
     */
    public static void deliverResult(Activity caller, Activity finished) {
        // The finished activity's own intent tells Robolectric which startActivityForResult
        // request this result answers, together with the code and data the finished activity set.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Touches the view at its centre (down, then up) through its window, as a finger does, for
     * screens that act on touch events rather than clicks; Robolectric's current focus of the
     * activity follows the view focus the touch gives.
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Centre on screen, e.g. a 200×60 view at (100, 400) is touched at (200, 430).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Down and up share the start time, and up comes 50 ms later, as in a short tap.
        long time = android.os.SystemClock.uptimeMillis();
        Activity activity = (Activity) view.getContext();
        View root = view.getRootView();
        // Robolectric's current focus for the activity is set from the view focus before and after
        // each event, so getCurrentFocus follows what the touch focused.
        shadowOf(activity).setCurrentFocus(root.findFocus());
        android.view.MotionEvent down = android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        shadowOf(activity).setCurrentFocus(root.findFocus());
        root.dispatchTouchEvent(up);
        shadowOf(activity).setCurrentFocus(root.findFocus());
        // Events from obtain() go back to the pool once both have been dispatched.
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Points the app's Storage (epic.mychart.utilities.Storage keeps, in static fields, the
     * preferences of the application it was first set up with) at this test's application, so
     * that what an earlier test of the same JVM stored there (a Google Fit link, ...) is gone, as
     * on a new install. Call it first in a test, before the app reads what it stored.
     */
    public static void freshStorage() {
        try {
            java.lang.reflect.Field setUp = epic.mychart.utilities.Storage.class.getDeclaredField("isStorageSetup");
            setUp.setAccessible(true);
            // Clearing the static flag by reflection makes the next initStorage set up again,
            // instead of keeping the earlier application's preferences.
            setUp.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Sets Storage up again with this test's application.
        epic.mychart.utilities.Storage.initStorage(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /**
     * The view of a showing dialog (any, not only the last one shown: a wait dialog may have come
     * and gone after it) that shows the given text, or null.
     */
    public static View dialogWithText(String text) {
        // Goes through every dialog shown, oldest first, so it returns the oldest showing dialog
        // that has the text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog.getWindow().getDecorView();
            }
        }
        return null;
    }

    /**
     * The showing dialog (newest first) with a text view of the given text, or null. Unlike
     * dialogRoot it also finds a dialog that a later one covers, e.g. one of the screen in front
     * while the main screen behind it pops up its own.
     */
    public static Dialog dialogWith(String text) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest to the oldest, so the dialog shown last wins when several show the
        // same text.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            // A dialog without a window is skipped before its decor view is read.
            if (dialog.isShowing() && dialog.getWindow() != null && findText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }
}
