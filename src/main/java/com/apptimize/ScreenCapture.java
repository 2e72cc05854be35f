package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A screenshot session: draws the current activity, describes its views and sends numbered frames.
 */
class ScreenCapture {
    static final String TAG = ScreenCapture.class.getSimpleName();

    int frameIndex;
    String sessionKey;
    Object captureId;
    DebouncedScheduler retryTimer;

    static void access$300(ScreenCapture capture, Activity activity, Bitmap bitmap, JSONArray hierarchy, boolean last) {
        throw new UnsupportedOperationException();
    }

    static void access$500(ScreenCapture capture, JSONObject message) {
        throw new UnsupportedOperationException();
    }

    static void access$700(ScreenCapture capture, Activity activity) {
        throw new UnsupportedOperationException();
    }

    static JSONObject access$1000(ScreenCapture capture, Bitmap bitmap, String sessionKey, int frame, JSONArray hierarchy)
            throws RetryLaterException {
        throw new UnsupportedOperationException();
    }
}
