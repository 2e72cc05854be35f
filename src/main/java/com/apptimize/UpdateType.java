/*
 * Names exactly two update kinds, INSTANT_UPDATE and WINNER, and no others.
 */
package com.apptimize;

enum UpdateType {
    INSTANT_UPDATE,
    WINNER
}
