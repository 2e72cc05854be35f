/*
 * Package-private class with no members apart from the implicit default constructor.
 */
package com.apptimize;

class EmptyHelper {
}
