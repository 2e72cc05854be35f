/*
 * EitherRule built from a Visitor root and null. After the super call, it sets delegate to a
 * SessionDelegate bound to itself.
 */
package com.apptimize;

public class DefaultSession extends com.apptimize.EitherRule {
  public DefaultSession(Visitor root) {
    super(root, null);
    delegate = new SessionDelegate(this);
  }
}
