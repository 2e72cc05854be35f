/*
 * Receives observed method calls and, when the receiver is a View, asks the host's viewFinder for
 * a matching target and queues a ViewTargetTask for it on the host's executor. Any other receiver
 * is logged with the format string and ignored.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Delegate for observed method invocations on views.
 */
class ViewInvocationHandler extends Callback {

    /**
     * Supplies the finder, executor and log tag used for each call.
     */
    final ObserverHost host;

    /**
     * Warning text filled with the receiver that was not a View.
     */
    private static final String format;

	static {
		format = decode("");
	}

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    ViewInvocationHandler(ObserverHost host) {
        this.host = host;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args) {
        // Only View receivers can be matched, so others stop here after a warning.
        if (!(receiver instanceof View)) {
            Log.warn(ObserverHost.tag, String.format(format, receiver));
            return;
        }

        View view = (View) receiver;

        ViewTarget target = host.viewFinder.findTarget(view);

        // A view with no matching target schedules nothing.
        if (target != null) {
            host.executor.execute(new ViewTargetTask(this, target));
        }
    }

}
