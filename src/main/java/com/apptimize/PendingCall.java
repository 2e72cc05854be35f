package com.apptimize;

final class PendingCall {
    private final String methodName;
    private final Object[] args;

    PendingCall(String methodName, Object[] args) {
        this.methodName = methodName;
        this.args = args;
    }

    static String _access$100(PendingCall call) {
        return call.methodName;
    }

    static Object[] _access$200(PendingCall call) {
        return call.args;
    }
}
