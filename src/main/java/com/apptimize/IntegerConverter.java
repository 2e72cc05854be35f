package com.apptimize;

final class IntegerConverter implements Converter<Number, Integer> {
    private final float conversion;

    IntegerConverter(float conversion) {
        this.conversion = conversion;
    }

    @Override
    public Number widen(Integer value) {
        return Math.round(value / conversion);
    }

    @Override
    public Integer narrow(Number value) {
        return Math.round(value.floatValue() * conversion);
    }

    @Override
    public Class<Number> getSourceClass() {
        return Number.class;
    }
}
