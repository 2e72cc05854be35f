package com.apptimize;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
    private final StubServer server;

    public ServerSyncTest() throws Exception {
        server = new StubServer();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
        server.stop();
    }

    private ExperimentRuntime start() {
        ShadowLog.stream = System.out;
        Properties properties = new Properties();
        properties.setProperty("", server.url("/"));
        return SdkTestSupport.start(new ApptimizeOptions(), properties);
    }

    @Test
    public void scratch() throws Exception {
        server.serve("/", 200, "{\"\": [\"" + server.url("/upload") + "\"]}");
        ExperimentRuntime runtime = start();
        StubServer.Request request = server.awaitRequest(1, 5000);
        assertNotNull(request);
        System.out.println("REQ " + request.method + " " + request.path + " " + request.body);
        Thread.sleep(500);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= 5) System.out.println("LOG " + item.tag + " " + item.msg + " " + item.throwable);
        }
        SdkTestSupport.stop();
        start();
        System.out.println("CACHED " + Apptimize.controller.getStore());
    }
}
