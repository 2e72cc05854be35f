/*
 * Sends one entry builder, with its flushing setting, toward storage. In passive reporter mode it
 * starts the uploader and queues the entry as pending there, and stops unless RuntimeFlags.active
 * is set. In every other case, and in passive mode with that flag set, the entry is added to the
 * reports' remote store under a fixed tag.
 */
package com.apptimize;

class AddEntryTask extends BaseTask
{
    final EntryUploader owner;
    final BareRecordBuilder<?> entryBuilder;
    final EntryStoreFlushing entryStoreFlushing;

    AddEntryTask(final EntryUploader owner, final BareRecordBuilder<?> entryBuilder, final EntryStoreFlushing entryStoreFlushing)
    {
        this.owner = owner;
        this.entryBuilder = entryBuilder;
        this.entryStoreFlushing = entryStoreFlushing;
    }

    @Override
    public void run() 
    {
        // Handles the entry here when the mode allows it, otherwise passes it to the remote store
        if (this.owner.reports.environment.getReporter().isPassive()) {
            EntryUploader.startUploader(this.owner);
            EntryUploader.addPending(this.owner, entryBuilder, entryStoreFlushing);
            if (!RuntimeFlags.active) {
                return;
            }
        }
        this.owner.reports.remoteStore.add(entryTag, entryBuilder, entryStoreFlushing);
    }

    /**
     * Tag used for every entry added to the remote store; set once when the class loads.
     */
    private static final String entryTag;
    static {
        entryTag = decode("");
    }

    // Each char is XOR-ed with a key that repeats every five positions
    private static String decode(final String encoded)
    {
        // toCharArray gives a new array, so the input string is left unchanged; an empty input
        // skips the loop entirely.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int key;
            // The key depends only on position mod 5, so position 7 gives 7 % 5 = 2 and key 86.
            switch (index % 5) {
                case 0: {
                    key = 102;
                    break;
                }
                case 1: {
                    key = 56;
                    break;
                }
                case 2: {
                    key = 86;
                    break;
                }
                case 3: {
                    key = 39;
                    break;
                }
                default: {
                    key = 58;
                    break;
                }
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // Interning makes equal decoded results share one String instance.
        return new String(chars).intern();
    }
}
