/*
 * Chooses which of two separate SQLite databases a DatabaseHelper opens.
 */
package com.apptimize;

enum DbType {
    PRIMARY,
    SECONDARY
}
