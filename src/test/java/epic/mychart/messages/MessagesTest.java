package epic.mychart.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import epic.mychart.android.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import replacement.OrionService;
import replacement.PortalService;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        AppDriver.freshApp();
        OrionService.reset();
        PortalService.reset();
    }

    private static Activity openMessages() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "MESSAGES");
        AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "Flu shot reminder") != null, 15000);
        return main;
    }

    @Test
    public void explore() {
        ShadowLog.stream = System.out;
        Activity main = openMessages();
        AppDriver.clickText(main, "Your lab results are available");
        AppDriver.waitUntil(() -> main.findViewById(R.id.MessageBody_Parent) != null && main.findViewById(R.id.MessageBody_Parent).getVisibility() == View.VISIBLE, 15000);
        System.out.println("DETAIL\n" + AppDriver.screenText(main) + AppDriver.dialogText());
        System.out.println("SERVER " + OrionService.patientRecord("WPR1001", "inboxMessages"));
        main.findViewById(R.id.wp_message_body_attachments).performClick();
        AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "lab-summary.pdf") != null, 15000);
        System.out.println("ATT\n" + AppDriver.screenText(main) + AppDriver.dialogText());
        AppDriver.clickText(main, "lab-summary.pdf");
        android.content.Intent pdf = shadowOf(main).getNextStartedActivity();
        System.out.println("PDF " + pdf + " " + pdf.getExtras());
        main.findViewById(R.id.shc_reply_button).performClick();
        Activity agreement = AppDriver.next(main, 5000);
        AppDriver.waitUntil(() -> false, 500);
        System.out.println("AGREE\n" + AppDriver.screenText(agreement) + AppDriver.dialogText());
        View web = agreement.findViewById(R.id.webView);
        View scroll = agreement.findViewById(R.id.scrollView);
        System.out.println("SIZES web " + web.getWidth() + "x" + web.getHeight() + " scroll " + scroll.getHeight());
        android.widget.Button agree = agreement.findViewById(R.id.left_button);
        System.out.println("AGREE enabled " + agree.isEnabled());
        agree.performClick();
        AppDriver.waitUntil(() -> false, 300);
        System.out.println("AGREE finishing " + agreement.isFinishing());
        shadowOf(main).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        Activity compose = AppDriver.next(main, 5000);
        AppDriver.waitUntil(() -> false, 3000);
        System.out.println("COMPOSE\n" + AppDriver.screenText(compose) + AppDriver.dialogText());
        compose.findViewById(R.id.Compose_SendButton).performClick();
        AppDriver.waitUntil(() -> false, 300);
        System.out.println("SEND EMPTY\n" + AppDriver.dialogText());
        ((android.widget.EditText) compose.findViewById(R.id.Compose_Message)).setText("Thank you, doctor.");
        compose.findViewById(R.id.Compose_SendButton).performClick();
        AppDriver.waitUntil(() -> false, 3000);
        System.out.println("SENT\n" + AppDriver.screenText(compose) + AppDriver.dialogText());
        System.out.println("SERVER SENT " + OrionService.patientRecord("WPR1001", "sentMessages"));
        System.out.println("SERVER DRAFTS " + OrionService.patientRecord("WPR1001", "messageDrafts"));
    }

    private static void agree(Activity from) {
        Activity agreement = AppDriver.next(from, 5000);
        agreement.findViewById(R.id.left_button).performClick();
        shadowOf(from).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        AppDriver.waitUntil(() -> true, 0);
    }

    @Test
    public void explore2() {
        ShadowLog.stream = System.out;
        Activity main = openMessages();
        main.findViewById(R.id.messages_compose).performClick();
        AppDriver.waitUntil(() -> false, 500);
        System.out.println("LANDING\n" + AppDriver.screenText(main));
        main.findViewById(R.id.medical_question).performClick();
        agree(main);
        Activity compose = AppDriver.next(main, 5000);
        AppDriver.waitUntil(() -> false, 3000);
        System.out.println("COMPOSE\n" + AppDriver.screenText(compose) + AppDriver.dialogText());
        compose.findViewById(R.id.Compose_SendButton).performClick();
        AppDriver.waitUntil(() -> false, 300);
        System.out.println("SEND NONE\n" + AppDriver.dialogText());
        AppDriver.findText(AppDriver.dialogRoot(), "OK").performClick();
        compose.findViewById(R.id.Compose_ToParent).performClick();
        Activity pick = AppDriver.next(compose, 5000);
        System.out.println("PICK\n" + AppDriver.screenText(pick));
        AppDriver.clickText(pick, "Omar Haddad, MD");
        System.out.println("PICK finishing " + pick.isFinishing());
        shadowOf(compose).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        AppDriver.waitUntil(() -> true, 0);
        compose.findViewById(R.id.Compose_SubjectParent).performClick();
        Activity subj = AppDriver.next(compose, 5000);
        System.out.println("SUBJ\n" + AppDriver.screenText(subj));
        AppDriver.clickText(subj, "Appointment question");
        shadowOf(compose).receiveResult(subj.getIntent(), shadowOf(subj).getResultCode(), shadowOf(subj).getResultIntent());
        AppDriver.waitUntil(() -> false, 2000);
        System.out.println("COMPOSE2\n" + AppDriver.screenText(compose) + AppDriver.dialogText());
        System.out.println("SERVER DRAFTS " + OrionService.patientRecord("WPR1001", "messageDrafts"));
        compose.findViewById(R.id.Compose_SendButton).performClick();
        AppDriver.waitUntil(() -> false, 300);
        System.out.println("SEND EMPTY\n" + AppDriver.dialogText());
        AppDriver.findText(AppDriver.dialogRoot(), "OK").performClick();
        ((android.widget.EditText) compose.findViewById(R.id.Compose_Message)).setText("Can I move my visit to Friday?");
        compose.findViewById(R.id.Compose_SendButton).performClick();
        AppDriver.waitUntil(() -> false, 3000);
        System.out.println("SENT\n" + AppDriver.dialogText());
        System.out.println("SERVER SENT " + OrionService.patientRecord("WPR1001", "sentMessages"));
        System.out.println("SERVER DRAFTS " + OrionService.patientRecord("WPR1001", "messageDrafts"));
        AppDriver.dialogRoot();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        AppDriver.waitUntil(() -> false, 500);
        System.out.println("compose finishing " + compose.isFinishing());
        AppDriver.clickText(main, "Sent");
        AppDriver.waitUntil(() -> false, 3000);
        System.out.println("SENTLIST\n" + AppDriver.screenText(main));
    }
}
