/*
 * Holds the parameters and results of one capture: a new state starts uncaptured at scale 1.0,
 * with no bounds or buffer until a capture fills them.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

// holds the params and output of a single capture
public class CaptureState {

    final BitmapCompressor compressor;
    public boolean captured;
    public ByteArrayOutputStream captureBuffer;
    public Rect bounds;
    public double scale;
    /**
     * Static, so this flag is shared by every CaptureState rather than belonging to one capture.
     */
    public static boolean enabled;

    public CaptureState(BitmapCompressor compressor) {
        this.compressor = compressor;
        captured = false;
        scale = 1.0;
    }

}
