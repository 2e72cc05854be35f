/*
 * Looks up a value by attribute name. compute runs an AttributeLookupTask through TaskScheduler
 * and returns what the task left in the shared reference, or null if it stored nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AttributeLookup extends Labeled<Object> {

    final String attributeName;

    AttributeLookup(String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public Object compute() {
        final AtomicReference result = new AtomicReference();
        result.set(null);
        TaskScheduler.execute(new AttributeLookupTask(this, result));
        return result.get();
    }
}
