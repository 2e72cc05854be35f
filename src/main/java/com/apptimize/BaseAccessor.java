/*
 * Base for bindings between Integer values and TextViews, with a helper for masked gravity
 * updates.
 */
package com.apptimize;

import android.widget.TextView;

abstract class BaseAccessor implements PropertyBinding<Integer, TextView> {
    /**
     * Replaces only the bits in mask and keeps the rest: gravity 0x33, mask 0x0F and value 0x05
     * give (0x33 & ~0x0F) | 0x05 = 0x35.
     */
    static void setGravityWithMask(TextView view, int value, int mask) {
        view.setGravity((view.getGravity() & ~mask) | (value & mask));
    }
}
