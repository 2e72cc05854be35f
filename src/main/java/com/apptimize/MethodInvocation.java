/*
 * Reports an intercepted method call. compute records the method with Analytics under a fixed key,
 * then passes the receiver, method, result and arguments to HookManager and returns its answer.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class MethodInvocation extends Labeled {

    final Method method;
    final Object thisObj;
    final Object result;
    final Object[] args;

    private final static String key;

    static {
        // the key is stored XOR-encoded with a five-byte key
        char[] chars = "".toCharArray();
        // Each character is XORed with the mask picked by its position modulo five, so positions
        // 0, 5 and 10 share a mask.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 73; break;
                case 1: mask = 67; break;
                case 2: mask = 7; break;
                case 3: mask = 16; break;
                default: mask = 78; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning means every use refers to the same canonical key string.
        key = new String(chars).intern();
    }

    MethodInvocation(Method method, Object thisObj, Object result, Object[] args) {
        this.method = method;
        this.thisObj = thisObj;
        this.result = result;
        this.args = args;
    }

    @Override
    public Object compute() {
        // Recording runs before the hook, so the method is logged even if onMethodInvoked throws.
        Analytics.recordMethod(key, method);
        return HookManager.onMethodInvoked(thisObj, method, result, args);
    }

}
