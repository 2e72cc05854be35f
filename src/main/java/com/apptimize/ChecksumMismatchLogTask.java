/*
 * Reports a checksum mismatch found by its owning check task. It looks up the current process
 * name, writes an error log with the visitor id, process name and both checksums, and then
 * dispatches a CHECKSUM_MISMATCH event whose details hold this task and the process name.
 */
package com.apptimize;

class ChecksumMismatchLogTask extends BaseTask
{
    final ChecksumCheckTask owner;
    ChecksumMismatchLogTask(final ChecksumCheckTask owner)
    {
        this.owner = owner;
    }

    @Override
    public void run() 
    {
        // The process name is looked up once and reused for both the log line and the event
        // details.
        final String processName = AppUtils.getCurrentProcessName(owner.client.context);
        // The arguments go in the order visitor id, process name, message checksum, local
        // checksum, and the format must match that order.
        Logger.error(MessengerServiceClient.tag, String.format(mismatchLogFormat, owner.visitorId, processName, owner.messageChecksum, owner.localChecksum));
        owner.client.dispatcher.dispatch(EventType.CHECKSUM_MISMATCH, new ChecksumMismatchDetails(this, processName));
    }
    private static final String mismatchLogFormat;
    static {
        mismatchLogFormat = decode("");
    }

    // Each char is XOR-ed with a key that repeats every five positions
    private static String decode(final String encoded)
    {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int key;
            // The key comes from position mod 5: positions 0 to 4 use 102, 112, 99, 93, 57, and
            // position 5 starts again at 102.
            switch (index % 5) {
                case 0: {
                    key = 102;
                    break;
                }
                case 1: {
                    key = 112;
                    break;
                }
                case 2: {
                    key = 99;
                    break;
                }
                case 3: {
                    key = 93;
                    break;
                }
                default: {
                    key = 57;
                    break;
                }
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
