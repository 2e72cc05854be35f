/*
 * Callback that receives whether a request completed successfully.
 */
package com.apptimize;

interface Request {
    void onComplete(boolean success);
}
