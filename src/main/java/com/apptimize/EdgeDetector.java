/*
 * Reads all pixels once, compares each with the top-left pixel, and grows a bounding box around
 * those that differ.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Finds the bounds of what differs from the background, the colour of the top-left pixel.
 */
final class EdgeDetector {
    Rect detect(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Starts from an inverted box so that the first differing pixel sets all four edges. right
        // stays at -1 if no pixel differs.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] != pixels[0]) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Right and bottom edges are exclusive, so a single differing pixel at (3,5) gives
        // Rect(3,5,4,6). A bitmap of one colour gives null.
        return right < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
    }
}
