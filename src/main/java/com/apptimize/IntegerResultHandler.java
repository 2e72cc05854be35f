/*
 * Records an Integer argument of an intercepted call against that call's return value in the
 * owner's map. It then notifies each owner listener of the pair.
 */
package com.apptimize;

import java.lang.reflect.Method;

class IntegerResultHandler extends Callback {
    final ObserverHost owner;

    IntegerResultHandler(ObserverHost owner) {
        this.owner = owner;
    }

    @Override
    public void onValueResolved(Method orig, Object origSelf, Object[] args, Object returnValue) {
        // Calls with a null result, fewer than two arguments or a null second argument are ignored
        // before any map write.
        if (returnValue == null || args.length < 2 || args[1] == null) {
            return;
        }
        // A non-Integer second argument is also dropped silently.
        if (args[1] instanceof Integer) {
            owner.values.put(returnValue, (Integer) args[1]);
            for (ValueListener listener : owner.listeners) {
                listener.onValueChanged(returnValue, (Integer) args[1]);
            }
        }
    }
}
