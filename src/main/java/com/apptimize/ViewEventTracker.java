/*
 * View node whose path is built from the view's class, a fixed attribute key and an index. The
 * index can be changed after construction, and each change rebuilds the snapshot.
 */
package com.apptimize;

import android.view.View;

public class ViewEventTracker extends ViewNode {
    private static final String attributeKey = decode("");

    private Integer index;

    public void setIndex(Integer index) {
        this.index = index;
        // Rebuilds the snapshot so that its path reflects the new index.
        refreshSnapshot();
    }

    @Override
    protected AttributeMap createPath(View view) {
        return MapUtils.create(view.getClass(), attributeKey, index);

    }

    public ViewEventTracker(View view, EventSource eventSource, Integer index, EventSink itemFactory) {
        // The index goes to super as null and is assigned only after super returns, so the
        // snapshot is refreshed again once the field is set.
        super(view, eventSource, null, itemFactory);
        this.index = index;
        refreshSnapshot();
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(String masked) {
        int[] key = {32, 21, 2, 23, 57};
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
