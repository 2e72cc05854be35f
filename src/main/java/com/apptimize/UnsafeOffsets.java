/*
 * Holds five ints fixed at construction: a method structure's size and the offsets within it of
 * the entry point, access flags, declaring class and method index.
 */
package com.apptimize;

final class UnsafeOffsets {
    final int artMethodSize;
    final int entryPointOffset;
    final int accessFlagsOffset;
    final int declaringClassOffset;
    final int methodIndexOffset;

    UnsafeOffsets(int artMethodSize, int entryPointOffset, int accessFlagsOffset, int declaringClassOffset, int methodIndexOffset) {
        this.artMethodSize = artMethodSize;
        this.entryPointOffset = entryPointOffset;
        this.accessFlagsOffset = accessFlagsOffset;
        this.declaringClassOffset = declaringClassOffset;
        this.methodIndexOffset = methodIndexOffset;
    }
}
