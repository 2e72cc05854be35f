/*
 * Generic stack of per-node states for a tree walk. push transforms an item of the input type and
 * stacks the result, pop removes the top entry for an item of that type, and peek reads the top.
 * Items of other types are ignored by both push and pop, so the two stay paired. The starting
 * value always sits at the bottom.
 */
package com.apptimize;

import java.util.Stack;

public abstract class StateStack<V, S> {
  private Class<V> inputType;
  public static boolean overrideFlag;

  private Stack<S> stateStack = new Stack<>();

  protected abstract S transform(V input);

  public void push(NodeVisitable item) {
    if (inputType.isInstance(item)) {
      V typed = inputType.cast(item);
      S value = transform(typed);
      stateStack.push(value);
    }
  }

  public S peek() {
    // Throws EmptyStackException only if pops outnumber pushes, because the bottom value is never
    // popped otherwise.
    return stateStack.peek();
  }

  public void pop(NodeVisitable item) {
    if (inputType.isInstance(item)) {
      stateStack.pop();
    }
  }

  public StateStack(Class<V> inputType, S start) {
    this.inputType = inputType;
    stateStack.push(start);
  }
}
