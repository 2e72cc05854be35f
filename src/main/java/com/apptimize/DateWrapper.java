/*
 * A Date set to the given boxed millisecond time.
 */
package com.apptimize;

import java.util.Date;

final class DateWrapper extends Date {
    DateWrapper(Long time, EmptyHelper marker) {
        super(time);
    }
}
