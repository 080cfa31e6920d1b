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
        Activity act = (Activity) v.getContext();
        shadowOf(act).setCurrentFocus(v.getRootView().findFocus());
        boolean a = v.getRootView().dispatchTouchEvent(down);
        boolean b = v.getRootView().dispatchTouchEvent(up);
        shadowOf(act).setCurrentFocus(v.getRootView().findFocus());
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
        clickIn(AppDriver.dialogRoot(), "Cardiology");
        pause(300);
        dump("CARDIO", sched);
        System.out.println("NEXT ENABLED " + AppDriver.findText(sched.getWindow().getDecorView(), "Next").isEnabled());
        sched.findViewById(R.id.edit_specialty).performClick();
        pause(300);
        clickIn(AppDriver.dialogRoot(), "Laboratory");
        pause(300);
        dump("LAB", sched);
        System.out.println("NEXT ENABLED " + AppDriver.findText(sched.getWindow().getDecorView(), "Next").isEnabled());
        sched.findViewById(R.id.consentMessageButton).performClick();
        System.out.println("NEXT ENABLED " + AppDriver.findText(sched.getWindow().getDecorView(), "Next").isEnabled());
        AppDriver.clickText(sched, "Next");
        pause(3000);
        dump("LAB PROVIDER", sched);
        AppDriver.clickText(sched, "Next");
        pause(3000);
        dump("LAB SLOTS", sched);
        TextView slot = firstSlot(sched.getWindow().getDecorView());
        slot.performClick();
        pause(300);
        AppDriver.clickText(sched, "Next");
        pause(3000);
        dump("LABS PAGE", sched);
        AppDriver.clickText(sched, "Add Tests Manually");
        Activity add = AppDriver.next(sched, 3000);
        pause(500);
        dump("ADD", add);
        ((android.widget.EditText) add.findViewById(R.id.manual_labs_user_comments)).setText("Lipid panel, TSH");
        pause(300);
        dump("ADD TYPED", add);
        AppDriver.clickText(add, "Save");
        pause(300);
        System.out.println("ADD finished " + add.isFinishing() + " code " + shadowOf(add).getResultCode());
        shadowOf(sched).receiveResult(shadowOf(sched).getNextStartedActivityForResult() == null ? new android.content.Intent() : new android.content.Intent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        pause(500);
        dump("LABS AFTER", sched);
        AppDriver.clickText(sched, "Next");
        pause(3000);
        dump("REVIEW", sched);
        AppDriver.clickText(sched, "Complete Appointment");
        pause(3000);
        dump("DONE", sched);
        AppDriver.dialogRoot().findViewById(R.id.msg_dialog_close).performClick();
        pause(300);
        android.content.Intent toMain = shadowOf(sched).getNextStartedActivity();
        System.out.println("NEXTACT " + toMain + " csn=" + (toMain == null ? null : toMain.getStringExtra("CSN")));
        System.out.println("RECORD " + replacement.PortalService.visitRecord("WPR1001", toMain.getStringExtra("CSN")));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toMain);
        pause(5000);
        dump("MAIN AFTER", main);
    }
}
