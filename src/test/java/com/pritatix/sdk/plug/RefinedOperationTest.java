/*
 * Drives the RefinedOperation plug the way a game calls it: start sends a method and its params as
 * one JSON string, and each answer passed to the callback is parsed and queued in results, where
 * next takes answers in order. fetch, call and show build on start and next. idle runs the
 * Robolectric main looper until the server from setUp reports no open requests, so dialogs, lists
 * and image loads have settled before the asserts. A fresh user id keeps this test's entries in
 * RefinedApi's static request and report lists apart from those of other tests, and tearDown
 * dismisses every dialog that was shown.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovio.m71single.R;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.plug.bean.ActivityBean;
import com.pritatix.sdk.plug.bean.GiftBean;
import com.pritatix.sdk.plug.view.adapter.CommonGiftAdapter;
import com.pritatix.sdk.plug.view.adapter.ModeDAdapter;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.standin.RefinedApi;
import com.pritatix.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The RefinedOperation plug as the game reaches it (PritatixSDK.start), against the stand-in
 * activity server (RefinedApi and its refined_activities.json).
 */
@RunWith(RobolectricTestRunner.class)
public class RefinedOperationTest {
    /**
     * Answers to the game in arrival order; the callback in start appends to it and next removes
     * from the front.
     */
    private final List<Map<String, Object>> results = new ArrayList<>();
    private StandInServer server;
    private Activity activity;
    /**
     * Time-based so that RefinedApi.INFO_REQUESTS and REPORTS can be matched against this test's
     * calls only.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PritatixSDK.initSDK(activity, null, null);
        user = "user" + System.nanoTime();
    }

    @After
    public void tearDown() {
        // Dismisses each dialog that Robolectric recorded as shown, so none is left open when the
        // test ends.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    @Test
    public void getActivityDataAnswersTheGiftsOfEachMode() {
        // Each row holds a scene, its expected activityMode and its expected gift ids in list
        // order.
        String[][] expected = {{"sceneA", "modeA", "[a0, a2, a3]"}, {"sceneB", "modeB", "[b1, b2, b3]"},
                {"sceneC", "modeC", "[c1, c9]"}, {"sceneD", "modeD", "[d1, d3]"}, {"sceneE", "modeE", "[e1]"}};
        for (String[] mode : expected) {
            Map<String, Object> answer = fetch(mode[0]);
            assertResult(answer, "getActivityData", "1");
            // The result field is itself a JSON string, so it is parsed a second time to reach
            // activityMode and giftList.
            Map<String, Object> data = JsonUtil.fromJson((String) answer.get("result"));
            assertEquals(mode[1], data.get("activityMode"));
            List<Object> ids = new ArrayList<>();
            for (Object gift : (List<?>) data.get("giftList")) {
                ids.add(((Map<?, ?>) gift).get("giftId"));
            }
            // The scene is the assertion message, so a failure names the mode whose gifts differ.
            assertEquals(mode[0], mode[2], ids.toString());
        }
    }

    @Test
    public void getActivityDataFailures() {
        // This call sends only userId and scene, leaving out roleId, zoneId and token, and is
        // answered with 1005.
        assertResult(call("getActivityData", "userId", user, "scene", "sceneA"), "getActivityData", "1005");
        assertResult(fetch("sceneDown"), "getActivityData", "1007");
        // Counts the info requests the server logged for this test's user.
        int asked = 0;
        for (Map<String, Object> request : RefinedApi.INFO_REQUESTS) {
            asked += user.equals(request.get("userId")) ? 1 : 0;
        }
        assertEquals("a blank answer is asked again once", 2, asked);
        assertResult(fetch("sceneEmpty"), "getActivityData", "1009");
        assertResult(fetch("sceneNobodyKnows"), "getActivityData", "1010");
    }

    @Test
    public void showActivityShowsTheDialogOfEachMode() {
        // Each mode builds its own layout, so reading one text per mode shows that the right
        // dialog came up; modes B and D are read from row 0 of their lists.
        assertEquals("6元购买", text(show("sceneA"), R.id.fixed_gift_bt));
        assertEquals("限时特惠", text(row(show("sceneB"), R.id.common_gift_list, 0), R.id.common_gift_title));
        assertEquals("1/5天", text(show("sceneC"), R.id.continuous_charge_content));
        assertEquals("30元", text(row(show("sceneD"), R.id.recycler_view, 0), R.id.refined_modeD_buy_bt));
        assertEquals("6元抢购", text(show("sceneE"), R.id.modee_buy_bt));
    }

    @Test
    public void startRejectsBadCalls() {
        // With method null, start sends the raw text: an empty string, broken JSON and JSON
        // without a method give 1003, 1004 and 1005.
        assertEquals("1003", call(null, "").get("status"));
        assertEquals("1004", call(null, "{not json").get("status"));
        assertEquals("1005", call(null, "{\"scene\":\"sceneA\"}").get("status"));
        // shareActivity sent with no params is answered with 1006, and the answer keeps the method
        // name.
        assertResult(call("shareActivity"), "shareActivity", "1006");
    }

    @Test
    public void showActivityWithoutDataOrAfterTheEnd() {
        // After a fetch for an unknown scene, showActivity answers 1009. After a fetch for sceneA,
        // a left time of 0 answers 1018 and shows the activityFinishedTip text from the plug
        // config as a toast.
        fetch("sceneNobodyKnows");
        assertResult(call("showActivity", "activityLeftTime", "86400"), "showActivity", "1009");
        fetch("sceneA");
        assertResult(call("showActivity", "activityLeftTime", "0"), "showActivity", "1018");
        assertEquals(tip("activityFinishedTip"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modeAClicksBuyReceiveAndCharge() {
        Dialog dialog = show("sceneA");
        // The fixed gift button sends a showActivity answer with status 1 for a0.
        dialog.findViewById(R.id.fixed_gift_bt).performClick();
        assertGift(next(), "showActivity", "1", "a0");

        // Counts the items removed from and inserted into the common list, to see how receiving a
        // gift reorders it.
        int[] removedInserted = new int[2];
        ((RecyclerView) dialog.findViewById(R.id.common_gift_list)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeRemoved(int start, int count) {
                        removedInserted[0] += count;
                    }

                    @Override
                    public void onItemRangeInserted(int start, int count) {
                        removedInserted[1] += count;
                    }
                });
        // Clicking row 1 answers status 3 for a2; the counts of one removal and one insertion show
        // the gift was moved rather than rebuilt.
        row(dialog, R.id.common_gift_list, 1).findViewById(R.id.common_gift_bt).performClick();
        assertGift(next(), "showActivity", "3", "a2");
        assertEquals("the received gift moves to the end", "[1, 1]", Arrays.toString(removedInserted));
        assertEquals(tip("receiveGiftTip"), ShadowToast.getTextOfLatestToast());
        // idle lets the list lay out the moved item before row 3 is read.
        idle();
        assertEquals("已领取", text(row(dialog, R.id.common_gift_list, 3), R.id.common_gift_bt));

        // Row 0 answers status 2 for a1, and that click closes the dialog.
        row(dialog, R.id.common_gift_list, 0).findViewById(R.id.common_gift_bt).performClick();
        assertGift(next(), "showActivity", "2", "a1");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void modeAReloadAfterAFailedBackgroundShowsTheAwardsOnce() {
        fetch("sceneA");
        ActivityBean bean = RefinedHelper.getInstance().getmActivityBean();
        // Points the background image at a file the server lacks, so the dialog shows its refresh
        // control; show(null) then reuses this fetched bean.
        bean.setActivityBgImg(bean.getActivityBgImg().replace("bg.png", "gone.png"));
        Dialog dialog = show(null);
        View refresh = dialog.findViewById(R.id.refined_refresh);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // After a refresh and a reload, the award layout must hold exactly one child, not one per
        // load attempt.
        refresh.performClick();
        idle();
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.fixed_gift_award_ly)).getChildCount());
    }

    @Test
    public void closeActivityClosesTheDialog() {
        Dialog dialog = show("sceneB");
        // Sent with start, not call, so no answer is read; idle lets the close reach the dialog.
        start("closeActivity");
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reportActivityInfoUpdatesTheDialog() {
        Dialog dialog = show("sceneA");
        // Without giftMark and giftSign the report is refused with 1005. With them it is accepted:
        // the fixed button then reads 已购买, its mask shows, and the server logs status 3 for a0.
        assertResult(call("reportActivityInfo", "giftId", "a0"), "reportActivityInfo", "1005");
        assertResult(call("reportActivityInfo", "giftId", "a0", "giftMark", "order1", "giftSign", "每日特惠"),
                "reportActivityInfo", "1");
        assertEquals("已购买", text(dialog, R.id.fixed_gift_bt));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.common_gift_bt_mask).getVisibility());
        assertTrue(RefinedApi.REPORTS.contains(Map.of("userId", user, "giftId", "a0", "status", "3")));
    }

    @Test
    public void showPurchaseTipConfirms() {
        fetch("sceneA");
        // An unknown giftId answers 1017.
        assertResult(call("showPurchaseTip", "giftId", "zz", "titleText", "确认购买", "titleTextFontType", "2"),
                "showPurchaseTip", "1017");
        start("showPurchaseTip", "giftId", "a0", "titleText", "购买每日特惠", "titleTextFontType", "3",
                "voucherNum", "2", "giftPrice", "6元");
        // The tip dialog is built on the main looper, so idle runs before getLatestDialog.
        idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("购买每日特惠", text(tip, R.id.buy_tip_title));
        assertEquals("x60", text(tip, R.id.award_num));
        assertEquals("6元", text(tip, R.id.tip_money_voucher));
        // Confirming the tip answers showPurchaseTip with status 1 for a0 and closes the tip.
        tip.findViewById(R.id.btn_positive_ly).performClick();
        assertGift(next(), "showPurchaseTip", "1", "a0");
        assertFalse(tip.isShowing());
    }

    @Test
    public void modeCContinuousDaysUpgradeAndTheChargeTip() {
        // continuousDays 3 gives the progress text 3/5; with isChargeToday 2, row 1 reads 可领取 and
        // row 2 reads 前往充值.
        Dialog dialog = show("sceneC", "continuousDays", "3", "isChargeToday", "2");
        assertEquals("3/5天", text(dialog, R.id.continuous_charge_content));
        assertEquals("可领取", text(row(dialog, R.id.common_gift_list, 1), R.id.common_gift_bt));
        assertEquals("前往充值", text(row(dialog, R.id.common_gift_list, 2), R.id.common_gift_bt));
        Map<String, String> reached = Map.of("userId", user, "giftId", "c2", "status", "5");
        // The SDK reports c2 with status 5 in the background; this polls up to 500 times 20 ms
        // apart (about 10 s), running the looper each round until the report appears.
        for (int i = 0; i < 500 && !RefinedApi.REPORTS.contains(reached); i++) {
            idle();
            sleep(20);
        }
        assertTrue(RefinedApi.REPORTS.contains(reached));

        // 3 days charged + 1 day left < 5 required: the tip asks first
        row(dialog, R.id.common_gift_list, 2).findViewById(R.id.common_gift_bt).performClick();
        idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(tip("canNotFinishTip"), text(tip, R.id.buy_tip_content));
        // Confirming the tip answers status 2 for c3 and closes the activity dialog.
        tip.findViewById(R.id.btn_positive_ly).performClick();
        assertGift(next(), "showActivity", "2", "c3");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void modeBLimitedGiftExpires() {
        Dialog dialog = show("sceneB");
        // Row 0 shows its countdown view.
        assertEquals(View.VISIBLE, row(dialog, R.id.common_gift_list, 0).findViewById(R.id.modeb_gift_time_tv).getVisibility());
        // Ten 500 ms steps move the main looper clock on by 5 s, enough for the limited gift to
        // run out. It then sits at index 2 with status 8, and its row reads 已过期 with the mask
        // shown.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals("8", RefinedHelper.getInstance().getmActivityBean().getGiftList().get(2).getGiftStatus());
        View expired = row(dialog, R.id.common_gift_list, 2);
        assertEquals("已过期", text(expired, R.id.common_gift_bt));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.item_mask).getVisibility());
    }

    @Test
    public void modeBCountdownFollowsItsRow() {
        // First pass: scrolling to 2 recycles b1's row, so only the activity's own timer can
        // expire b1 during the 5 s.
        RecyclerView list = oneRowList();
        scrollTo(list, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("b1's row went to the pool: b1 runs out and moves to the end", "[b2:5, b3:4, b1:8]", gifts());

        // Second pass, with a new user and a fresh fetch through oneRowList: scrolling to 2 and
        // back to 1 rebinds b1's old row to b2, and b2 must keep its status even though that row
        // once counted down for b1.
        list = oneRowList();
        scrollTo(list, 2);
        scrollTo(list, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("b1's row shows b2 now: only the activity's timer marks b1", "[b1:8, b2:5, b3:4]", gifts());
    }

    @Test
    public void reboundRowsKeepTheNewGiftsPicture() {
        // Each adapter is checked against the gift list of its own mode: B for CommonGiftAdapter
        // and D for ModeDAdapter.
        fetch("sceneB");
        CommonGiftAdapter common = new CommonGiftAdapter(activity, null, false);
        common.setDataList(lateSecondPicture());
        assertLatePictureDoesNotLand(common, R.id.common_gift_ly);
        fetch("sceneD");
        ModeDAdapter modeD = new ModeDAdapter(activity, null);
        modeD.setDataList(lateSecondPicture());
        assertLatePictureDoesNotLand(modeD, R.id.refined_modeD_ly);
    }

    @Test
    public void modeBRandomGiftIsReplacedWhenReceived() {
        Dialog dialog = show("sceneB");
        // Receiving b2 gives two answers in order: status 3 for b2, then status 5 for b9, which
        // takes row 1 once idle has run.
        row(dialog, R.id.common_gift_list, 1).findViewById(R.id.common_gift_bt).performClick();
        assertGift(next(), "showActivity", "3", "b2");
        assertGift(next(), "showActivity", "5", "b9");
        idle();
        assertEquals("惊喜特惠", text(row(dialog, R.id.common_gift_list, 1), R.id.common_gift_title));
    }

    @Test
    public void modeDBuysTheCentredGiftAndMovesOnAfterThePurchase() {
        Dialog dialog = show("sceneD");
        // Row 0 is the centred gift, and its button buys d1.
        row(dialog, R.id.recycler_view, 0).findViewById(R.id.refined_modeD_buy_bt).performClick();
        assertGift(next(), "showActivity", "1", "d1");

        // Reporting the purchase marks the row; the 500 ms looper step lets the list update before
        // row 0 is read.
        assertResult(call("reportActivityInfo", "giftId", "d1", "giftMark", "order2", "giftSign", "图片礼1"),
                "reportActivityInfo", "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("已购买", text(row(dialog, R.id.recycler_view, 0), R.id.refined_modeD_buy_bt));
        // the selection moved to the neighbour on sale (d3, left of d1)
        assertEquals(View.VISIBLE, row(dialog, R.id.recycler_view, 0).findViewById(R.id.refined_modeD_mask).getVisibility());
        // Row 2's button now buys d3, which confirms that the selection moved.
        row(dialog, R.id.recycler_view, 2).findViewById(R.id.refined_modeD_buy_bt).performClick();
        assertGift(next(), "showActivity", "1", "d3");
    }

    @Test
    public void modeEBuysClosesAndClosesAfterThePurchase() {
        Dialog dialog = show("sceneE");
        // A purchase of e1 that is then reported closes the dialog.
        dialog.findViewById(R.id.modee_buy_bt).performClick();
        assertGift(next(), "showActivity", "1", "e1");
        assertResult(call("reportActivityInfo", "giftId", "e1", "giftMark", "order3", "giftSign", "单图礼"),
                "reportActivityInfo", "1");
        assertFalse(dialog.isShowing());

        dialog = show("sceneE");
        // A dialog shown again and closed with its close button answers status 4.
        dialog.findViewById(R.id.refined_close).performClick();
        assertResult(next(), "showActivity", "4");
        assertFalse(dialog.isShowing());
    }

    /** Fetches the scene's activity (null: the one fetched) for this test's player, then shows it; answers the dialog. */
    private Dialog show(String scene, Object... keyValues) {
        if (scene != null) {
            fetch(scene);
        }
        // activityLeftTime 86400 (one day in seconds) always comes first, so the activity has not
        // ended. Extra pairs follow it, and a repeated key would overwrite it in start's map.
        Object[] params = new Object[keyValues.length + 2];
        params[0] = "activityLeftTime";
        params[1] = "86400";
        System.arraycopy(keyValues, 0, params, 2, keyValues.length);
        start("showActivity", params);
        // Half a second of looper time lets the dialog's delayed work run; show then expects
        // status 6 before it takes the latest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertResult(next(), "showActivity", "6");
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Mode B's gifts, for a new player, in a list one row high without a view cache: scrolling
     * recycles the rows and binds them again.
     */
    private RecyclerView oneRowList() {
        // A new user means a new fetch and fresh gift statuses, so an earlier pass in the same
        // test does not carry over.
        user = "user" + System.nanoTime();
        fetch("sceneB");
        CommonGiftAdapter adapter = new CommonGiftAdapter(activity, null, true);
        adapter.setDataList(RefinedHelper.getInstance().getmActivityBean().getGiftList());
        RecyclerView list = list();
        list.setItemViewCacheSize(0);
        list.setAdapter(adapter);
        // The 60-pixel height is what keeps a single row on screen, so each scroll rebinds that
        // row.
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 60));
        idle();
        return list;
    }

    private RecyclerView list() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        return list;
    }

    private void scrollTo(RecyclerView list, int position) {
        // scrollToPosition only asks for the jump; idle lets the layout pass run and bind the
        // rows.
        list.scrollToPosition(position);
        idle();
    }

    /** The activity's gifts as id:status. */
    private static String gifts() {
        // For mode B after b1 has run out, this reads [b2:5, b3:4, b1:8].
        List<String> gifts = new ArrayList<>();
        for (GiftBean gift : RefinedHelper.getInstance().getmActivityBean().getGiftList()) {
            gifts.add(gift.getGiftId() + ":" + gift.getGiftStatus());
        }
        return gifts.toString();
    }

    /** The activity's gifts, the second one's picture not loaded yet by anyone. */
    private static List<GiftBean> lateSecondPicture() {
        List<GiftBean> gifts = RefinedHelper.getInstance().getmActivityBean().getGiftList();
        // A nanoTime query parameter gives the second gift a URL that no loader has requested
        // before, so its picture must come from the server. The bean's own list is changed and
        // returned.
        gifts.get(1).setGiftBgImg(gifts.get(1).getGiftBgImg() + "?late=" + System.nanoTime());
        return gifts;
    }

    /**
     * Fast scrolling: one row bound to the first gift, then to the second while the first is
     * shown, then to the first again before the second's picture is in.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void assertLatePictureDoesNotLand(RecyclerView.Adapter adapter, int backgroundId) {
        // A throwaway RecyclerView serves as the parent, since the adapter is not attached to any
        // list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), 0);
        View background = holder.itemView.findViewById(backgroundId);
        Drawable initial = background.getBackground();
        adapter.bindViewHolder(holder, 0);
        // Waits up to 100 idle rounds for the first picture to replace the initial background.
        for (int i = 0; i < 100 && background.getBackground() == initial; i++) {
            idle();
        }
        Drawable first = background.getBackground();
        // Binding 1 starts the late load for gift 1; binding 0 again must show gift 0's picture at
        // once.
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        Drawable shown = background.getBackground();
        assertTrue("the first picture comes from memory at once", shown != first && shown != initial);
        idle();
        // Fifty rounds 20 ms apart (about 1 s) give the late picture time to arrive; the
        // background must still be the one set for gift 0.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        assertSame(shown, background.getBackground());
    }

    private Map<String, Object> fetch(String scene) {
        // Sends all four identity fields plus the scene, unlike the shorter call in
        // getActivityDataFailures.
        return call("getActivityData", "userId", user, "roleId", "role1", "zoneId", "zone1", "token", "token1", "scene", scene);
    }

    private Map<String, Object> call(String method, Object... keyValues) {
        // Pairs one start with the first queued answer; any further answers from that start stay
        // queued for later next calls.
        start(method, keyValues);
        return next();
    }

    /** The game's call: method and params as JSON, or (method null) the param text given. */
    private void start(String method, Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        params.put("method", method);
        // keyValues alternate key and value. With method null the loop is skipped and keyValues[0]
        // is the whole param text.
        for (int i = 0; method != null && i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        String param = method == null ? (String) keyValues[0] : JsonUtil.getInstance().toJson(params);
        // String.valueOf turns the answer into text before parsing, whatever object type the SDK
        // passes.
        PritatixSDK.getInstance().start("RefinedOperation", param, o -> results.add(JsonUtil.fromJson(String.valueOf(o))));
    }

    /** The next answer to the game, waiting (10 s at most) for the stand-in server's answers. */
    private Map<String, Object> next() {
        // Up to 500 rounds, each an idle plus 20 ms; it returns the oldest queued answer.
        for (int i = 0; i < 500; i++) {
            idle();
            if (!results.isEmpty()) {
                return results.remove(0);
            }
            sleep(20);
        }
        // fail throws, so the return below is never reached.
        fail("no answer");
        return null;
    }

    /** Runs what is due on the main thread until the stand-in server has had nothing to do for 100 ms. */
    private void idle() {
        // quiet counts rounds in a row with no open server requests. Five such rounds (about 100
        // ms) end the loop, any open request resets the count, and 500 rounds cap the wait.
        for (int i = 0, quiet = 0; i < 500 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = server.openRequests() == 0 ? quiet + 1 : 0;
            sleep(20);
        }
        // One more pass runs whatever became due during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertResult(Map<String, Object> result, String method, String status) {
        // The whole answer is the failure message, so a wrong method or status shows the full map.
        assertEquals(String.valueOf(result), method, result.get("method"));
        assertEquals(String.valueOf(result), status, result.get("status"));
    }

    private static void assertGift(Map<String, Object> result, String method, String status, String giftId) {
        assertResult(result, method, status);
        assertEquals(giftId, JsonUtil.fromJson((String) result.get("result")).get("giftId"));
    }

    private static View row(Dialog dialog, int listId, int position) {
        RecyclerView list = dialog.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // so callers read only visible rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String tip(String key) {
        // Reads the text from the refinedOperation plug config, so the expected toasts and tips
        // follow the SDK's configuration.
        return String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("refinedOperation").get(key));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked so that helpers can sleep without declaring
            // InterruptedException.
            throw new RuntimeException(e);
        }
    }
}
