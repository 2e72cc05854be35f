/*
 * Empty class with no fields or behaviour of its own.
 */
package com.apptimize;

class PlaceholderNode {
}
