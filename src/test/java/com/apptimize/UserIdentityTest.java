/*
 * Tests user attributes, the customer user id and the user name, set through the facade and the
 * runtime and checked against targeting, enrolment notices and a restart. Each test starts with a
 * config built by the EngineConfigs helpers through ExperimentsInCodeTest.start, after registering
 * a test-enrollment listener that appends "+name" on each enrolment and "-name reason" on each
 * unenrolment to notices, so tests assert the exact order of enrolment changes.
 */
package com.apptimize;

import static com.apptimize.EngineConfigs.config;
import static com.apptimize.EngineConfigs.deliver;
import static com.apptimize.EngineConfigs.rule;
import static com.apptimize.EngineConfigs.update;
import static com.apptimize.EngineConfigs.variant;
import static com.apptimize.ExperimentsInCodeTest.EVERYONE;
import static com.apptimize.ExperimentsInCodeTest.NO_RULES;
import static com.apptimize.ExperimentsInCodeTest.color;
import static com.apptimize.ExperimentsInCodeTest.logged;
import static com.apptimize.ExperimentsInCodeTest.typed;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserIdentityTest {
    private final List<String> notices = new ArrayList<>();

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    /**
     * The listener is registered before the start, so enrolments caused by the starting config are
     * recorded too.
     */
    private ExperimentRuntime start(ConfigUpdate update) {
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolled(ApptimizeTestInfo info) {
                notices.add("+" + info.getEnrolledVariantName());
            }

            @Override
            public void onUnenrolled(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                notices.add("-" + info.getEnrolledVariantName() + " " + reason);
            }
        });
        return ExperimentsInCodeTest.start(update);
    }

    private static ConfigUpdate everyoneSeesRed() {
        // One config for everyone, without rules, with one variant, 101, setting color to red; its
        // notices read v101.
        return update(config(EVERYONE, NO_RULES, variant(101, NO_RULES, typed("color", "red"))));
    }

    /**
     * Idles the main looper after the change so listener calls posted there are in notices before
     * the test reads them.
     */
    private static void setUserId(String userId) {
        Apptimize.setUserId(userId);
        Apptimize.getUserId();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void attributesAreSetReadBackClearedAndSeenByTargeting() {
        // Variant 101 applies only where the attribute plan equals gold, so before any attribute
        // color() gives none.
        ExperimentRuntime runtime = start(update(config(EVERYONE, NO_RULES, variant(101,
                singletonList(rule(new EqualsCriterion("plan"), Operator.EQUALS, "gold")), typed("color", "red")))));
        assertEquals("none", color());

        runtime.setAttribute(SettingKey.USER_ATTRIBUTES, "plan", "gold");
        assertEquals("gold", Apptimize.getUserAttribute("plan"));
        assertEquals("red", color());

        // Clearing the attribute setting removes plan, so the variant's rule fails again.
        runtime.clearAttribute(SettingKey.USER_ATTRIBUTES);
        assertNull(Apptimize.getUserAttribute("plan"));
        assertEquals("none", color());
    }

    @Test
    public void newCustomerUserIdUnenrolsTheOldUsersVariantsOnceAndSaysWhy() {
        ExperimentRuntime runtime = start(update(config(EVERYONE, NO_RULES, variant(101, NO_RULES, typed("color", "red"))),
                config(EVERYONE, NO_RULES, variant(111,
                        singletonList(rule(new EqualsCriterion("plan"), Operator.EQUALS, "gold")), typed("size", "big")))));
        // With plan gold both variants enrol, hence +v101 then +v111 in the notices.
        runtime.setAttribute(SettingKey.USER_ATTRIBUTES, "plan", "gold");

        setUserId("alice");

        assertEquals("alice", Apptimize.getUserId());
        // The new id unenrols both variants with its reason and clears the attributes, so only
        // v101 enrols again: v111's rule needs plan.
        assertEquals(asList("+v101", "+v111", "-v101 CUSTOMER_USER_ID_CHANGED", "-v111 CUSTOMER_USER_ID_CHANGED",
                "+v101"), notices);
        assertNull(Apptimize.getUserAttribute("plan"));
    }

    @Test
    public void nullUserIdIsNoChangeWhileNoneIsSetButAnEmptyOneIs() {
        start(everyoneSeesRed());

        // With no id set, null is no change and adds no notice; the empty id is a change, so v101
        // is unenrolled and enrolled again.
        setUserId(null);
        assertEquals(singletonList("+v101"), notices);

        setUserId("");
        assertEquals(asList("+v101", "-v101 CUSTOMER_USER_ID_CHANGED", "+v101"), notices);
        assertEquals("", Apptimize.getUserId());
    }

    @Test
    public void userIdAndNameSurviveARestartInANewSession() {
        ExperimentRuntime runtime = start(everyoneSeesRed());
        setUserId("alice");
        runtime.setUserName("Alice");
        String session = Apptimize.getSessionId();
        // Three seconds on the main looper let the SDK's posted work run before the restart, which
        // keeps the facade's static state but makes a new controller and, as asserted, a new
        // session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        runtime = SdkTestSupport.restart();

        assertEquals("alice", Apptimize.getUserId());
        // The name set by setUserName reads back from the user settings.
        assertEquals("Alice", runtime.getAttributeValue(SettingKey.USER_SETTINGS, ""));
        assertNotEquals(session, Apptimize.getSessionId());
    }

    @Test
    public void nullAttributeNameIsKeptButItsSaveFailsAsTheStoreReports() {
        ExperimentRuntime runtime = start(everyoneSeesRed());

        // A null attribute name stays readable in memory, but the save that runs within the three
        // seconds logs SAVE_FAILED.
        runtime.setAttribute(SettingKey.USER_ATTRIBUTES, null, "x");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("x", Apptimize.getUserAttribute(null));
        assertTrue(logged(EventType.SAVE_FAILED.name()));

        runtime.setUserName("Alice");
        // A null user name clears the one set before it.
        runtime.setUserName(null);
        assertNull(runtime.getAttributeValue(SettingKey.USER_SETTINGS, ""));
    }
}
