/*
 * Builds view targets for the direct children of a ViewGroup and holds the group only through a
 * weak reference. The constructor rejects groups that ViewUtils.isSupported refuses.
 * createChildren walks the children in order and keeps those the EventSink accepts. For each one
 * it finds the child's index with a method looked up by reflection, then asks the sink to create a
 * target with this node as parent. Reflection failures are logged and that child is skipped.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ChildViewTargets extends ViewNode {
    private static final String tag = ChildViewTargets.class.getSimpleName();

    private final WeakReference<ViewGroup> groupRef;
    private final EventSink viewMatcher;

    /**
     * Shared across createChildren calls: the first accepted child sets it, and later calls reuse
     * it. The lookup uses the class of the group seen at that moment.
     */
    private Method cachedMethod = null;

    /**
     * Message texts are rebuilt once at class load and then read by position; indexes 0 through 5
     * are all used in this class.
     */
    private static final String[] messages;

    static {
        String[] encoded = {"", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each character is XOR-ed with a repeating five-value key
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 123;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 43;
                        break;
                    case 3:
                        key = 28;
                        break;
                    default:
                        key = 18;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
    }

    public ChildViewTargets(ViewGroup view, EventSource eventSource, Integer id, EventSink viewMatcher) {
        super(view, eventSource, id, viewMatcher);
        if (!ViewUtils.isSupported(view)) {
            throw new IllegalArgumentException(messages[0]);
        }
        groupRef = new WeakReference<>(view);
        this.viewMatcher = viewMatcher;
    }

    @Override
    protected List<ViewTarget> createChildren() {
        List<ViewTarget> targets = new ArrayList<>();
        ViewGroup group = groupRef.get();
        // Once the group has been garbage collected, this returns an empty list.
        if (group == null) {
            return targets;
        }

        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = group.getChildAt(i);
            if (viewMatcher.accepts(child)) {
                try {
                    // the child index lookup is resolved by reflection once and cached
                    if (cachedMethod == null) {
                        try {
                            // The method named by messages[4] is tried first. If the group's class
                            // has no public method of that name taking a View, messages[3] is
                            // tried instead.
                            cachedMethod = group.getClass().getMethod(messages[4], View.class);
                        } catch (NoSuchMethodException e) {
                            cachedMethod = group.getClass().getMethod(messages[3], View.class);
                        }
                    }
                    // The result is unboxed as an Integer and passed to createTarget as the
                    // child's index.
                    int indexOfChild = (Integer) cachedMethod.invoke(group, child);
                    targets.add(viewMatcher.createTarget(child, this, indexOfChild));
                } catch (NoSuchMethodException e) {
                    Logger.debug(tag, messages[5]);
                } catch (IllegalAccessException e) {
                    Logger.warn(tag, messages[1], e);
                } catch (InvocationTargetException e) {
                    Logger.warn(tag, messages[2], e);
                }

            }
        }

        return targets;
    }
}
