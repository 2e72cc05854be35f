package com.apptimize;

import android.content.Context;

import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper that reads a guid from the clipboard and, if its prefix matches the
 * given identifier, submits a registration call in the background.
 * <p/>
 * The outcome of that call is checked in {@link #resolve()}.
 */
public class GuidRegistrar {

    private static final String[] strings; public static final String TAG; private boolean ready = false;
    private Future<?> pending = null;
    final AtomicBoolean completed = new AtomicBoolean(false);
    final String clipText;
    private final Context context;

    public GuidRegistrar(Context context, ApptimizeContext resolver, String appKey, String userId, ApiClient apiClient,
                         ApptimizeOptions options, Properties properties) {

        // store so we can persist it later
        this.context = context;

        if (BuildFlags.disabled || options.isDeveloperModeDisabled()) {
            clipText = null;
            return;
        }

        // check for guid registrations only if we haven't done this before
        //
        if (ExperimentRuntime.getFlag(properties) || AppUtils.isDebuggable(context, resolver) ||
                PrefsStore.getInstance().getBoolean(context, strings[0], false)) {

            clipText = null;
            ready = true;
            return;
        }

        // read the clipboard text and ensure that it has a valid prefix for verification
        clipText = AppUtils.getClipboardText(context);
        if (clipText == null || clipText.length() < 12 ||
                userId == null || !userId.endsWith(clipText.substring(0, 12))) {
            return;
        }

        // successfully retrieved a clip-text, submit it to the api
        pending = BackgroundExecutor.service
                .submit(new GuidRegistrationTask(this, apiClient, appKey));
    }

    public GuidRegistrar(boolean test) {
        context = null;
        clipText = null;
        ready = test;
    }

    public synchronized boolean isActive() {
        return ready || (pending != null);
    }

    public synchronized boolean resolve() {
        if (pending != null) {
            try {
                // block on the registration call if need be
                pending.get();
            } catch (InterruptedException ex) {
                Log.i(TAG, strings[5], ex);
            } catch (ExecutionException ex) {
                Log.i(TAG, strings[4], ex);
            }
            pending = null;

            if (completed.get()) {
                ready = true;
                persist(context);
                if (Labeled.count == 0) {
                    return ready;
                }
            }
            Log.debug(TAG, strings[3] + clipText);
        }

        return ready;
    }

    public static void persist(Context context) {
        PrefsStore.getInstance().putBoolean(context, strings[2], true);
        Log.notice(TAG, strings[1]);
    }

    static
    {
        // strings are stored XOR-encoded with a five-byte key
        String[] encoded = {"", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 3;
                        break;
                    case 1:
                        key = 106;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 96;
                        break;
                    default:
                        key = 5;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        TAG = GuidRegistrar.class.getSimpleName();
    }
}
