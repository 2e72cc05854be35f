package com.apptimize;

/**
 * Decides on the nodes that {@link NodeVisitor} has no overload for: bindings and property filters.
 */
abstract class FilteringVisitor {
    final NodeVisitor semantics;

    FilteringVisitor(NodeVisitor semantics) {
        this.semantics = semantics;
    }

    abstract boolean visit(Binding binding);

    abstract boolean visit(PropertyFilter filter);
}
