/*
 * Matches a node that accepts either visitor; the second is tried only when the first returns
 * false.
 */
package com.apptimize;

public class EitherRule extends Collector {

    protected Visitor first, second;

    public EitherRule(Visitor first, Visitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean matches(NodeVisitable node) {
        return node.accept(first) || node.accept(second);
    }
}
