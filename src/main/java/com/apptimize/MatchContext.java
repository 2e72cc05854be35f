/*
 * A value provider that answers null for every key.
 */
package com.apptimize;

class MatchContext implements ValueProvider {
    @Override
    public Object valueFor(String key) {
        return null;
    }
}
