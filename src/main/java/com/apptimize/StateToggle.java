/*
 * Holds one static boolean, false until some code sets it.
 */
package com.apptimize;

final class StateToggle {
    static boolean flipped;
}
