/*
 * Task that builds a JSON frame from a screenshot and view hierarchy and posts it. The recorder's
 * frame index advances only after a successful post. A RetryLaterException makes the recorder's
 * timer schedule a later attempt.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ShotUploadTask
extends BaseTask {
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    final ScreenCapture recorder;

    ShotUploadTask(ScreenCapture recorder, Bitmap bitmap, JSONArray viewHierarchy) {
        this.recorder = recorder;
        this.shotBitmap = bitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        try {
            // The new index is stored only after postFrame returns. A null frame or a retry leaves
            // frameIndex unchanged, so the next attempt uses the same number.
            int nextIndex = this.recorder.frameIndex + 1;
            JSONObject json = ScreenCapture.buildFrameJson(this.recorder, this.shotBitmap, this.recorder.sessionKey, nextIndex, this.viewHierarchy);
            if (json == null) {
                return;
            }
            ScreenCapture.postFrame(this.recorder, json);
            this.recorder.frameIndex = nextIndex;
        }
        catch (RetryLaterException e) {
            // Asks retryTimer to schedule another attempt, with a delay value of 200.
            this.recorder.retryTimer.scheduleLater(200L);
        }
    }
}
