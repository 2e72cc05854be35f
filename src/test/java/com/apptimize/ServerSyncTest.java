/*
 * Drives the SDK's config download, config cache and results upload end to end under Robolectric,
 * against a StubServer made for each test. Tests start the SDK with the server's root URL as a
 * start property and wait for the downloaded config to become the store's current snapshot before
 * asserting. Uploads are triggered by sending a set-up activity to the background and are read
 * back as numbered requests from the server. Teardown stops the SDK before the server, because the
 * SDK's stop waits for background downloads and uploads to end.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Config download and cache, and results upload, from the SDK's start against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
    private final StubServer server;
    /**
     * Set only by startWithUploads; background() needs it.
     */
    private ActivityController<Activity> activity;

    public ServerSyncTest() throws Exception {
        server = new StubServer();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
        server.stop();
    }

    /**
     * SdkTestSupport.start returns once the SDK is ready, which can be before the download lands,
     * so callers that need the config await the snapshot.
     */
    private ExperimentRuntime start() {
        Properties properties = new Properties();
        properties.setProperty("", server.url("/"));
        return SdkTestSupport.start(new ApptimizeOptions(), properties);
    }

    /**
     * Serves a config whose single entry lists the upload URL and answers uploads with the given
     * status (500 makes each upload fail); returns only once that config is the current snapshot
     * and an activity is set up for background().
     */
    private ExperimentRuntime startWithUploads(int status) throws Exception {
        server.serve("/", 200, new JSONObject().put("", new JSONArray().put(server.url("/upload"))).toString());
        server.serve("/upload", status, "");
        ExperimentRuntime runtime = start();
        SdkTestSupport.await(() -> runtime.getStore().getCurrentSnapshot() != null);
        activity = Robolectric.buildActivity(Activity.class).setup();
        return runtime;
    }

    /** The app goes to the background: the SDK uploads what is pending. */
    private void background() {
        activity.pause().stop();
        // Advancing the main looper by a second runs what the SDK posts there within that time;
        // resuming afterwards makes the next call a new transition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.start().resume();
    }

    private StubServer.Request upload(int count) throws InterruptedException {
        // Waits for the server's count-th request and fails unless it arrived and went to the
        // upload path.
        StubServer.Request request = server.awaitRequest(count, 20000);
        assertNotNull(request);
        assertEquals("/upload", request.path);
        return request;
    }

    @Test
    public void trackedEventsAndValueAreUploadedOnce() throws Exception {
        ExperimentRuntime runtime = startWithUploads(200);
        runtime.setAttribute(SettingKey.USER_ATTRIBUTES, null, "unnamed"); // accepted, and no upload may fail on it
        SdkTestSupport.awaitBackground(); // the sync it requests
        runtime.trackEvent("first", ApptimizeKeyed.STANDARD, Collections.<String, Object>emptyMap());
        runtime.trackEvent("second", ApptimizeKeyed.STANDARD, Collections.<String, Object>emptyMap());
        runtime.recordValue("amount", 2.5);
        background();
        // Each event tracked once is counted as 1, and the recorded value is sent as given.
        String body = upload(2).body;
        assertTrue(body, body.contains("\"first\":1") && body.contains("\"second\":1") && body.contains("\"amount\":2.5"));

        // This background has nothing new to send and must send no request, since request 3 has to
        // be the one carrying the later event and none of the data already uploaded.
        background();
        runtime.trackEvent("third", ApptimizeKeyed.STANDARD, Collections.<String, Object>emptyMap());
        background();
        body = upload(3).body;
        assertTrue(body, body.contains("\"third\":1"));
        assertFalse(body, body.contains("first") || body.contains("second") || body.contains("amount"));
    }

    @Test
    public void failedUploadKeepsTheDataForTheNextTry() throws Exception {
        ExperimentRuntime runtime = startWithUploads(500);
        runtime.trackEvent("kept", ApptimizeKeyed.STANDARD, Collections.<String, Object>emptyMap());
        background();
        assertTrue(upload(2).body.contains("\"kept\":1"));

        // Once the server accepts uploads, request 3 must carry the event whose upload failed.
        server.serve("/upload", 200, "");
        background();
        assertTrue(upload(3).body.contains("\"kept\":1"));
    }

    @Test
    public void servedConfigIsAppliedAndCachedForTheNextStart() throws Exception {
        server.serve("/", 200, "{\"\": 7}");
        ExperimentRuntime runtime = start();
        SdkTestSupport.await(() -> runtime.getStore().getCurrentSnapshot() != null);
        assertEquals(7, runtime.getStore().getCurrentSnapshot().getState().getVersion());

        // With the server gone, the version 7 seen right after the restart can only come from what
        // the first start cached.
        SdkTestSupport.stop();
        server.stop();
        ExperimentRuntime restarted = start();
        assertEquals(7, restarted.getStore().getCurrentSnapshot().getState().getVersion());
    }

    @Test
    public void userAttributeIsKeptForTheNextStart() {
        SdkTestSupport.start().setAttribute(SettingKey.USER_ATTRIBUTES, "plan", "gold");
        // Three seconds on the main looper let the work the SDK posts for the attribute run before
        // stop clears the facade's state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SdkTestSupport.stop();
        assertEquals("gold", SdkTestSupport.start().getUserAttribute("plan"));
    }

    @Test
    public void malformedConfigIsLoggedAndChangesNothing() throws Exception {
        // The body lacks its closing brace, so parsing fails; the test waits for the API client's
        // log carrying a JSONException, then expects no snapshot.
        server.serve("/", 200, "{\"\": 7");
        ExperimentRuntime runtime = start();
        SdkTestSupport.await(() -> ShadowLog.getLogsForTag(ApiClient.tag).stream()
                .anyMatch(log -> log.throwable instanceof JSONException));
        assertNull(runtime.getStore().getCurrentSnapshot());
    }
}
