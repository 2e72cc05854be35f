/*
 * A criterion whose value is the tag stored under its identifier in the evaluation context's tags.
 */
package com.apptimize;

class SetCriterion extends Criterion {
    SetCriterion(String name) {
        super(name, 1);
    }

    @Override
    Object resolve(EvalContext context) {
        return context.getTags().get(identifier);
    }
}
