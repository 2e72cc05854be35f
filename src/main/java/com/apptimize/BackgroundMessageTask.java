/*
 * Hands one Android Message to the messenger client's static forwarding method, on whichever
 * thread runs this task.
 */
package com.apptimize;

import android.os.Message;

class BackgroundMessageTask extends BaseTask
{
    final MessengerServiceClient client;
    final Message message;

    BackgroundMessageTask(final MessengerServiceClient client, final Message message)
    {
        this.client = client;
        this.message = message;
    }

    @Override
    public void run() 
    {
        MessengerServiceClient.forwardMessage(client, message);
    }
}
