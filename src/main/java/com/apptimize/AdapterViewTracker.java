/*
 * Tracks an AdapterView as a view node whose child targets come from the child views it currently
 * shows. Each target is tagged with its adapter position. A click action is reported only for
 * clickable views.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AdapterViewTracker extends ViewNode {

    /**
     * Held weakly so that tracking does not keep a detached AdapterView alive; createChildren
     * copes with the reference being cleared.
     */
    private final WeakReference<AdapterView> adapterView;
    private final EventSink itemFactory;
    private static final String CLICKABLE_TAG = decode("");

    public AdapterViewTracker(AdapterView view, EventSource eventSource, Integer index, EventSink itemFactory) {
        super(view, eventSource, index, itemFactory);
        adapterView = new WeakReference<>(view);
        this.itemFactory = itemFactory;
    }

    @Override
    protected List<ViewTarget> createChildren() {
        final List<ViewTarget> children = new ArrayList<ViewTarget>();
        AdapterView view = adapterView.get();

        // Once the view has been garbage collected, the node reports no children instead of
        // failing.
        if (view == null) return children;

        final int childCount = view.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // Children the factory rejects are skipped, so the result can be shorter than
            // childCount.
            if (itemFactory.accepts(view.getChildAt(i))) {
                View child = view.getChildAt(i);
                // The position comes from the adapter rather than the loop index, so after
                // scrolling the first visible child (i = 0) can get a position such as 40.
                children.add(itemFactory.createTarget(child, this, view.getPositionForView(child)));
            }
        }

        return children;
    }


    @Override
    protected JSONArray getClickActions(View view) {
        final JSONArray actions = new JSONArray();

        // A view that is not clickable yields an empty array; a clickable one yields exactly one
        // action.
        if (view.isClickable()) {
            actions.put(CLICKABLE_TAG);
        }
        return actions;
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(String masked) {
        int[] key = {51, 35, 53, 36, 96};
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
