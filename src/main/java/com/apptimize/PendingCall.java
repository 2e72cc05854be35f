/*
 * Stores a method name with its argument array, readable through two static accessors.
 */
package com.apptimize;

final class PendingCall {
    private final String methodName;
    private final Object[] args;

    PendingCall(String methodName, Object[] args) {
        this.methodName = methodName;
        this.args = args;
    }

    static String methodNameOf(PendingCall call) {
        return call.methodName;
    }

    static Object[] argsOf(PendingCall call) {
        return call.args;
    }
}
