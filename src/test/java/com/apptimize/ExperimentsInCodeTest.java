/*
 * Tests the facade's in-code API: code blocks run through runTest, dynamic variables, forced
 * variants, test and instant update info, refresh, and listener delivery. Each test passes a
 * ConfigUpdate built with EngineConfigs to start, which starts the SDK, delivers the update and
 * idles the main looper, then reads results through static Apptimize methods. The EVERYONE and
 * NOBODY ranges decide whether a variant is enrolled by its bucket or applies only when forced.
 * tearDown stops the SDK after every test.
 */
package com.apptimize;

import static com.apptimize.EngineConfigs.config;
import static com.apptimize.EngineConfigs.deliver;
import static com.apptimize.EngineConfigs.update;
import static com.apptimize.EngineConfigs.variant;
import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ExperimentsInCodeTest {
    static final List<Rule> NO_RULES = Collections.emptyList();
    /**
     * EVERYONE's range of 0 to 1000 enrolls the user in every test here. NOBODY's range of 0 to 0
     * enrolls no one, so its variants apply only when forced.
     */
    static final SampleRange EVERYONE = new SampleRange(0, 1000);
    static final SampleRange NOBODY = new SampleRange(0, 0);

    /**
     * Methods that test entries name. Each one appends its own name to ran, so the test can see
     * which method runTest chose; fails throws so the test can check how an exception travels.
     */
    public static class Block implements ApptimizeTest {
        final List<String> ran = new ArrayList<>();

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        public void variantA() {
            ran.add("variantA");
        }

        /**
         * Declares a checked exception; the test shows that runTest falls back to baseline for
         * such a method.
         */
        public void declaresChecked() throws Exception {
            ran.add("declaresChecked");
        }

        public void fails() {
            throw new IllegalStateException("from variant");
        }
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    static FlaggedValue typed(String key, Object value) {
        // Uses the value's class name as the entry type, which lets the facade compare it with the
        // type the caller asks for.
        return new DescribedEntry(key, value.getClass().getName(), value, false, null);
    }

    static FlaggedValue block(String key, String methodName) {
        // An entry that names a method on the test object, to be run by runTest.
        return new TestEntry(key, methodName, false, null, null);
    }

    static ExperimentRuntime start(ConfigUpdate update) {
        ExperimentRuntime runtime = SdkTestSupport.start();
        deliver(runtime.getStore(), update);
        // Runs the main-thread work caused by the delivery before the test reads anything.
        shadowOf(Looper.getMainLooper()).idle();
        return runtime;
    }

    static ConfigUpdate withInstantUpdate(List<ExperimentConfig> configs, InstantUpdateEntry instantUpdate) {
        // Like EngineConfigs.update, but carries one instant update entry.
        return new ConfigUpdate(new JSONObject(), 1, new ArrayList<String>(), configs, singletonList(instantUpdate),
                new ArrayList<TrackedItem>(), new ArrayList<ChangeSegment>());
    }

    static String color() {
        return Apptimize.getStringVariable("color", "none");
    }

    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matches by substring.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void testBlockRunsTheEnrolledVariantsMethodElseBaseline() {
        // Enrolled variant 101 maps "a" to variantA, "missing" to a method that doesn't exist,
        // "checked" to declaresChecked and "fails" to fails. Variant 201 maps "other" but is under
        // NOBODY, so it is not enrolled.
        start(update(config(EVERYONE, NO_RULES, variant(101, NO_RULES, block("a", "variantA"),
                        block("missing", "noSuchMethod"), block("checked", "declaresChecked"), block("fails", "fails"))),
                config(NOBODY, NO_RULES, variant(201, NO_RULES, block("other", "variantA")))));
        Block block = new Block();

        // "a" runs variantA. "other" runs baseline because 201 is not enrolled, and "missing" and
        // "checked" also fall back to baseline, which gives the expected list of four calls.
        for (String test : asList("a", "other", "missing", "checked")) {
            Apptimize.runTest(test, block);
        }
        // An exception thrown inside the variant method reaches the caller unwrapped, keeping its
        // own message.
        IllegalStateException thrown = assertThrows(IllegalStateException.class, () -> Apptimize.runTest("fails", block));

        assertEquals("from variant", thrown.getMessage());
        assertEquals(asList("variantA", "baseline", "baseline", "baseline"), block.ran);
    }

    @Test
    public void dynamicVariableGivesItsConfiguredValueElseItsDefault() {
        start(update(config(EVERYONE, NO_RULES,
                variant(101, NO_RULES, typed("price", 9.5), typed("label", "sale"), typed("count", "seven")))));

        ApptimizeVar<Double> price = Apptimize.createVariable("price", Double.class, 1.0);
        // A repeated name returns the same variable object; the second default of 2.0 is ignored.
        assertSame(price, Apptimize.createVariable("price", Double.class, 2.0));
        assertEquals(9.5, Apptimize.getVariableValue(price), 0);
        assertEquals(9.5, Apptimize.getDoubleVariable("price", 1.0), 0);
        assertEquals("sale", Apptimize.getStringVariable("label", "none"));
        assertEquals("none", Apptimize.getStringVariable("absent", "none"));
        assertFalse(logged(EventType.VARIABLE_MISMATCH.name()));

        // "count" is configured as the string "seven", so an int read returns the default of 3 and
        // logs a mismatch event. The reads above, where the types matched, logged none.
        assertEquals(3, Apptimize.getIntVariable("count", 3));
        assertTrue(logged(EventType.VARIABLE_MISMATCH.name()));
    }

    @Test
    public void readingAFeatureValueMarksItsEnrollmentUsed() {
        ExperimentRuntime runtime = start(update(config(EVERYONE, NO_RULES, variant(101, NO_RULES, typed("color", "red")))));
        final List<Long> used = new ArrayList<>();
        // Records each id passed to onEnrollmentUsed; events are ignored.
        runtime.getStore().addCallback(new EventCallback() {
            @Override
            public void onEnrollmentUsed(long enrollmentId) {
                used.add(enrollmentId);
            }

            @Override
            public void onEvent(String name, ApptimizeKeyed type, Map<String, Object> properties) {
            }
        });
        // "t10" is variant 101's test name, as EngineConfigs.variant derives it (101 / 10). The
        // user has not participated before any value is read.
        assertFalse(runtime.getTestInfos().get("t10").userHasParticipated());

        // This single read reports enrollment 101 as used and marks the test as participated.
        assertEquals("red", color());

        assertEquals(singletonList(101L), used);
        assertTrue(runtime.getTestInfos().get("t10").userHasParticipated());
    }

    @Test
    public void forcingUnenrollingAndClearingChangeTheNextRead() {
        // Both configs use NOBODY, so nothing is enrolled and reads give defaults until a variant
        // is forced.
        start(update(config(NOBODY, NO_RULES, variant(101, NO_RULES, typed("color", "red"))),
                config(NOBODY, NO_RULES, variant(201, NO_RULES, typed("size", "big")))));
        assertEquals("none", color());

        // Forcing makes each variant's value readable. Clearing 101 affects only "color", and
        // clearAllForcedVariants then removes 201 as well.
        Apptimize.forceVariant(101L);
        Apptimize.forceVariant(201L);
        assertEquals("red", color());
        assertEquals("big", Apptimize.getStringVariable("size", "none"));

        Apptimize.clearForcedVariant(101L);
        assertEquals("none", color());
        assertEquals("big", Apptimize.getStringVariable("size", "none"));

        Apptimize.clearAllForcedVariants();
        assertEquals("none", Apptimize.getStringVariable("size", "none"));
    }

    @Test
    public void testAndInstantUpdateInfosListWhatIsEnrolled() {
        // One config under EVERYONE, one under NOBODY, and an instant update named "banner" with
        // id 5 and a Date of time 0.
        ExperimentRuntime runtime = start(withInstantUpdate(asList(
                        config(EVERYONE, NO_RULES, variant(101, NO_RULES, typed("color", "red"))),
                        config(NOBODY, NO_RULES, variant(201, NO_RULES, typed("size", "big")))),
                new InstantUpdateEntry("banner", 5L, null, new Date(0), null, singletonList(typed("banner", "on")))));

        Map<String, ApptimizeTestInfo> tests = runtime.getTestInfos();
        // Only the enrolled variant 101's test appears in the test infos.
        assertEquals(singleton("t10"), tests.keySet());
        assertEquals("v101", tests.get("t10").getEnrolledVariantName());
        ApptimizeInstantUpdateOrWinnerInfo banner = runtime.getInstantUpdateInfos().get("banner");
        assertEquals(UpdateType.INSTANT_UPDATE, banner.type);
        assertEquals(Long.valueOf(5), banner.instantUpdateId);
        // The enrollment data's keys include 201 even though its test is absent from getTestInfos.
        assertEquals(new HashSet<>(asList(101L, 201L)), Apptimize.getEnrollmentData().keySet());
    }

    @Test
    public void refreshEvaluatesAgainWithTheCurrentTime() {
        // The instant update's date is one minute after the current uptime, so right after the
        // start the banner reads its default "off".
        start(withInstantUpdate(Collections.<ExperimentConfig>emptyList(), new InstantUpdateEntry("banner", 5L, null,
                new Date(SystemClock.uptimeMillis() + 60_000), null, singletonList(typed("banner", "on")))));
        assertEquals("off", Apptimize.getStringVariable("banner", "off"));
        // The clock moves two minutes, past the date, yet the value stays "off" because nothing
        // has evaluated the config again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertEquals("off", Apptimize.getStringVariable("banner", "off"));

        // refresh evaluates again with the current time, which is now past the date, so the
        // banner's "on" value applies.
        Apptimize.refresh();

        assertEquals("on", Apptimize.getStringVariable("banner", "off"));
    }

    @Test
    public void listenersSetBeforeTheStartOrARestartAreCalledOncePerEventOnTheMainThreadAndNotOnceRemoved() {
        final List<String> calls = new ArrayList<>();
        // Every listener records its call through onMain, so a call made off the main thread
        // changes the recorded text and fails the list comparison.
        Apptimize.OnExperimentsProcessedListener processed = () -> calls.add(onMain("processed"));
        Apptimize.setOnExperimentRunListener((test, variant, first) -> calls.add(onMain("run " + variant + " " + first)));
        Apptimize.addOnExperimentsProcessedListener(processed);
        Apptimize.setOnTestRunListener((info, first) -> calls.add(onMain("test run " + info.getEnrolledVariantName())));
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolled(ApptimizeTestInfo info) {
                calls.add(onMain("enrolled " + info.getEnrolledVariantName()));
            }

            @Override
            public void onUnenrolled(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                calls.add(onMain("unenrolled " + info.getEnrolledVariantName() + " " + reason));
            }
        });
        start(update(config(EVERYONE, NO_RULES, variant(101, NO_RULES, typed("color", "red")))));
        // Two reads yield a single "run v101 true" entry in the expected list, so the run
        // listeners fire once for the first use.
        color();
        color();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("processed", "enrolled v101", "processed", "run v101 true", "test run v101"), calls);

        calls.clear();
        // The listeners were set only once, before the first start, and the same five calls arrive
        // after the restart for variant 102.
        ExperimentRuntime runtime = SdkTestSupport.restart();
        deliver(runtime.getStore(), update(config(EVERYONE, NO_RULES, variant(102, NO_RULES, typed("color", "blue")))));
        color();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("processed", "enrolled v102", "processed", "run v102 true", "test run v102"), calls);

        calls.clear();
        // Passing null to the setters and removing the processed listener detach all four
        // listeners. drain runs the queued removals, so the delivery and the forced read that
        // follow produce no calls.
        Apptimize.setOnExperimentRunListener(null);
        Apptimize.setOnTestRunListener(null);
        Apptimize.setOnTestEnrollmentChangedListener(null);
        Apptimize.removeOnExperimentsProcessedListener(processed);
        SdkTestSupport.drain();
        deliver(runtime.getStore(), update(config(NOBODY, NO_RULES, variant(103, NO_RULES, typed("color", "green")))));
        Apptimize.forceVariant(103L);
        assertEquals("green", color());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), calls);
    }

    private static String onMain(String call) {
        // Tags calls made on any thread other than the main looper's.
        return Looper.myLooper() == Looper.getMainLooper() ? call : call + " off the main thread";
    }
}
