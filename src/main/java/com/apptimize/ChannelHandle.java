/*
 * Declares a byte channel with handle access, reset, flush, and byte-array write and read.
 */
package com.apptimize;

public interface ChannelHandle {
    HandleInfo getHandle();
    void reset();
    void flush();

    void write(byte[] input);
    void read(byte[] output);
}
