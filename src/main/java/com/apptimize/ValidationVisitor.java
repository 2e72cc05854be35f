/*
 * Before visiting, the enclosing code sets the session and state through the static setters.
 * visitNode passes each config item, with the session's action, to visit, which does nothing once
 * the state is finished or while it is neither running nor overridden; otherwise it stores a
 * FlaggedValue under its describe() key with the action's timestamp, or adds an ItemWrapper to
 * sinks. visitAction only logs the state.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

// Collects the flagged values and items of the nodes of the current action
class ValidationVisitor extends Visitor {

    private final ApptimizeContext context;
    private final List<ItemWrapper> sinks;
    private final Map<String, FlaggedValue> eventsByKey;
    private final Map<String, Long> timestamps;
    /**
     * Null until setState runs; visitAction and visit both read it, so it must be set before
     * visiting.
     */
    private SessionState state;
    private ExperimentSession currentSession;

    public ValidationVisitor(final Map<String, FlaggedValue> eventsByKey, final Map<String, Long> timestamps, final List<ItemWrapper> sinks, final ApptimizeContext context) {
        this.eventsByKey = eventsByKey;
        this.timestamps = timestamps;
        this.sinks = sinks;
        this.context = context;
    }

    @Override
    public boolean visitAction(final ExperimentAction action) {
        if (!state.isRunning() && !state.overridesEnabled()) {
            Log.verbose(ExperimentManager.logTag, strings[6] + action.getName());
        }
        // These checks only log; visitAction returns true whatever the state.
        if (!state.isFinished()) {
            Log.verbose(ExperimentManager.logTag, strings[5] + action.getName());
        }
        return true;
    }

    @Override
    public boolean visitNode(final ConfigItem node) {
        // When the session has no action the node is skipped, but true is still returned.
        if (currentSession.getAction() != null)
            visit(currentSession.getAction(), node);

        return true;
    }

    private void visit(final ExperimentAction action, final ConfigItem node) {
        boolean debug = DebugFlags.enabled;
        // The finished check comes first, so a finished state returns without the not-running log.
        if (state.isFinished())
            return;

        if (!state.isRunning() && !state.overridesEnabled()) {
            Log.verbose(ExperimentManager.logTag, strings[2] + action.getName());
            return;
        }

        if (node instanceof FlaggedValue) {
            FlaggedValue value = (FlaggedValue) node;
            String key = value.describe();

            // A repeated key is logged, with a different message for a DescribedEntry, and then
            // replaced: if two actions set one key, the later visit's value and timestamp win.
            if (eventsByKey.containsKey(key)) {
                if (value instanceof DescribedEntry) {
                    Log.debug(ExperimentManager.logTag, strings[1] + ConfigItem.describeKey(key) + strings[3]);
                    if (debug) {
                        Log.debug(ExperimentManager.logTag, strings[4] + ConfigItem.describeKey(key) + strings[0]);
                    }
                } else {
                    Log.debug(ExperimentManager.logTag, strings[4] + ConfigItem.describeKey(key) + strings[0]);
                }
            }

            // Use Map.put to replace old value if key is present
            eventsByKey.put(key, value);
            timestamps.put(key, action.getTimestamp());
            // Outside debug mode a FlaggedValue stops here, so a node that is also an ItemWrapper
            // is not added to sinks.
            if (!debug)
                return;
        }

        if (node instanceof ItemWrapper) {
            sinks.add((ItemWrapper) node);
        }
    }

    // Setters used by the enclosing code
    static ExperimentSession setCurrentSession(ValidationVisitor visitor, ExperimentSession session) {
        visitor.currentSession = session;
        return session;
    }

    /**
     * Each setter returns what it assigned, so it can be used inside an expression.
     */
    static SessionState setState(ValidationVisitor visitor, SessionState state) {
        visitor.state = state;
        return state;
    }

    private static final String[] strings;
    // String table, each entry XOR-decoded with a five-value key
    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        int[] key = {104, 57, 84, 124, 74};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % key.length];
            }
            strings[n] = new String(chars).intern();
        }
    }

}
