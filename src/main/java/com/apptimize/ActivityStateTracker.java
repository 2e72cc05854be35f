package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports activity state.
 */
public class ActivityStateTracker implements ForegroundTracker {
    private static final String TAG = ActivityStateTracker.class.getSimpleName();
    private static final String[] LOG_MESSAGES = { decode(""), decode("") };

    private final ConfigCache environment;

    // Amount of time after the last Activity stops before
    // we consider the app to be in the background.
    static final long PAUSE_DELAY_MS = 600;

    public ActivityStateTracker(ListenerSource source, ApptimizeContext context, ConfigCache environment) {
        pauseTimer = context.getSchedulers().create(new SyncTask(this));
        state = TrackerState.FOREGROUND;
        this.environment = environment;
        if (source != null)
            source.addListener(new LifecycleAdapter(this));
    }

    @Override
    public void addListener(ForegroundListener listener) {
        listeners.add(new ListenerEntry(environment, listener));
    }

    @Override
    synchronized public boolean isForeground() {
        return state != TrackerState.FOREGROUND;
    }

    private List<ListenerEntry> listeners = new CopyOnWriteArrayList<>();

    // List of resumed activities, which we use to detect when the
    // app enters the background.
    private Set<Activity> resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    // The pause timer, either scheduled or not, depending on whether we enter the background.
    private DebouncedScheduler pauseTimer;

    // Current state of this state machine.
    private TrackerState state;

    final void notifyForeground() {
        boolean doCallback = false;

        synchronized (this) {
            if (state == TrackerState.PAUSED) {
                state = TrackerState.FOREGROUND;
                doCallback = true;
            }
        }

        if (doCallback) {
            for (ForegroundListener listener : listeners)
                listener.onForeground();
        }
    }

    private synchronized void startPauseTimer() {
        if (state == TrackerState.PAUSED || state == TrackerState.FOREGROUND) {
            Log.debug(TAG, LOG_MESSAGES[0]);
            return;
        }

        state = TrackerState.PAUSED;
        pauseTimer.scheduleLater(PAUSE_DELAY_MS);
    }

    private void notifyForegroundEntered(Activity activity) {
        boolean doCallback = false;

        synchronized (this) {
            switch (state) {
                case STARTED:  // Confusing state!
                    Log.debug(TAG, LOG_MESSAGES[1]);
                    break;
                case PAUSED:
                    state = TrackerState.STARTED;
                    break;
                case FOREGROUND:
                    state = TrackerState.STARTED;
                    doCallback = true;
                    break;
            }
        }

        if (doCallback) {
            for (ForegroundListener listener : listeners)
                listener.onForegroundEntered(activity);
        }
    }



    final void onActivityStarted(Activity activity) {
        boolean wasPaused;

        synchronized (this) {
            wasPaused = resumedActivities.isEmpty();
            resumedActivities.add(activity);
        }

        if (wasPaused)
            notifyForegroundEntered(activity);
    }

    void onActivityStopped(Activity activity) {
        boolean pauseTimerRequired;

        // Remove it from the resumed list, and check if we need to
        // start the pause timer.
        synchronized (this) {
            if (!resumedActivities.contains(activity))
                return;

            resumedActivities.remove(activity);
            pauseTimerRequired = resumedActivities.isEmpty();
        }

        if (pauseTimerRequired)
            startPauseTimer();
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String masked) {
        int[] key = {113, 44, 95, 81, 56};
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
