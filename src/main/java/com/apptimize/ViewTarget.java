/*
 * Adds to EventSource the calls that drive a mirror node, such as ViewTargetTask's rebuildChildren
 * and ViewTreeRoot's refresh and refreshSnapshot.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * A node of the view-tree mirror.
 */
public interface ViewTarget extends EventSource {
    void refresh();

    void update(EventSource eventSource, Integer index);

    void freeze();

    void refreshSnapshot();

    void rebuildChildren();

    void onMethodBound(SerializedPropertyBinding<?, ?, ?> binding, Method method);

    void onAppear();

    void onDisappear();
}
