/*
 * Builds the engine's config objects directly and delivers them to a running store. The helpers
 * nest into each other: rules go into variants, variants and a sample range go into a config, and
 * configs go into an update. construct reaches non-public constructors by reflection. deliver
 * passes the finished update to the store's configSource and blocks until the completion task it
 * supplies has run.
 */
package com.apptimize;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Builds config models in Java (hidden JSON keys cannot express rules, sample ranges or values) and hands them to the
 * SDK's own loading path, ConfigSource.apply.
 */
final class EngineConfigs {
    static Rule rule(Criterion criterion, Operator operator, Object value) {
        // The rule type is derived from the operator, and the last constructor argument is left
        // null.
        return construct(Rule.class, Rule.typeOf(operator), criterion, operator, value, null);
    }

    static ExperimentConfig config(SampleRange range, List<Rule> targeting, ABVariant... variants) {
        // Each config gets its sample range as its only filter, the given targeting rules, an
        // empty variant rule set, the given variants and no bindings.
        return construct(ExperimentConfig.class, new FilterSet(Collections.singletonList(range)),
                new TargetingRuleSet(targeting), new VariantRuleSet(Collections.<Rule>emptyList()),
                Arrays.asList(variants), Collections.<Binding>emptyList(), null);
    }

    static ABVariant variant(long id, List<Rule> targeting, ConfigItem... values) {
        // Names and ids are derived from the id. Variant 101 gets the name "v101", test id 101 /
        // 10 = 10 and test name "t10"; integer division puts ids 100 to 109 under the same test.
        return new ABVariant(new JSONObject(), id, "v" + id, id / 10, "t" + id / 10, 1, 1, null, null, targeting,
                Collections.<Rule>emptyList(), Arrays.asList(values));
    }

    static FlaggedValue value(String key, Object value) {
        // An entry with an empty type string and a false flag.
        return new DescribedEntry(key, "", value, false, null);
    }

    static ConfigUpdate update(ExperimentConfig... configs) {
        // An update with version 1 and the given configs; every other list is empty but mutable.
        return new ConfigUpdate(new JSONObject(), 1, new ArrayList<String>(), Arrays.asList(configs),
                new ArrayList<InstantUpdateEntry>(), new ArrayList<TrackedItem>(), new ArrayList<ChangeSegment>());
    }

    /** Applies the config the way a download does and waits until the engine has run it. */
    static void deliver(ApptimizeConfig store, ConfigUpdate update) {
        // Counted down by the completion task that configSource runs after applying the update;
        // the await below returns only after that, so the caller reads the engine state the update
        // produced.
        final CountDownLatch done = new CountDownLatch(1);
        // The store's private configSource field, read by reflection.
        ConfigSource source = ReflectionHelpers.getField(store, "configSource");
        source.apply(update, null, null, new BaseTask() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        SdkTestSupport.await(() -> done.getCount() == 0);
    }

    @SuppressWarnings("unchecked")
    private static <T> T construct(Class<T> type, Object... args) {
        // Constructors are matched by parameter count only, and the first declared one with the
        // right count is used; newInstance throws if the argument types don't fit.
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.getParameterCount() == args.length) {
                constructor.setAccessible(true);
                try {
                    return (T) constructor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    // Reflection failures are turned into an AssertionError, so callers need not
                    // declare checked exceptions.
                    throw new AssertionError(e);
                }
            }
        }
        // Reached when no declared constructor takes args.length parameters.
        throw new AssertionError(type);
    }
}
