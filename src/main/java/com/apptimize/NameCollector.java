/*
 * Visitor that collects the names of the ABVariant nodes it visits into a set, which is read back
 * through getCollectedNames. The recording and session states must be set through the static
 * setters before the walk.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class NameCollector extends Visitor {
  private SessionState sessionState;
  private RecordingState recordingState;
  private final Set<String> collectedNames = new HashSet<>();

  public NameCollector() {
  }

  @Override
  public boolean handleEvent(ABVariant variant) {
    // When there is a recording override, a true value adds the name and returns unless
    // DebugFlags.active is set, while a false value skips the variant. Without an override, the
    // name is added only if the session is not excluded.
    if (recordingState.hasOverride()) {
      if (recordingState.getOverride()) {
        collectedNames.add(variant.getVariantName());
        if (!DebugFlags.active) {
          return true;
        }
      } else {
        return true;
      }
    }

    if (!sessionState.isExcluded()) {
      collectedNames.add(variant.getVariantName());
    }
    // Returning true lets the walk go on to the remaining nodes.
    return true;
  }

  static RecordingState setRecordingState(NameCollector collector, RecordingState state) {
    collector.recordingState = state;
    return state;
  }

  static SessionState setSessionState(NameCollector collector, SessionState state) {
    collector.sessionState = state;
    return state;
  }

  static Set getCollectedNames(NameCollector collector) {
    return collector.collectedNames;
  }
}
