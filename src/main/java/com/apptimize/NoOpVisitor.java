/*
 * NodeVisitor whose visit method for each of the eight node types does nothing and returns false.
 * A subclass can therefore override only the node types it handles.
 */
package com.apptimize;

public class NoOpVisitor implements NodeVisitor {
    @Override
    public boolean visit(ConfigUpdate configUpdate) {
        // Every method here ignores its argument, including null, and returns false.
        return false;
    }

    @Override
    public boolean visit(AppNode app) {
        return false;
    }

    @Override
    public boolean visit(AppVersionNode appVersion) {
        return false;
    }

    @Override
    public boolean visit(ExperimentConfig experimentConfig) {
        return false;
    }

    @Override
    public boolean visit(ABVariant variant) {
        return false;
    }

    @Override
    public boolean visit(PlaceholderNode placeholder) {
        return false;
    }

    @Override
    public boolean visit(RewardRecord rewardRecord) {
        return false;
    }

    @Override
    public boolean visit(VariantSource variantSource) {
        return false;
    }
}
