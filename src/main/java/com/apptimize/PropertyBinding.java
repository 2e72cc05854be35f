package com.apptimize;

import java.lang.reflect.Method;

/**
 * Represents a method for binding a property of various types.
 *
 * @param <T> Specifies the type of the property.
 * @param <V> Specifies the type of the object containing the property.
 */
public interface PropertyBinding<T, V> {

  /**
   * Get the class of the object that holds the property.
   *
   * @return The class of the object containing the property.
   */
  Class<V> getType();

  /**
   * Get the reflected method behind the property.
   * @return The method.
   * @throws NoSuchMethodException If the method cannot be found.
   */
  Method getAccessor() throws NoSuchMethodException;

  /**
   * Sets the specified object's associated value to the specified value.
   *
   * @param view The object whose value will be set.
   * @param value The value to set the object's value to.
   */
  void setValue(V view, T value);

  /**
   * Gets the value of the specified object's property.
   * @param view The object whose property will be used.
   * @return Return type T.
   */
  T getValue(V view);
}
