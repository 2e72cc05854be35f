/*
 * Task that registers a fragment with the manager and then either attaches a node for it to the
 * root view, or removes its node and attaches null. Attaching happens when the manager does not
 * require fragment state, or when the stored state for this fragment is true.
 */
package com.apptimize;

import android.view.View;

class FragmentAttachTask
extends BaseTask {
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;
    final ExperimentUiManager manager;

    FragmentAttachTask(ExperimentUiManager manager, Object fragment, View root, Integer pageAdapterPosition) {
        this.manager = manager;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        this.manager.fragmentRegistry.register(this.fragment);
        Boolean state = this.manager.fragmentStates.get(this.fragment);
        // A missing entry (null) counts like false, so when requireFragmentState is set, an
        // unknown fragment goes down the removal path.
        if (!this.manager.requireFragmentState || state != null && state) {
            ExperimentUiManager.attachNode(this.manager, this.manager.getObjectNode(this.fragment, this.root, this.pageAdapterPosition), this.root);
            if (!ExperimentUiManager.flag) {
                return;
            }
        }
        // Removal path: drops the fragment's node for this pager position, then attaches null to
        // the root view.
        ExperimentUiManager.removeFragmentNode(this.manager, this.fragment, this.pageAdapterPosition);
        ExperimentUiManager.attachNode(this.manager, null, this.root);
    }
}
