/*
 * Signs in through AppDriver and walks the procedures, education, COVID-19 and web-page screens
 * against stub servers, checking what each screen shows and what the stubs record. answerFrom uses
 * reflection to point one endpoint at a host that refuses or never answers, which covers failed
 * and late replies. tearDown undoes both redirects because they live on static entries. Web pages
 * are found by a recursive search for the visible WebView and then fetched over HTTP to check
 * their content. The page bridge is called from a separate thread, as a web view does.
 */
package org.lanvedor.myhealth.procedures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import replacement.OrionService;
import replacement.PortalService;
import replacement.StubServers;

/** Procedures, patient education, COVID-19 status and QR codes, and the letters, research and share access pages. */
@RunWith(RobolectricTestRunner.class)
public class CareResourcesTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    @After
    public void tearDown() {
        // Both redirected entries are static, so they are set back to null after every test,
        // whether or not that test used them.
        answerFrom("getAllSurgeries", null);
        answerFrom("getSurgeryData", null);
    }

    @Test
    public void procedureDetailsAndItsVideo() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "PROCEDURES");
        // The list fills in asynchronously; a wait of up to 10 s covers the stub round trip.
        assertTrue(AppDriver.waitUntil(() -> shows(main, "Laparoscopic cholecystectomy"), 10000));
        assertTrue(shows(main, "Multiple Procedures (2)"));

        AppDriver.clickText(main, "Laparoscopic cholecystectomy");
        Activity details = AppDriver.next(main, 5000);
        assertTrue(AppDriver.waitUntil(() -> shows(details, "with Elena Marsh, MD"), 5000));
        // the surgery is 14 days from today in the replacement's data
        assertTrue(shows(details, "Scheduled for " + java.time.LocalDate.now().plusDays(14)
                .format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"))));
        AppDriver.clickText(details, "Resources");
        assertTrue(AppDriver.waitUntil(() -> shows(details, "Preparing for your procedure (video)"), 5000));
        AppDriver.clickText(details, "Preparing for your procedure (video)");
        Activity video = AppDriver.next(details, 5000);
        // The video opens in its own host screen, whose web view is then checked for the player
        // URL.
        assertEquals(ProcedureFragmentHostActivity.class, video.getClass());
        WebView player = video.findViewById(R.id.procedure_video_webview);
        // Only the URL's prefix is compared, so any video id passes.
        assertTrue(shadowOf(player).getLastLoadedUrl().startsWith("https://www.youtube.com/embed/"));
    }

    @Test
    public void withoutTheStatusOfTheCaseInProgressEveryProcedureIsStillListed() {
        // The status call of the case in progress cannot connect.
        answerFrom("getSurgeryData", "https://" + StubServers.ADDRESS + ":1");
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "PROCEDURES");
        assertTrue(AppDriver.waitUntil(() -> shows(main, "Laparoscopic cholecystectomy"), 10000));
        assertTrue(shows(main, "Multiple Procedures (2)"));
    }

    @Test
    public void proceduresThatCannotBeLoadedSaySo() {
        // The procedures call cannot connect.
        answerFrom("getAllSurgeries", "https://" + StubServers.ADDRESS + ":1");
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "PROCEDURES");
        // Failing to load shows a dialog rather than an empty list.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogWith("We could not load this content. Please try again later.") != null, 10000));
    }

    @Test
    public void theStatusOfTheCaseInProgressComingAfterTheScreenIsLeft() throws IOException {
        // Port 0 takes a free port with a backlog of 1; the socket accepts connections but never
        // replies, so the status call hangs.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName(StubServers.ADDRESS))) {
            answerFrom("getSurgeryData", "https://" + StubServers.ADDRESS + ":" + slow.getLocalPort());
            Socket[] held = new Socket[1];
            new Thread(() -> {
                try {
                    // Holds the single accepted connection; closing the server socket when the try
                    // block ends makes accept throw, and that is ignored.
                    held[0] = slow.accept();
                } catch (IOException e) {
                    // closed by the test
                }
            }).start();
            Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
            AppDriver.clickDrawerItem(main, "PROCEDURES");
            // Waiting for the connection ensures the request is in flight before the screen is
            // left.
            assertTrue(AppDriver.waitUntil(() -> held[0] != null, 10000));
            lettersPage(main);
            // The status call fails now, and its answer comes to the screen left.
            held[0].close();
        }
        // The result is ignored; this only gives the failed call two seconds to come back while
        // the test is still running.
        AppDriver.waitUntil(() -> false, 2000);
    }

    @Test
    public void educationTitleTopicAndPointAnsweredWithAQuestion() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "CARE RESOURCES");
        AppDriver.clickText(main, "Assigned Education");
        // The number in brackets is part of the row text, so the row is matched by its prefix.
        assertTrue(AppDriver.waitUntil(() -> startingWith(main, "Managing high blood pressure (2)") != null, 10000));
        assertNotNull(startingWith(main, "Preparing for gallbladder surgery (2)"));
        assertTrue(shows(main, "03/02/2025"));

        AppDriver.clickView(startingWith(main, "Managing high blood pressure"));
        assertTrue(AppDriver.waitUntil(() -> startingWith(main, "Eating less salt (1)") != null, 5000));
        AppDriver.clickView(startingWith(main, "Checking your blood pressure at home"));
        // The first point not answered yet opens, with its content.
        assertTrue(AppDriver.waitUntil(() -> shows(main, "How to measure"), 5000));
        assertTrue(shows(main, "Point 2 of 3"));
        WebView content = main.findViewById(R.id.content_webview);
        // The point's content is loaded as HTML data with a base URL, not from a URL, so the check
        // reads the loaded data.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Sit quietly for 5 minutes"));

        // "No" needs a question before the answer can be saved.
        AppDriver.clickText(main, "No");
        View next = main.findViewById(R.id.next_button);
        // After "No" the save button stays disabled until a question is typed.
        assertFalse(next.isEnabled());
        ((EditText) main.findViewById(R.id.question_edittext)).setText("Which arm should I use?");
        // The wait result is ignored, and the next line asserts the same condition.
        AppDriver.waitUntil(next::isEnabled, 1000);
        assertTrue(next.isEnabled());
        AppDriver.clickText(main, "Save and Next");
        assertTrue(AppDriver.waitUntil(() -> shows(main, "Keeping a log"), 5000));
        // Reads the stub's stored record to see what the app sent: "No" is saved as
        // "Nonacceptance" with the typed question as the comment.
        JsonObject point = point("PE-P-5012");
        assertEquals("Nonacceptance", point.get("response").getAsString());
        assertEquals("Which arm should I use?", point.get("comment").getAsString());
    }

    @Test
    public void covidStatusAndItsQrCodes() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "COVID-19");
        assertTrue(AppDriver.waitUntil(() -> shows(main, "Show QR Codes"), 10000));
        assertTrue(shows(main, "Name: Alex Rivera") && shows(main, "Fully vaccinated: 2 of 2 doses")
                && shows(main, "Lot#: EW0196"));

        AppDriver.clickText(main, "Show QR Codes");
        assertTrue(AppDriver.waitUntil(() -> shows(main, "Show these QR codes to be scanned."), 5000));
        // The code images are built after the screen text appears, so the wait is for the
        // container to get a child.
        assertTrue(AppDriver.waitUntil(() -> ((ViewGroup) main.findViewById(R.id.barcode_fragment_vaccinations_barcode_container)).getChildCount() > 0, 5000));
        for (int container : new int[]{R.id.barcode_fragment_vaccinations_barcode_container, R.id.barcode_fragment_test_results_barcode_container}) {
            ImageView code = main.findViewById(container).findViewById(R.id.barcode_imageview);
            assertNotNull(code);
            // A width over 20 px shows that a real code image was drawn, not an empty or tiny one.
            assertTrue(((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() > 20);
        }
    }

    @Test
    public void lettersResearchAndShareAccessPagesOpenInTheWebView() throws IOException {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        // Each row gives the drawer label, a path the loaded URL must contain, and text the
        // fetched page must contain.
        String[][] pages = {
                {"LETTERS", "/orion/public/web/letters?", "Your lab results"},
                {"RESEARCH", "/orion/public/web/clinicaltrials?", "Home blood pressure telemonitoring study"},
                {"Share Access", "/orion/public/web/shareaccess?", "Jamie Rivera"}};
        // After the loop this holds the URL of the last page visited, the Share Access page.
        String url = null;
        for (String[] page : pages) {
            AppDriver.clickDrawerItem(main, page[0]);
            WebView[] web = new WebView[1];
            assertTrue(page[0], AppDriver.waitUntil(() -> (web[0] = webView(main.getWindow().getDecorView())) != null
                    && shadowOf(web[0]).getLastLoadedUrl() != null, 5000));
            url = shadowOf(web[0]).getLastLoadedUrl();
            assertTrue(url, url.contains(page[1]) && url.contains("subjectId=REL-1001"));
            assertTrue(page[0], fetch(url).contains(page[2]));
        }
        // The page is the signed-in user's: without the session's ticket it is refused.
        assertTrue(fetch(url.replaceAll("ticket=[^&]*", "ticket=TKT-none")).contains("Your session has ended."));
    }

    @Test
    public void aLinkToAnotherSiteOpensOutsideTheLettersPage() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        WebView web = lettersPage(main);
        String letter = shadowOf(web).getLastLoadedUrl() + "&letter=1";
        // False means the web view loads the link itself, so a letter under the same page stays
        // inside it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(letter)));
        String outside = "https://hospital.example/for-patients-visitors/visiting-hours.html";
        // True means the app handled the link, which it does by starting a view intent for the
        // outside URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(outside)));
        android.content.Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());
    }

    @Test
    public void theLettersPageShowsItsDialog() throws Exception {
        // The bridge is the object the page reaches as "android"; its class is reached only by
        // reflection.
        Object bridge = shadowOf(lettersPage(AppDriver.signIn("alex.rivera", "Orion#2024"))).getJavascriptInterface("android");
        // The web view calls its bridge on a thread of its own.
        Thread page = new Thread(() -> {
            try {
                // The dialog arrives as a JSON string with a title and a message.
                bridge.getClass().getMethod("showMyHealthDialog", String.class).invoke(bridge, "{\"title\": \"Letters\", \"message\": \"Your letter was printed.\"}");
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        page.start();
        // Joining makes sure the bridge call has returned before the wait for the dialog starts.
        page.join();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogText().contains("Your letter was printed."), 5000));
    }

    @Test
    public void theShareAccessPageLeftWhileItsSubjectsRefresh() throws Exception {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "Share Access");
        WebView[] web = new WebView[1];
        assertTrue(AppDriver.waitUntil(() -> (web[0] = webView(main.getWindow().getDecorView())) != null
                && shadowOf(web[0]).getLastLoadedUrl() != null, 5000));
        Object bridge = shadowOf(web[0]).getJavascriptInterface("android");
        // The page asks for the subjects again on a thread of its own; the user goes to Letters before they come.
        PausedExecutorService calls = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(calls);
        Thread page = new Thread(() -> {
            try {
                bridge.getClass().getMethod("refreshSubjects").invoke(bridge);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        page.start();
        page.join();
        AppDriver.clickDrawerItem(main, "LETTERS");
        // The default executor is restored before the held work runs, so later tasks are not
        // trapped.
        ShadowPausedAsyncTask.overrideExecutor(null);
        calls.runAll();
        AppDriver.waitUntil(() -> false, 2000);
        // The Letters page is still the one shown, so the late refresh did not replace it.
        assertTrue(shadowOf(webView(main.getWindow().getDecorView())).getLastLoadedUrl().contains("/orion/public/web/letters?"));
    }

    /** Sends the app's Orion endpoint (its field in OrionEndpoint) to another host; null for the server in use. */
    private static void answerFrom(String endpoint, String host) {
        try {
            // The endpoint name is a static field's name on that class; the host is written into
            // that entry's alternateEnvironmentHost field.
            Object entry = ReflectionHelpers.getStaticField(Class.forName("org.taltara.myhealth.orionapi.api.OrionEndpoint"), endpoint);
            ReflectionHelpers.setField(entry, "alternateEnvironmentHost", host);
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    private static WebView lettersPage(Activity main) {
        AppDriver.clickDrawerItem(main, "LETTERS");
        WebView[] web = new WebView[1];
        // Waits up to 5 s for a visible web view that has started loading a URL.
        assertTrue(AppDriver.waitUntil(() -> (web[0] = webView(main.getWindow().getDecorView())) != null
                && shadowOf(web[0]).getLastLoadedUrl() != null, 5000));
        return web[0];
    }

    /** The request the web view makes when the user taps a link to url on the page. */
    private static WebResourceRequest link(String url) {
        // Fixed answers describe a main-frame GET tapped by the user, with no redirect and no
        // headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    private static boolean shows(Activity activity, String text) {
        return AppDriver.findText(activity.getWindow().getDecorView(), text) != null;
    }

    private static android.widget.TextView startingWith(Activity activity, String prefix) {
        return AppDriver.findTextStartingWith(activity.getWindow().getDecorView(), prefix);
    }

    private static WebView webView(View view) {
        // isShown is false when the view or any parent is hidden, so web views of screens that are
        // not shown are skipped.
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order: the first visible web view found is returned, and null
            // if there is none.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page the web view would show: GET as the page loads it, the body whatever the status. */
    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // For status 400 and above getInputStream throws, so the body is read from the error
        // stream instead.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            // Disconnecting in finally frees the connection even when reading fails.
            connection.disconnect();
        }
    }

    private static JsonObject point(String key) {
        // Walks encounter, title, topic and point arrays in the stub's education record for that
        // patient and returns the first point whose key matches.
        JsonObject education = OrionService.patientRecord("WPR1001", "patientEducation").getAsJsonObject();
        for (JsonElement encounter : education.getAsJsonArray("encounter")) {
            for (JsonElement title : encounter.getAsJsonObject().getAsJsonArray("title")) {
                for (JsonElement topic : title.getAsJsonObject().getAsJsonArray("topic")) {
                    for (JsonElement point : topic.getAsJsonObject().getAsJsonArray("point")) {
                        if (point.getAsJsonObject().get("key").getAsString().equals(key)) {
                            return point.getAsJsonObject();
                        }
                    }
                }
            }
        }
        // Reaching this means no point in any encounter has the key.
        throw new AssertionError("no education point " + key);
    }
}
