/*
 * Stack of the Trackable nodes currently entered, each pushed unchanged above a null bottom entry.
 */
package com.apptimize;

class PassThroughStack extends StateStack<Trackable, Trackable> {
  @Override
  protected Trackable transform(Trackable input) {
    return input;
  }
  public PassThroughStack() {
    super(Trackable.class, null);
  }
}
