/*
 * XORs a string constant into a log prefix when the class loads. Each run then advances the shared
 * CounterHolder count and logs the prefix followed by the new count.
 */
package com.apptimize;

class CounterIncrementTask extends BaseTask {
    final CounterHolder holder;

    private static final String LOG_TAG;
    static {
        String builtString = "";
        char[] charArray = builtString.toCharArray();

        // idx always equals i, so the five-character key cycles by position: key 0 at positions 0,
        // 5, 10 and so on.
        int idx = 0;
        for(int i = 0; i < charArray.length; i++) {
            char cipherValue;

            switch(idx%5) {
                case 0:
                    cipherValue = '\u0012';
                    break;
                case 1:
                    cipherValue = '$';
                    break;
                case 2:
                    cipherValue = '\r';
                    break;
                case 3:
                    cipherValue = 'O';
                    break;
                default:
                    cipherValue = '~';
            }

            // XOR with the same key character is its own inverse, so applying it once per
            // character restores the text.
            charArray[i] = (char) (cipherValue ^ charArray[i]);
            idx++;
        }

        builtString = new String(charArray).intern();
        LOG_TAG = builtString;
    }

    CounterIncrementTask(CounterHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // increment the counter, wrapping around to zero
        holder.count = holder.count == Integer.MAX_VALUE ? 0 : holder.count + 1;
        // The new value, not the old one, is logged.
        Logger.info(Telemetry.TAG, LOG_TAG + holder.count);
    }
}
