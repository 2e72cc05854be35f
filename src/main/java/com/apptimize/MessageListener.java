/*
 * Two callbacks: one for enabling and one for disabling.
 */
package com.apptimize;

interface MessageListener {
    void onEnabled();

    void onDisabled();
}
