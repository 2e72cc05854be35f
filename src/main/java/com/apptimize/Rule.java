/*
 * Builds rules from a JSON specification and evaluates them against an EvalContext, giving a
 * three-state Boolean where null means the outcome could not be determined. fromJson maps the
 * operator through operatorTypes to a ValueType, and that type decides which JSON field is read
 * and how it is parsed: scalar, list, set, map, nested rules or property key. evaluate dispatches
 * on the same stored type. Criterion-based types resolve the left-hand value through the
 * criterion, nested rules recurse, and property rules query the session. toJson serializes a rule
 * back to a specification, and keysFor walks nested rules to build request URLs from placeholder
 * templates. The static string table and operator map are shared by every instance.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rule object. Evaluated by comparing properties.
 */
public class Rule {
    /** String table, stored XOR-encoded and decoded at class initialization. */
    private static final String[] strings = decodeAll(
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "");

    /**
     * Used as the log tag for every Log call in this class.
     */
    static final String tag = Rule.class.getSimpleName();

    static int flag;

    /**
     * Fixed operator-to-shape table, filled once by the static block below and never changed
     * afterwards. typeOf reads it, fromJson uses the result to pick a parsing branch, and evaluate
     * dispatches on the stored type. Operators not listed here become ValueType.UNRECOGNIZED.
     */
    private static final Map<Operator, ValueType> operatorTypes = new HashMap<Operator, ValueType>();

    static {
        operatorTypes.put(Operator.EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.MATCHES, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_MATCHES, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.IS_TRUE, ValueType.SCALAR);

        operatorTypes.put(Operator.MATCHES_MAP, ValueType.MAP);

        operatorTypes.put(Operator.IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN_LIST, ValueType.LIST);

        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);

        operatorTypes.put(Operator.AND, ValueType.RULES);
        operatorTypes.put(Operator.OR, ValueType.RULES);
        operatorTypes.put(Operator.NOT, ValueType.RULES);
        operatorTypes.put(Operator.IS_UNDEFINED, ValueType.RULES);
        operatorTypes.put(Operator.IS_DEFINED, ValueType.RULES);

        operatorTypes.put(Operator.PROPERTY_IS_NULL, ValueType.PROPERTY);
        operatorTypes.put(Operator.PROPERTY_IS_NOT_NULL, ValueType.PROPERTY);
        operatorTypes.put(Operator.HAS_PROPERTY, ValueType.PROPERTY);
        operatorTypes.put(Operator.LACKS_PROPERTY, ValueType.PROPERTY);
        operatorTypes.put(Operator.IS_VALID_OPERATOR, ValueType.PROPERTY);
        operatorTypes.put(Operator.IS_INVALID_OPERATOR, ValueType.PROPERTY);
    }

    /** Criteria for rule. */
    private Criterion criterion;

    /** Operator. */
    private Operator operator;

    /** Expected property value. */
    private Object value;

    /** Type of the property value. */
    private ValueType valueType;

    /** Resolver the rule was built with. */
    private ApptimizeContext resolver;

    /**
     * Decodes entries in order, so each result index matches its input position; every strings[i]
     * lookup elsewhere relies on that alignment.
     */
    private static String[] decodeAll(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        return decoded;
    }

    /**
     * Each character is XORed with a key that cycles through five values by position. Because XOR
     * is its own inverse, decoding an encoded string restores it. An empty input yields an empty
     * result. The result is interned, so equal decoded strings share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // i % 5 selects the key, so positions 0, 5 and 10 share the first key and positions 4,
            // 9 and 14 use the default key.
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    //
    // Construction.
    //

    /**
     * Instantiates a new Rule.
     *
     * @param valueType the type of the property value to compare
     * @param criterion the property to evaluate
     * @param operator the operator to use
     * @param value the right-hand side value to compare
     * @param resolver the resolver the rule was built with
     */
    private Rule(ValueType valueType, Criterion criterion, Operator operator, Object value, ApptimizeContext resolver) {
        // The constructor is private and fromJson is its only caller, so every Rule passes through
        // the parsing and validation there.
        this.valueType = valueType;
        this.criterion = criterion;
        this.operator = operator;
        this.value = value;
        this.resolver = resolver;
    }

    /**
     * Builds a Rule object from a JSON specification.
     *
     * @param json the rule specification
     * @param resolver the resolver passed to experiment criteria and nested rules
     * @return the built object
     */
    public static Rule fromJson(JSONObject json, ApptimizeContext resolver) throws JSONException {
        // Each of the five optional criterion fields below replaces any criterion set before it.
        // The count check near the end throws when more than one is present, so a returned rule
        // carries at most one criterion, or none.
        Criterion criterion = null;

        String eventName = json.optString(strings[86], null);
        if (eventName != null) {
            criterion = new EqualsCriterion(eventName);
        }
        String eventSetName = json.optString(strings[82], null);
        if (eventSetName != null) {
            criterion = new SetCriterion(eventSetName);
        }
        String eventRegex = json.optString(strings[85], null);
        if (eventRegex != null) {
            criterion = new RegexCriterion(eventRegex);
        }
        String subruleExprId = json.optString(strings[88], null);
        if (subruleExprId != null) {
            criterion = new ExperimentCriterion(subruleExprId, resolver);
        }
        String eventProp = json.optString(strings[87], null);
        if (eventProp != null) {
            criterion = new PlaceholderCriterion(eventProp);
        }

        // An unknown operator string becomes UNRECOGNIZED, which operatorFromString logs. typeOf
        // then maps it to UNRECOGNIZED and parsing falls through to the final raw-value branch.
        Operator operator = operatorFromString(json.optString(strings[89]));
        ValueType valueType = typeOf(operator);

        Object valObj;

        // Nested rules are parsed recursively with the same resolver. A child that fails to parse
        // is stored as null, so list positions are kept. evaluateList later treats such a null as
        // undetermined for AND, OR and NOT, and as undefined for IS_UNDEFINED/IS_DEFINED.
        if (valueType == ValueType.RULES) {
            JSONArray rawArray = json.optJSONArray(strings[77]);

            if (rawArray == null) {
                valObj = null;
            } else {
                List<Rule> rules = new ArrayList<Rule>();

                for (int i = 0; i != rawArray.length(); i++) {
                    // Any exception is caught per child, including the JSONException a child
                    // throws when it names several criteria, so one bad child never fails the
                    // parent.
                    try {
                        rules.add(Rule.fromJson(rawArray.getJSONObject(i), resolver));
                    } catch(Exception e) {
                        rules.add(null);
                    }
                }

                valObj = Collections.unmodifiableList(rules);
            }
        } else if (valueType == ValueType.LIST) {
            // Only strings and numbers are kept. JSON nulls and other element types become null
            // entries, so the list keeps its original length. Example: ["a", true, 2] is stored as
            // ["a", null, 2].
            JSONArray rawArray = json.optJSONArray(strings[79]);
            if (rawArray == null) {
                valObj = null;
            } else {
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i != rawArray.length(); ++i) {
                    Object component = null;
                    if (!rawArray.isNull(i)) {
                        Object element = rawArray.get(i);
                        if (element instanceof String || element instanceof Number) {
                            component = rawArray.get(i);
                        }
                    }
                    list.add(component);
                }
                valObj = Collections.unmodifiableList(list);
            }
        } else if (valueType == ValueType.SET && operator == Operator.INTERSECTS) {
            // Elements are stored as strings, and numbers are converted with toString, so 3
            // becomes "3". JSON nulls and other types all add null, which the set keeps only once.
            // evaluateSetIntersects compares by equality, so resolved elements must be equal
            // strings to intersect.
            JSONArray rawArray = json.optJSONArray(strings[84]);
            if (rawArray == null) {
                valObj = null;
            } else {
                Set<String> set = new HashSet<String>();
                for (int i = 0; i != rawArray.length(); ++i) {
                    if (!rawArray.isNull(i)) {
                        Object element = rawArray.get(i);
                        if (element instanceof String) {
                            set.add((String) rawArray.get(i));
                        } else if (element instanceof Integer || element instanceof Number) {
                            set.add(rawArray.get(i).toString());
                        } else {
                            set.add(null);
                        }
                    } else {
                        set.add(null);
                    }
                }
                valObj = Collections.unmodifiableSet(set);
            }
        } else if (valueType == ValueType.MAP && operator == Operator.MATCHES_MAP) {
            JSONObject rawMap = json.optJSONObject(strings[80]);
            if (rawMap == null) {
                valObj = null;
            } else {
                // The converted map is wrapped unmodifiable, so evaluation cannot alter the
                // expected template.
                valObj = Collections.unmodifiableMap(
                        DeviceIdentity.checkedMap(JsonValues.toMap(rawMap), String.class));
            }
        } else if (valueType == ValueType.SCALAR || valueType == ValueType.PROPERTY) {

            // Scalar and property rules keep the value only when it is a string or a number.
            // Booleans, objects and arrays are stored as null, which makes scalar comparisons log
            // and return null, and makes property rules take the no-key path.
            if (json.isNull(strings[83])) {
                valObj = null;

            } else {
                Object rawValue = json.get(strings[75]);
                if (!(rawValue instanceof String) && !(rawValue instanceof Number)) {
                    valObj = null;
                } else {
                    valObj = rawValue;
                }
            }
        } else {
            Log.info(tag, strings[76]);
            // Any other type, in practice UNRECOGNIZED, stores the raw field as-is; evaluate later
            // returns null for such rules.
            valObj = json.opt(strings[81]);
        }

        // The check runs after the value has been parsed, so nested children are built before a
        // spec naming several criteria fields is rejected.
        if (DeviceIdentity.countNonNull(eventName, eventSetName, eventRegex, subruleExprId, eventProp) > 1) {
            throw new JSONException(strings[78]);
        }

        return new Rule(valueType, criterion, operator, valObj, resolver);
    }

    /**
     * The criterion writes its own fields, then the operator name is added, then the value goes
     * under a key chosen by the value type. A null value omits the value field entirely, mirroring
     * the null that fromJson stores when the field is absent.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject ruleJson = new JSONObject();

        if (criterion != null) {
            criterion.writeJson(ruleJson);
        }

        ruleJson.put(strings[37], operatorName(operator));

        if (value == null) {
            return ruleJson;
        }

        if (valueType == ValueType.RULES) {
            List<Rule> rules = (List)value;
            JSONArray array = new JSONArray();
            for (Rule rule : rules) {
                if (rule == null) {
                    // Unparsable children are written as JSON null. When read back, getJSONObject
                    // throws on them, and fromJson turns them into null again, so positions
                    // survive a round trip.
                    array.put(JSONObject.NULL);
                } else {
                    array.put(rule.toJson());
                }
            }
            ruleJson.put(strings[34], array);
        } else if (valueType == ValueType.LIST) {
            List<Object> list = (List)value;
            JSONArray array = new JSONArray();
            for (Object element : list) {
                array.put(element);
            }
            ruleJson.put(strings[33], array);
        } else if (valueType == ValueType.SET) {
            Set<Object> set = (Set)value;
            JSONArray array = new JSONArray();
            for (Object element : set) {
                array.put(element);
            }
            ruleJson.put(strings[32], array);
        } else if (valueType == ValueType.MAP && operator == Operator.MATCHES_MAP) {
            Map<Object, Object> map = (Map)value;
            ruleJson.put(strings[35], new JSONObject(map));
        } else {
            // Scalar, property and unrecognized values are written unchanged.
            ruleJson.put(strings[36], value);
        }

        return ruleJson;
    }

    /**
     * Every element must be non-null, because toJson is called on each rule directly.
     */
    public static JSONArray toJsonList(List<Rule> rules) throws JSONException {
        JSONArray rulesJson = new JSONArray();
        for (Rule rule : rules) {
            rulesJson.put(rule.toJson());
        }
        return rulesJson;
    }

    /**
     * Only scalar and list rules that have a criterion are exported, and any other rule yields
     * null. The resolved left-hand value is added under an extra key. If it resolves to null,
     * org.json's put removes the key instead of storing null.
     */
    public JSONObject toJsonFor(EvalContext context) throws JSONException {
        if (valueType != ValueType.SCALAR && valueType != ValueType.LIST || criterion == null) {
            return null;
        }

        JSONObject ruleJSON = toJson();
        ruleJSON.put(strings[25], resolveValue(context));

        return ruleJSON;
    }

    /**
     * Only strictly TRUE results are kept, so undetermined (null) and FALSE rules are both
     * excluded. Rule defines no equals, so the set deduplicates by identity.
     */
    public static Set<Rule> filterMatching(List<Rule> rules, EvalContext context) {
        Set<Rule> matchingRules = new HashSet<Rule>();

        for (Rule rule : rules) {
            Boolean result = rule.evaluate(context);
            if (result != null && result) {
                matchingRules.add(rule);
            }
        }

        return matchingRules;
    }

    /**
     * Returns every rule not strictly TRUE, so undetermined rules are counted as not matching.
     * Each rule is evaluated once, inside filterMatching.
     */
    public static Set<Rule> filterNotMatching(List<Rule> rules, EvalContext context) {
        Set<Rule> notMatchingRules = new HashSet<Rule>(rules);
        notMatchingRules.removeAll(filterMatching(rules, context));
        return notMatchingRules;
    }

    public static JSONArray toJsonArrayFor(Collection<Rule> rules, EvalContext context) throws JSONException {
        JSONArray rulesJSON = new JSONArray();
        for (Rule rule : rules) {
            JSONObject ruleJSON = rule.toJsonFor(context);
            if (ruleJSON != null) {
                rulesJSON.put(ruleJSON);
            }
        }
        return rulesJSON;
    }

    /**
     * Evaluates this rule.
     *
     * @param context the evaluation context
     * @return the evaluation result
     */
    public Boolean evaluate(EvalContext context) {
        // Rules with an unrecognized type always evaluate to null, whatever the context.
        if (valueType == ValueType.UNRECOGNIZED) {
            Log.info(tag, strings[11]);
            return null;
        } else if (valueType == ValueType.SCALAR || valueType == ValueType.LIST || valueType == ValueType.MAP || valueType == ValueType.SET) {
            if (criterion == null) {
                Log.error(tag, strings[10]);
                return null;
            }
            // isNegated is queried before the value is resolved, and only scalar and list
            // comparisons receive it. For string operands it switches compareStrings from
            // case-insensitive equality to version comparison.
            boolean negated = criterion.isNegated(context);

            // A null resolved value short-circuits every criterion-based type to null;
            // resolveValue has already reported it as missing.
            Object resolved = resolveValue(context);
            if (resolved == null) {
                return null;
            }

            if (valueType == ValueType.SCALAR) {
                return evaluateTyped(resolved, negated);
            }
            if (valueType == ValueType.LIST) {
                return evaluateListContains(resolved, negated);
            }
            if (valueType == ValueType.SET) {
                return evaluateSetIntersects(resolved);
            }
            // Only MAP remains at this point, since the enclosing condition admits four types and
            // three are handled above.
            return evaluateMapMatch(resolved);
        } else if (valueType == ValueType.RULES) {
            return evaluateList(context);
        } else if (valueType == ValueType.PROPERTY) {
            // The session acts as the PropertyProvider; the criterion is not consulted for
            // property rules.
            return evaluateProperty(context.getSession());
        } else {
            Log.severe(tag, strings[9] + valueType);
            return null;
        }
    }

    private Boolean evaluateTyped(Object resolved, boolean isNegated) {
        if (valueType != ValueType.SCALAR) {
            // Reaching here with a non-scalar type means the dispatch in evaluate was bypassed.
            throw new IllegalStateException();
        }

        if (resolved == null) {
            Log.info(tag, strings[74]);
            return null;
        }

        return compareValues(resolved, operator, value, isNegated);
    }

    private static Boolean compareValues(Object resolved, Operator operator, Object value, boolean isNegated) {
        if (resolved == null) {
            return null;
        }

        try {
            // Mixed types are coerced toward numbers. A string expected value is parsed when the
            // resolved value is a number, and a string resolved value is parsed when the expected
            // value is a number. A failed parse leaves the operand unchanged, so the type checks
            // below return null. Example: resolved 5 with value "5.0" becomes 5.0, and EQUALS
            // gives true. Resolved "abc" with value 3 stays a string, hits the non-string check,
            // and returns null.
            if (resolved instanceof Number && value instanceof String) {
                value = Double.valueOf((String)value);
            }
        } catch (NumberFormatException e) {}

        try {
            if (resolved instanceof String && value instanceof Number) {
                resolved = Double.valueOf((String)resolved);
            }
        } catch (NumberFormatException e) {}

        if (resolved instanceof String) {
            if (value == null) {
                Log.warn(tag, strings[63]);
                return null;
            }
            if (!(value instanceof String)) {
                Log.warn(tag, strings[59] + value + strings[55] + value.getClass() + strings[58]);
                return null;
            }
            return compareStrings((String)resolved, operator, (String)value, isNegated);
        } else if (resolved instanceof Number) {
            if (value == null) {
                Log.warn(tag, strings[61]);
                return null;
            }
            if (!(value instanceof Number)) {
                Log.warn(tag, strings[60] + value + strings[65] + value.getClass() + strings[56]);
                return null;
            }
            return compareNumbers(((Number)resolved).doubleValue(), operator, ((Number)value).doubleValue());
        } else if (resolved instanceof Boolean) {
            if (value == null) {
                // A boolean left-hand value with no expected value supports only IS_TRUE, which
                // returns the resolved value itself.
                if (operator == Operator.IS_TRUE) {
                    return (Boolean)resolved;
                }
                return null;
            }

            if (!(value instanceof String)) { return null; }

            // The expected string must equal one of two table entries exactly, which select true
            // or false; any other text logs and yields null.
            String keyString = (String)value;
            Boolean boolVal;
            if (keyString.equals(strings[62])) {
                boolVal = true;
            } else if (keyString.equals(strings[57])) {
                boolVal = false;
            } else {
                Log.warn(tag, strings[64] + value);
                return null;
            }

            return compareBooleans((Boolean)resolved, operator, boolVal);
        } else {
            return null;
        }
    }

    private static Boolean compareBooleans(boolean resolved, Operator operator, boolean value) {
        Log.verbose(tag, strings[12] + operatorName(operator) + strings[14] + resolved + strings[13] + value);

        // Booleans support only EQUALS; every other operator returns null.
        if (operator != Operator.EQUALS) {
            Log.warn(tag, strings[15] + operator);
            return null;
        }

        return resolved == value;
    }

    private static Boolean compareNumbers(double resolved, Operator operator, double value) {
        Log.verbose(tag, strings[3] + operatorName(operator) + strings[4] + resolved + strings[2] + value);

        // Comparisons use a 1e-8 tolerance. Example: resolved 2.0 against value 2.000000001 gives
        // diff -1e-9, so EQUALS is true, LESS_THAN is false because diff is not below -1e-8, and
        // GREATER_THAN_OR_EQUAL is true.
        double epsilon = 0.00000001;
        double diff = resolved - value;

        if (operator == Operator.EQUALS) {
            return Math.abs(diff) < epsilon;
        }
        if (operator == Operator.NOT_EQUALS) {
            return Math.abs(diff) > epsilon;
        }
        if (operator == Operator.GREATER_THAN) {
            return diff > epsilon;
        }
        if (operator == Operator.GREATER_THAN_OR_EQUAL) {
            return diff > -epsilon;
        }
        if (operator == Operator.LESS_THAN) {
            return diff < -epsilon;
        }
        if (operator == Operator.LESS_THAN_OR_EQUAL) {
            return diff < epsilon;
        }

        // Operators without a numeric meaning, such as MATCHES, return null.
        return null;
    }

    private static Boolean compareStrings(String resolved, Operator operator, String value, boolean isNegated) {
        Log.verbose(tag, strings[70] + operatorName(operator) + strings[71] + resolved + strings[73] + value);

        // The regex operators are checked first, so they work the same whether isNegated is set or
        // not. NOT_MATCHES inverts only a determined result, and an invalid pattern stays null.
        if (operator == Operator.MATCHES) {
            return matchesRegex(resolved, value);
        }
        if (operator == Operator.NOT_MATCHES) {
            Boolean match = matchesRegex(resolved, value);
            return match == null ? null : !match;
        }

        // without the flag only case-insensitive (in)equality is supported
        if (!isNegated) {
            if (operator == Operator.EQUALS) {
                return resolved.toLowerCase().equals(value.toLowerCase());
            }
            if (operator == Operator.NOT_EQUALS) {
                return !resolved.toLowerCase().equals(value.toLowerCase());
            }
            // Ordering operators have no meaning for case-insensitive comparison here, so they
            // yield null.
            return null;
        }

        try {
            // with the flag, values are compared component-wise as versions
            if (operator == Operator.EQUALS) {
                return compareVersions(resolved, value) == 0;
            } else if (operator == Operator.NOT_EQUALS) {
                return compareVersions(resolved, value) != 0;
            } else if (operator == Operator.GREATER_THAN) {
                return compareVersions(resolved, value) > 0;
            } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                return compareVersions(resolved, value) >= 0;
            } else if (operator == Operator.LESS_THAN) {
                return compareVersions(resolved, value) < 0;
            } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
                return compareVersions(resolved, value) <= 0;
            } else {
                return null;
            }
        } catch (java.lang.NumberFormatException e) {
            // A version component too large for an int makes Integer.parseInt throw; that is
            // logged and the result is null.
            Log.exception(tag, strings[72], e);
        }

        return null;
    }

    private static Boolean matchesRegex(String resolved, String value) {
        Pattern regex;
        try {
            // The pattern is compiled on every call and is case-insensitive. Because matches() is
            // used, the whole string must match: pattern "ab" gives false against "xaby" and true
            // against "AB".
            regex = Pattern.compile(value, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            Log.notice(tag, strings[67] + value);
            return null;
        }

        return regex.matcher(resolved).matches();
    }

    /**
     * Walks nested rule lists depth-first and collects request keys from placeholder criteria,
     * skipping null children. A RULES rule with a null value falls through to resolveKey, which
     * returns null unless its criterion is a placeholder. Empty keys are dropped, and duplicates
     * collapse in the set.
     */
    private void collectKeys(Set<String> matchingKeys, EvalContext context)  {
        if (value != null && valueType == ValueType.RULES) {
            for (Rule rule : (List<Rule>)value) {
                if (rule != null) {
                    rule.collectKeys(matchingKeys, context);
                }
            }
            return;
        }

        String key = resolveKey(context);
        if (key == null) {
            return;
        }

        if ("".compareTo(key) == 0) {
            return;
        }

        matchingKeys.add(key);
    }

    private String resolveKey(EvalContext context) {
        // Only placeholder criteria produce keys, and every other criterion yields null.
        if (!(criterion instanceof PlaceholderCriterion)) {
            return null;
        }
        PlaceholderCriterion placeholderCriterion = (PlaceholderCriterion) criterion;

        String identifier = placeholderCriterion.identifier;

        String template = null;
        if (identifier != null) {
            // The placeholder identifier names a template in the config's attribute map. A null
            // identifier or a missing template throws ApiException.
            template = context.getConfig().attributeMap.get(identifier);
        }
        if (template == null) {
            // rethrow lets the checked ApiException escape this method, which does not declare it.
            // The throw in front tells the compiler that this path ends here.
            throw rethrow(new ApiException(strings[21]));
        }

        // The context's version is passed as the number that buildRequestUrl appends as a query
        // parameter.
        return buildRequestUrl(template, context.getAttributes(), context.getVersion());
    }

    public static String buildRequestUrl(String template, Map<String, Object> attributes, int projectId) {
        // A null result means some placeholder had no attribute, and it propagates as a null key
        // that collectKeys skips.
        String url = substitutePlaceholders(template, attributes);
        if (url == null) {
            return null;
        }

        URL streamUrl;

        try {
            streamUrl = appendQuery(
                    new URL(url),
                    strings[38],
                    Integer.toString(projectId)
            );
        } catch (MalformedURLException e) {
            // A template that does not form a valid URL after substitution surfaces as an
            // unchecked MalformedURLException through rethrow.
            throw rethrow(e);
        }

        return streamUrl.toString();
    }

    static String substitutePlaceholders(String template, Map<String, Object> attributes) {
        // Group 1 of the table pattern is the attribute name. Each match is replaced by the
        // URL-encoded attribute value, using the charset name from the table.
        Pattern pattern = Pattern.compile(strings[0]);
        String substituted = template;
        Matcher matcher = pattern.matcher(substituted);
        while (matcher.find()) {
            String key = matcher.group(1);

            Object value = attributes.get(key);
            if (value == null) {
                // One missing attribute aborts the whole substitution with null rather than
                // leaving the placeholder in place.
                return null;
            }

            String encodedValue;
            try {
                encodedValue = URLEncoder.encode(value.toString(), strings[1]);
            } catch (UnsupportedEncodingException e) {
                throw rethrow(e);
            }
            // replaceFirst produces a new string, so the matcher is rebuilt on it. Its region then
            // starts just past the inserted text, so scanning resumes after the encoded value
            // instead of rescanning it.
            substituted = matcher.replaceFirst(encodedValue);
            int pos = matcher.start(0) + encodedValue.length();
            matcher = pattern.matcher(substituted);
            matcher.region(pos, substituted.length());
        }

        return substituted;
    }

    static URL appendQuery(URL url, String name, String val) {
        String query = url.getQuery();
        String separator = (query != null && query.length() != 0) ? "" : "";
        String nameAsString;
        try {
            // The name and the value are URL-encoded separately, each with a charset name taken
            // from the table, before being concatenated onto the URL's full string form.
            nameAsString = URLEncoder.encode(name.toString(), strings[27]);
        } catch (UnsupportedEncodingException e) {
            throw rethrow(e);
        }
        String valAsString;
        try {
            valAsString = URLEncoder.encode(val.toString(), strings[26]);
        } catch (UnsupportedEncodingException e) {
            throw rethrow(e);
        }

        String suffix = separator + nameAsString + "" + valAsString;

        try {
            // A new URL is built from the concatenated text; a malformed result is rethrown
            // unchecked.
            url = new URL(url.toString() + suffix);
        } catch (MalformedURLException e) {
            throw rethrow(e);
        }

        return url;
    }

    public Set<String> keysFor(EvalContext context) throws MalformedURLException, UnsupportedEncodingException, ApiException {
        // A fresh set per call, filled from this rule and all nested rules through collectKeys.
        HashSet<String> keys = new HashSet<String>();
        collectKeys(keys, context);
        return keys;
    }

    //
    // Version Comparison
    //
    static int compareVersions(String x, String y) {
        // Each successful find of versionPattern is parsed as an int and compared pairwise with
        // the other side's component. A side that has run out contributes 0, so trailing zero
        // components do not change the result. Example: components [1,2] against [1,2,0] return 0,
        // and [1,10] against [1,9] return 1 at the second component. The first difference decides
        // the result.
        Matcher left = versionPattern.matcher(x);
        Matcher right = versionPattern.matcher(y);

        boolean leftHasMore = true;
        boolean rightHasMore = true;

        while (leftHasMore || rightHasMore) {
            int l = 0;
            leftHasMore = left.find();
            if (leftHasMore)
                l = Integer.parseInt(left.group());

            int r = 0;
            rightHasMore = right.find();
            if (rightHasMore)
                r = Integer.parseInt(right.group());

            if (l < r)
                return -1;
            else if (l > r)
                return 1;
        }

        return 0;
    }

    /**
     * Compiled once at class initialization and shared by all version comparisons.
     */
    private static final Pattern versionPattern = Pattern.compile(decode(""));

    private Boolean evaluateListContains(Object resolved, boolean isNegated) {
        if (valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }

        if (value == null) {
            return null;
        }
        List<Object> list = (List)value;

        if (resolved == null) {
            Log.info(tag, strings[44]);
            return null;
        }

        Log.verbose(tag, strings[47] + operatorName(operator) + strings[46] + resolved + strings[50] + list);

        Boolean out = Boolean.FALSE;

        // A direct equals match wins immediately. Otherwise compareValues applies the same
        // coercion and string rules as scalar EQUALS, so a resolved "3" matches a list entry 3
        // through numeric parsing. A null entry or an undetermined comparison downgrades the
        // result to null, but a later match still returns TRUE. Example: [null, "x"] against "X",
        // not negated, gives TRUE; [null, "y"] gives null.
        for (Object val : list) {
            if (val == null) {
                out = null;
                Log.verbose(tag, strings[48] + resolved + strings[45]);
                continue;
            }

            if (resolved.equals(val)) {
                out = Boolean.TRUE;
                Log.verbose(tag, strings[43] + resolved + strings[49] + val);
                break;
            }

            Boolean result = compareValues(resolved, Operator.EQUALS, val, isNegated);
            if (result == null) {
                out = null;
            } else if (result) {
                out = Boolean.TRUE;
                break;
            }
        }

        if (out == null) {
            return null;
        } else if (operator == Operator.NOT_IN_LIST) {
            return !out;
        } else if (operator == Operator.IN_LIST) {
            return out;
        } else {
            return null;
        }
    }

    private Boolean evaluateSetIntersects(Object resolved) {
        if (valueType != ValueType.SET) {
            throw new IllegalStateException();
        }

        if (value == null) {
            return null;
        }
        Set<Object> expectedSet = (Set)value;

        if (resolved == null) {
            Log.info(tag, strings[8]);
            return null;
        }

        Log.verbose(tag, strings[7] + operatorName(operator) + strings[5] + resolved + strings[6] + expectedSet);
        // The resolved value must be a Set. The expected set is copied before retainAll so the
        // stored set is not modified, and any common element, including a null both sides hold,
        // makes the result true.
        Set<Object> resolvedSet = (Set)resolved;

        Set<Object> intersection = new HashSet<Object>(expectedSet);
        intersection.retainAll(resolvedSet);

        return new Boolean(!intersection.isEmpty());
    }

    /* Checks whether the provided map matches any of the provided maps */
    private Boolean evaluateMapMatch(Object resolved) {
        if (valueType != ValueType.MAP) {
            throw new IllegalStateException();
        }
        if (operator != Operator.MATCHES_MAP) {
            Log.error(tag, strings[16] + operator);
            return null;
        }

        if (value == null) {
            return null;
        }
        // Each resolved map is wrapped in an AttributeMap and matched against the template with a
        // fresh MatchContext. The first non-negative count returns true, and an empty resolved
        // list gives false.
        Map<String, Object> templateMap = (Map)value;
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> infoMaps = (List<Map<String, Object>>)resolved;

        if (resolved == null) {
            Log.info(tag, strings[20]);
            return null;
        }

        Log.verbose(tag, strings[17] + operatorName(operator) + strings[19] + infoMaps + strings[18] + templateMap);

        AttributeMap map = new AttributeMap(templateMap);
        for(Map<String, Object> infoMap : infoMaps) {
            AttributeMap otherMap = new AttributeMap(infoMap);
            int count = map.countMatches(otherMap, new MatchContext());
            if(count >= 0) {
                return true;
            }
        }
        return false;
    }

    private Boolean evaluateList(EvalContext context) {
        if (valueType != ValueType.RULES) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }
        List<Rule> subRules = (List<Rule>) value;

        // An empty rule list is undetermined for every operator.
        if (subRules.size() < 1) {
            Log.debug(tag, strings[39]);
            return null;
        }

        // In AND, a FALSE child returns immediately. Null children and null results set the
        // running result to null but scanning continues, so a later FALSE still wins. Example:
        // [null, FALSE] gives FALSE, and [TRUE, null] gives null.
        if (operator == Operator.AND) {
            Boolean res = Boolean.TRUE;
            for (Rule rule : subRules) {
                if (rule == null) {
                    res = null;
                } else {
                    Boolean subRuleRes = rule.evaluate(context);

                    if (subRuleRes == null) {
                        res = null;
                    } else if (!subRuleRes){
                        res = Boolean.FALSE;
                        return res;
                    }
                }
            }
            return res;
        } else if (operator == Operator.OR) {
            // In OR, the mirror holds: a TRUE child returns at once, and unknowns only matter if
            // no child is TRUE.
            Boolean res = Boolean.FALSE;
            for (Rule rule : subRules) {
                if (rule == null) {
                    res = null;
                } else {
                    Boolean subRuleRes = rule.evaluate(context);

                    if (subRuleRes == null) {
                        res = null;
                    } else if (subRuleRes){
                        res = Boolean.TRUE;
                        return res;
                    }
                }

            }
            return res;
        } else if (operator == Operator.NOT) {
            // NOT requires exactly one child and negates only a determined result.
            if (subRules.size() != 1) {
                Log.severe(tag, strings[41]);
                return null;
            }

            Rule rule = subRules.get(0);

            if (rule == null) {
                return null;
            }

            Boolean subRuleRes = rule.evaluate(context);

            if (subRuleRes == null) {
                return null;
            }

            return !subRuleRes;
        } else if (operator == Operator.IS_UNDEFINED || operator == Operator.IS_DEFINED) {
            if (subRules.size() != 1) {
                Log.severe(tag, strings[42] + operatorName(operator) + strings[40]);
                return null;
            }

            Rule rule = subRules.get(0);

            if (rule == null) {
                return operator == Operator.IS_UNDEFINED;
            }

            Boolean subRuleRes = rule.evaluate(context);

            if (subRuleRes == null) {
                return operator == Operator.IS_UNDEFINED;
            }

            return operator != Operator.IS_UNDEFINED;
        }

        return null;
    }

    private Boolean evaluateProperty(PropertyProvider provider)  {
        if (value == null || !(value instanceof String)) {
            // without a key, absence-style operators hold and presence-style ones fail
            if (operator == Operator.PROPERTY_IS_NULL || operator == Operator.LACKS_PROPERTY || operator == Operator.IS_INVALID_OPERATOR) {
                return Boolean.TRUE;
            }
            if (operator == Operator.PROPERTY_IS_NOT_NULL || operator == Operator.HAS_PROPERTY || operator == Operator.IS_VALID_OPERATOR) {
                return Boolean.FALSE;
            }
            Log.warn(tag, strings[51] + operatorName(operator));
            return null;
        }

        // The stored value is a property key here, except for the two operator-validity tests,
        // which treat it as an operator name.
        String key = (String)value;

        if (operator == Operator.PROPERTY_IS_NULL) {
            // A key that is absent, stored as null, or whose lookup throws all count as null.
            return lookupValue(key, provider) == null;
        }

        if (operator == Operator.PROPERTY_IS_NOT_NULL) {
            return lookupValue(key, provider) != null;
        }

        if (operator == Operator.HAS_PROPERTY) {
            // Presence depends only on hasKey, so a key holding null satisfies both HAS_PROPERTY
            // and PROPERTY_IS_NULL.
            return hasValue(key, provider);
        }

        if (operator == Operator.LACKS_PROPERTY) {
            return !hasValue(key, provider);
        }

        if (operator == Operator.IS_VALID_OPERATOR) {
            // The provider is not consulted here; only the value string is parsed as an operator
            // name.
            Operator op = operatorFromString((String)value);
            return op != Operator.UNRECOGNIZED;
        }

        if (operator == Operator.IS_INVALID_OPERATOR) {
            Operator op = operatorFromString((String)value);
            return op == Operator.UNRECOGNIZED;
        }

        Log.warn(tag, strings[52] + operatorName(operator));
        return null;
    }

    private Object resolveValue(EvalContext context) {
        Object resolved;
        // Only criterion-based types reach this, and callers have already checked that the
        // criterion is non-null. A null result triggers reportMissing each time it occurs.
        if (valueType == ValueType.SCALAR || valueType == ValueType.LIST || valueType == ValueType.MAP || valueType == ValueType.SET) {
            resolved = criterion.resolve(context);
            if (resolved == null) {
                criterion.reportMissing();
            }

            return resolved;
        } else {
            throw new IllegalStateException(strings[66]);
        }
    }

    private static Object lookupValue(String key, PropertyProvider provider) {
        // Checking hasKey first means getValue is never called for an absent key.
        if (!hasValue(key, provider)) {
            return null;
        }

        try {
            Object propertyValue = provider.getValue(key);
            if (propertyValue == null) {
                Log.debug(tag, strings[22] + key);
            }
            return propertyValue;

        } catch (RuntimeException e) {
            Log.exception(tag, strings[24] + key, e);
            Log.debug(tag, strings[23] + key);
            return null;
        }
    }

    private static boolean hasValue(String key, PropertyProvider provider) {
        boolean present = provider.hasKey(key);

        if (!present) {
            Log.debug(tag, strings[68] + key + strings[69]);
        }

        return present;
    }

    static Operator operatorFromString(String operator) {
        // Delegates to Operator.fromString and logs when the name is unrecognized; UNRECOGNIZED is
        // returned rather than thrown.
        Operator op = Operator.fromString(operator);

        if (op != Operator.UNRECOGNIZED) {
            return op;
        }

        if (op == Operator.UNRECOGNIZED) {
            Log.error(tag, strings[54] + operator + strings[53]);
        }

        return op;
    }

    static String operatorName(Operator op) {
        // UNRECOGNIZED is logged but its name is still returned, so serialization and logging
        // continue; op must be non-null.
        if (op == Operator.UNRECOGNIZED) {
            Log.warn(tag, strings[28] + op + strings[29]);
        }
        return op.toString();
    }

    static ValueType typeOf(Operator op) {
        // Operators absent from operatorTypes, including UNRECOGNIZED and null, map to
        // UNRECOGNIZED with a warning.
        if (operatorTypes.containsKey(op)) {
            return operatorTypes.get(op);
        }
        Log.warn(tag, strings[31] + op + strings[30]);
        return ValueType.UNRECOGNIZED;
    }

    /** Rethrows any throwable, checked or not, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type is never produced; it only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }
}
