/*
 * A criterion that looks up its identifier in the context's attributes, giving null when the
 * identifier is absent.
 */
package com.apptimize;

class EqualsCriterion extends Criterion {
    EqualsCriterion(String name) {
        super(name, 0);
    }

    @Override
    Object resolve(EvalContext context) {
        return context.getAttributes().get(identifier);
    }
}
