package com.apptimize;

import android.os.Message;

class BackgroundMessageTask extends BaseTask
{
    final MessengerServiceClient client;
    final Message val$msg;

    BackgroundMessageTask(final MessengerServiceClient argClient, final Message argMsg)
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
