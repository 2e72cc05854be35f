/*
 * Task that drops one binding's stored value from a view node's bindingValues map when run.
 */
package com.apptimize;

import android.view.View;

class RemoveBindingTask extends BaseTask {
    final ViewNode node;
    final SerializedPropertyBinding<?, ?, ?> binding;
    final View view;

    RemoveBindingTask(ViewNode node, SerializedPropertyBinding<?, ?, ?> binding, View view) {
        this.node = node;
        this.binding = binding;
        this.view = view;
    }

    @Override
    public void run() {
        node.bindingValues.remove(binding);
    }
}
