/*
 * Robolectric tests of Quick Schedule, run through AppDriver against the local replacement
 * servers. Each test signs in, picks QUICK SCHEDULE in the drawer and waits for the WebView to
 * load the on-demand video visit page. The page's form is posted over plain HTTP by post(),
 * standing in for the browser. The first test takes the CSN from the returned script and feeds it
 * to the WebView's "android" JavaScript interface, then checks the activity started and the visit
 * the portal stored. The second test holds back AsyncTask work until the user has moved on to
 * Letters, so the late lookup must start nothing.
 */
package org.lanvedor.myhealth.quickschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import replacement.OrionService;
import replacement.PortalService;

/** Quick schedule: the on-demand video visit page, and the visit it books. */
@RunWith(RobolectricTestRunner.class)
public class QuickScheduleTest {

    @Before
    public void setUp() {
        // Servers and app are fresh for each test, and both services drop their in-memory changes,
        // so no test sees a visit booked by another.
        AppDriver.startServers();
        AppDriver.freshApp();
        OrionService.reset();
        PortalService.reset();
    }

    @Test
    public void quickScheduleOpensTheOnDemandPageAndItsVisit() throws Exception {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "QUICK SCHEDULE");
        WebView web = main.findViewById(R.id.webView);
        // web is looked up once before the wait, so a missing view keeps the condition false until
        // the 10000 ms run out.
        assertTrue(AppDriver.waitUntil(() -> web != null && shadowOf(web).getLastLoadedUrl() != null, 10000));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/orion/public/web/ondemandvideovisit?ticket="));
        // An empty reason makes post() send a GET, which reads the page as first shown.
        assertTrue(post(url, "").contains("Why would you like to be seen?"));

        // The page's form books the visit and hands its (encrypted) CSN to the app's page bridge.
        Matcher posted = Pattern.compile("android\\.postMessage\\(JSON\\.stringify\\(\\{csn: \"([^\"]+)\"")
                .matcher(post(url, "Sore throat since yesterday"));
        // Group 1 is the quoted CSN inside the page script's postMessage call; no match means the
        // page showed its form again instead of a booking.
        assertTrue(posted.find());
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // The shadow hands the bridge back as Object, so postMessage is called by reflection with
        // the JSON the page script would build.
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, "{\"csn\": \"" + posted.group(1) + "\"}");
        Intent[] details = new Intent[1];
        // The one-slot array lets the lambda keep the intent it took; getNextStartedActivity
        // consumes each started intent.
        assertTrue(AppDriver.waitUntil(() -> (details[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
        assertEquals(MainActivity.class.getName(), details[0].getComponent().getClassName());
        String csn = details[0].getStringExtra("CSN");
        JsonObject visit = PortalService.visitRecord("WPR1001", csn);
        assertNotNull("no visit " + csn, visit);
        assertEquals("Video Visit Now", visit.get("visitType").getAsString());
        assertEquals("Sore throat since yesterday", visit.getAsJsonObject("scheduling").get("comment").getAsString());

        // While that visit waits, Quick Schedule opens it instead of the page.
        Activity again = AppDriver.show(details[0]);
        AppDriver.clickDrawerItem(again, "QUICK SCHEDULE");
        assertTrue(AppDriver.waitUntil(() -> (details[0] = shadowOf(again).getNextStartedActivity()) != null, 10000));
        assertEquals(csn, details[0].getStringExtra("CSN"));
        // A finishing activity shows Quick Schedule handed off to the waiting visit instead of
        // staying open.
        assertTrue(again.isFinishing());
    }

    @Test
    public void quickScheduleLeftBeforeItFindsTheWaitingVisit() throws Exception {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "QUICK SCHEDULE");
        WebView web = main.findViewById(R.id.webView);
        assertTrue(AppDriver.waitUntil(() -> web != null && shadowOf(web).getLastLoadedUrl() != null, 10000));
        post(shadowOf(web).getLastLoadedUrl(), "Sore throat since yesterday");

        // With that visit waiting, Quick Schedule opens again and is left for Letters before the visit is found.
        PausedExecutorService calls = new PausedExecutorService();
        // Tasks queued while the override is active wait in calls, so the lookup from the Quick
        // Schedule click cannot finish before LETTERS is picked.
        ShadowPausedAsyncTask.overrideExecutor(calls);
        AppDriver.clickDrawerItem(main, "QUICK SCHEDULE");
        AppDriver.clickDrawerItem(main, "LETTERS");
        // The executor is restored before runAll, so work started by the stale lookup runs
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        calls.runAll();
        // The condition is never true, so this waits the full 2000 ms for any late activity start.
        AppDriver.waitUntil(() -> false, 2000);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    /** What the page's form posts (reason) to the page, as its browser would; returns the page shown. */
    private static String post(String url, String reason) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A GET without a body fetches the page; a reason turns the request into the form's
        // URL-encoded POST.
        connection.setRequestMethod(reason.isEmpty() ? "GET" : "POST");
        if (!reason.isEmpty()) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("reason=" + java.net.URLEncoder.encode(reason, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
        }
        // A non-2xx answer makes getInputStream throw, which fails the calling test.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            in.transferTo(page);
            return page.toString(StandardCharsets.UTF_8);
        }
    }
}
