/*
 * Serves as the ValueProvider for selector matching; each lookup finds the view's binding for the
 * key in the registry, and originals maps bindings to their saved values.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

/**
 * Reads a view's property for selector matching: the original value while a change holds it, else the current one.
 */
final class ViewPropertyReader implements ValueProvider {
    private final ViewActionRegistry registry;
    private final View view;
    private final Map<SerializedPropertyBinding<?, ?, ?>, Object> originals;

    ViewPropertyReader(ViewActionRegistry registry, View view, Map<SerializedPropertyBinding<?, ?, ?>, Object> originals) {
        this.registry = registry;
        this.view = view;
        this.originals = originals;
    }

    @Override
    public Object valueFor(String key) {
        SerializedPropertyBinding<?, ?, ?> binding = registry.findForObject(view, key);
        try {
            // No binding for the key gives null, as does a read that throws JSONException.
            if (binding == null) {
                return null;
            }
            // containsKey rather than get, so an original saved as null is returned as null
            // instead of falling back to the live value.
            return originals.containsKey(binding) ? originals.get(binding) : binding.readValue(view);
        } catch (JSONException e) {
            return null;
        }
    }
}
