/*
 * Selects from the context's event history the events whose name fully matches this criterion's
 * identifier, read as a case-insensitive regular expression.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class RegexCriterion extends Criterion {
    private static final String[] KEYS = {""};

    RegexCriterion(String regex) {
        super(regex, 2);
    }

    @Override
    Object resolve(EvalContext context) {
        Pattern pattern;
        // Compiled on every resolve; an invalid pattern yields null, not an empty list, so a bad
        // pattern stays distinct from no matches.
        try {
            pattern = Pattern.compile(identifier, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            return null;
        }
        List<Map<String, Object>> events = new ArrayList<>();
        for (Map<String, Object> event : context.getHistory()) {
            Object name = event.get(KEYS[0]);
            // matches needs the whole name to fit: pattern open.* accepts "Open Screen", but
            // pattern open does not; events without the name key are skipped, and history order is
            // kept.
            if (name != null && pattern.matcher(name.toString()).matches()) {
                events.add(event);
            }
        }
        return events;
    }
}
