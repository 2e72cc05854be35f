/*
 * Scales a bitmap so its longer side becomes 700 pixels, JPEG-encodes it and packages the bytes
 * with the scale and bounds in a CaptureState. compressForPreview encodes the whole scaled image.
 * compressAndCrop first asks an EdgeDetector for a region and encodes only that region. Both paths
 * share getScaleFactor, scaleBitmap and buildResult, so the scale recorded in the result always
 * matches the scaled pixels.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {
    /**
     * Created once per compressor and reused for every compressAndCrop call.
     */
    private EdgeDetector borderDetector;

    public BitmapCompressor() {
        borderDetector = new EdgeDetector();
    }

    private double getScaleFactor(Bitmap image) {
        // Images smaller than 700 pixels are scaled up too. For a 1400x1000 image this gives 0.5,
        // and for 350x200 it gives 2.0.
        return 700.0 / Math.max(image.getWidth(), image.getHeight());
    }

    private Bitmap scaleBitmap(Bitmap image, double scale) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. A 1001-pixel side at scale
        // 0.5 gives 500.5 + 0.5 = 501.
        int width = (int) (image.getWidth() * scale + 0.5);
        int height = (int) (image.getHeight() * scale + 0.5);
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    private CaptureState buildResult(Bitmap image, double scale, Rect bounds, boolean captured, int quality) {
        ByteArrayOutputStream compressedByteStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, compressedByteStream);

        CaptureState captureState = new CaptureState(this);
        captureState.captureBuffer = compressedByteStream;
        captureState.bounds = bounds;
        captureState.scale = scale;
        captureState.captured = captured;

        return captureState;
    }

    public CaptureState compressForPreview(Bitmap image, boolean debug) {
        boolean enabled = CaptureState.enabled;
        double scale = getScaleFactor(image);
        int quality = debug ? 30 : 80;
        Bitmap scaledImage = scaleBitmap(image, scale);

        // The preview is marked as captured, and its bounds cover the entire scaled image.
        CaptureState captureState = buildResult(scaledImage, scale, new Rect(0, 0, scaledImage.getWidth(), scaledImage.getHeight()), true, quality);

        if (enabled) {
            BaseTask.counter++;
        }

        return captureState;
    }

    public CaptureState compressAndCrop(Bitmap image) {
        double scale = getScaleFactor(image);
        Bitmap scaledImage = scaleBitmap(image, scale);

        // The returned bounds are in scaled-image coordinates. They are stored unchanged, with the
        // scale, in the result.
        Rect bounds = borderDetector.detect(scaledImage);
        if (bounds == null) {
            // When no region is detected, no image is encoded and callers get null.
            return null;
        }

        Bitmap croppedImage = cropBitmap(scaledImage, bounds);
        return buildResult(croppedImage, scale, bounds, false, 80);
    }

    private Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }
}
