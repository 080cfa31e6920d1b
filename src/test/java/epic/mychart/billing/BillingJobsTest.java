package epic.mychart.billing;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import replacement.OrionService;
import replacement.PortalService;

@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    private static android.view.View clickable(android.view.View view) {
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof android.view.View ? (android.view.View) view.getParent() : null;
        }
        return view;
    }

    @Test
    public void explore2() throws Exception {
        ShadowLog.stream = System.out;
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "BILLING");
        AppDriver.waitUntil(() -> false, 3000);
        System.out.println(AppDriver.screenText(main));
        AppDriver.clickDrawerItem(main, "INSURANCE");
        Activity ins = AppDriver.next(main, 5000);
        AppDriver.waitUntil(() -> false, 3000);
        System.out.println(AppDriver.screenText(ins));
        Activity cov = AppDriver.next(ins, 5000);
        AppDriver.waitUntil(() -> false, 3000);
        System.out.println(AppDriver.screenText(cov));
    }

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        System.out.println(AppDriver.screenText(main));
        Activity billing = AppDriver.show(new Intent(main, BillingActivity.class));
        AppDriver.waitUntil(() -> AppDriver.findText(billing.getWindow().getDecorView(), "G5001001") != null, 15000);
        System.out.println(AppDriver.screenText(billing) + AppDriver.dialogText());
        android.widget.ListView list = billing.findViewById(epic.mychart.android.library.R.id.BillingAccounts_AccountsHeaderList);
        System.out.println("LIST count " + list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Activity details = AppDriver.next(billing, 5000);
        AppDriver.waitUntil(() -> details.findViewById(epic.mychart.android.library.R.id.BillingAccountDetails_PaymentDue).getVisibility() == android.view.View.VISIBLE, 15000);
        System.out.println(AppDriver.screenText(details) + AppDriver.dialogText());
        details.findViewById(epic.mychart.android.library.R.id.BillingAccountDetails_RecentPaymentsButton).performClick();
        Activity payments = AppDriver.next(details, 5000);
        System.out.println(AppDriver.screenText(payments) + AppDriver.dialogText());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        details.findViewById(epic.mychart.android.library.R.id.BillingAccountDetails_StatementsButton).performClick();
        Activity statements = AppDriver.next(details, 5000);
        System.out.println(AppDriver.screenText(statements) + AppDriver.dialogText());
        details.findViewById(epic.mychart.android.library.R.id.BillingAccountDetails_PayButton).performClick();
        Activity pay = AppDriver.next(details, 5000);
        AppDriver.waitUntil(() -> pay.findViewById(epic.mychart.android.library.R.id.BillPayment_makePaymentButton).getVisibility() == android.view.View.VISIBLE, 15000);
        System.out.println(AppDriver.screenText(pay) + AppDriver.dialogText());
    }
}
