/*
 * A main-looper handler that wraps each incoming message in a MessageRouteTask run through
 * TaskRunner. handleOtherMessage lets code outside this class reach Handler's default handling for
 * a message.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ForwardingHandler extends Handler {
    final ApptimizeService parent;

    ForwardingHandler(ApptimizeService parent) {
        super(Looper.getMainLooper());
        this.parent = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        TaskRunner.execute(ApptimizeService.TAG, new MessageRouteTask(this, msg));
    }

    private void handleOther(Message msg) {
        super.handleMessage(msg);
    }

    static void handleOtherMessage(ForwardingHandler handler, Message msg) {
        handler.handleOther(msg);
    }
}
