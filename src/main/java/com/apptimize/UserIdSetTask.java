/*
 * Records a user ID. When the context is enabled, the ID goes through StateHandler after the
 * reporter-thread check; otherwise it is written straight into the parent's store under userIdKey.
 */
package com.apptimize;

class UserIdSetTask extends BaseTask {
    final StateHandler owner;
    final String userId;
    static final String userIdKey;

    static {
        // XOR-decode the obfuscated key
        int[] key = {21, 43, 49, 69, 24};
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key[i % 5];
        }
        userIdKey = new String(chars).intern();
    }

    UserIdSetTask(StateHandler owner, String userId) {
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    public void run() {
        if(owner.parent.env.getState().isEnabled()) {
            StateHandler.checkReporterThread(owner);
            StateHandler.storeUserId(owner, userId);
            // When DebugFlags.flag is set, the enabled path also continues to the direct store
            // write below.
            if(!DebugFlags.flag) {
                return;
            }
        }

        owner.parent.store.put(userIdKey, userId);
    }
}
