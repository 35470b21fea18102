/*
 * Checks LTPushUtil in two roles: building a push intent URI that Intent.parseUri reads back, and
 * taking a push from an activity's launch intent or a new intent and passing it to the game.
 * Before each test a global notification listener parses each message the SDK sends into pushed,
 * and after each test it is removed, so the asserts can inspect exactly what the game would
 * receive.
 */
package com.pritatix.sdk.plug.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LTPushUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Notifications in the order the SDK delivered them, each parsed from its JSON string.
     */
    private final List<JSONObject> pushed = new ArrayList<>();

    @Before
    public void listen() {
        PritatixSDK.setGlobalNotificationListener(new Callable<Object>() {
            @Override
            public void call(Object message) {
                try {
                    // Each message must be a JSON string; a parse failure is rethrown so that a
                    // malformed message fails the test.
                    pushed.add(new JSONObject((String) message));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @After
    public void unlisten() {
        // Removed so that a listener writing to this test's list does not stay installed globally.
        PritatixSDK.setGlobalNotificationListener(null);
    }

    private static Activity launchedWith(Intent intent) {
        // get() without setup() creates the activity with the intent but runs no lifecycle call,
        // so only the LTPushUtil call under test reads the intent.
        return Robolectric.buildActivity(Activity.class, intent).get();
    }

    @Test
    public void createIntentRoundTripsThroughParseUri() throws Exception {
        // The boolean picks the main or the other data URI and whether the gttask extra is added;
        // title and payload travel as string extras, and CLEAR_TOP is set.
        Intent intent = Intent.parseUri(LTPushUtil.createIntent(app, Activity.class.getName(), true, "1", "标题",
                "{\"k\":1}"), Intent.URI_INTENT_SCHEME);
        assertEquals(Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("gtpushscheme://com.getui.push.main/m71single?", intent.getDataString());
        assertEquals(app.getPackageName(), intent.getPackage());
        assertEquals("标题", intent.getStringExtra("title"));
        assertEquals("{\"k\":1}", intent.getStringExtra("payload"));
        assertTrue(intent.hasExtra("gttask"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Intent other = Intent.parseUri(LTPushUtil.createIntent(app, Activity.class.getName(), false, "0", "t", "c"),
                Intent.URI_INTENT_SCHEME);
        assertEquals("gtpushscheme://com.getui.push.other/m71single?", other.getDataString());
        assertFalse(other.hasExtra("gttask"));
        // An activity class that does not exist yields an empty string instead of a URI.
        assertEquals("", LTPushUtil.createIntent(app, "no.such.Activity", true, "1", "t", "c"));
    }

    @Test
    public void launchPushReachesGameAsReceiveThenClick() throws Exception {
        // JMessageExtra carries the push as JSON with msg_id, n_title, n_content and an n_extras
        // object.
        Intent intent = new Intent().putExtra("JMessageExtra",
                "{\"msg_id\":\"42\",\"n_title\":\"开服\",\"n_content\":\"新区开启\",\"n_extras\":{\"zone\":\"3\"}}");
        String msg = LTPushUtil.getMainOnCreateData(launchedWith(intent));

        // One launch gives two notifications, receive then click. The receive carries the raw text
        // that getMainOnCreateData returns, while the click carries title, body, msgId, and extra
        // as a JSON string.
        assertEquals(2, pushed.size());
        assertEquals("receiveMessage", pushed.get(0).getString("action"));
        assertEquals("clickMessage", pushed.get(1).getString("action"));
        JSONObject data = new JSONObject(pushed.get(1).getString("data"));
        assertEquals(msg, pushed.get(0).getString("data"));
        assertEquals("开服", data.getString("title"));
        assertEquals("新区开启", data.getString("body"));
        assertEquals("42", data.getString("msgId"));
        assertEquals("3", new JSONObject(data.getString("extra")).getString("zone"));
    }

    @Test
    public void emptyOrUnreadablePushSendsNothing() throws Exception {
        // A missing extra and a non-JSON extra both return an empty string and notify nothing.
        assertEquals("", LTPushUtil.getMainOnCreateData(launchedWith(new Intent())));
        assertEquals("", LTPushUtil.getOnNewIntentData(launchedWith(new Intent()),
                new Intent().putExtra("JMessageExtra", "not json")));
        assertTrue(pushed.isEmpty());
        // A push without msg_id or n_content still notifies, and its empty n_extras object arrives
        // as an empty extra string.
        LTPushUtil.getOnNewIntentData(launchedWith(new Intent()),
                new Intent().putExtra("JMessageExtra", "{\"n_title\":\"t\",\"n_extras\":{}}"));
        assertEquals("", new JSONObject(pushed.get(0).getString("data")).getString("extra"));
    }
}
