/*
 * State stack that decides, for each ExperimentConfig, whether the current bucket lies in any of
 * its sample ranges. The bottom value is true, and bucketSource must be set before any push.
 */
package com.apptimize;

class SampleRangeCondition extends StateStack<ExperimentConfig, Boolean> {
  private BucketSource bucketSource;

  /**
   * Tracks whether the current bucket falls inside the ranges of the current config.
   */
  public SampleRangeCondition() {
    super(ExperimentConfig.class, true);
  }

  @Override
  protected Boolean transform(ExperimentConfig config) {
    final boolean debugActive = DebugFlags.active;
    boolean matchesBucket = peek();
    // Each range includes its start and excludes its end: bucket 50 is outside 0–50 but inside
    // 50–100. A false parent, or an empty range list, gives false.
    for (SampleRange range : config.getFilters().getRanges()) {
      if(matchesBucket
         && BucketSource.bucketOf(bucketSource).intValue() >= range.getStart()
      && BucketSource.bucketOf(bucketSource).intValue() < range.getEnd()) {
        return true;
      }
      if(debugActive){
        break;
      }
    }

    return false;
  }

  static BucketSource setBucketSource(SampleRangeCondition condition, BucketSource source) {
    condition.bucketSource = source;
    return source;
  }
}
