/*
 * Holds a single package-visible static int that is zero until some code sets it.
 */
package com.apptimize;

final class ControlFlags {
    static int flag;
}
