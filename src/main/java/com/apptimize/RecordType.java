/*
 * The five kinds of record that a record builder can be created for.
 */
package com.apptimize;

enum RecordType {
    BARE, MINIMAL, NAMED, SAMPLE_LIST, TIMING
}
