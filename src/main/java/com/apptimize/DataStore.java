/*
 * Marker interface that declares no methods of its own.
 */
package com.apptimize;

interface DataStore {
}
