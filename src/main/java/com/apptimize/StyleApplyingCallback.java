/*
 * When an activity is ready, applies the held styles only if the node tree's style version still
 * equals the version captured in the holder. After the styles are set on the tree, each view tree
 * root applies them from the tree.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Iterator;

class StyleApplyingCallback extends ActivityCallback {
  final StyleHolder holder;

  StyleApplyingCallback(StyleHolder holder) {
    this.holder = holder;
  }

  @Override
  public void onActivityReady(Activity current) {
    final boolean debug = ExperimentUiManager.debug;
    // equalsNullSafe treats two nulls as equal. A mismatch means newer styles have arrived, and
    // then nothing is applied.
    if (ObjectComparator.equalsNullSafe(holder.owner.nodeTree.getStyleVersion(),
                                    holder.styleVersion)) {
      holder.owner.nodeTree.setStyles(holder.styles);
      for (Iterator iterator = holder.owner.getAllNodes().iterator(); iterator.hasNext();) {
        ViewTreeRoot result = (ViewTreeRoot) iterator.next();
        result.applyStyles(holder.owner.nodeTree);
        if (debug) {
          break;
        }
      }
    }
  }
}
