package com.apptimize;

class ChecksumCheckTask extends BaseTask
{
    final MessengerServiceClient client;
    final String val$name;
    final long val$msgChecksum;
    final long val$myChecksum;

    ChecksumCheckTask(final MessengerServiceClient argClient, final String argName, final long argMsgChecksum, final long argMyChecksum)
    {
        client = argClient;
        val$name = argName;
        val$msgChecksum = argMsgChecksum;
        val$myChecksum = argMyChecksum;
    }

    @Override
    public void run() 
    {
        TaskRunner.execute(MessengerServiceClient.tag, new ChecksumMismatchLogTask(this));
    }
}
