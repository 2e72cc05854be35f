/*
 * Calls a native initialization method by reflection and stores the Integer it returns in
 * NativeBridge.initResult. The call passes three start/end pairs of longs, callback and logger
 * class and method names, the target SDK version, five UnsafeOffsets values, a QA-log flag and the
 * rollout state. Reflection failures are reported through the bridge context's reporter under
 * NativeBridge's tag, one message per exception type, and are not rethrown. The constructor only
 * captures its arguments, apart from toggling StateToggle.flipped when BaseTask.counter is
 * nonzero.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class NativeInitTask extends BaseTask
{
    final NativeBridge nativeBridge;
    /**
     * Invoked with a null receiver, so it must be a static method whose parameters match, in
     * order, the nineteen arguments passed in run.
     */
    final Method initNative;
    final long libArtStart;
    final long libArtEnd;
    final long libArtCompilerStart;
    final long libArtCompilerEnd;
    final long libCrashReportStart;
    final long libCrashReportEnd;
    final String callbackClassName;
    final String callbackMethodName;
    final String nativeLoggerClassName;
    final String nativeLoggerMethodName;
    final int targetSdkVersion;
    final UnsafeOffsets unsafeOffsets;
    final boolean enableQaLogs;

    private static final String[] messages;

    // decodes the obfuscated message texts
    static
    {
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int slot = 0; slot < encoded.length; slot++)
        {
            char[] chars = encoded[slot].toCharArray();
            int length = chars.length;
            int index = 0;
            while (index < length)
            {
                int key;
                switch (index % 5)
                {
                    case 0:
                        key = 20;
                        break;
                    case 1:
                        key = 31;
                        break;
                    case 2:
                        key = 35;
                        break;
                    case 3:
                        key = 127;
                        break;
                    default:
                        key = 86;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[slot] = new String(chars).intern();
        }
        messages = decoded;
    }


    NativeInitTask(NativeBridge nativeBridge, Method initNative, long libArtStart, long libArtEnd, long libArtCompilerStart, long libArtCompilerEnd, long libCrashReportStart, long libCrashReportEnd, String callbackClassName, String callbackMethodName, String nativeLoggerClassName, String nativeLoggerMethodName, int targetSdkVersion, UnsafeOffsets unsafeOffsets, boolean enableQaLogs)
    {
        // The flag is read before any field is assigned and is inverted only when BaseTask.counter
        // is nonzero; with counter zero it is left as it was.
        boolean toggleState = StateToggle.flipped;
        this.nativeBridge = nativeBridge;
        this.initNative = initNative;
        this.libArtStart = libArtStart;
        this.libArtEnd = libArtEnd;
        this.libArtCompilerStart = libArtCompilerStart;
        this.libArtCompilerEnd = libArtCompilerEnd;
        this.libCrashReportStart = libCrashReportStart;
        this.libCrashReportEnd = libCrashReportEnd;
        this.callbackClassName = callbackClassName;
        this.callbackMethodName = callbackMethodName;
        this.nativeLoggerClassName = nativeLoggerClassName;
        this.nativeLoggerMethodName = nativeLoggerMethodName;
        this.targetSdkVersion = targetSdkVersion;
        this.unsafeOffsets = unsafeOffsets;
        this.enableQaLogs = enableQaLogs;
        if (BaseTask.counter != 0)
        {
            StateToggle.flipped = !toggleState;
        }
    }

    @Override
    public void run()
    {
        try
        {
            // Primitive arguments are boxed for invoke and unboxed by reflection to the target's
            // parameter types; a return value that is not an Integer throws ClassCastException,
            // which is not caught here.
            NativeBridge.initResult = (Integer) initNative.invoke(null, libArtStart, libArtEnd, libArtCompilerStart, libArtCompilerEnd, libCrashReportStart, libCrashReportEnd, callbackClassName, callbackMethodName, nativeBridge.nativeConfig, nativeLoggerClassName, nativeLoggerMethodName, targetSdkVersion, unsafeOffsets.artMethodSize, unsafeOffsets.entryPointOffset, unsafeOffsets.accessFlagsOffset, unsafeOffsets.declaringClassOffset, unsafeOffsets.methodIndexOffset, enableQaLogs, RolloutState.isDisabled());
        }
        catch (IllegalAccessException e)
        {
            // IllegalAccessException uses messages[1] and InvocationTargetException uses
            // messages[0]; both pass the exception through DeviceIdentity.describeException, and
            // initResult keeps its earlier value.
            nativeBridge.context.getReporter().report(NativeBridge.logTag, messages[1], DeviceIdentity.describeException(e));
        }
        catch (InvocationTargetException e)
        {
            nativeBridge.context.getReporter().report(NativeBridge.logTag, messages[0], DeviceIdentity.describeException(e));
        }
    }
}
