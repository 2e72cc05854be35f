/*
 * Describes an entry with start and end values that can render itself as JSON.
 */
package com.apptimize;

import org.json.JSONObject;

interface SampleEntry {
    long getStart();

    long getEnd();

    JSONObject toJson();
}
