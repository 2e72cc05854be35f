/*
 * Named HashMap type from strings to strings, adding nothing to it.
 */
package com.apptimize;

import java.util.HashMap;

final class ReplacementMap extends HashMap<String, String> {
}
