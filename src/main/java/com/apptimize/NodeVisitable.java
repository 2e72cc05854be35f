/*
 * Node of a visitable tree that accepts a NodeVisitor and lists its child nodes.
 */
package com.apptimize;

import java.util.List;

public interface NodeVisitable {
    boolean accept(NodeVisitor visitor);
    List<NodeVisitable> getChildren();
}
