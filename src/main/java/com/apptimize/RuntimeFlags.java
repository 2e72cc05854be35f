/*
 * Holds one static mutable flag, false until set, neither volatile nor synchronized.
 */
package com.apptimize;

final class RuntimeFlags {
    static boolean active;
}
