package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringValue extends Labeled<String> {

    @Override
    public String compute() {
        final AtomicReference ref = new AtomicReference();
        TaskScheduler.execute(new StringValueTask(this, ref));
        return (String)ref.get();
    }

}
