/*
 * The constructor hooks the dispatcher into the application first, then searches for an activity
 * that is already resumed. The activity found is held only weakly, so it can still be collected.
 * register adds the listener through the ListenerRegistry base and replays that activity through
 * ActivityForwardCallback on the same dispatcher.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Follows the app's activities for the SDK: hands each activity callback of the application to its listeners, and
 * replays the activity that was already resumed when it was built to the lifecycle tracker.
 */
class ActivityListenerRegistry extends ListenerRegistry implements LifecycleRegistry {
    private static final String TAG = ActivityListenerRegistry.class.getSimpleName();

    private final LifecycleDispatcher dispatcher = new LifecycleDispatcher(this);
    private final WeakReference<Activity> resumed;

    ActivityListenerRegistry(Application application, ClassLoader classLoader) {
        application.registerActivityLifecycleCallbacks(dispatcher);
        resumed = new WeakReference<>(findResumed(classLoader));
    }

    /**
     * Runs ManagerInitTask synchronously on the calling thread with the application context and
     * the original context. The result is whatever the task stored in the reference, or null if it
     * stored nothing.
     */
    static ActivityListenerRegistry load(Context context) {
        AtomicReference<ActivityListenerRegistry> reference = new AtomicReference<>();
        new ManagerInitTask(context.getApplicationContext(), context, reference).run();
        return reference.get();
    }

    @Override
    public void register(ActivityLifecycleListener listener) {
        addListener(listener);
        // The replay is built anew on every register call while the activity is still reachable;
        // once it has been collected, nothing is replayed.
        Activity activity = resumed.get();
        if (activity != null) {
            new ActivityForwardCallback(dispatcher).onActivityReady(activity);
        }
    }

    /**
     * Reads the ActivityThread's activity record map through reflection and returns the activity
     * of the first record that reports isResumed; if several are resumed, map iteration order
     * decides.
     */
    private static Activity findResumed(ClassLoader classLoader) {
        try {
            Class<?> type = classLoader.loadClass("android.app.ActivityThread");
            Field records = type.getDeclaredField("mActivities");
            records.setAccessible(true);
            for (Object record : ((Map<?, ?>) records.get(type.getMethod("currentActivityThread").invoke(null))).values()) {
                Field field = record.getClass().getDeclaredField("activity");
                field.setAccessible(true);
                Activity activity = (Activity) field.get(record);
                if (activity.isResumed()) {
                    return activity;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any reflective or runtime failure, such as a missing field, is logged and treated as
            // no resumed activity.
            Log.warn(TAG, "", e);
        }
        return null;
    }
}
