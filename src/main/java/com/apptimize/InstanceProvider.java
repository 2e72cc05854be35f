/*
 * Supplies a Database instance through a single accessor.
 */
package com.apptimize;

interface InstanceProvider {
    Database get();
}
