/*
 * Joins a name, a serialized type, a converter and a view accessor. readValue reads through the
 * accessor and widens the result to the serialized type. writeValue checks the value and view
 * types, narrows the value and sets it, logging any failure instead of throwing. describe turns a
 * read into JSON, and methods can be attached to a ViewActionRegistry.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a serializable property to a value that can be read from and written
 * to a view.
 * <p>
 * These objects are parameterized by three types.
 * <p>
 * S is the type that corresponds to serialized property values.
 * T is a type that this object can read from the view.
 * V is the type of the view.
 */
public class SerializedPropertyBinding<S, T, V> {

    /**
     * Both are set only in the static block at the end, which runs at class load, before any
     * method here can use them.
     */
    private static final String[] strings; private static final String LOG_TAG;

    private String name = null;
    private SerializedType<S> sourceType = null;
    private Converter<S, T> converter = null;
    private PropertyBinding<T, V> accessor = null;

    private List<Method> methods = new ArrayList<Method>();

    private SerializedPropertyBinding(String name, SerializedType<S> sourceType,
            Converter<S, T> converter, PropertyBinding<T, V> accessor) {
        this.name = name;
        this.sourceType = sourceType;
        this.converter = converter;
        this.accessor = accessor;
    }

    public static <S, T, V> SerializedPropertyBinding<S, T, V> create(String name,
            SerializedType<S> sourceType,
            Converter<S, T> converter,
            PropertyBinding<T, V> accessor) {
        return new SerializedPropertyBinding<S, T, V>(name, sourceType, converter, accessor);
    }

    public static <V> SerializedPropertyBinding<Number, Integer, V> create(String name,
            NumberType sourceType,
            PropertyBinding<Integer, V> accessor) {
        // Wraps the accessor's int values in an IntegerConverter built from the number type's own
        // conversion.
        return create(name, sourceType, new IntegerConverter(sourceType.getConversion()), accessor);
    }

    public static <V> SerializedPropertyBinding<Number, Integer, V> create(String name,
            NumberType sourceType,
            Class<V> viewType) {
        // Builds the accessor from the view class, int.class and the property name, then reuses
        // the overload above.
        return create(name, sourceType, AccessorFactory.create(viewType, int.class, name));
    }

    public String getName() {
        return name;
    }

    public Converter<S, T> getConverter() {
        return converter;
    }

    public PropertyBinding<T, V> getAccessor() {
        return accessor;
    }

    @SuppressWarnings("unchecked")
    public S readValue(View view) throws JSONException {
        // The view's type is checked first, so a view of another class gives a JSONException
        // formatted from strings[7] with the name, expected type and view, rather than a
        // ClassCastException.
        if (accessor.getType().isInstance(view)) {
            return converter.widen(accessor.getValue(accessor.getType().cast(view)));
        }

        throw new JSONException(
                String.format(strings[7],
                        name, accessor.getType(), view));
    }

    @SuppressWarnings("unchecked")
    public void writeValue(View view, Object value) {
        try {
            Class<S> valueClass = sourceType.getValueClass();

            // isInstance is false for null, so a null value also fails here and is only logged.
            if (!valueClass.isInstance(value)) {
                throw new JSONException(
                        String.format(strings[3], name,
                                sourceType.getValueClass(), value, value == null ? null : value.getClass()));
            }

            if (!accessor.getType().isInstance(view)) {
                throw new JSONException(
                        String.format(strings[0], name,
                                accessor.getType(), view));
            }

            // Example: with a number source type, an Integer passes the check above and is
            // narrowed by the converter before setValue receives it.
            accessor.setValue(
                    accessor.getType().cast(view),
                    converter.narrow(valueClass.cast(value)));
        }
        catch (JSONException ex) {
            // Both failure kinds are caught and logged, so writeValue throws neither of them to
            // its caller.
            Log.e(LOG_TAG, String.format(strings[2], name), ex);
        }
        catch (ConfigException ex) {
            Log.e(LOG_TAG, String.format(strings[1], name), ex);
        }
    }

    public JSONObject describe(View view) throws JSONException {
        S value = readValue(view);

        if (value != null) {
            return sourceType.toJson(name, value);
        }
        else {
            return null;
        }
    }

    public List<Method> getMethods() {
        // Callers get a read-only view; addMethod is the only way to extend the list.
        return Collections.unmodifiableList(methods);
    }

    public void addMethod(Method method) {
        methods.add(method);
    }

    public SerializedPropertyBinding attach(ViewActionRegistry mapping, Method method) {
        mapping.bind(this, method);
        return this;
    }

    public SerializedPropertyBinding attach(ViewActionRegistry mapping, String methodName, Class<?>... parameterTypes) {
        // Acts only while the SDK is active; otherwise the registry is left untouched and this is
        // returned.
        if (HookManager.isSdkActive()) {
            try {
                // getDeclaredMethod finds only methods declared on the accessor's class itself, so
                // an inherited method ends in the warning branch.
                attach(mapping, accessor.getType().getDeclaredMethod(methodName, parameterTypes));
            } catch (NoSuchMethodException ex) {
                Log.warn(LOG_TAG, strings[5] + methodName + strings[6] +
                        accessor.getType());
            } finally {
                // Runs after each lookup, whether or not it succeeded, so HookManager is shut down
                // once per call that passed the active check.
                HookManager.shutdown();
            }
        }
        return this;
    }

    @Override
    public String toString() {
        // This text is the label under which ReflectionTracer records methods.
        return name + strings[4] + sourceType;
    }

    static {
        // strings are stored XOR-encoded with a five-byte key
        String[] encoded = {"", "", "", "", "", "", "", ""};
        // Runs once at class load; each entry is transformed character by character and interned,
        // so equal results share one instance.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key cycles with the character position modulo 5, so position 7 uses the same
                // key as position 2.
                switch (i % 5) {
                    case 0: key = 62; break;
                    case 1: key = 74; break;
                    case 2: key = 73; break;
                    case 3: key = 3; break;
                    default: key = 43; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        LOG_TAG = SerializedPropertyBinding.class.getSimpleName();
    }
}
