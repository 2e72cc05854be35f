/*
 * Visitor over configuration nodes, with one boolean-returning visit overload per node type, so
 * the node's static type selects the method.
 */
package com.apptimize;

public interface NodeVisitor {

    boolean visit(ConfigUpdate configUpdate);
    boolean visit(AppNode app);
    boolean visit(AppVersionNode appVersion);
    boolean visit(ExperimentConfig experimentConfig);
    boolean visit(ABVariant abVariant);
    boolean visit(PlaceholderNode placeholder);
    boolean visit(RewardRecord rewardRecord);
    boolean visit(VariantSource variantSource);

}
