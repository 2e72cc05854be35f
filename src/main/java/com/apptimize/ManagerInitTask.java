/*
 * Builds an ActivityListenerRegistry from the application context and the other context's class
 * loader, and stores it in the AtomicReference so the thread that created the task can read it
 * afterward.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerInitTask extends BaseTask {
    final AtomicReference managerReference;
    final Context ctx;
    final Context appCtx;

    ManagerInitTask(Context appCtx, Context ctx, AtomicReference managerReference) {
        this.appCtx = appCtx;
        this.ctx = ctx;
        this.managerReference = managerReference;
    }

    @Override
    public void run() {
        // appCtx must be an Application instance, or this cast throws ClassCastException.
        ActivityListenerRegistry registry = new ActivityListenerRegistry((Application)appCtx, ctx.getClassLoader());
        managerReference.set(registry);
    }
}
