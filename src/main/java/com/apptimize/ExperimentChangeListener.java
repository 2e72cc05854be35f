/*
 * Callback that receives the previous and the new experiment snapshot, together with a boolean
 * flag.
 */
package com.apptimize;

interface ExperimentChangeListener {
    void onExperimentsChanged(ExperimentSnapshot from, ExperimentSnapshot to, boolean onOtherProcess);
}
