package com.apptimize;

/**
 * Hands the nodes it accepts to its semantics; subclasses decide on bindings and property filters.
 */
abstract class FilteringVisitor implements NodeVisitor {
    final NodeVisitor semantics;

    FilteringVisitor(NodeVisitor semantics) {
        this.semantics = semantics;
    }

    public abstract boolean visit(Binding binding);

    public abstract boolean visit(PropertyFilter filter);

    @Override
    public boolean visit(ConfigUpdate configUpdate) {
        return semantics.visit(configUpdate);
    }

    @Override
    public boolean visit(AppNode app) {
        return semantics.visit(app);
    }

    @Override
    public boolean visit(AppVersionNode appVersion) {
        return semantics.visit(appVersion);
    }

    @Override
    public boolean visit(ExperimentConfig experimentConfig) {
        return semantics.visit(experimentConfig);
    }

    @Override
    public boolean visit(ABVariant abVariant) {
        return semantics.visit(abVariant);
    }

    @Override
    public boolean visit(PlaceholderNode placeholder) {
        return semantics.visit(placeholder);
    }

    @Override
    public boolean visit(RewardRecord rewardRecord) {
        return semantics.visit(rewardRecord);
    }

    @Override
    public boolean visit(VariantSource variantSource) {
        return semantics.visit(variantSource);
    }
}
