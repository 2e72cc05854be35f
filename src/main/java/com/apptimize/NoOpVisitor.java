package com.apptimize;

public class NoOpVisitor implements NodeVisitor {
    @Override
    public boolean visit(ConfigUpdate configUpdate) {
        return false;
    }

    @Override
    public boolean visit(AppNode valueUpdate) {
        return false;
    }

    @Override
    public boolean visit(AppVersionNode experimentUpdate) {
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
    public boolean visit(PlaceholderNode viewUpdate) {
        return false;
    }

    @Override
    public boolean visit(RewardRecord sessionUpdate) {
        return false;
    }

    @Override
    public boolean visit(VariantSource variantSource) {
        return false;
    }
}
