package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

class ConfigLoader extends ListenerRegistry implements LifecycleRegistry {
    private static final String TAG = ConfigLoader.class.getSimpleName();

    ConfigLoader(Application application, ClassLoader classLoader) {
        application.registerActivityLifecycleCallbacks(new LifecycleDispatcher(this));
    }

    static ConfigLoader load(Context context) {
        AtomicReference<ConfigLoader> reference = new AtomicReference<>();
        ManagerInitTask task = new ManagerInitTask(context.getApplicationContext(), context, reference);
        if (AppUtils.isMainThread()) {
            task.run();
        } else {
            FutureTask<Void> future = new FutureTask<>(task, null);
            new Handler(Looper.getMainLooper()).post(future);
            try {
                future.get(1, TimeUnit.SECONDS);
            } catch (Exception e) {
                Log.warn(TAG, "", e);
            }
        }
        return reference.get();
    }

    @Override
    public void register(LifecycleListener2 listener) {
        addListener(listener);
    }
}
