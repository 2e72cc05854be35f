/*
 * While the context is enabled, tries to take the refresher's lock. If the lock is not acquired it
 * logs a warning and calls onLockFailed, and in either case it then calls onFinished.
 */
package com.apptimize;

class RetryTask extends BaseTask {
    final ConfigRefresher refresher;
    final ApptimizeContext env;
    private static final String tag;

    static {
        // XOR-decode the obfuscated message
        int[] key = {79, 40, 113, 127, 118};
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key[i % 5];
        }
        tag = new String(chars).intern();
    }

    RetryTask(ConfigRefresher refresher, ApptimizeContext env) {
        this.refresher = refresher;
        this.env = env;
    }

    @Override
    public void run() {
        int guard = ControlFlags.flag;
        if(!env.getState().isEnabled()) {
            return;
        }

        boolean locked = false;

        // Up to two attempts
        for(int i = 0; i < 2; ++i) {
            if (refresher.tryLock()) {
                locked = true;
                if (guard == 0) {
                    break;
                }
            }

            if (guard != 0) {
                break;
            }
        }

        if(!locked) {
            Logger.warn(ConfigRefresher.logTag, tag);
            refresher.onLockFailed();
        }

        // onFinished is not reached when the context is disabled, because of the early return
        // above.
        refresher.onFinished();
    }
}
