/*
 * Holds a visitor id and two checksums, one from a message and one computed locally, and on run
 * gives a mismatch-logging task to the TaskRunner under the client's tag.
 */
package com.apptimize;

class ChecksumCheckTask extends BaseTask
{
    final MessengerServiceClient client;
    final String visitorId;
    final long messageChecksum;
    final long localChecksum;

    ChecksumCheckTask(final MessengerServiceClient client, final String visitorId, final long msgChecksum, final long myChecksum)
    {
        this.client = client;
        this.visitorId = visitorId;
        this.messageChecksum = msgChecksum;
        this.localChecksum = myChecksum;
    }

    @Override
    public void run() 
    {
        TaskRunner.execute(MessengerServiceClient.tag, new ChecksumMismatchLogTask(this));
    }
}
