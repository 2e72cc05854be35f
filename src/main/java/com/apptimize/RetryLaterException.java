/*
 * Checked exception with no state; ScreenCapture throws it when a frame has no bitmap.
 */
package com.apptimize;

class RetryLaterException extends Exception {
}
