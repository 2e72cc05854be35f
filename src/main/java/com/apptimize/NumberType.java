package com.apptimize;

/**
 * Numbers as serialized; the conversion is the factor from serialized to view units.
 */
final class NumberType extends SerializedType<Number> {
    private final double conversion;

    NumberType(double conversion) {
        super(Number.class);
        this.conversion = conversion;
    }

    double getConversion() {
        return conversion;
    }
}
