/*
 * Supplies a user id, typed as a Config.
 */
package com.apptimize;

interface UserIdProvider {
    Config getUserId();
}
