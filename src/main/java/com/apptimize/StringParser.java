package com.apptimize;

import org.json.JSONException;

/**
 * Represents a method to parse a string and return an object of a specific type.
 *
 * @param <T> Specifies the return type.
 */
public interface StringParser<T> {
  /**
   * Interprets the specified string as an instance of type T.
   *
   * @param input The string to parse.
   * @return An instance of type T from parsing
   */
  T parse(String input) throws JSONException;
}
