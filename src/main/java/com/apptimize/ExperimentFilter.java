/*
 * Wraps the given NodeVisitor in a FilteringVisitor and answers true for Binding and
 * PropertyFilter nodes; other node types keep the FilteringVisitor behaviour.
 */
package com.apptimize;

/**
 * Accepts every binding and every property filter.
 */
final class ExperimentFilter extends FilteringVisitor {

    ExperimentFilter(NodeVisitor semantics) {
        super(semantics);
    }

    @Override
    public boolean visit(Binding binding) {
        return true;
    }

    @Override
    public boolean visit(PropertyFilter filter) {
        return true;
    }

}
