package com.apptimize;

import android.view.View;

import org.json.JSONException;

/**
 * Writes the node's selected changes into its view, keeping each property's original value.
 */
class LayoutTask extends BaseTask {
    final ViewNode node;
    final View view;

    LayoutTask(ViewNode node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void run() {
        boolean wasApplying = node.applying;
        node.applying = true;
        try {
            for (ValueChange<?> change : node.snapshot.collectNodes()) {
                if (!(change instanceof UriChange)) {
                    continue;
                }
                PropertyBinding2<?, ?, ?> binding = node.resolver.findForObject(view, ((UriChange<?>) change).getKey());
                if (binding == null) {
                    continue;
                }
                try {
                    if (!node.bindingValues.containsKey(binding)) {
                        node.bindingValues.put(binding, binding.readValue(view));
                    }
                    binding.writeValue(view, change.getValue());
                } catch (JSONException e) {
                    Logger.logError(ViewNode.TAG, binding.getName(), e);
                }
            }
        } finally {
            node.applying = wasApplying;
        }
    }
}
