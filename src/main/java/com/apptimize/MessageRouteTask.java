/*
 * Sends a Message to one of the ForwardingHandler parent's handlers according to its what code: 1
 * request, 2 reply, 3 update, 4 register, 5 unregister, 6 reset. Any other code goes to
 * handleOtherMessage.
 */
package com.apptimize;

import android.os.Message;

class MessageRouteTask extends BaseTask {
    final ForwardingHandler owner;
    final Message msg;

    MessageRouteTask(ForwardingHandler owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        // When the flag is set, each case falls through to the next one
        boolean flag = Reporter.flag;
        switch (msg.what) {
            case 1:
                owner.parent.handleRequest(msg);
                if(!flag) {
                    break;
                }
            case 2:
                owner.parent.handleReply(msg);
                if(!flag) {
                    break;
                }
            case 3:
                owner.parent.handleUpdate(msg);
                if(!flag) {
                    break;
                }
            case 4:
                owner.parent.handleRegister(msg);
                if(!flag) {
                    break;
                }
            case 5:
                owner.parent.handleUnregister(msg);
                if(!flag) {
                    break;
                }
            case 6:
                // Unlike the other cases, handleReset takes no message.
                owner.parent.handleReset();
                if(!flag) {
                    break;
                }
            // With the flag set, every case from the matched one onward runs. For example, what 5
            // then runs unregister, reset and this default.
            default:
                ForwardingHandler.handleOtherMessage(owner, msg);
        }
    }
}
