/*
 * State stack that stores, for each ExperimentSource entered, whether that node is enabled; the
 * bottom value is true. The three static setters must install the session, sample-range and
 * recording states before any push, because transform reads all of them.
 */
package com.apptimize;

class EnabledCondition extends StateStack<ExperimentSource, Boolean> {
  private SessionState settingsState;
  private SampleRangeCondition sampleCondition;
  private RecordingState recordingState;

  /**
   * Tracks whether the current node is enabled; starts out enabled.
   */
  public EnabledCondition() {
    super(ExperimentSource.class, true);
  }

  @Override
  protected Boolean transform(ExperimentSource item) {

    // A recorded override applies only to ABVariant items, and it wins over every later rule.
    if(recordingState.hasOverride() && item instanceof ABVariant){
      return recordingState.getOverride();
    }

    // Starts from the parent's value, so a disabled ancestor disables this node unless a later
    // rule forces it back on.
    boolean enabled = peek();
    if (!settingsState.isRunning()) {
      enabled = false;
    }
    // Disables an ExperimentConfig whose bucket falls outside its sample ranges, as reported by
    // the SampleRangeCondition on top.
    if (item instanceof ExperimentConfig && !sampleCondition.peek()) {
      enabled = false;
    }
    // either of these forces the node to be enabled
    if (settingsState.overridesEnabled()) {
      enabled = true;
    }

    if(recordingState.peek()) {
      enabled = true;
    }

    return enabled;
  }

  static SampleRangeCondition setSampleCondition(EnabledCondition condition, SampleRangeCondition sample) {
    condition.sampleCondition = sample;
    return sample;
  }

  static SessionState setSettingsState(EnabledCondition condition, SessionState state) {
    condition.settingsState = state;
    return state;
  }

  static RecordingState setRecordingState(EnabledCondition condition, RecordingState state) {
    condition.recordingState = state;
    return state;
  }
}
