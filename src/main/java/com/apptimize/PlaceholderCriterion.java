/*
 * Resolves to the evaluation context's property stored under this criterion's own identifier.
 */
package com.apptimize;

class PlaceholderCriterion extends Criterion {
    PlaceholderCriterion(String identifier) {
        super(identifier, 4);
    }

    @Override
    Object resolve(EvalContext context) {
        return context.getProperties().get(identifier);
    }
}
