/*
 * Acts as a Collector over a node tree and gathers into one set every key that targeting rules
 * report for the given EvalContext. matches handles only ExperimentSource and VariantSource nodes
 * and adds the keys of their rules; for experiments it also adds the keys of the variant rules.
 * After the walk, getKeys returns the live set. Entries are never removed, so a key reported by
 * several rules appears once.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class TargetCollector extends Collector {
    private final EvalContext context;

    /**
     * Grows across every matches call for the life of this instance; getKeys returns this same
     * set.
     */
    private final Set<String> collectedKeys = new HashSet<>();

    private static final String[] messages;

    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each character is XOR-ed with a repeating five-value key
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 111;
                        break;
                    case 1:
                        key = 122;
                        break;
                    case 2:
                        key = 27;
                        break;
                    case 3:
                        key = 9;
                        break;
                    default:
                        key = 21;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
    }

    public TargetCollector(EvalContext context) {
        this.context = context;
    }

    Set<String> getKeys() {
        return collectedKeys;
    }

    @Override
    public boolean matches(NodeVisitable visitable) {
        // Any other node type is ignored and adds no keys.
        if (!(visitable instanceof ExperimentSource || visitable instanceof VariantSource)) {
            return false;
        }
        try {
            List<Rule> rules;
            if (visitable instanceof ExperimentSource) {
                rules = ((ExperimentSource) visitable).getTargetingRules();
            } else {
                rules = ((VariantSource) visitable).rules();
            }

            for (Rule rule : rules) {
                collectedKeys.addAll(rule.keysFor(context));
            }

            if (visitable instanceof ExperimentSource) {
                for (Rule rule : ((ExperimentSource) visitable).getVariantRules()) {
                    collectedKeys.addAll(rule.keysFor(context));
                }
            }

            // After a successful collection this returns false. It returns true only when one of
            // the three exceptions below is caught and logged under ConfigSource.RULES.
            return false;
        } catch (MalformedURLException e) {
            Logger.log(ConfigSource.RULES, messages[2], e);
            return true;
        } catch (UnsupportedEncodingException e) {
            Logger.log(ConfigSource.RULES, messages[1], e);
            return true;
        } catch (ApiException e) {
            Logger.log(ConfigSource.RULES, messages[0], e);
            return true;
        }
    }
}
