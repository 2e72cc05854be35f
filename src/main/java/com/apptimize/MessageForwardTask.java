package com.apptimize;

import android.os.Message;

class MessageForwardTask extends BaseTask {
    final MessengerServiceClient messenger;
    final Message msg;

    MessageForwardTask(MessengerServiceClient messenger, Message msg) {
        this.messenger = messenger;
        this.msg = msg;
    }

    @Override
    public void run() {
        MessengerServiceClient.forwardMessage(messenger, msg);
    }
}
