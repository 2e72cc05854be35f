package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends BaseTask {
    final DispatchHandler owner;
    final Message msg;

    MessageDispatchTask(DispatchHandler owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        // When the flag is set, each case falls through to the next one
        boolean flag = Reporter.flag;
        switch (msg.what) {
            case 1:
                owner.parent.processRequest(msg);
                if (!flag) {
                    break;
                }
            case 2:
                owner.parent.processUpdate(msg);
                if (!flag) {
                    break;
                }
            case 4:
                owner.parent.refresh();
                if (!flag) {
                    break;
                }
            case 3:
                if(owner.parent.callback == null) {
                    return;
                }
                if(msg.arg1 != 0) {
                    owner.parent.callback.onEnabled();
                    if(!flag) {
                        return;
                    }
                }

                owner.parent.callback.onDisabled();
                if (!flag) {
                    break;
                }
            case 5:
                owner.parent.disabled = true;
                Apptimize.disable();
                if (!flag) {
                    break;
                }
            default:
                DispatchHandler._access$801(owner, msg);
        }
    }
}
