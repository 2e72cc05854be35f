/*
 * Tests the link between a started SDK and a DashboardStub. setUp points the dashboard URL option
 * at the stub, starts the SDK, resumes an activity, and waits until the stub has seen one link
 * whose first frame carries the app key. Each test then either sends the stub a command or drops
 * its connection, and reads the frames the SDK sends back through dashboard.next.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Collections;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DashboardLinkTest {
    private DashboardStub dashboard;
    private ExperimentRuntime runtime;

    @Before
    public void setUp() throws Exception {
        dashboard = new DashboardStub();
        ApptimizeOptions options = new ApptimizeOptions();
        options.setDashboardUrl(dashboard.url());
        runtime = SdkTestSupport.start(options, new Properties());
        Robolectric.buildActivity(Activity.class).setup();
        SdkTestSupport.await(() -> dashboard.links() == 1);
        assertEquals(SdkTestSupport.APP_KEY, dashboard.next().getString(""));
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.stop();
        // The SDK is stopped before the stub is closed.
        dashboard.close();
    }

    @Test
    public void commandReachesTheUiManagerAndEnrollmentUseWaitsForReadyWhileTrackedEventsGoOut() throws Exception {
        // Counts the UiHelper log entries already present, so the await below reacts only to
        // entries produced by the command sent next.
        int reported = ShadowLog.getLogsForTag(UiHelper.class.getSimpleName()).size();
        dashboard.send(new JSONObject());
        SdkTestSupport.await(() -> ShadowLog.getLogsForTag(UiHelper.class.getSimpleName()).size() > reported);

        // the enrollment use is queued until the dashboard's ready, so the next frame is the tracked event
        runtime.getStore().unenrollById(7);
        // The event's property map holds "basket" under the "" key, and the frame carries that
        // value nested two JSON objects deep.
        runtime.trackEvent("purchase", ApptimizeKeyed.STANDARD, Collections.singletonMap("", "basket"));
        assertEquals("basket", dashboard.next().getJSONObject("").getJSONObject("").getString(""));
    }

    @Test
    public void dashboardDisconnectResetsTheLink() throws Exception {
        dashboard.disconnect();
        // After the disconnect the SDK links again, so the stub counts a second link, and that
        // link's first frame carries the app key again.
        SdkTestSupport.await(() -> dashboard.links() == 2);
        assertEquals(SdkTestSupport.APP_KEY, dashboard.next().getString(""));
    }
}
