/*
 * Parses a decimal string into a Long. Bad input throws NumberFormatException.
 */
package com.apptimize;

final class LongParser implements StringParser<Long> {
    @Override
    public Long parse(String string) {
        return Long.valueOf(string);
    }
}
