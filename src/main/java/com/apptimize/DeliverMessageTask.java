package com.apptimize;

import android.os.Message;

class DeliverMessageTask extends BaseTask
{
    final MessengerServiceClient client;
    final Message val$msg;

    DeliverMessageTask(final MessengerServiceClient argClient, final Message argMsg)
    {
        client = argClient;
        val$msg = argMsg;
    }

    @Override
    public void run() 
    {
        MessengerServiceClient.access$900(client, val$msg);
    }
}
