/*
 * Exercises TagentManager's path from an in-memory event cache through a file store to an HTTP
 * upload on a mock server. Each test builds a ConfigData directly and hands it in through an
 * anonymous TagentProvider. A null config shows that work is dropped until applyConfig supplies
 * one. Recording, flushing and uploading run on the manager's worker handler, so every test drains
 * that handler before asserting. The tests cover gating and one-time config, keeping data when a
 * save or an upload fails, and a single wait for the device id before the first upload.
 */
package com.elsavia.tagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.elsavia.tool.SpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagentManagerTest {

    private Application app;
    private MockWebServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Same fixed port as GismSDKTest; tearDown shuts the server down after each test so the
        // next one can bind it again.
        server = LocalServer.start(18767);
        url = server.url("/gism/upload").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * batchSize decides whether recording alone triggers an upload. With 1, a single recordEvent
     * produced a request without ACTION_UPLOAD; with 100, nothing is sent until an upload action
     * is dispatched.
     */
    private ConfigData config(String uploadUrl, int batchSize) {
        ConfigData config = new ConfigData();
        config.appId = "a1";
        config.appKey = "k1";
        config.batchSize = batchSize;
        config.uploadInterval = 60000;
        // The store file name is t.dat under the files directory; the failure test blocks that
        // path with a directory.
        config.fileConfig = new ConfigData.FileConfig("t.dat", 100);
        config.uploadConfig = new ConfigData.UploadConfig(uploadUrl, 5000);
        return config;
    }

    private TagentManager manager(final ConfigData config) {
        return new TagentManager(app, new TagentProvider() {
            @Override
            public Context getContext() {
                return app;
            }

            @Override
            public ConfigData getConfig() {
                return config;
            }

            @Override
            public String getStoreKey() {
                return "store";
            }
        });
    }

    /** Waits until the worker ran what was posted, and what that posted in turn. */
    private static void drain(TagentManager manager) throws InterruptedException {
        // Each latch task runs only after everything queued before it. Three rounds also cover
        // tasks that queued further work while running, up to two levels deep, e.g. record, then
        // flush, then upload.
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            manager.workerHandler.post(latch::countDown);
            // Fails the test if the worker does not reach the marker within 10 seconds.
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        }
    }

    private static HashMap<String, String> props(String key, String value) {
        HashMap<String, String> props = new HashMap<>();
        props.put(key, value);
        return props;
    }

    @Test
    public void nothingIsRecordedOrUploadedBeforeConfigAndConfigAppliesOnce() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        server.enqueue(new MockResponse().setResponseCode(200));
        TagentManager manager = manager(null);
        manager.recordEvent("early", null);
        manager.dispatchAction(TagentManager.ACTION_FLUSH_TO_FILE);
        manager.dispatchAction(TagentManager.ACTION_UPLOAD);
        drain(manager);
        // The early event was dropped, not held back: the body uploaded after config does not
        // contain it.
        assertTrue(manager.eventCache.getEvents().isEmpty());
        assertEquals(0, server.getRequestCount());

        manager.applyConfig(app, config(url, 1));
        // The second config is ignored. The pay event still uploads at once, at batch size 1, to
        // the first URL rather than the unreachable one.
        manager.applyConfig(app, config("http://127.0.0.1:1/other", 50));
        manager.recordEvent("pay", props("amount", "6"));
        drain(manager);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/gism/upload", request.getPath());
        String body = request.getBody().readUtf8();
        // The props map shows up as amount=6 between the action and the ev_vl count; more content
        // (stm=) follows.
        assertTrue(body, body.contains("ev_ac=pay`amount=6`ev_vl=1`stm="));
        assertFalse(body.contains("early"));

        // The store is empty after the successful upload, so this action sends nothing and the
        // request count stays at 1.
        manager.dispatchAction(TagentManager.ACTION_UPLOAD);
        drain(manager);
        assertEquals("sent lines were removed", 1, server.getRequestCount());
    }

    @Test
    public void failedSaveKeepsTheCacheAndFailedUploadKeepsTheStore() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        // The first upload attempt gets a 500, the retry a 200.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(200));
        TagentManager manager = manager(config(url, 100));
        File blocker = new File(app.getFilesDir(), "t.dat");
        // A directory at the store's file path makes writing the store fail.
        assertTrue(blocker.mkdirs());

        manager.recordEvent("a", null);
        manager.dispatchAction(TagentManager.ACTION_FLUSH_TO_FILE);
        drain(manager);
        // After the failed save the event is still cached.
        assertEquals(1, manager.eventCache.size());

        assertTrue(blocker.delete());
        // The second identical event joins the first; the upload body then holds a single line
        // with ev_vl=2.
        manager.recordEvent("a", null);
        manager.dispatchAction(TagentManager.ACTION_FLUSH_TO_FILE);
        drain(manager);
        assertEquals(0, manager.eventCache.size());

        // Three upload actions but two requests: the 500 keeps the stored line, the 200 removes
        // it, and the third finds nothing to send.
        manager.dispatchAction(TagentManager.ACTION_UPLOAD);
        drain(manager);
        manager.dispatchAction(TagentManager.ACTION_UPLOAD);
        drain(manager);
        manager.dispatchAction(TagentManager.ACTION_UPLOAD);
        drain(manager);
        assertEquals(2, server.getRequestCount());
        String first = server.takeRequest().getBody().readUtf8();
        String second = server.takeRequest().getBody().readUtf8();
        assertTrue(first, first.contains("ev_ac=a`ev_vl=2`"));
        assertTrue("the line stays stored after a 500", second.contains("ev_ac=a`ev_vl=2`"));
    }

    @Test
    public void firstUploadWaitsOnceForTheDeviceId() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(200));
        server.enqueue(new MockResponse().setResponseCode(200));
        TagentManager manager = manager(config(url, 1));
        // The preference key is absent before anything has been uploaded.
        assertFalse(SpUtils.getPreferences(app).contains("cf79c465b621"));

        // No ANDROID_ID is seeded in this test.
        long start = System.currentTimeMillis();
        manager.recordEvent("a", null);
        drain(manager);
        // The first upload takes at least 2 seconds. Afterwards the key reads false even with a
        // default of true, so it was written as false.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertFalse(SpUtils.getPreferences(app).getBoolean("cf79c465b621", true));

        start = System.currentTimeMillis();
        manager.recordEvent("b", null);
        drain(manager);
        // With the key stored, the second upload does not wait again.
        assertTrue(System.currentTimeMillis() - start < 2000);
        assertEquals(2, server.getRequestCount());
    }
}
