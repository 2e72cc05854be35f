package com.apptimize;

class ValueInfo {
    static ResultCallback<?> descriptorOf(ValueInfo info) {
        return StoreEntry._access$300((StoreEntry<?>) info);
    }
}
