/*
 * A checked exception that carries only a message.
 */
package com.apptimize;

final class FailureReason extends Exception {
    FailureReason(String message) {
        super(message);
    }
}
