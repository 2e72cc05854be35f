/*
 * Joins a prefix, an optional scope and a name into one key. A null scope is left out.
 */
package com.apptimize;

final class KeyUtils {
    static String buildKey(String prefix, String scope, String name) {
        return scope == null ? prefix + name : prefix + scope + name;
    }
}
