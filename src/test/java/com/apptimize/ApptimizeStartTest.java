/*
 * Robolectric tests of the SDK's start, readiness, shutdown, restart and mode switching, driven
 * through the static Apptimize facade and the SdkTestSupport helpers. Each test starts the SDK,
 * through SdkTestSupport.start or Apptimize.setup directly, then asserts on the facade's static
 * fields (ready, controller, metadataLatch, dispatcher, the override maps) and on the
 * ExperimentRuntime the start returns. tearDown stops the SDK after every test so that static
 * state does not carry into the next one. Checks on logging go through logged, which scans the log
 * entries Robolectric has captured.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApptimizeStartTest {

    /**
     * Runs after each test, failing ones included; the facade keeps its state in static fields, so
     * without this the next test would start against an SDK that is still running.
     */
    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    /**
     * True when some captured log entry passes both filters. A null text or a null error class
     * matches anything, so logged(null, null) is true as soon as anything was logged. The text
     * matches by substring and the throwable by isInstance, so subclasses of the error class count
     * too.
     */
    private static boolean logged(String text, Class<? extends Throwable> error) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ((text == null || item.msg.contains(text)) && (error == null || error.isInstance(item.throwable))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startBecomesReady() {
        // The listener is registered before the start, so the test shows that the facade hands it
        // on to the store once the runtime exists.
        Apptimize.OnExperimentRunListener listener = (experiment, variant, firstRun) -> { };
        Apptimize.setOnExperimentRunListener(listener);
        ExperimentRuntime runtime = SdkTestSupport.start();

        assertTrue(Apptimize.ready.get());
        assertEquals(SdkTestSupport.APP_KEY, runtime.getAppId());
        // The hand-off happens asynchronously, so the test polls rather than asserting at once;
        // the identity comparison shows that the same listener instance reached the store's
        // private field, which is read by reflection.
        SdkTestSupport.await(() -> ReflectionHelpers.getField(runtime.getStore(), "experimentRunListener") == listener);
        assertTrue(logged(EventType.HOOKS_UNAVAILABLE.name(), null));
        // setup drives the activity to the resumed state, and the lifecycle tracker installed by
        // the start must have recorded it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Apptimize.lifecycleTracker.resumedActivities.contains(activity));
    }

    @Test
    public void lookupOnTheMainThreadRightAfterTheStartKeepsTheActivityTracking() {
        SdkTestSupport.declareActivity(Activity.class);
        // Calls setup directly instead of SdkTestSupport.start, so the variable read below happens
        // before ready is set.
        Apptimize.setup(RuntimeEnvironment.getApplication(), SdkTestSupport.APP_KEY, new ApptimizeOptions(), new Properties());
        // A main-thread read issued before the start is ready returns the default of 1; the rest
        // of the test checks that this early read did not stop activity tracking.
        assertEquals(1, Apptimize.getIntVariable("", 1));
        SdkTestSupport.await(Apptimize.ready::get);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Apptimize.lifecycleTracker.resumedActivities.contains(activity));
    }

    @Test
    public void readyWaitsForTheDownloadedConfig() throws Exception {
        StubServer server = new StubServer();
        try {
            // The stub answers the root path with status 200 and a JSON object whose single key
            // maps to an empty array.
            server.serve("/", 200, "{\"\":[]}");
            ApptimizeOptions options = new ApptimizeOptions();
            // A 5000 ms metadata timeout gives the start room to wait for the download from the
            // stub.
            options.setUpdateMetaDataTimeout(5000L);
            Properties properties = new Properties();
            properties.setProperty("", server.url("/"));
            ExperimentRuntime runtime = SdkTestSupport.start(options, properties);

            // A zero count shows that the metadata latch was released by the time start returned.
            // The non-null snapshot shows that the downloaded config was loaded.
            assertEquals(0, Apptimize.metadataLatch.getCount());
            assertNotNull(runtime.getStore().getCurrentSnapshot());
        } finally {
            // Stopped in finally so that the stub server is shut down even when an assertion
            // fails.
            server.stop();
        }
    }

    @Test
    public void shutdownEndsSessionClosesReporterAndStopsWorker() {
        ExperimentRuntime runtime = SdkTestSupport.start();
        Apptimize.shutdown();
        // The dispatcher terminates asynchronously, so the test waits for it. It then checks that
        // the store is stopped, that the reporter's private closed flag (read by reflection) is
        // set, and that the task scheduler is no longer active.
        SdkTestSupport.await(Apptimize.dispatcher::isTerminated);

        assertTrue(runtime.getStore().stopped);
        assertTrue((Boolean) ReflectionHelpers.getField(runtime.getEventReporter(), "closed"));
        assertFalse(TaskScheduler.isActive());
    }

    @Test
    public void restartComesBackReady() {
        ExperimentRuntime first = SdkTestSupport.start();
        // restart stops the first runtime and builds a second one, so afterwards only the first
        // store is stopped and the scheduler is active again.
        ExperimentRuntime second = SdkTestSupport.restart();

        assertTrue(first.getStore().stopped);
        assertFalse(second.getStore().stopped);
        assertTrue(TaskScheduler.isActive());
    }

    @Test
    public void modeSwitchToFalseEmptiesTheOverrides() {
        SdkTestSupport.start();
        // The overrides are put straight into the maps. setMode(true) keeps them, while
        // setMode(false) clears both maps.
        Apptimize.variantOverrides.put("variant", 1L);
        Apptimize.experimentOverrides.put("experiment", 2L);
        Apptimize.setMode(true);
        // setMode does its work through queued tasks; drain runs those tasks before the
        // assertions.
        SdkTestSupport.drain();
        assertTrue(Apptimize.mode);
        assertEquals(1, Apptimize.variantOverrides.size());

        Apptimize.setMode(false);
        SdkTestSupport.drain();
        assertFalse(Apptimize.mode);
        assertTrue(Apptimize.variantOverrides.isEmpty());
        assertTrue(Apptimize.experimentOverrides.isEmpty());
    }

    @Test
    public void deviceFlaggedByTheRemoteConfigIsShutDownAndGuarded() throws Exception {
        SdkTestSupport.start();
        // Feeds a remote config whose array lists this device's own id. That shuts the SDK down,
        // so the test waits for the dispatcher to terminate.
        Apptimize.environment.applyRemoteConfig(new JSONObject().put("", new JSONArray().put(DeviceIdentity.getId())));
        SdkTestSupport.await(Apptimize.dispatcher::isTerminated);

        Apptimize.variantOverrides.put("variant", 1L);
        Apptimize.setMode(false);
        SdkTestSupport.drain();
        // After this shutdown, setMode(false) no longer clears the overrides (the one entry is
        // still there) and the environment reports itself disabled.
        assertEquals(1, Apptimize.variantOverrides.size());
        assertFalse(Apptimize.environment.isEnabled());
    }

    @Test
    public void startWithAnEmptyKeyFailsBeforeTheRuntime() {
        SdkTestSupport.declareActivity(Activity.class);
        // With an empty key, setup fails with a StringIndexOutOfBoundsException that is logged
        // rather than thrown. The test waits for that log entry, then checks that ready stayed
        // false and no controller was created, while the application reference had already been
        // stored.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "", new ApptimizeOptions(), new Properties());
        SdkTestSupport.await(() -> logged("", StringIndexOutOfBoundsException.class));

        assertFalse(Apptimize.ready.get());
        assertNull(Apptimize.controller);
        assertNotNull(Apptimize.application);
    }
}
