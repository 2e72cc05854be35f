/*
 * Marker interface with no members.
 */
package com.apptimize;

interface Trackable {
}
