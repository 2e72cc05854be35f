package com.apptimize;

/**
 * A code-block test's choice: the name of the method to run.
 */
class TestEntry extends FlaggedValue {
    private final String methodName;

    TestEntry(String key, String methodName, boolean unusable, Object value, String type) {
        super(key, type, value, unusable);
        this.methodName = methodName;
    }

    String getMethodName() {
        return methodName;
    }
}
