/*
 * Runs against one ViewNode and its view. Of the snapshot's changes, only UriChanges are used, and
 * only those for which the resolver finds a binding on this view. The node's bindingValues map
 * keeps the original values across runs. The node's applying flag stays raised for the whole run.
 * A failure on one binding is logged and skipped, so the other bindings still apply.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Writes the node's selected changes into its view, keeping each property's original value, and writes the original
 * back into each property that no selected change holds any more.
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
        // The previous flag is saved and restored rather than cleared, so a nested run leaves an
        // outer run's flag raised.
        boolean wasApplying = node.applying;
        node.applying = true;
        try {
            Set<SerializedPropertyBinding<?, ?, ?>> changed = new HashSet<>();
            for (ValueChange<?> change : node.snapshot.collectNodes()) {
                if (!(change instanceof UriChange)) {
                    continue;
                }
                SerializedPropertyBinding<?, ?, ?> binding = node.resolver.findForObject(view, ((UriChange<?>) change).getKey());
                if (binding == null) {
                    continue;
                }
                try {
                    // The original is captured only the first time a binding is written. A
                    // reapplied change therefore never replaces it with an already changed value.
                    if (!node.bindingValues.containsKey(binding)) {
                        node.bindingValues.put(binding, binding.readValue(view));
                    }
                    binding.writeValue(view, change.getValue());
                    // Only bindings written without error are marked. If a write fails after its
                    // original was saved, the binding counts as unchanged, so the loop below
                    // restores it.
                    changed.add(binding);
                } catch (JSONException | ConfigException e) {
                    Logger.logError(ViewNode.TAG, binding.getName(), e);
                }
            }
            // The iterator lets entries be removed during the walk. For example, a binding written
            // on the last run but absent from this snapshot gets its original written back and is
            // then forgotten.
            for (Iterator<Map.Entry<SerializedPropertyBinding<?, ?, ?>, Object>> i = node.bindingValues.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry<SerializedPropertyBinding<?, ?, ?>, Object> original = i.next();
                if (!changed.contains(original.getKey())) {
                    original.getKey().writeValue(view, original.getValue());
                    i.remove();
                }
            }
        } finally {
            // In finally, so the flag is reset even when the restore loop throws.
            node.applying = wasApplying;
        }
    }
}
