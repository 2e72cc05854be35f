/*
 * Runs SDK setup once configuration is decided. It tries to start the hook manager and logs the
 * outcome. It then marks hooks configured and runs native startup between the environment's begin
 * and end configuration calls. Finally it loads the listener registry and, if that yields an
 * application, builds both activity trackers on the shared state. A support or hook failure is
 * only logged, and every later step still runs.
 */
package com.apptimize;

/**
 * Initializes the hook manager and the activity trackers.
 */
@SuppressWarnings("all")
class InitializeTask extends BaseTask {
    private static final String[] MESSAGES;

    final ConfigureTask configureTask;
    final boolean enableQALogs;

    InitializeTask(ConfigureTask configureTask, boolean enableQALogs) {
        this.configureTask = configureTask;
        this.enableQALogs = enableQALogs;
    }

    @Override
    public void run() {
        if (!Apptimize.isSupported()) {
            TraceLogger.logInfo(MESSAGES[2]);
            Logger.logError(Apptimize.logTag, MESSAGES[6]);
        } else if (!Apptimize.environment.isAvailable(MESSAGES[4]) || !HookManager.initialize(configureTask.sdkTask.context, Apptimize.state, enableQALogs, Apptimize.environment.getPrimaryFilePath(configureTask.sdkTask.context), Apptimize.environment.getFallbackFilePath(configureTask.sdkTask.context))) {
            // The last error is appended with a MESSAGES[1] prefix only when present; otherwise an
            // empty suffix keeps both log messages unchanged.
            String error = (HookManager.getLastError() != null) ? MESSAGES[1] + HookManager.getLastError() : "";
            TraceLogger.logInfo(MESSAGES[5] + error);
            Logger.logError(Apptimize.logTag, MESSAGES[0] + error);
        } else {
            TraceLogger.logInfo(MESSAGES[3]);
        }
        // Reached on all three paths, including an unsupported platform and failed hook
        // initialization.
        HookManager.markConfigured();

        Apptimize.environment.beginConfiguration(Apptimize.state);

        HookManager.startNative(Apptimize.state, configureTask.sdkTask.context, Apptimize.environment.getPrimaryFilePath(configureTask.sdkTask.context), Apptimize.environment.getFallbackFilePath(configureTask.sdkTask.context));
        // Native startup may still leave hooks ungranted; listeners then receive HOOKS_UNAVAILABLE
        // with a null payload.
        if (!HookManager.isGranted()) {
            Apptimize.state.getEvents().dispatch(EventType.HOOKS_UNAVAILABLE, null);
        }
        Apptimize.environment.endConfiguration();

        Apptimize.application = ActivityListenerRegistry.load(configureTask.sdkTask.context);
        // When the registry yields no application, the trackers keep whatever values they already
        // held.
        if (Apptimize.application != null) {
            Apptimize.lifecycleTracker = new ActivityLifecycleTracker(Apptimize.application, Apptimize.state, Apptimize.environment);
            Apptimize.stateTracker = new ActivityStateTracker(Apptimize.application, Apptimize.state, Apptimize.environment);
        }
    }

    static {
        // decode the message strings by XOR with a five-character key
        String[] encoded = {"", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                // As in the other tasks, the key is picked by position mod 5, so position 6 uses
                // the case 1 key.
                switch (position % 5) {
                    case 0:
                        key = 25;
                        break;
                    case 1:
                        key = 104;
                        break;
                    case 2:
                        key = 41;
                        break;
                    case 3:
                        key = 35;
                        break;
                    default:
                        key = 67;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        MESSAGES = decoded;
    }
}
