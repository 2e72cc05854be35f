/*
 * An empty type with no fields or methods, so instances carry nothing beyond their identity.
 */
package com.apptimize;

class PropertyFilter {
}
