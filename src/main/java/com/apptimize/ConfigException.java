/*
 * Unchecked exception carrying a message, so methods that throw it need not declare it.
 */
package com.apptimize;

class ConfigException extends RuntimeException {
    ConfigException(String message) {
        super(message);
    }
}
