/*
 * Calls ExperimentRuntime's static property helpers directly, without starting the SDK: an unknown
 * key is refused, a polling interval is raised to at least 3000 ms, and a retry interval that is
 * not a number is refused. A last test loads every compiled class in the package.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperimentRuntimePropertiesTest {

    // With the hidden string tables every property key is the empty string.
    private static Properties props(String value) {
        Properties properties = new Properties();
        properties.setProperty("", value);
        return properties;
    }

    @Test
    public void unknownKeyIsRefused() {
        Properties properties = new Properties();
        // "x" is not a known key, so validation throws InvalidPropertyException. The exact class
        // is compared, so a subclass would fail the test.
        properties.setProperty("x", "1");
        try {
            ExperimentRuntime.validateProperties(properties);
            fail();
        } catch (Exception e) {
            assertEquals(InvalidPropertyException.class, e.getClass());
        }
        // A number with spaces around it passes validation.
        ExperimentRuntime.validateProperties(props(" 1 "));
    }

    @Test
    public void pollingIntervalIsRaisedTo3000() {
        // 1000 is below the floor and comes back as 3000; 4000 is kept as it is.
        assertEquals(Long.valueOf(3000L), ExperimentRuntime.getPollingIntervalMs(props("1000")));
        assertEquals(Long.valueOf(4000L), ExperimentRuntime.getPollingIntervalMs(props("4000")));
    }

    @Test
    public void retryIntervalThatIsNotANumberIsRefused() {
        try {
            ExperimentRuntime.getRetryIntervalMs(props("soon"));
            fail();
        } catch (Exception e) {
            assertEquals(InvalidPropertyException.class, e.getClass());
        }
    }

    @Test
    public void everyClassLoads() throws Exception {
        // The path is relative to the working directory; File.list returns null when the directory
        // is missing, and the loop then fails with a NullPointerException.
        File dir = new File("target/classes/com/apptimize");
        for (String name : dir.list()) {
            if (name.endsWith(".class")) {
                // Drops the six characters of ".class" and loads the class with initialization, so
                // a static initializer that throws fails the test.
                Class.forName("com.apptimize." + name.substring(0, name.length() - 6));
            }
        }
    }
}
