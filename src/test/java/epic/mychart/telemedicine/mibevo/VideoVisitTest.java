package epic.mychart.telemedicine.mibevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import replacement.OrionService;
import replacement.PortalService;
import replacement.VideoService;

/**
 * The jobs of the video visits, from the launcher: a video visit's "Begin visit" opens the visit,
 * the provider (played by VideoService) joins, the participants list, group chat, closed captions,
 * the camera and microphone buttons and hanging up; then the rules the visit rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class VideoVisitTest {

    private static final String ROOM = "VV-64021-WHITFIELD";
    private static final String PROVIDER = "Dana Whitfield, MD";

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
        VideoService.reset();
        device(true, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @Test
    public void joinShowsTheVideoAndTheProviderInTheParticipantsList() {
        MibevoVisitActivity visit = beginVisit();
        View waiting = visit.findViewById(R.id.waiting_room_container);
        assertTrue(AppDriver.screenText(visit), shows(visit, "Waiting for " + PROVIDER + " to join"));
        assertTrue(AppDriver.screenText(visit), AppDriver.waitUntil(() -> waiting.getVisibility() != View.VISIBLE, 15000));
        assertTrue(visit.findViewById(R.id.video_frame).isShown());
        assertEquals(List.of("Alex Rivera", PROVIDER), strings(VideoService.roomState(ROOM).getAsJsonArray("participants")));

        click(visit, R.id.overflow_button);
        assertEquals("2", ((TextView) visit.findViewById(R.id.participants_count)).getText().toString());
        click(visit, R.id.open_participants_view_button);
        System.out.println("DBG fragments " + visit.getSupportFragmentManager().getFragments() + " finishing=" + visit.isFinishing() + AppDriver.dialogText());
        assertTrue(AppDriver.screenText(visit), shows(visit, "Participants (2)") && shows(visit, "Alex Rivera (You)") && shows(visit, PROVIDER));
    }

    // ---------------------------------------------------------------------------------------------

    /** Signs in, opens the first video visit's details and taps Begin visit; the visit screen. */
    private static MibevoVisitActivity beginVisit() {
        Activity main = openVideoVisit(0);
        click(main, R.id.video_layout);
        Activity visit = AppDriver.next(main, 20000);
        assertEquals(MibevoVisitActivity.class, visit.getClass());
        return (MibevoVisitActivity) visit;
    }

    /** Signs in as alex.rivera, opens VISITS and the details of the index-th "Video Visit" row. */
    private static Activity openVideoVisit(int index) {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "VISITS");
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> texts(root(main), "Video Visit").size() > index, 20000));
        AppDriver.clickView(texts(root(main), "Video Visit").get(index));
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> main.findViewById(R.id.video_layout) != null
                && main.findViewById(R.id.video_layout).isShown(), 15000));
        return main;
    }

    private static void device(boolean frontCamera, boolean microphone) {
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, frontCamera);
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, frontCamera);
        packages.setSystemFeature(PackageManager.FEATURE_MICROPHONE, microphone);
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(AppDriver.screenText(activity), view);
        view.performClick();
        AppDriver.waitUntil(() -> true, 0);
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsString()));
        return list;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static boolean shows(Activity activity, String text) {
        return AppDriver.findText(root(activity), text) != null;
    }

    private static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return found;
        }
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
}
