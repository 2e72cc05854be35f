/*
 * A single-method interface that forwards an AppEvent to another handler.
 */
package com.apptimize;

interface EventDelegate {
    void forward(AppEvent event);
}
