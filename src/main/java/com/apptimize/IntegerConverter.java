/*
 * Converts between serialized numbers and view integers by a scale factor. narrow multiplies and
 * rounds, and widen divides and rounds.
 */
package com.apptimize;

final class IntegerConverter implements Converter<Number, Integer> {
    private final double conversion;

    IntegerConverter(double conversion) {
        this.conversion = conversion;
    }

    @Override
    public Number widen(Integer value) {
        return (int) Math.round(value / conversion);
    }

    @Override
    public Integer narrow(Number value) {
        // For example, with factor 2.5, narrow turns 3 into round(7.5) = 8, and widen turns 8 back
        // into round(3.2) = 3.
        return (int) Math.round(value.doubleValue() * conversion);
    }

    @Override
    public Class<Number> getSourceClass() {
        return Number.class;
    }
}
