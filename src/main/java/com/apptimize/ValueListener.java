/*
 * Receives a changed value together with an Integer position.
 */
package com.apptimize;

interface ValueListener {
    void onValueChanged(Object value, Integer position);
}
