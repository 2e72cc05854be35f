/*
 * Predicate that decides whether one string-keyed map entry is accepted.
 */
package com.apptimize;

import java.util.Map;

public interface EntryFilter {
    boolean matches(Map.Entry<String,Object> entry);
}
