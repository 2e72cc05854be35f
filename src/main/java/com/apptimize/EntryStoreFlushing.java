/*
 * Tells EntryUploader.add what follows a new entry: SOON asks for a later save, and NOW calls
 * stop.
 */
package com.apptimize;

enum EntryStoreFlushing {
    SOON,
    NOW
}
