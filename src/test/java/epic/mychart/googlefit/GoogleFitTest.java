package epic.mychart.googlefit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;

import epic.mychart.android.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;

import replacement.FitService;
import replacement.OrionService;
import replacement.PortalService;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        AppDriver.freshApp();
        OrionService.reset();
        PortalService.reset();
        FitService.reset();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    private static void finishTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void explore() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "TRACK MY HEALTH");
        AppDriver.waitUntil(() -> {
            RecyclerView list = main.findViewById(R.id.wp_general_fragment_container);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getVisibility() == View.VISIBLE;
        }, 20000);
        View button = main.findViewById(R.id.wp_manage_connections);
        System.out.println("BUTTON " + button + " " + button.getVisibility());
        button.performClick();
        Activity links = AppDriver.next(main, 5000);
        AppDriver.waitUntil(() -> false, 2000);
        System.out.println(AppDriver.screenText(links) + AppDriver.dialogText());
        ((android.view.ViewGroup) links.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Activity signIn = AppDriver.next(links, 5000);
        ((EditText) signIn.getWindow().getDecorView().findViewWithTag(SignInStandInActivity.TAG_EMAIL)).setText("alex.rivera@example.com");
        ((EditText) signIn.getWindow().getDecorView().findViewWithTag(SignInStandInActivity.TAG_PASSWORD)).setText("Fit#2024");
        signIn.getWindow().getDecorView().findViewWithTag(SignInStandInActivity.TAG_SIGN_IN).performClick();
        AppDriver.waitUntil(signIn::isFinishing, 10000);
        finishTo(links, signIn);
        AppDriver.waitUntil(() -> false, 4000);
        System.out.println(AppDriver.screenText(links) + AppDriver.dialogText());
        System.out.println("LINKS " + OrionService.patientRecord("WPR1001", "googleFitLinks"));
        shadowOf(links).clickMenuItem(R.id.wp_gft_sync_now);
        AppDriver.waitUntil(() -> false, 5000);
        System.out.println(AppDriver.screenText(links) + AppDriver.dialogText());
        System.out.println("FS " + OrionService.patientRecord("WPR1001", "flowsheets"));
    }
}
