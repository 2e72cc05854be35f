/*
 * Turns Android activity callbacks into an app-level state machine (IDLE, FOREGROUND, STOPPING,
 * BACKGROUND) and reports foreground, resume and background events to registered listeners. The
 * constructor creates a timer around a QueueDrainTask and registers an ActivityCallbacks adapter.
 * A resume reaches onActivityStarted only when no activity was resumed before. stopTimer moves the
 * state to STOPPING and schedules the drain, while dispatchBackground turns STOPPING into
 * BACKGROUND. State checks and changes run under this object's monitor, and listeners are called
 * outside it. A newly registered listener first gets the last recorded phase replayed.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements LifecycleHookRegistry, MarkerInterface {

    private static final String TAG = ActivityLifecycleTracker.class.getSimpleName();
    /**
     * Holds four decoded constants: indexes 0 and 1 are the method and class names matched in
     * isInsideLifecycleCallback, and 2 and 3 are log messages.
     */
    private static final String[] STRINGS;

    // The string constants are stored encoded and decoded once when the class is loaded
    static {
        String[] strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        STRINGS = strings;
    }

    private final ConfigCache environment;
    private final ApptimizeContext context;

    /**
     * A copy-on-write list lets register add listeners while another thread is iterating in a
     * dispatch loop, without a ConcurrentModificationException.
     */
    private List<ListenerDispatcher> listeners = new CopyOnWriteArrayList<>();

    /**
     * Backed by a WeakHashMap, so tracked activities can still be garbage-collected;
     * onActivityResumed checks whether it is empty to find the first resumed activity.
     */
    Set<Activity> resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    /**
     * Changed only through trackStarted and trackStopped, both under the monitor, and weakly keyed
     * like resumedActivities.
     */
    private Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    /**
     * Last phase sent to listeners; replayState uses it to bring late registrants up to date.
     */
    private LifecyclePhase currentPhase = LifecyclePhase.NONE;
    /**
     * Weak, so the tracker does not keep the last started activity alive; it starts empty, so
     * replayState does nothing until onActivityStarted sets it.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    /**
     * After construction, every change to this field happens while holding this object's monitor.
     */
    private LifecycleState state;
    /**
     * Runs the QueueDrainTask built in the constructor, either at once or after
     * ActivityStateTracker.PAUSE_DELAY_MS.
     */
    private DebouncedScheduler timer;
    public static int flowGuard = 0;

    /**
     * Sets up the timer and the IDLE state before registering callbacks, so a callback that
     * arrives right away finds both ready; a null registry just skips registration.
     */
    public ActivityLifecycleTracker(LifecycleRegistry registry, ApptimizeContext context, ConfigCache environment) {
        this.environment = environment;
        this.context = context;
        this.timer = context.getSchedulers()
            .create(new QueueDrainTask(this));
        state = LifecycleState.IDLE;

        if (registry != null) {
            registry.register(new ActivityCallbacks(this));
        }

        if (flowGuard != 0) {
            BaseTask.flag++;
        }
    }

    @Override
    public void register(LifecycleHookListener listener) {
        // The replay comes before the add, so the new listener hears the current phase once and
        // then takes part in later dispatch loops.
        replayState(listener);
        listeners.add(new ListenerDispatcher(environment, listener));
    }

    /**
     * Maps the recorded phase to a single callback: APP_FOREGROUND replays onAppForeground,
     * BACKGROUND replays onAppBackground, ACTIVITY_RESUMED replays onActivityResumed, and NONE
     * replays nothing. For example, after the first activity starts, a new listener gets
     * onAppForeground(activity) only.
     */
    private void replayState(LifecycleHookListener callback) {
        final int flag = flowGuard;
        // The Activity is only weakly referenced, so it may already be gone
        Activity activity = currentActivity.get();

        // This check also suppresses a BACKGROUND replay once the last activity has been
        // collected, even though onAppBackground takes no activity.
        if (activity == null) return;

        // The cases fall through only while flowGuard is non-zero
        switch (currentPhase) {
            case APP_FOREGROUND:
                callback.onAppForeground(activity);
                if (flag == 0) {
                    break;
                }
            case BACKGROUND:
                callback.onAppBackground();
                if (flag == 0) {
                    break;
                }
            case ACTIVITY_RESUMED:
                callback.onActivityResumed(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the background event only when the state is still STOPPING. If an activity started
     * during the delay, the state is already FOREGROUND again and the pending drain does nothing.
     */
    final void dispatchBackground() {
        final int flag = flowGuard;
        boolean shouldDispatch = false;

        // The check and the set happen under one lock, so only one caller can move the state from
        // STOPPING to BACKGROUND; listeners run after the lock is released.
        synchronized (this) {
            if (state == LifecycleState.STOPPING) {
                state = LifecycleState.BACKGROUND;
                shouldDispatch = true;
                if (flag != 0) {
                    shouldDispatch = false;
                }
            }
        }

        if (shouldDispatch) {
            // The phase is recorded before the loop, so a listener that registers during dispatch
            // has BACKGROUND replayed to it.
            currentPhase = LifecyclePhase.BACKGROUND;
            for (ListenerDispatcher listener : listeners) {
                listener.onAppBackground();
                if (flag != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Enters STOPPING and arranges the drain: with shouldCallImmediately true it runs at once,
     * otherwise after PAUSE_DELAY_MS. A repeat call while STOPPING or BACKGROUND only logs, so the
     * pending delay is not restarted.
     */
    synchronized void stopTimer(boolean shouldCallImmediately) {
        if (state != LifecycleState.STOPPING && state != LifecycleState.BACKGROUND) {
            state = LifecycleState.STOPPING;
            // Drain the queue right away if asked to, otherwise after a delay
            if (shouldCallImmediately) {
                timer.runNow();
                if (flowGuard != 0) {
                    timer.scheduleLater(ActivityStateTracker.PAUSE_DELAY_MS);
                }
            } else {
                timer.scheduleLater(ActivityStateTracker.PAUSE_DELAY_MS);
            }
        } else {
            Log.debug(TAG, STRINGS[2]);
        }
    }

    private void onActivityStarted(Activity activity) {
        final int flag = flowGuard;
        boolean activityCreated = false;
        boolean isFirstForegroundActivity = false;

        // Update the state first, the listeners are called outside the lock.
        // The cases fall through only while flowGuard is non-zero.
        synchronized (this) {
            // With flowGuard zero: FOREGROUND only logs a warning; STOPPING goes back to
            // FOREGROUND silently, cancelling the pending background event; IDLE sends
            // app-foreground; BACKGROUND sends activity-resumed.
            switch (state) {
                case FOREGROUND:
                    Log.warn(TAG, STRINGS[3]);
                    if (flag == 0) {
                        break;
                    }
                case STOPPING:
                    state = LifecycleState.FOREGROUND;
                    if (flag == 0) {
                        break;
                    }
                case IDLE:
                    state = LifecycleState.FOREGROUND;
                    isFirstForegroundActivity = true;
                    activityCreated = true;
                    if (flag == 0) {
                        break;
                    }
                case BACKGROUND:
                    state = LifecycleState.FOREGROUND;
                    activityCreated = true;
                    break;
                default:
                    break;
            }
        }

        if (activityCreated) {
            // The first foreground records APP_FOREGROUND, and a return from background records
            // ACTIVITY_RESUMED; replayState later maps each to the matching callback.
            currentPhase = isFirstForegroundActivity ? LifecyclePhase.APP_FOREGROUND : LifecyclePhase.ACTIVITY_RESUMED;

            currentActivity = new WeakReference<Activity>(activity);

            // With flowGuard zero, on the first foreground the continue means each listener gets
            // only onAppForeground; after a background it gets only onActivityResumed.
            for (LifecycleHookListener listener : listeners) {
                if (isFirstForegroundActivity) {
                    listener.onAppForeground(activity);
                    if (flag == 0) {
                        continue;
                    }
                }
                listener.onActivityResumed(activity);
                if (flag != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Checks whether a given method of a given class is on the current thread's call stack.
     */
    final boolean isInsideLifecycleCallback() {
        final int flag = flowGuard;
        // Walks the frames from the top of the stack and returns true on the first frame whose
        // class name and method name both match; an empty match list falls through to false.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            if (element.getClassName().equals(STRINGS[1]) && element
                .getMethodName().equals(STRINGS[0])) {
                return true;
            }
            if (flag != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * Only a resume that finds the set empty goes on to onActivityStarted: resuming A and then B
     * forwards A only. The check and the add share one lock, so two concurrent first resumes
     * cannot both forward.
     */
    final void onActivityResumed(Activity activity) {
        boolean firstResumed;
        synchronized (this) {
            firstResumed = resumedActivities.isEmpty();
            resumedActivities.add(activity);
        }
        if (firstResumed) {
            onActivityStarted(activity);
        }
    }

    /**
     * Set semantics: adding the same activity twice keeps one entry.
     */
    synchronized void trackStarted(Activity activity) {
        startedActivities.add(activity);
    }

    /**
     * Removing an activity that is not tracked has no effect.
     */
    synchronized void trackStopped(Activity activity) {
        startedActivities.remove(activity);
    }

    /**
     * XORs each char with a mask picked by index % 5 (52, 37, 48, 105, 36); for example, index 7
     * uses 48. The step is its own inverse, and intern makes equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 52;
                    break;
                case 1:
                    mask = 37;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 105;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
