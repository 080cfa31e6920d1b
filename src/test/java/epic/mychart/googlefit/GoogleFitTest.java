/*
 * Robolectric tests of linking Google Fit and syncing its readings into the flowsheets. setUp
 * resets the servers, the services and the app's storage before each test, so every link, token
 * and reading checked comes from that test alone. openLinks and openSignIn walk the UI to the
 * links screen and then the sign-in screen, and signInWith submits the sign-in.
 * AppDriver.deliverResult hands the finished sign-in back to the links screen. linkedDevices,
 * linkId and fitReadings then read patient WPR1001's record on OrionService to see what the app
 * posted.
 */
package epic.mychart.googlefit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.utilities.ThisDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;

import replacement.FitService;
import replacement.OrionService;
import replacement.PortalService;

/** Google Fit: linking through the Google sign-in and a sync of Fit's readings into the flowsheets. */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
        FitService.reset();
        AppDriver.freshStorage();
    }

    /** Signs in as alex.rivera, opens TRACK MY HEALTH and its manage connections button; the Google Fit links screen. */
    private static Activity openLinks() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "TRACK MY HEALTH");
        // Polls up to 20 s until both the list and the manage-connections button are visible. Only
        // then is the button clicked; a timeout reports the whole screen text.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> {
            RecyclerView list = main.findViewById(R.id.wp_general_fragment_container);
            View button = main.findViewById(R.id.wp_manage_connections);
            return list != null && list.getVisibility() == View.VISIBLE && button != null && button.getVisibility() == View.VISIBLE;
        }, 20000));
        main.findViewById(R.id.wp_manage_connections).performClick();
        return AppDriver.next(main, 5000);
    }

    /** Taps Google's sign-in button (the button inside SignInButton); the sign-in screen. */
    private static Activity openSignIn(Activity links) {
        ((ViewGroup) links.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // The click goes to the SignInButton's first child, not the group itself. The screen it
        // starts is returned after waiting up to 5 s.
        return AppDriver.next(links, 5000);
    }

    private static View tagged(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Fills both fields before tapping and returns at once, so callers poll for the outcome
     * themselves.
     */
    private static void signInWith(Activity signIn, String email, String password) {
        ((EditText) tagged(signIn, SignInStandInActivity.TAG_EMAIL)).setText(email);
        ((EditText) tagged(signIn, SignInStandInActivity.TAG_PASSWORD)).setText(password);
        tagged(signIn, SignInStandInActivity.TAG_SIGN_IN).performClick();
    }

    /** The patient's Google Fit links on the server, by device id. */
    private static List<String> linkedDevices() {
        List<String> devices = new ArrayList<>();
        for (JsonElement link : OrionService.patientRecord("WPR1001", "googleFitLinks").getAsJsonArray()) {
            devices.add(link.getAsJsonObject().get("deviceId").getAsString());
        }
        return devices;
    }

    /** The id of this device's link on the server. */
    private static String linkId() {
        // Returns the first link whose deviceId is this device's id, or null when this device has
        // no link.
        for (JsonElement link : OrionService.patientRecord("WPR1001", "googleFitLinks").getAsJsonArray()) {
            if (link.getAsJsonObject().get("deviceId").getAsString().equals(ThisDevice.id())) {
                return link.getAsJsonObject().get("linkId").getAsString();
            }
        }
        return null;
    }

    /** "rowId=value" of the readings on the server that came from Google Fit. */
    private static List<String> fitReadings() {
        List<String> readings = new ArrayList<>();
        for (JsonElement flowsheet : OrionService.patientRecord("WPR1001", "flowsheets").getAsJsonArray()) {
            for (JsonElement element : flowsheet.getAsJsonObject().getAsJsonArray("readings")) {
                JsonObject reading = element.getAsJsonObject();
                if (reading.has("externalSource")) {
                    // Only readings with an externalSource count. Values are normalised: 183.90
                    // becomes 183.9 and 183.0 becomes 183 through stripTrailingZeros, and
                    // toPlainString turns the 1.8E+2 that stripping gives for 180 back into 180.
                    readings.add(reading.get("rowId").getAsString() + "=" + reading.get("numericValue").getAsBigDecimal().stripTrailingZeros().toPlainString());
                }
            }
        }
        return readings;
    }

    @Test
    public void linkingThroughGoogleSignInThenASyncPostsFitsReadings() {
        Activity links = openLinks();
        Activity signIn = openSignIn(links);

        // A wrong password is refused at Google's and the sign-in stays open.
        signInWith(signIn, "alex.rivera@example.com", "wrong");
        // The refusal shows as the message view turning visible within 10 s, while the screen is
        // still not finishing.
        assertTrue(AppDriver.waitUntil(() -> tagged(signIn, SignInStandInActivity.TAG_MESSAGE).getVisibility() == View.VISIBLE, 10000));
        assertFalse(signIn.isFinishing());
        signInWith(signIn, "alex.rivera@example.com", "Fit#2024");
        // With the right password the sign-in finishes by itself; its result then goes to the
        // links screen through AppDriver.
        assertTrue(AppDriver.waitUntil(signIn::isFinishing, 10000));
        AppDriver.deliverResult(links, signIn);

        // Linked: this device is among the patient's links on the server and the screen says so.
        // The server holds the link before the app has its answer; the app shows the linked rows
        // once it has the link id, which a sync needs.
        View linkedRows = links.findViewById(R.id.wp_google_fit_linked_rows_root);
        // One wait covers both conditions because the server record can appear before the rows
        // turn visible; checking the server alone could pass while the screen still lags.
        boolean linked = AppDriver.waitUntil(() -> linkedDevices().contains(ThisDevice.id()) && linkedRows.getVisibility() == View.VISIBLE, 10000);
        assertTrue(AppDriver.screenText(links), linked);
        CompoundButton connected = links.findViewById(R.id.wp_google_fit_switch);
        assertTrue(AppDriver.waitUntil(connected::isChecked, 5000));
        assertEquals("alex.rivera@example.com", ((TextView) links.findViewById(R.id.wp_google_mail)).getText().toString());
        // A dialog may follow linking. When one is open it is closed with the platform OK label,
        // and the test goes on either way.
        if (AppDriver.dialogRoot() != null) {
            AppDriver.findText(AppDriver.dialogRoot(), links.getString(android.R.string.ok)).performClick();
        }
        // Linking alone posts nothing: no Fit-sourced reading may exist yet.
        assertEquals(new ArrayList<String>(), fitReadings());
        // The access token of the sign-in is kept for the link with the time it runs out.
        String token = ThisDevice.readGoogleFitAccessToken(linkId());
        // The stored value is the token, three ampersands, then digits for the expiry; the token
        // itself is the failure message.
        assertTrue(token, token.matches("ya29\\.\\w+&&&\\d+"));

        // Sync now: Fit's readings of the last days reach the flowsheets, converted to their units.
        shadowOf(links).clickMenuItem(R.id.wp_gft_sync_now);
        // Built from the same string resource with the app's name filled in, so it matches
        // whatever that name is.
        String done = links.getString(R.string.wp_google_fit_sync_now_message, WPApplication.getApplicationName(links));
        boolean finished = AppDriver.waitUntil(() -> AppDriver.findText(links.getWindow().getDecorView(), done) != null, 20000);
        assertTrue(AppDriver.screenText(links) + AppDriver.dialogText(), finished);
        List<String> synced = fitReadings();
        // containsAll ignores order and any extra readings. The three weights show that each of
        // Fit's readings is posted separately rather than merged.
        assertTrue(synced.toString(), synced.containsAll(Arrays.asList("1001-WT=183.9", "1001-WT=183", "1001-WT=182.3",
                "1001-SBP=124", "1001-DBP=79", "1001-PULSE=74")));
        // Within its lifetime the sync used the kept token: it asked Google for no other.
        assertEquals(token, ThisDevice.readGoogleFitAccessToken(linkId()));
    }

    @Test
    public void cancellingTheSignInLinksNothing() {
        Activity links = openLinks();
        Activity signIn = openSignIn(links);
        tagged(signIn, SignInStandInActivity.TAG_CANCEL).performClick();
        AppDriver.deliverResult(links, signIn);

        // No dialog may be open after cancelling; an open one's text becomes the failure message.
        assertNull(AppDriver.dialogText(), AppDriver.dialogRoot());
        assertFalse(((CompoundButton) links.findViewById(R.id.wp_google_fit_switch)).isChecked());
        assertEquals(View.VISIBLE, links.findViewById(R.id.sign_in_button).getVisibility());
        // The server's links are exactly the one entry held before the test, so cancelling added
        // none for this device.
        assertEquals(Arrays.asList("9d2f4c1e-3b7a-4e55-8a10-p7"), linkedDevices());
    }
}
