/*
 * Runs a wrapped task through TaskRunner.executeNamed under BackgroundExecutor's log tag and a
 * fixed message. TaskRunner receives a RunnableDelegate that calls back into this object's
 * runnable field. The executor field is stored alongside it, but run never reads it.
 */
package com.apptimize;

class BackgroundRunnableTask extends BaseTask
{
    private static final String message;
    final BackgroundExecutor executor;
    final BaseTask runnable;

    // decodes the obfuscated message text
    static
    {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 36;
                    break;
            }
            // Keys repeat every five characters, so the character at index 7 is XORed with the
            // same key as index 2.
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        message = new String(chars).intern();
    }

    BackgroundRunnableTask(BackgroundExecutor executor, BaseTask runnable)
    {
        this.executor = executor;
        this.runnable = runnable;
    }

    @Override
    public void run()
    {
        // The delegate reaches runnable through this object, so the field is read only when the
        // delegate itself runs.
        TaskRunner.executeNamed(BackgroundExecutor.logTag, new RunnableDelegate(this), message);
    }
}
