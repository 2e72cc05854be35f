/*
 * Holds the server base URL, fixed at construction.
 */
package com.apptimize;

final class ApiSettings {
    final String baseUrl;

    ApiSettings(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
