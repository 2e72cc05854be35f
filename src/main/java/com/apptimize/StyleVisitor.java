/*
 * Config items append their styles, and style nodes their single style, to the list passed in;
 * each visit returns true.
 */
package com.apptimize;

import java.util.List;

// Visitor used to collect styles
class StyleVisitor extends Visitor {

    final ConfigUpdate configUpdate;

    private final List styles;

    StyleVisitor(final ConfigUpdate configUpdate, final List styles) {
        this.configUpdate = configUpdate;
        this.styles = styles;
    }

    @Override
    public boolean visitNode(final ConfigItem node) {
        node.addStyles(styles);
        return true;
    }

    @Override
    public boolean visitStyle(final StyleNode node) {
        styles.add(node.getStyle());
        return true;
    }

}
