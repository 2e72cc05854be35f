package com.apptimize;

public class EitherRule extends Collector {

    protected NodeRule first, second;

    public EitherRule(NodeRule first, NodeRule second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean matches(NodeVisitable node) {
        return node.accept(first) || node.accept(second);
    }
}
