/*
 * Returns the feature map of its ConfigSource, each name mapped to a set of strings, asking the
 * source again on every call.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

public class ViewInfoProvider {
  final ConfigSource owner;
  public ViewInfoProvider(ConfigSource source) {
    owner = source;
  }
  public Map<String, Set<String>> getFeatureMap() {
    return owner.collectFeatureMap();
  }
}
