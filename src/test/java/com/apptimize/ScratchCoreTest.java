package com.apptimize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScratchCoreTest {
    @Test
    public void scratch() {
        ShadowLog.stream = System.out;
        try {
            SdkTestSupport.start();
        } finally {
            SdkTestSupport.stop();
        }
    }
}
