/*
 * Sends a Message to one of the ReplyHandler parent's handlers according to its what code: 1 value
 * check, 2 schedule update, 4 reset, 3 an enabled or disabled notice to the listener, and 5 close
 * and disable. Any other code goes to the handler's super handling.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends BaseTask {
    final ReplyHandler owner;
    final Message msg;

    MessageDispatchTask(ReplyHandler owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        // When the flag is set, each case falls through to the next one
        boolean flag = Reporter.flag;
        switch (msg.what) {
            case 1:
                owner.parent.handleValueCheck(msg);
                if (!flag) {
                    break;
                }
            case 2:
                owner.parent.onScheduleUpdate(msg);
                if (!flag) {
                    break;
                }
            case 4:
                owner.parent.reset();
                if (!flag) {
                    break;
                }
            case 3:
                // In case 3, a missing listener returns at once and skips the later cases, even
                // when fall-through is on.
                if(owner.parent.listener == null) {
                    return;
                }
                // A nonzero arg1 means enabled. For example, arg1 1 calls onEnabled and returns,
                // and arg1 0 calls onDisabled.
                if(msg.arg1 != 0) {
                    owner.parent.listener.onEnabled();
                    if(!flag) {
                        return;
                    }
                }

                owner.parent.listener.onDisabled();
                if (!flag) {
                    break;
                }
            case 5:
                owner.parent.closed = true;
                Apptimize.disable();
                if (!flag) {
                    break;
                }
            default:
                ReplyHandler.handleWithSuper(owner, msg);
        }
    }
}
