package com.apptimize;

import org.json.JSONObject;

/**
 * Fetches the configuration from the server and hands it to the {@link ConfigSource}.
 */
final class DeviceState {
    static final String logTag = DeviceState.class.getSimpleName();

    final ApptimizeContext environment;
    final ConfigSource configStore;
    Interceptor interceptor;

    DeviceState(ApptimizeContext environment, ConfigSource configStore) {
        this.environment = environment;
        this.configStore = configStore;
    }

    void refresh() {
        throw new UnsupportedOperationException();
    }

    boolean tryLock() {
        throw new UnsupportedOperationException();
    }

    void onLockFailed() {
        throw new UnsupportedOperationException();
    }

    void onFinished() {
        throw new UnsupportedOperationException();
    }

    static void access$200(boolean applied) {
        throw new UnsupportedOperationException();
    }

    interface Interceptor {
        void process(JSONObject response);

        boolean isHandled();
    }
}
