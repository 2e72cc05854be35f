package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Numbers as serialized; the conversion is the factor from serialized to view units.
 */
final class NumberType implements SerializedType<Number> {
    private final double conversion;

    NumberType(double conversion) {
        this.conversion = conversion;
    }

    double getConversion() {
        return conversion;
    }

    @Override
    public Class<Number> getValueClass() {
        return Number.class;
    }

    @Override
    public JSONObject toJson(String name, Number value) throws JSONException {
        return new JSONObject().put("", name).put("", value);
    }
}
