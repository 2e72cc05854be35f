/*
 * Exposes a node's targeting rules and variant rules, both of which NodeState requires to match.
 */
package com.apptimize;

import java.util.List;

interface ExperimentSource {
    List<Rule> getTargetingRules();
    List<Rule> getVariantRules();
}
