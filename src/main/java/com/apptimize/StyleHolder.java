/*
 * Bundles a UI manager with a style version and the list of styles tied to that version.
 */
package com.apptimize;

import java.util.List;

class StyleHolder {
    final ExperimentUiManager owner;
    final Object styleVersion;
    final List styles;

    StyleHolder(ExperimentUiManager owner, Object styleVersion, List styles) {
        this.owner = owner;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }
}
