/*
 * Holds a context and an opaque native config object. It also has a shared static init result that
 * stays null until something sets it.
 */
package com.apptimize;

final class NativeBridge {
    static final String logTag = NativeBridge.class.getSimpleName();
    static Integer initResult;

    final ApptimizeContext context;
    final Object nativeConfig;

    NativeBridge(ApptimizeContext context, Object nativeConfig) {
        this.context = context;
        this.nativeConfig = nativeConfig;
    }
}
