/*
 * Task that sets the given ValueHolder's value to null when run.
 */
package com.apptimize;

class ClearTask
extends BaseTask {
    final ValueHolder holder;

    ClearTask(ValueHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        synchronized (this) {
            this.holder.value = null;
        }
    }
}
