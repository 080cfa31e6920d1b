package epic.mychart.appointments;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import replacement.OrionService;
import replacement.PortalService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class AppointmentsJobsTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        System.out.println(AppDriver.screenText(main));
        AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "Visits") != null, 10000);
        View tile = AppDriver.findText(main.getWindow().getDecorView(), "Visits");
        System.out.println("TILE " + tile);
        ((View) tile.getParent()).performClick();
        AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "Past") != null, 15000);
        System.out.println(AppDriver.screenText(main));
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(epic.mychart.android.library.R.id.appointments_recyclerview);
        System.out.println("LIST " + list + " items=" + (list == null ? -1 : list.getAdapter().getItemCount()) + " children=" + (list == null ? -1 : list.getChildCount()));
    }
}
