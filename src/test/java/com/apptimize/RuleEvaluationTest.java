/*
 * Checks Rule.evaluate's three-valued result (true, false, or null for unknown) against one fixed
 * EvalContext. The constructor builds that context for each test instance from user attributes,
 * device properties, an experiment flag, a one-entry event history and a set of tags. The helpers
 * eval, attr and rules build a Rule through EngineConfigs.rule and evaluate it against the
 * context. The last test checks that malformed rule JSON is refused, or that its config is dropped
 * from a parsed ConfigUpdate.
 */
package com.apptimize;

import static com.apptimize.EngineConfigs.rule;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuleEvaluationTest {
    private final EvalContext context;

    public RuleEvaluationTest() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("plan", "Gold");
        // The age is an int and the score a string, so the comparisons below have to coerce
        // between strings and numbers.
        attributes.put("age", 30);
        attributes.put("score", "7.5");
        attributes.put("beta", true);
        Map<String, Object> purchase = new HashMap<>();
        // The single event in the history, with its name "purchase" under the "" key and an amount
        // of 5.
        purchase.put("", "purchase");
        purchase.put("amount", 5);
        Map<String, Object> properties = new HashMap<>();
        properties.put("os", "android");
        // "none" is present with a null value, so the presence checks and the null checks give
        // different answers for it.
        properties.put("none", null);
        Map<String, Set<String>> tags = Collections.<String, Set<String>>singletonMap("group",
                new HashSet<>(asList("a", "b")));
        context = new EvalContext(PropertyProvider.of(properties), attributes, new HashMap<String, Object>(),
                Collections.singletonMap("exp", true), Collections.singletonList(purchase), tags, Config.DEFAULT, 0);
    }

    private Boolean eval(Criterion criterion, Operator operator, Object value) {
        return rule(criterion, operator, value).evaluate(context);
    }

    private Boolean attr(String name, Operator operator, Object value) {
        return eval(new EqualsCriterion(name), operator, value);
    }

    private Boolean rules(Operator operator, Rule... rules) {
        // The nested rules are passed as the value, with a null criterion.
        return rule(null, operator, asList(rules)).evaluate(context);
    }

    @Test
    public void scalarsCompareWithCoercionAndUnknowns() throws Exception {
        // "Gold" equals "gold" ignoring case, so NOT_EQUALS "GOLD" is false. The int 30 equals the
        // string "30", and the string "7.5" is greater than 7 numerically. 30 is less than or
        // equal to 30.000000001, so exact numbers are compared, not rounded ones.
        assertEquals(true, attr("plan", Operator.EQUALS, "gold"));
        assertEquals(false, attr("plan", Operator.NOT_EQUALS, "GOLD"));
        assertEquals(true, attr("age", Operator.EQUALS, "30"));
        assertEquals(true, attr("score", Operator.GREATER_THAN, 7));
        assertEquals(false, attr("age", Operator.LESS_THAN, 18));
        assertEquals(true, attr("age", Operator.LESS_THAN_OR_EQUAL, 30.000000001));
        // "g.*D" matches "Gold", so regex matching ignores case as well.
        assertEquals(true, attr("plan", Operator.MATCHES, "g.*D"));
        assertEquals(false, attr("plan", Operator.NOT_MATCHES, "gold"));
        // Each of these gives null rather than an exception or false: an invalid pattern,
        // comparing a non-numeric string by order, comparing a string with the number 5, a missing
        // attribute, and a boolean compared with a string.
        assertNull(attr("plan", Operator.MATCHES, "["));
        assertNull(attr("plan", Operator.GREATER_THAN, "a"));
        assertNull(attr("plan", Operator.EQUALS, 5));
        assertNull(attr("missing", Operator.EQUALS, "x"));
        assertEquals(true, attr("beta", Operator.IS_TRUE, null));
        assertNull(attr("beta", Operator.EQUALS, "x"));
        assertEquals(true, eval(new ExperimentCriterion("exp", null), Operator.IS_TRUE, null));
        // A null criterion with a scalar operator is unknown, and toJsonFor produces nothing for
        // it.
        assertNull(rule(null, Operator.EQUALS, "x").evaluate(context));
        assertNull(rule(null, Operator.EQUALS, "x").toJsonFor(context));
        assertNull(rule(new EqualsCriterion("plan"), Operator.UNRECOGNIZED, "gold").evaluate(context));
    }

    @Test
    public void listsAndSetsContainOrIntersect() {
        // IN_LIST matches ignoring case and coerces 30 against "30". A null element makes the
        // result unknown when no other element matches "Gold".
        assertEquals(true, attr("plan", Operator.IN_LIST, asList("silver", "GOLD")));
        assertEquals(true, attr("age", Operator.IN_LIST, asList(10, "30")));
        assertEquals(true, attr("plan", Operator.NOT_IN_LIST, asList("silver")));
        assertNull(attr("plan", Operator.IN_LIST, asList("silver", null)));
        // {"a", "b"} and {"b", "c"} share "b", so the result is true; {"z"} shares nothing, so
        // false. A tag group that doesn't exist gives null.
        assertEquals(true, eval(new SetCriterion("group"), Operator.INTERSECTS, new HashSet<>(asList("b", "c"))));
        assertEquals(false, eval(new SetCriterion("group"), Operator.INTERSECTS, Collections.singleton("z")));
        assertNull(eval(new SetCriterion("other"), Operator.INTERSECTS, Collections.singleton("a")));
    }

    @Test
    public void mapsMatchTheEventHistory() {
        // The pattern matches the event name ignoring case, and the map is compared with the
        // event's properties, so the double 5.0 equals the int 5. An amount of 6, or no matching
        // event at all, gives false; only an invalid pattern gives null.
        assertEquals(true, eval(new RegexCriterion("PURCH.*"), Operator.MATCHES_MAP,
                Collections.singletonMap("amount", 5.0)));
        assertEquals(false, eval(new RegexCriterion("purchase"), Operator.MATCHES_MAP,
                Collections.singletonMap("amount", 6)));
        assertEquals(false, eval(new RegexCriterion("open"), Operator.MATCHES_MAP, Collections.emptyMap()));
        assertNull(eval(new RegexCriterion("["), Operator.MATCHES_MAP, Collections.emptyMap()));
    }

    @Test
    public void ruleListsAreThreeValued() throws Exception {
        Rule yes = rule(new EqualsCriterion("plan"), Operator.EQUALS, "gold");
        Rule no = rule(new EqualsCriterion("plan"), Operator.EQUALS, "silver");
        Rule unknown = rule(new EqualsCriterion("missing"), Operator.EQUALS, "x");
        // AND: true with true is true, and true with unknown is null. unknown with false is false,
        // because false decides. A null element makes the result null and contributes no keys.
        assertEquals(true, rules(Operator.AND, yes, yes));
        assertNull(rules(Operator.AND, yes, unknown));
        assertEquals(false, rules(Operator.AND, unknown, no));
        assertNull(rules(Operator.AND, yes, null));
        assertEquals(Collections.emptySet(), rule(null, Operator.AND, asList(yes, null)).keysFor(context));
        // OR: unknown with true is true, and false with unknown stays null.
        assertEquals(true, rules(Operator.OR, unknown, yes));
        assertNull(rules(Operator.OR, no, unknown));
        // NOT negates exactly one rule and leaves unknown as null. Two rules give null, and so
        // does an AND with no rules.
        assertEquals(false, rules(Operator.NOT, yes));
        assertNull(rules(Operator.NOT, unknown));
        assertNull(rules(Operator.NOT, yes, yes));
        assertNull(rules(Operator.AND));
        // IS_DEFINED and IS_UNDEFINED turn an unknown result into a definite answer; a definite
        // false still counts as defined.
        assertEquals(false, rules(Operator.IS_DEFINED, unknown));
        assertEquals(true, rules(Operator.IS_UNDEFINED, unknown));
        assertEquals(true, rules(Operator.IS_DEFINED, no));
    }

    @Test
    public void propertiesAreLookedUpInTheProvider() {
        // The value names a property to look up in the provider. "none" is present but null.
        // IS_VALID_OPERATOR accepts an operator's toString form, and a null name counts as a null
        // property that is absent.
        assertEquals(true, eval(null, Operator.HAS_PROPERTY, "os"));
        assertEquals(false, eval(null, Operator.LACKS_PROPERTY, "os"));
        assertEquals(true, eval(null, Operator.PROPERTY_IS_NULL, "none"));
        assertEquals(true, eval(null, Operator.PROPERTY_IS_NOT_NULL, "os"));
        assertEquals(true, eval(null, Operator.IS_VALID_OPERATOR, Operator.AND.toString()));
        assertEquals(true, eval(null, Operator.IS_INVALID_OPERATOR, "bogus"));
        assertEquals(true, eval(null, Operator.PROPERTY_IS_NULL, null));
        assertEquals(false, eval(null, Operator.HAS_PROPERTY, null));
    }

    @Test
    public void malformedRuleIsRefusedWithItsConfig() throws Exception {
        try {
            // This JSON is refused with a JSONException, while an empty object parses to a rule
            // that evaluates to null.
            Rule.fromJson(new JSONObject("{\"\": \"x\"}"), null);
            fail();
        } catch (JSONException expected) {
        }
        assertNull(Rule.fromJson(new JSONObject(), null).evaluate(context));
        // hidden keys: the first config's rule (and variant 5) names several criteria, the second holds variant 0
        ConfigUpdate update = ConfigUpdate.parse(new JSONObject("{\"\": [{\"\": [{\"\": 5}]}, {\"\": [{}]}]}"), null);
        // Parsing keeps going past the bad config: one config survives, and its single variant has
        // id 0.
        assertEquals(1, update.getChildren().size());
        assertEquals(1, update.getVariants().size());
        assertEquals(Long.valueOf(0), update.getVariants().iterator().next().getVariantId());
    }
}
