/*
 * Supplies a list of rules.
 */
package com.apptimize;

import java.util.List;

interface VariantSource {
    List<Rule> rules();
}
