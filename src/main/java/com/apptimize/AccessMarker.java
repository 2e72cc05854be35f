/*
 * Final class with no members; it cannot be extended.
 */
package com.apptimize;

final class AccessMarker {
}
