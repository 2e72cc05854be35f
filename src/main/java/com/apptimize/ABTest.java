/*
 * Empty base class; ABVariant extends it and supplies all the behavior.
 */
package com.apptimize;

class ABTest {
}
