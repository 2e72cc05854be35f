/*
 * Checks that an event and a recorded value from this process are relayed to another process
 * through ApptimizeService. setUp declares an activity that runs in a separate ":remote" process,
 * binds ApptimizeService to the application, and sends the service a handshake message. That
 * message's replyTo messenger copies every message the service sends back into otherProcess. Only
 * after this does setUp start the SDK, and the test then asserts on the messages collected.
 */
package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrossProcessRelayTest {
    /**
     * A concurrent list, because the reply handler appends to it while the test's await polls its
     * size.
     */
    private final List<Message> otherProcess = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An activity whose processName differs from the package name gives the package a second
        // process.
        ActivityInfo remote = new ActivityInfo();
        remote.packageName = app.getPackageName();
        remote.name = app.getPackageName() + ".RemoteActivity";
        remote.processName = app.getPackageName() + ":remote";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(remote);

        IBinder binder = Robolectric.buildService(ApptimizeService.class).get().onBind(null);
        // Registers the binder of the service built above, so that binding to ApptimizeService
        // from this application reaches that instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class), binder);
        // Handshake with what 4 and arg1 4242, sent before the SDK starts.
        Message handshake = Message.obtain(null, 4);
        handshake.arg1 = 4242;
        // Each reply is copied with Message.obtain(m), because Android recycles the original
        // message once the handler returns.
        handshake.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> otherProcess.add(Message.obtain(m))));
        new Messenger(binder).send(handshake);

        SdkTestSupport.start();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    @Test
    public void eventAndMetricReachTheOtherProcessThroughTheService() {
        // PayloadStore and BitmapLoader name their logged methods by hidden strings and get no EventLogger: the events
        // enter at the start's Reporter, where an EventLogger hands them
        Reporter reporter = Apptimize.state.getReporter();
        reporter.logEvent("", "", 5, new Object[] {5});
        reporter.recordValue("", 5);
        // Exactly two messages are expected. The first has what 1 and carries the event's argument
        // array under the "" key; the second has what 2 and comes from the recorded value.
        SdkTestSupport.await(() -> otherProcess.size() == 2);
        assertEquals(1, otherProcess.get(0).what);
        assertArrayEquals(new Object[] {5}, (Object[]) otherProcess.get(0).getData().getSerializable(""));
        assertEquals(2, otherProcess.get(1).what);
    }
}
