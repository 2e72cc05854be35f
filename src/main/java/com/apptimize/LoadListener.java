/*
 * Notified with each URI that is requested.
 */
package com.apptimize;

import java.net.URI;

interface LoadListener {
    void onUriRequested(URI uri);
}
