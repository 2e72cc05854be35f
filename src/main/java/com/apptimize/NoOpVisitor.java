package com.apptimize;

public class NoOpVisitor implements NodeVisitor {
    @Override
    public boolean accept(ConfigUpdate configUpdate) {
        return false;
    }

    @Override
    public boolean accept(ValueUpdate valueUpdate) {
        return false;
    }

    @Override
    public boolean accept(ExperimentUpdate experimentUpdate) {
        return false;
    }

    @Override
    public boolean accept(ExperimentConfig experimentConfig) {
        return false;
    }

    @Override
    public boolean accept(ABVariant variant) {
        return false;
    }

    @Override
    public boolean accept(ViewUpdate viewUpdate) {
        return false;
    }

    @Override
    public boolean accept(SessionUpdate sessionUpdate) {
        return false;
    }

    @Override
    public boolean accept(VariantSource variantSource) {
        return false;
    }
}
