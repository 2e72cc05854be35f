/*
 * Task that first posts a JSON message built from a constant pair, the view hierarchy and the
 * recorder's capture id. It then hands the screenshot to ScreenCapture.uploadShot, passing false
 * as the last argument. A JSONException while building the message only logs a warning. The upload
 * call sits outside the try, so it runs whether or not the message was posted.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ViewHierarchyTask
extends BaseTask {
    /**
     * By their use below, indexes 0, 2 and 3 are JSON keys, index 4 is a value and index 1 is a
     * log message.
     */
    private static final String[] jsonKeys;
    final Activity activity;
    final JSONArray viewHierarchy;
    final ScreenCapture recorder;
    final Bitmap shotBitmap;

    ViewHierarchyTask(ScreenCapture recorder, JSONArray viewHierarchy, Activity activity, Bitmap bitmap) {
        this.recorder = recorder;
        this.viewHierarchy = viewHierarchy;
        this.activity = activity;
        this.shotBitmap = bitmap;
    }

    @Override
    public void run() {
        try {
            JSONObject json = new JSONObject();
            // The key at index 3 maps to the constant string at index 4, and keys 2 and 0 carry
            // the hierarchy and the capture id.
            json.put(jsonKeys[3], jsonKeys[4]);
            json.put(jsonKeys[2], this.viewHierarchy);
            json.put(jsonKeys[0], this.recorder.captureId);
            ScreenCapture.postFrame(this.recorder, json);
        }
        catch (JSONException e) {
            // Only JSONException is caught; the warning text is the string at index 1.
            Logger.warn(ScreenCapture.TAG, jsonKeys[1]);
        }
        ScreenCapture.uploadShot(this.recorder, this.activity, this.shotBitmap, this.viewHierarchy, false);
    }

    static {
        // All five strings are decoded once at class load. The rotating key restarts at index 0
        // for each string.
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int slot = 0; slot < encoded.length; slot++) {
            char[] chars = encoded[slot].toCharArray();
            int index = 0;
            // XOR each character with a rotating five-value key
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 63;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 79;
                        break;
                    case 3:
                        key = 118;
                        break;
                    default:
                        key = 22;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[slot] = new String(chars).intern();
        }
        jsonKeys = decoded;
    }
}
