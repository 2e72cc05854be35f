package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

public final class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();

    private final Messenger messenger = new Messenger(new ForwardingHandler(this));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    void handleRequest(Message msg) {
        throw new UnsupportedOperationException();
    }

    void handleReply(Message msg) {
        throw new UnsupportedOperationException();
    }

    void handleUpdate(Message msg) {
        throw new UnsupportedOperationException();
    }

    void handleEvent(Message msg) {
        throw new UnsupportedOperationException();
    }

    void handleNotice(Message msg) {
        throw new UnsupportedOperationException();
    }

    void handleReset() {
        throw new UnsupportedOperationException();
    }
}
