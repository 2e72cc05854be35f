package com.apptimize;

import static com.apptimize.EngineConfigs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.*;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApiScratchTest {
    @After
    public void tearDown() { SdkTestSupport.stop(); }

    public static class Block implements ApptimizeTest {
        final List<String> ran = new ArrayList<>();
        public void baseline() { ran.add("baseline"); }
        public void variantA() { ran.add("A"); }
        public void checked() throws Exception { ran.add("checked"); }
        public void boom() { throw new IllegalStateException("boom"); }
    }

    @Test
    public void scratch() throws Exception {
        ExperimentRuntime runtime = SdkTestSupport.start();
        ApptimizeConfig store = runtime.getStore();
        deliver(store, update(config(new SampleRange(0, 1000), Collections.<Rule>emptyList(),
                variant(101, Collections.<Rule>emptyList(),
                        new TestEntry("a", "variantA", false, null, null),
                        new TestEntry("b", "missing", false, null, null),
                        new TestEntry("c", "checked", false, null, null),
                        new TestEntry("d", "boom", false, null, null),
                        new DescribedEntry("price", Double.class.getName(), 9.5, false, null),
                        new DescribedEntry("count", String.class.getName(), "x", false, null)))));
        Block b = new Block();
        for (String n : new String[]{"a", "b", "c", "d", "zz"}) {
            RuntimeException e = new TestFailureLookup(b, n, null).compute();
            System.out.println("API " + n + " -> " + b.ran + " " + e);
        }
        System.out.println("API price " + new DoubleVariable(1.0, "price", null).compute());
        System.out.println("API countvar " + store.getVariant("count") + " " + store.getVariant("price"));
        System.out.println("API count " + new IntVariable(3, "count", null).compute());
        System.out.println("API absent " + new StringVariable("def", "nope", null).compute());
        System.out.println("API uid " + new NullStringValue().compute());
        System.out.println("API infos " + runtime.getTestInfos());
        System.out.println("API enrollment data " + new AttributeMapLookup(null).compute());
        AppUtils.saveUserName(RuntimeEnvironment.getApplication(), "Ann");
        runtime.setAttribute(SettingKey.USER_ATTRIBUTES, "plan", "gold");
        runtime.setAttribute(SettingKey.USER_ATTRIBUTES, null, 3);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        System.out.println("API attr null " + new AttributeLookup(null).compute());
        SdkTestSupport.stop();
        SdkTestSupport.start();
        System.out.println("API after restart attrs " + Apptimize.controller.getAttributes(SettingKey.USER_ATTRIBUTES));
        System.out.println("API prefs " + PrefsStore.getInstance().getString(RuntimeEnvironment.getApplication(), "", null) + " id=" + DeviceIdentity.getId());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.tag.startsWith("Settings") || item.tag.startsWith("ConfigStore")) System.out.println("LOG " + item.tag + " " + item.msg + " " + item.throwable);
    }
}
