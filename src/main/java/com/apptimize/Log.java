/*
 * Adds no members, so Logger's static methods are also reachable through this name.
 */
package com.apptimize;

class Log extends Logger {
}
