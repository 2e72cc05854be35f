package com.apptimize;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Starts the SDK from its facade under Robolectric and clears the facade's static state after a test. */
final class SdkTestSupport {
    static final String APP_KEY = "TestAppKey-0123456789";

    static ExperimentRuntime start() {
        return start(new ApptimizeOptions(), new Properties());
    }

    static ExperimentRuntime start(ApptimizeOptions options, Properties properties) {
        declareActivity(Activity.class);
        Apptimize.setup(RuntimeEnvironment.getApplication(), APP_KEY, options, properties);
        await(Apptimize.ready::get);
        drain();
        return Apptimize.controller;
    }

    /** Declares the activity in the app's process, as a device's package manager does (the start reads it). */
    static void declareActivity(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = new ActivityInfo();
        info.name = type.getName();
        info.packageName = app.getPackageName();
        info.processName = app.getApplicationInfo().processName;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
    }

    /** Restarts the SDK through its facade (the same process: the facade's static state stays). */
    static ExperimentRuntime restart() {
        ExperimentRuntime old = Apptimize.controller;
        Apptimize.restart();
        await(() -> Apptimize.controller != old && Apptimize.ready.get());
        drain();
        return Apptimize.controller;
    }

    /** Waits for the condition while running what the SDK thread posts to the main looper. */
    static void await(BooleanSupplier condition) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(1));
        }
    }

    /** Runs after everything queued on the SDK thread so far (for work that needs no main looper). */
    static void drain() {
        TaskScheduler.execute(new NoOpTask());
    }

    /** Waits until the SDK's background pool (downloads, uploads) has nothing left to run. */
    static void awaitBackground() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundExecutor.service;
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    static void stop() {
        if (Apptimize.dispatcher != null && !Apptimize.dispatcher.isShutdown()) {
            Apptimize.shutdown();
            await(Apptimize.dispatcher::isTerminated);
        }
        // the start's background work (download, uploads) ends before the state it reads is cleared
        awaitBackground();
        if (Apptimize.setupTask != null) {
            Apptimize.setupTask.primary.getDelegate().close();
            Apptimize.setupTask.secondary.getDelegate().close();
        }
        Apptimize.ready.set(false);
        Apptimize.controller = null;
        Apptimize.dispatcher = null;
        Apptimize.setupTask = null;
        Apptimize.state = null;
        Apptimize.environment = null;
        Apptimize.application = null;
        Apptimize.lifecycleTracker = null;
        Apptimize.stateTracker = null;
        Apptimize.listeners.clear();
        Apptimize.experimentRunListener = null;
        Apptimize.testRunListener = null;
        Apptimize.enrollmentListener = null;
        Apptimize.stateHandler = null;
        Apptimize.store.clear();
        Apptimize.mode = false;
        Apptimize.variantOverrides = new HashMap<>();
        Apptimize.experimentOverrides = new HashMap<>();
    }
}
