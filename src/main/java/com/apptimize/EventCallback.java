/*
 * Receives notice that an enrollment was used, and named events together with their properties.
 */
package com.apptimize;

import java.util.Map;

interface EventCallback {
    void onEnrollmentUsed(long enrollmentId);

    void onEvent(String name, ApptimizeKeyed type, Map<String, Object> properties);
}
