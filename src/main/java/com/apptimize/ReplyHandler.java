/*
 * Handler bound to a given looper; on that looper's thread it passes each incoming message to a
 * MessageDispatchTask on TaskRunner instead of handling it inline.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ReplyHandler extends Handler {
    final MessengerServiceClient parent;

    ReplyHandler(MessengerServiceClient parent, Looper looper) {
        super(looper);
        this.parent = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        TaskRunner.execute(MessengerServiceClient.tag, new MessageDispatchTask(this, msg));
    }

    private void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }

    /**
     * Static bridge to the base Handler.handleMessage, which code outside this class cannot reach
     * through the private helper.
     */
    static void handleWithSuper(ReplyHandler handler, Message msg) {
        handler.superHandleMessage(msg);
    }
}
