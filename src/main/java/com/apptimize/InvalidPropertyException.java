/*
 * A checked exception whose message describes an invalid property.
 */
package com.apptimize;

public class InvalidPropertyException extends Exception {
    public InvalidPropertyException(String message) {
        super(message);
    }
}
