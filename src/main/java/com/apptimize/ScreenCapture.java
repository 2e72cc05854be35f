/*
 * start resets the frame counter and fires the retry timer, whose CaptureScheduleTask drives the
 * captures. captureActivity draws the root view on the calling thread, serialises the activity
 * node, and passes both to a ViewHierarchyTask on the background executor. buildFrameJson turns a
 * bitmap into a frame message, and postFrame sends it through the ApiClient.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screenshot session: draws the resumed activity, describes its view tree and posts the numbered, compressed
 * frames to the server. A frame of a window that is not laid out yet is taken again later.
 */
class ScreenCapture {
    static final String TAG = ScreenCapture.class.getSimpleName();
    private static final String[] KEYS = {"", "", "", ""};

    int frameIndex;
    String sessionKey;
    Object captureId;
    final DebouncedScheduler retryTimer;
    final ExperimentUiManager manager;
    private final ApiClient client;
    private final BitmapCompressor compressor = new BitmapCompressor();

    ScreenCapture(ExperimentUiManager manager, ApptimizeContext settings, ApiClient client) {
        this.manager = manager;
        this.client = client;
        retryTimer = settings.getSchedulers().create(new CaptureScheduleTask(this, manager.dispatcher));
    }

    void start(String sessionKey, Object captureId) {
        this.sessionKey = sessionKey;
        this.captureId = captureId;
        frameIndex = 0;
        retryTimer.runNow();
    }

    static void uploadShot(ScreenCapture capture, Activity activity, Bitmap bitmap, JSONArray hierarchy, boolean last) {
        new ShotUploadTask(capture, bitmap, hierarchy).run();
    }

    static void postFrame(ScreenCapture capture, JSONObject message) {
        // Without a base URL the frame is not sent; only the capture id is logged.
        if (capture.client.settings.baseUrl == null) {
            Logger.warn(TAG, String.valueOf(capture.captureId));
            return;
        }
        HttpURLConnection connection = capture.client.post(capture.client.settings.baseUrl, message);
        // post may return null; any connection it does return is closed right away, without
        // reading a reply.
        if (connection != null) {
            connection.disconnect();
        }
    }

    static void captureActivity(ScreenCapture capture, Activity activity) {
        View root = WindowViewUtils.forActivity(activity);
        Bitmap bitmap = null;
        // A window that is not laid out yet has zero width or height; the bitmap then stays null,
        // and buildFrameJson throws RetryLaterException for it.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
        }
        JSONArray hierarchy = new JSONArray();
        try {
            // A JSON failure is logged and leaves the hierarchy array empty, and the frame is
            // still handed on.
            hierarchy.put(capture.manager.getActivityNode(activity).toJson());
        } catch (JSONException e) {
            Logger.warn(TAG, activity.toString(), e);
        }
        BackgroundExecutor.service.execute(new ViewHierarchyTask(capture, hierarchy, activity, bitmap));
    }

    static JSONObject buildFrameJson(ScreenCapture capture, Bitmap bitmap, String sessionKey, int frame, JSONArray hierarchy)
            throws RetryLaterException {
        if (bitmap == null) {
            throw new RetryLaterException();
        }
        // The bitmap is compressed for preview, and its bytes are Base64-encoded with NO_WRAP, so
        // the value holds no line breaks.
        CaptureState compressed = capture.compressor.compressForPreview(bitmap, false);
        try {
            return new JSONObject().put(KEYS[0], sessionKey).put(KEYS[1], frame).put(KEYS[2], hierarchy)
                    .put(KEYS[3], Base64.encodeToString(compressed.captureBuffer.toByteArray(), Base64.NO_WRAP));
        } catch (JSONException e) {
            Logger.warn(TAG, sessionKey, e);
            // A JSON error is logged and returns null instead of a message, so callers have to
            // handle null.
            return null;
        }
    }
}
