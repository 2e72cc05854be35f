/*
 * Interface that declares no methods.
 */
package com.apptimize;

interface AppEvent {
}
