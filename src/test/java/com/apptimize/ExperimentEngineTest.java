/*
 * Tests how the experiment engine enrolls and unenrolls a user as targeting attributes, user ids
 * and forced variants change. start() registers an enrollment listener on the facade before
 * starting the SDK, and that listener logs each callback into notices. Each test delivers a config
 * through EngineConfigs.deliver, then reads the enrolled ids and active values back from the
 * store.
 */
package com.apptimize;

import static com.apptimize.EngineConfigs.config;
import static com.apptimize.EngineConfigs.deliver;
import static com.apptimize.EngineConfigs.rule;
import static com.apptimize.EngineConfigs.update;
import static com.apptimize.EngineConfigs.value;
import static com.apptimize.EngineConfigs.variant;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperimentEngineTest {
    /**
     * Callbacks in the order they fired: "+" plus the variant name on enrollment, "-" plus the
     * variant name on unenrollment.
     */
    private final List<String> notices = new ArrayList<>();

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    private ApptimizeConfig start() {
        // through the facade: it hands its listener to the engine once the start is ready
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolled(ApptimizeTestInfo info) {
                notices.add("+" + info.getEnrolledVariantName());
            }

            @Override
            public void onUnenrolled(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                notices.add("-" + info.getEnrolledVariantName());
            }
        });
        return SdkTestSupport.start().getStore();
    }

    private static Object valueOf(ApptimizeConfig store, String key) {
        // Null when no enrolled variant supplies the key; otherwise that variant's value.
        FlaggedValue value = store.getVariant(key);
        return value == null ? null : value.getValue();
    }

    @Test
    public void targetingDecidesEnrollmentAndActiveValues() throws Exception {
        ApptimizeConfig store = start();
        // The attribute is "Gold" while variant 101's rule expects "gold", so the enrollment
        // asserted below shows that this comparison ignores case.
        Apptimize.controller.setAttribute(SettingKey.USER_ATTRIBUTES, "plan", "Gold");
        // Both variants sit in one config with the range 0 to 1000 and no config-level targeting,
        // so only each variant's own rule decides which of them applies.
        deliver(store, update(config(new SampleRange(0, 1000), Collections.<Rule>emptyList(),
                variant(101, singletonList(rule(new EqualsCriterion("plan"), Operator.EQUALS, "gold")),
                        value("color", "red")),
                variant(201, singletonList(rule(new EqualsCriterion("plan"), Operator.EQUALS, "silver")),
                        value("size", "big")))));
        // Enrollment callbacks are delivered on the main looper; idle runs them before notices is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singleton(101L), store.getEnrolledIds());
        assertEquals("red", valueOf(store, "color"));
        assertNull(valueOf(store, "size"));
        assertEquals(singletonList("+v101"), notices);

        // Changing the attribute alone re-evaluates the config without a new delivery. Variant 201
        // enrolls and 101 leaves, and notices records the new enrollment before the unenrollment.
        Apptimize.controller.setAttribute(SettingKey.USER_ATTRIBUTES, "plan", "silver");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singleton(201L), store.getEnrolledIds());
        assertNull(valueOf(store, "color"));
        assertEquals("big", valueOf(store, "size"));
        assertEquals(asList("+v101", "+v201", "-v101"), notices);
    }

    @Test
    public void sampleRangeTakesOneBucketAndLeavesAnother() {
        ApptimizeConfig store = start();
        int alice = ExperimentManager.bucketOf("alice");
        // The range below is built from alice's bucket, so it has to exclude bob's bucket for the
        // second half of the test to mean anything.
        assertNotEquals(alice, ExperimentManager.bucketOf("bob"));
        Apptimize.controller.setUserId("alice");
        // The range starts at alice's bucket and ends one bucket later, so alice is enrolled and
        // variant 101's value is active.
        deliver(store, update(config(new SampleRange(alice, alice + 1), Collections.<Rule>emptyList(),
                variant(101, Collections.<Rule>emptyList(), value("color", "red")))));
        assertEquals("red", valueOf(store, "color"));

        Apptimize.controller.setUserId("bob");
        // Switching the user id re-evaluates at once: bob's bucket lies outside the range, so
        // nothing is enrolled and the value reads null.
        assertEquals(Collections.emptySet(), store.getEnrolledIds());
        assertNull(valueOf(store, "color"));
    }

    @Test
    public void forcedVariantIsKeptAcrossRestartFromTheSavedSnapshot() throws Exception {
        ApptimizeConfig store = start();
        // hidden keys: the one experiment config holds one variant (id 0) that no bucket reaches unless forced
        deliver(store, ConfigUpdate.parse(new JSONObject("{\"\": [{\"\": [{}]}]}"), Apptimize.state));
        assertEquals(Collections.emptySet(), store.getEnrolledIds());
        // Forcing the variant enrolls id 0 even though no bucket reaches it.
        store.enrollTest(0L);
        assertEquals(Collections.singleton(0L), store.getEnrolledIds());
        // Runs main-looper work due within the next three seconds before stopping; the restart
        // below relies on the forced enrollment having been saved by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SdkTestSupport.stop();

        // A fresh start with no new delivery must restore enrollment 0 both in the enrolled ids
        // and in the current snapshot.
        store = start();
        assertEquals(Collections.singleton(0L), store.getEnrolledIds());
        assertEquals(new HashSet<>(singletonList(0L)), store.getCurrentSnapshot().getEnrollmentIds());
    }
}
