package com.apptimize;

class ChecksumCheckTask extends BaseTask
{
    final MessengerServiceClient client;
    final String val$name;
    final long val$msgChecksum;
    final long val$myChecksum;

    ChecksumCheckTask(final MessengerServiceClient client, final String visitorId, final long msgChecksum, final long myChecksum)
    {
        this.client = client;
        val$name = visitorId;
        val$msgChecksum = msgChecksum;
        val$myChecksum = myChecksum;
    }

    @Override
    public void run() 
    {
        TaskRunner.execute(MessengerServiceClient.tag, new ChecksumMismatchLogTask(this));
    }
}
