/*
 * A criterion resolved by looking up its identifier in the evaluation context's flags map.
 */
package com.apptimize;

class ExperimentCriterion extends Criterion {
    ExperimentCriterion(String experimentId, ApptimizeContext context) {
        super(experimentId, 3);
    }

    @Override
    Object resolve(EvalContext context) {
        return context.getFlags().get(identifier);
    }
}
