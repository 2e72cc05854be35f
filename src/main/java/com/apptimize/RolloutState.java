/*
 * Decides which RolloutBucket this process belongs to and holds it in static state that the query
 * methods read. initialize must run first. It loads any bucket value saved in a file, parses the
 * user id as a UUID, and then picks a bucket from that cached value, from the flags of the
 * StateSource, or from where the UUID falls in each bucket's fraction. Log text and the storage
 * file path come from a string table built at class load by XORing each character with a
 * five-character key that repeats by position.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class RolloutState {

    private static final String TAG = RolloutState.class.getSimpleName();

    private static final String[] lookupStrings;
    static {
        String[] encodedStrings = {"", "", "", "", ""};
        String[] strings = new String[encodedStrings.length];

        for (int stringIndex = 0; stringIndex < encodedStrings.length; stringIndex++) {
            char[] charArray = encodedStrings[stringIndex].toCharArray();

            for (int i = 0; i < charArray.length; i++) {
                char cipherValue;

                switch (i % 5) {
                    case 0:
                        cipherValue = 'L';
                        break;
                    case 1:
                        cipherValue = 0x13;
                        break;
                    case 2:
                        cipherValue = 'U';
                        break;
                    case 3:
                        cipherValue = 'q';
                        break;
                    default:
                        cipherValue = 'J';
                        break;
                }

                charArray[i] = (char) (cipherValue ^ charArray[i]);
            }

            strings[stringIndex] = new String(charArray).intern();
        }

        lookupStrings = strings;
    }

    /**
     * Stays NONE until initialize runs.
     */
    private static RolloutBucket state = RolloutBucket.NONE;

    private static RolloutBucket cachedState = RolloutBucket.NONE;

    public static void initialize(Context context, String userId, StateSource stateSource) {
        // This is set before any early return, so an unparsable user id leaves the state at
        // DEFAULT, with the cached value already loaded.
        state = RolloutBucket.DEFAULT;

        loadCachedState(context);

        UUID userUuid;
        try {
            userUuid = UUID.fromString(userId);
        } catch (Exception e) {
            return;
        }

        if (stateSource.isActive()) {
            // While the source is active, a cached bucket takes precedence, and no rollout
            // fraction is consulted.
            if (cachedState != RolloutBucket.NONE) {
                state = cachedState;
            } else if (stateSource.isEnabled()) {
                state = RolloutBucket.ENABLED;
            } else {
                state = RolloutBucket.DEFAULT;
            }
        } else if (cachedState != RolloutBucket.NONE) {
            state = cachedState;
        } else if (stateSource.isEnabled()) {
            // The rollout draw happens only when the source is enabled and nothing was cached.
            if (isInRollout(userUuid, RolloutBucket.ENABLED)) {
                state = RolloutBucket.ENABLED;
            } else {
                state = RolloutBucket.OUT_OF_ROLLOUT;
            }
            if(state == RolloutBucket.ENABLED) {
                // An ENABLED user is tested again against the DISABLED fraction and moves to
                // DISABLED if it also falls under that fraction.
                if(isInRollout(userUuid, RolloutBucket.DISABLED)) {
                    state = RolloutBucket.DISABLED;
                }
            }
        } else if(isInRollout(userUuid, RolloutBucket.PAUSED)) {
            state = RolloutBucket.PAUSED;
        } else if(isInRollout(userUuid, RolloutBucket.DISABLED)) {
            state = RolloutBucket.DISABLED;
        }

        Logger.info(TAG, lookupStrings[0] + state.getValue());
    }

    public static int getStatusValue() {
        return state.getValue();
    }

    public static boolean isEnabled() {
        return state == RolloutBucket.ENABLED || state == RolloutBucket.DISABLED;
    }

    public static boolean isPaused() {
        return state == RolloutBucket.PAUSED;
    }

    public static boolean isDisabled() {
        return state == RolloutBucket.DISABLED;
    }

    private static boolean isInRollout(UUID userId, RolloutBucket bucket) {
        // A cached bucket equal to the one asked about counts as a match without any sampling.
        if (cachedState == bucket) {
            return true;
        }

        // the low 28 bits of the user id give a position between 0 and 1
        long mask = 0xFFFFFFFL;
        double actualValue = (double) (userId.getLeastSignificantBits() & mask);

        double denom = 0xFFFFFFFL;

        // The position is between 0 and 1 inclusive and depends only on the user id. For example,
        // low bits of 0x8000000 give 134217728 / 268435455 ≈ 0.5, so the user is in any bucket
        // whose fraction is above 0.5.
        return (actualValue / denom) < bucket.getFraction();
    }

    private static void loadCachedState(Context context) {
        cachedState = RolloutBucket.NONE;

        //
        // Load the stored value from the filesystem.
        //
        long rollout = cachedState.getValue();

        String storedData = DeviceIdentity.readText(new File(lookupStrings[2], lookupStrings[1]));

        if (storedData != null) {
            try {
                rollout = Long.parseLong(storedData);
            } catch (Exception e) {
                // A parse failure is logged and the default value is kept rather than thrown.
                Logger.error(TAG, lookupStrings[4] + storedData, e);
            }
        }

        //
        // Scan through the enum to look for a value that matches what we read from disk
        //
        for (RolloutBucket bucket : RolloutBucket.values()) {
            // A stored number that matches no bucket value also leaves cachedState at NONE.
            if (bucket.getValue() == rollout) {
                cachedState = bucket;
                break;
            }
        }

        // Logging happens only when the file was read, whether or not its content matched a
        // bucket.
        if (storedData != null) {
            Logger.info(TAG, lookupStrings[3] + cachedState.getValue());
        }
    }
}
