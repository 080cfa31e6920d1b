package epic.mychart.testresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;

import replacement.OrionService;
import replacement.PortalService;

@RunWith(RobolectricTestRunner.class)
public class TestResultsTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** Taps the drawer row with the given title, as the user does. */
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
        Activity main = AppDriver.signIn("drew.okafor", "Drew#2024");
        openMenuItem(main, "TEST RESULTS");
        ListView list = main.findViewById(R.id.TestResults_ResultsList);
        AppDriver.waitUntil(() -> list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1, 20000);
        System.out.println(AppDriver.screenText(main) + AppDriver.dialogText());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity details = AppDriver.next(main, 5000);
        AppDriver.waitUntil(() -> details.findViewById(R.id.compare_trends_button) != null, 20000);
        System.out.println(AppDriver.screenText(details) + AppDriver.dialogText());
        details.findViewById(R.id.compare_trends_button).performClick();
        Activity trends = AppDriver.next(details, 5000);
        System.out.println(AppDriver.screenText(trends) + AppDriver.dialogText());
        org.robolectric.Shadows.shadowOf(trends).clickMenuItem(R.id.schedule_cancel);
        Activity filter = AppDriver.next(trends, 5000);
        System.out.println(AppDriver.screenText(filter) + AppDriver.dialogText());
    }
}
