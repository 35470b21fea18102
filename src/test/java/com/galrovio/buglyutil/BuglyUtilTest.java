/*
 * Checks BuglyUtil against the real Bugly reporter under Robolectric. Every test starts from the
 * same full init in @Before, and later inits must leave that first configuration in force. Posted
 * exceptions are traced through Bugly's "CrashReport" log lines, which crashLog polls for because
 * they may appear only after postException has returned. restoreHandler runs after each test so
 * that Bugly's uncaught-exception handler does not outlive it.
 */
package com.galrovio.buglyutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pritatix.sdk.util.PropertiesUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Bugly runs for real: its state lasts the whole test JVM, so every test makes the same first
 * init. In debug mode it logs each posted exception and packs it for upload at once.
 */
@RunWith(RobolectricTestRunner.class)
public class BuglyUtilTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void init() {
        // uploads go to the stand-in host instead of Bugly's servers
        CrashReport.setServerUrl(PropertiesUtil.getPropertiesValue("loginUrl") + "/bugly");
        // Only the first of these calls in the JVM takes effect, so these are the values that
        // firstInitStaysInForce expects to read back.
        BuglyUtil.initBugly(activity, "app-m71", "official", "1.2.3", "user9", 0, true);
    }

    @After
    public void restoreHandler() {
        // Bugly's crash handler ends the JVM on any uncaught exception of a later test
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** Bugly's log from the exception's record to its upload packing. */
    private static List<String> crashLog(String name) throws InterruptedException {
        // Polls up to 200 times at 50 ms each, about ten seconds, then returns null so that the
        // caller's assertNotNull fails instead of the test hanging.
        for (int i = 0; i < 200; i++) {
            List<String> lines = new ArrayList<>();
            // Each pass rebuilds the list from the start of the tag's log. The "rid:" line marks
            // the exception as packed, and the search back from it finds the record line, which is
            // the name, message and stack joined by newlines.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReport")) {
                lines.add(item.msg);
                if (item.msg.startsWith(name + " rid:")) {
                    for (int j = 0; j < lines.size(); j++) {
                        if (lines.get(j).startsWith(name + "\n")) {
                            // The slice runs from the record line to the rid line, so checks on it
                            // see only this exception. For example, with LuaError index 0 is
                            // "LuaError\nnil value\nmain.lua:3".
                            return lines.subList(j, lines.size());
                        }
                    }
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static long alreadyInited() {
        return ShadowLog.getLogsForTag("buglyutil").stream()
                .filter(item -> item.msg.equals("bugly sdk already inited")).count();
    }

    @Test
    public void firstInitStaysInForce() {
        // Both the full overload with other values and the one-argument overload are refused and
        // each logs one line, so the count grows by exactly 2.
        long before = alreadyInited();
        BuglyUtil.initBugly(activity, "app-other", "other", "9.9", "user2", 5000, false);
        BuglyUtil.initBugly(activity);
        assertEquals(before + 2, alreadyInited());
        // The getters still return the values from @Before, not app-other or user2.
        assertEquals("app-m71", CrashReport.getAppID());
        assertEquals("official", CrashReport.getAppChannel());
        assertEquals("1.2.3", CrashReport.getAppVer());
        assertEquals("user9", CrashReport.getUserId());
    }

    @Test
    public void postExceptionWithExtraJson() throws Exception {
        // The extra JSON has two keys, which shows up as "setted message size 2" among this
        // exception's log lines.
        BuglyUtil.postException(4, "LuaError", "nil value", "main.lua:3", "{\"scene\":\"battle\",\"zone\":\"3\"}");
        List<String> log = crashLog("LuaError");
        assertNotNull(log);
        assertEquals("LuaError\nnil value\nmain.lua:3", log.get(0));
        assertTrue(log.contains("setted message size 2"));
    }

    @Test
    public void postExceptionWithoutExtra() throws Exception {
        BuglyUtil.postException(5, "JsError", "undefined", "game.js:7");
        List<String> log = crashLog("JsError");
        assertNotNull(log);
        assertEquals("JsError\nundefined\ngame.js:7", log.get(0));
        // Without the extra argument, no message-size line appears between the record line and the
        // rid line.
        assertFalse(log.stream().anyMatch(line -> line.startsWith("setted message size")));
    }
}
