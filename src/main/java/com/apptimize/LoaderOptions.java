/*
 * Declares a final class with no fields or methods.
 */
package com.apptimize;

final class LoaderOptions {
}
