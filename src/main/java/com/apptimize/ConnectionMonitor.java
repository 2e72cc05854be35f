package com.apptimize;

final class ConnectionMonitor {
    static void onConnected() {
        throw new UnsupportedOperationException();
    }
}
