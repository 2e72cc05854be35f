/*
 * Stack of the ABVariant nodes currently entered, each pushed unchanged above a null bottom entry.
 */
package com.apptimize;

class EventStack extends StateStack<ABVariant, ABVariant> {
  @Override
  protected ABVariant transform(ABVariant input) {
    return input;
  }

  public EventStack() {
    super(ABVariant.class, null);
  }
}
