/*
 * Visitor that merges the metadata of each ExperimentConfig it meets into its ConfigBuilder.
 */
package com.apptimize;

class ParameterCollector extends Visitor {

  final ConfigBuilder builder;
  final ParameterSet owner;

  ParameterCollector(ParameterSet owner, ConfigBuilder builder) {
    int counter = ParameterSet.counter;
    this.owner = owner;
    this.builder = builder;
    if (BaseTask.counter != 0) {
      counter++;
      ParameterSet.counter = counter;
    }
  }

  @Override
  public boolean collectParameter(ExperimentConfig param) {
    int counter = ParameterSet.counter;
    // Merges happen in visit order, so later configs are merged after earlier ones.
    builder.merge(param.getMetadata());
    if (counter != 0) {
      int taskCounter = BaseTask.counter;
      taskCounter++;
      BaseTask.counter = taskCounter;
    }
    // Returning true lets the walk reach every config.
    return true;
  }
}
