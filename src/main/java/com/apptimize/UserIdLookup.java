/*
 * Gets the user id by running a UserIdLookupTask through TaskScheduler; the result stays null
 * unless the task filled the reference before it is read.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class UserIdLookup extends Labeled<String> {

    @Override
    public String compute() {
        final AtomicReference ref = new AtomicReference();
        ref.set(null);
        TaskScheduler.execute(new UserIdLookupTask(this, ref));
        return (String)ref.get();
    }

}
