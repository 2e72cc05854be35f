/*
 * Checked exception that carries only a message.
 */
package com.apptimize;

class ApiException extends Exception {
    ApiException(String message) {
        super(message);
    }
}
