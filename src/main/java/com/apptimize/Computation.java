/*
 * A single-method interface whose compute returns a value of type E.
 */
package com.apptimize;

interface Computation<E> {
    E compute();
}
