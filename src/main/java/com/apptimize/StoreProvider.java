/*
 * Gives access to a Database instance through getStore.
 */
package com.apptimize;

interface StoreProvider {
    Database getStore();
}
