/*
 * Abstract test that decides whether a visitable node matches, with a session delegate field for
 * subclasses.
 */
package com.apptimize;

abstract class Collector {
    SessionDelegate delegate;

    public abstract boolean matches(NodeVisitable node);
}
