package epic.mychart.trackmyhealth;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;

import replacement.OrionService;
import replacement.PortalService;

@RunWith(RobolectricTestRunner.class)
public class TrackMyHealthTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    static void openMenuItem(Activity main, String title) {
        ListView drawer = main.findViewById(R.id.ProxySwitch_ProxyList);
        ListAdapter adapter = drawer.getAdapter();
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, drawer);
            TextView name = row.findViewById(org.taltara.myhealth.shcappframework.R.id.ProxyList_Name);
            seen.append(name.getText()).append('\n');
            if (title.contentEquals(name.getText())) {
                row.performClick();
                AppDriver.waitUntil(() -> false, 300);
                return;
            }
        }
        throw new AssertionError("no drawer item " + title + "; it has:\n" + seen);
    }

    @Test
    public void explore() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        openMenuItem(main, "TRACK MY HEALTH");
        AppDriver.waitUntil(() -> {
            RecyclerView list = main.findViewById(R.id.wp_general_fragment_container);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getVisibility() == View.VISIBLE;
        }, 20000);
        System.out.println(AppDriver.screenText(main) + AppDriver.dialogText());
        RecyclerView list = main.findViewById(R.id.wp_general_fragment_container);
        AppDriver.findText(list, "Blood Pressure and Weight").performClick();
        View cell = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.findText(list.getChildAt(i), "Blood Pressure and Weight") != null) cell = list.getChildAt(i);
        }
        cell.findViewById(R.id.wp_flowsheet_root).performClick();
        AppDriver.waitUntil(() -> main.findViewById(R.id.wp_flowsheet_detail_view) != null
                && ((android.view.ViewGroup) main.findViewById(R.id.wp_flowsheet_detail_view)).getChildCount() > 1
                && main.findViewById(R.id.wp_add_readings).getVisibility() == View.VISIBLE, 20000);
        System.out.println(AppDriver.screenText(main) + AppDriver.dialogText());
        View weight = AppDriver.findText(main.findViewById(R.id.wp_flowsheet_detail_view), "Weight");
        View row = weight;
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Activity rowDetail = AppDriver.next(main, 5000);
        AppDriver.waitUntil(() -> false, 3000);
        System.out.println(AppDriver.screenText(rowDetail) + AppDriver.dialogText());
        main.findViewById(R.id.wp_add_readings).performClick();
        Activity add = AppDriver.next(main, 5000);
        AppDriver.waitUntil(() -> false, 3000);
        System.out.println(AppDriver.screenText(add) + AppDriver.dialogText());
    }
}
