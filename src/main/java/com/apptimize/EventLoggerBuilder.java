/*
 * Collects named reflective methods for one TimerControl target, then builds an EventLogger over
 * them and registers that logger with the reporter under the target's class name.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

final class EventLoggerBuilder {
    private final TimerControl target;
    private final Map<String, Method> methods = new HashMap<>();

    EventLoggerBuilder(TimerControl target) {
        this.target = target;
    }

    EventLoggerBuilder withHandler(String name, Method method) {
        // setAccessible lets the logger invoke handler methods that are not public. A name given
        // twice keeps only the later method.
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    EventLogger build(Reporter reporter) {
        EventLogger logger = new EventLogger(target, reporter, target.getClass().getName(), methods);
        reporter.register(target.getClass().getName(), logger);
        return logger;
    }
}
