/*
 * Holds a static counter and ten numbered step methods, each of which throws
 * UnsupportedOperationException when called, so any call to a step fails at once.
 */
package com.apptimize;

final class ComponentInitializer {
    static int counter = 0;

    void runStepOne() { throw new UnsupportedOperationException(); }
    void runStepTwo() { throw new UnsupportedOperationException(); }
    void runStepThree() { throw new UnsupportedOperationException(); }
    void runStepFour() { throw new UnsupportedOperationException(); }
    void runStepFive() { throw new UnsupportedOperationException(); }
    void runStepSix() { throw new UnsupportedOperationException(); }
    void runStepSeven() { throw new UnsupportedOperationException(); }
    void runStepEight() { throw new UnsupportedOperationException(); }
    void runStepNine() { throw new UnsupportedOperationException(); }
    void runStepTen() { throw new UnsupportedOperationException(); }
}
