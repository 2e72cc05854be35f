package com.apptimize;

import android.view.View;

class RemoveBindingTask extends BaseTask {
    final ViewNode node;
    final PropertyBinding2<?, ?, ?> binding;
    final View view;

    RemoveBindingTask(ViewNode node, PropertyBinding2<?, ?, ?> binding, View view) {
        this.node = node;
        this.binding = binding;
        this.view = view;
    }

    @Override
    public void run() {
        node.bindingValues.remove(binding);
    }
}
