/*
 * Builds PropertyBinding objects backed by reflection. The name-based create derives getter and
 * setter names and passes them to the four-argument create, which wraps them in a MethodAccessor.
 * Each access looks the method up again with Class.getMethod, so only public methods (inherited
 * ones included) are found, and nothing is cached between calls.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Accessors that read and write a view property through its public getter and setter.
 */
final class AccessorFactory {
    /**
     * Only the first character is upper-cased, so "textColor" becomes getTextColor and
     * setTextColor; an empty name makes charAt(0) throw.
     */
    static <T, V> PropertyBinding<T, V> create(Class<V> viewType, Class<T> valueType, String name) {
        String property = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        return create(viewType, valueType, "get" + property, "set" + property);
    }

    static <T, V> PropertyBinding<T, V> create(Class<V> viewType, Class<T> valueType, String getter, String setter) {
        return new MethodAccessor<>(viewType, valueType, getter, setter);
    }

    private static final class MethodAccessor<T, V> implements PropertyBinding<T, V> {
        private final Class<V> viewType;
        private final Class<T> valueType;
        private final String getter;
        private final String setter;

        MethodAccessor(Class<V> viewType, Class<T> valueType, String getter, String setter) {
            this.viewType = viewType;
            this.valueType = valueType;
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        public Class<V> getType() {
            return viewType;
        }

        @Override
        public Method getAccessor() throws NoSuchMethodException {
            // getMethod matches parameter types exactly, so valueType must equal the setter's
            // declared parameter type; a setter taking int needs int.class, not Integer.class.
            return viewType.getMethod(setter, valueType);
        }

        @Override
        public void setValue(V view, T value) {
            // A missing setter, an access failure and an exception thrown inside the setter
            // (wrapped as InvocationTargetException) all surface as a ConfigException whose
            // message is the setter name followed by the exception text.
            try {
                getAccessor().invoke(view, value);
            } catch (ReflectiveOperationException e) {
                throw new ConfigException(setter + e);
            }
        }

        /**
         * The cast is unchecked under erasure, so a getter returning another type is not caught
         * here; a ClassCastException appears only where the caller uses the value as T.
         */
        @SuppressWarnings("unchecked")
        @Override
        public T getValue(V view) {
            try {
                return (T) viewType.getMethod(getter).invoke(view);
            } catch (ReflectiveOperationException e) {
                throw new ConfigException(getter + e);
            }
        }
    }
}
