/*
 * A marker interface with no members.
 */
package com.apptimize;

interface HandleInfo {
}
