/*
 * Declares the one method an implementer must supply: a no-argument baseline().
 */
package com.apptimize;

public interface ApptimizeTest {
    void baseline();
}
