package org.lanvedor.myhealth.scheduling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;

import replacement.OrionService;

@RunWith(RobolectricTestRunner.class)
public class SchedulingExploreTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
    }

    static void clickIn(View root, String text) {
        TextView view = AppDriver.findText(root, text);
        if (view == null) throw new AssertionError("no " + text + " in\n" + AppDriver.dialogText());
        View clicked = view;
        while (clicked != null) {
            if (clicked.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) clicked.getParent();
                int position = list.getPositionForView(clicked);
                if (list.performItemClick(clicked, position, list.getItemIdAtPosition(position))) break;
            }
            if (clicked.performClick()) break;
            clicked = clicked.getParent() instanceof View ? (View) clicked.getParent() : null;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextView firstSlot(View root) {
        if (root instanceof TextView && root.isClickable() && ((TextView) root).getText().toString().matches("\\d\\d:\\d\\d [AP]M")) return (TextView) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) { TextView t = firstSlot(g.getChildAt(i)); if (t != null) return t; }
        }
        return null;
    }

    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        boolean a = v.getRootView().dispatchTouchEvent(down);
        boolean b = v.getRootView().dispatchTouchEvent(up);
        System.out.println("TAP " + a + " " + b + " shown=" + v.isShown() + " enabled=" + v.isEnabled() + " focusable=" + v.isFocusable() + " fitm=" + v.isFocusableInTouchMode() + " root=" + v.getRootView() + " focused=" + v.isFocused());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pause(long ms) {
        AppDriver.waitUntil(() -> false, ms);
    }

    static void dump(String tag, Activity a) {
        System.out.println("#### " + tag + "\n" + AppDriver.screenText(a) + AppDriver.dialogText());
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "Visits") != null, 10000);
        AppDriver.clickText(main, "Visits");
        AppDriver.waitUntil(() -> main.findViewById(R.id.make_appointment_button) != null, 15000);
        main.findViewById(R.id.make_appointment_button).performClick();
        Activity sched = AppDriver.next(main, 5000);
        AppDriver.waitUntil(() -> AppDriver.findText(sched.getWindow().getDecorView(), "Select a specialty") != null, 10000);
        sched.findViewById(R.id.edit_specialty).performClick();
        pause(300);
        dump("SPECIALTY DIALOG", sched);
        clickIn(AppDriver.dialogRoot(), "Primary Care");
        pause(300);
        dump("PRIMARY", sched);
        sched.findViewById(R.id.edit_appttype).performClick();
        pause(300);
        dump("TYPE DIALOG", sched);
        clickIn(AppDriver.dialogRoot(), "Sick Visit");
        pause(300);
        dump("SICK", sched);
        AppDriver.clickText(sched, "Next");
        pause(3000);
        dump("AFTER NEXT", sched);
        AppDriver.clickText(sched, "No");
        AppDriver.clickText(sched, "Next");
        pause(3000);
        dump("Q2", sched);
        AppDriver.clickText(sched, "3 days or more");
        AppDriver.clickText(sched, "Next");
        pause(3000);
        dump("PROVIDER", sched);
        View pn = sched.findViewById(R.id.provider_name);
        int[] at = new int[2]; pn.getLocationOnScreen(at); android.graphics.Rect r = new android.graphics.Rect(); pn.getGlobalVisibleRect(r);
        System.out.println("PN at " + at[0] + "," + at[1] + " size " + pn.getWidth() + "x" + pn.getHeight() + " rect " + r + " focus " + sched.getCurrentFocus());
        tap(sched.findViewById(R.id.provider_name));
        pause(300);
        System.out.println("FOCUS after tap " + sched.getCurrentFocus());
        if (AppDriver.dialogRoot() == null) { tap(sched.findViewById(R.id.provider_name)); pause(300); }
        dump("PROVIDER DIALOG", sched);
        clickIn(AppDriver.dialogRoot(), "Dana Whitfield, MD");
        pause(300);
        dump("PROVIDER PICKED", sched);
        System.out.println("NEXT ENABLED " + AppDriver.findText(sched.getWindow().getDecorView(), "Next").isEnabled());
        AppDriver.clickText(sched, "Next");
        pause(3000);
        dump("SLOTS", sched);
        AppDriver.clickText(sched, "Filter");
        Activity filter = AppDriver.next(sched, 3000);
        pause(1000);
        dump("FILTER", filter);
        TextView slot = firstSlot(sched.getWindow().getDecorView());
        System.out.println("SLOT " + slot.getText());
        slot.performClick();
        pause(500);
        dump("SLOT PICKED", sched);
        AppDriver.clickText(sched, "Next");
        pause(3000);
        dump("REVIEW", sched);
        AppDriver.clickText(sched, "Complete Appointment");
        pause(3000);
        dump("DONE", sched);
        System.out.println("NEXTACT " + org.robolectric.Shadows.shadowOf(sched).peekNextStartedActivity());
    }
}
