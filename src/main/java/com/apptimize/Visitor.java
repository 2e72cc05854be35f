/*
 * Base visitor that answers true everywhere, so a subclass overrides only what it needs. Visits of
 * an ExperimentConfig and an ABVariant go through collectParameter and handleEvent, so overriding
 * those two also changes what those visit overloads return; visitAction, visitNode and visitStyle
 * are separate hooks that no visit overload here calls.
 */
package com.apptimize;

abstract class Visitor implements NodeVisitor {
    public boolean visitAction(ExperimentAction action) {
        return true;
    }

    public boolean visitNode(ConfigItem node) {
        return true;
    }

    public boolean visitStyle(StyleNode node) {
        return true;
    }

    public boolean handleEvent(ABVariant variant) {
        return true;
    }

    public boolean collectParameter(ExperimentConfig config) {
        return true;
    }

    @Override
    public boolean visit(ConfigUpdate configUpdate) {
        return true;
    }

    @Override
    public boolean visit(AppNode app) {
        return true;
    }

    @Override
    public boolean visit(AppVersionNode appVersion) {
        return true;
    }

    @Override
    public boolean visit(ExperimentConfig experimentConfig) {
        return collectParameter(experimentConfig);
    }

    @Override
    public boolean visit(ABVariant abVariant) {
        return handleEvent(abVariant);
    }

    @Override
    public boolean visit(PlaceholderNode placeholder) {
        return true;
    }

    @Override
    public boolean visit(RewardRecord rewardRecord) {
        return true;
    }

    @Override
    public boolean visit(VariantSource variantSource) {
        return true;
    }
}
