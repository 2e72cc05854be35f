package com.apptimize;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TraceLogTest {
    @After
    public void tearDown() {
        DebugConfig.traceEnabled = false;
        TraceLogger.activeInstance = null;
        SdkTestSupport.stop();
    }

    @Test
    public void tracedTaskLeavesItsLinesInTheTraceFile() throws Exception {
        DebugConfig.traceEnabled = true;
        SdkTestSupport.start();
        new UiScheduler().execute(new NoOpTask());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        File trace = new File(RuntimeEnvironment.getApplication().getFilesDir(), TraceLogger.TAG);
        Thread main = Thread.currentThread();
        assertTrue(new String(Files.readAllBytes(trace.toPath())).contains(main.getName() + main.getId() + "0 "));
    }
}
