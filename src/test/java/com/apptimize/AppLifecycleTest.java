/*
 * Robolectric tests of app lifecycle tracking: listeners on Apptimize.lifecycleTracker hear
 * foreground when the first activity resumes, hear background only after the app stays stopped for
 * more than 500 ms but no more than 600 ms, and are told the current state when added late. Each
 * test starts the SDK itself and tearDown stops it. Delays are stepped with idle, which advances
 * the main looper's clock and runs what falls due.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    /** Registers a listener with the started SDK's tracker; the list gets what it is told. */
    private static List<String> listen() {
        List<String> events = new ArrayList<>();
        // Needs Apptimize.lifecycleTracker, set up by SdkTestSupport.start, so call it only after
        // start.
        Apptimize.lifecycleTracker.register(new LifecycleHookListener() {
            @Override
            public void onAppForeground(Activity activity) {
                events.add("foreground");
            }

            @Override
            public void onAppBackground() {
                events.add("background");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                events.add("resumed");
            }
        });
        return events;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void foregroundOnceThenBackgroundAfterTheDelay() {
        SdkTestSupport.start();
        List<String> events = listen();
        assertFalse(Apptimize.stateTracker.isForeground());
        // setup runs create, start, resume and visible, so the foreground event is delivered
        // before it returns.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Arrays.asList("foreground"), events);
        assertTrue(Apptimize.stateTracker.isForeground());

        activity.pause().stop();
        // 500 ms after the stop nothing has happened; by 600 ms background has fired, so the delay
        // lies between the two.
        idle(500);
        assertEquals(Arrays.asList("foreground"), events);
        idle(100);
        assertEquals(Arrays.asList("foreground", "background"), events);
        assertFalse(Apptimize.stateTracker.isForeground());
    }

    @Test
    public void resumeWithinTheDelayGivesNoEvent() {
        SdkTestSupport.start();
        List<String> events = listen();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        activity.pause();
        // Resuming 300 ms after the pause, inside the delay, means no background fires, and no
        // second foreground follows even 1000 ms later.
        idle(300);
        activity.resume();
        idle(1000);
        assertEquals(Arrays.asList("foreground"), events);
    }

    @Test
    public void lateListenerIsToldTheCurrentState() {
        SdkTestSupport.start();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // A listener added while in the foreground hears foreground at once, before listen
        // returns.
        assertEquals(Arrays.asList("foreground"), listen());

        activity.pause().stop();
        idle(600);
        // After 600 ms stopped, a new listener hears only background.
        assertEquals(Arrays.asList("background"), listen());

        activity.start().resume();
        // Once back in the foreground, a new listener hears resumed rather than foreground.
        assertEquals(Arrays.asList("resumed"), listen());
    }

    @Test
    public void activityResumedBeforeTheStartIsReplayed() {
        // One activity stays resumed and a second is paused, both before the SDK starts; once
        // pending main-looper work runs, only the resumed one is counted.
        Robolectric.buildActivity(Activity.class).setup();
        Robolectric.buildActivity(Activity.class).setup().pause();
        SdkTestSupport.start();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Apptimize.lifecycleTracker.resumedActivities.size());
        assertEquals(Arrays.asList("foreground"), listen());
    }

    @Test
    public void dashboardLinkClosesInTheBackgroundAndReopensOnResume() throws Exception {
        // try-with-resources closes the stub even if an assertion fails.
        try (DashboardStub dashboard = new DashboardStub()) {
            ApptimizeOptions options = new ApptimizeOptions();
            options.setDashboardUrl(dashboard.url());
            SdkTestSupport.start(options, new Properties());
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
            // The first link is counted once an activity is in the foreground; await waits for the
            // stub to report it.
            SdkTestSupport.await(() -> dashboard.links() == 1);

            activity.pause().stop();
            // After the background delay, resuming leads to a second link, counted by the stub as
            // 2.
            idle(600);
            activity.start().resume();
            SdkTestSupport.await(() -> dashboard.links() == 2);
        }
    }
}
