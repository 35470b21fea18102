/*
 * Keeps the state of one server-driven gift activity in a single shared instance and handles its
 * backend calls. requestData posts the user's parameters, decrypts the reply with AesUtil and
 * parses it with Gson into mActivityBean, then sends the game a trimmed JSON view through the
 * shared mCallable. Later calls change that same bean in memory (upgradeActivity after charges or
 * purchases, and the countdown timer for a limited gift) and push the changed gift statuses back
 * through reportServer. finalGiftReceive and commonGiftReceive claim rewards and answer through a
 * Callable passed in with each call, and most steps also send an analytics map built by
 * getRefinedPublicMap through ShushuLogHelper. initRefined must run before requestData, which
 * reads the base URL from the config built there; the report, receive and upgrade calls return
 * early until a requestData call has filled the user and activity beans.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.bean.ActivityBean;
import com.pritatix.sdk.plug.bean.FinalGiftBean;
import com.pritatix.sdk.plug.bean.GameActivityBean;
import com.pritatix.sdk.plug.bean.GameGiftBean;
import com.pritatix.sdk.plug.bean.GiftBean;
import com.pritatix.sdk.plug.bean.RefinedConfig;
import com.pritatix.sdk.plug.bean.RefinedUserBean;
import com.pritatix.sdk.plug.bean.ReportGiftBean;
import com.pritatix.sdk.plug.bean.RuleBean;
import com.pritatix.sdk.plug.util.RefinedUtil;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RefinedHelper {
    /**
     * Retry budgets for the three backend calls. Each is reset just before its first post and
     * counted down by failed responses in doRequest, doReport and doReceive.
     */
    private int REQUEST_TIMES_PUSH = 1;
    private int REPORT_TIMES_PUSH = 2;
    private int RECEIVE_TIMES_PUSH = 2;
    /**
     * Index into mActivityBean's gift list of the gift the countdown timer updates. It is set by
     * getLimitGiftCd or refreshProbabilityGiftPos and stays -1 until one of them finds a match.
     */
    private int mLimitGiftPos = -1;
    /**
     * Game code and channel number come from PropertiesUtil in initRefined and are added to every
     * backend request body.
     */
    private String mGame;
    private String mChannelNo;
    private RefinedConfig mRefinedConfig;
    private Map<String, String> mDefaultBtnTextMap;
    /**
     * All three fonts start as Typeface.DEFAULT, so setFontType still has a usable typeface when
     * initRefined got a null context or an asset failed to load.
     */
    private Typeface mSjRegular = Typeface.DEFAULT;
    private Typeface mCnMedium = Typeface.DEFAULT;
    private Typeface mCnGbk = Typeface.DEFAULT;
    /**
     * User identity from the last valid requestData. It is cleared at the start of each
     * requestData, and the report, receive and analytics paths read it.
     */
    private RefinedUserBean mRefinedUserBean;
    /**
     * Parsed activity from the last successful requestData. The gift status updates, the timer and
     * the report builders all read and change this one object in place.
     */
    private ActivityBean mActivityBean;
    private Gson mGson;
    /**
     * Game-wide result channel used by callBack. While it is null, results are only written to the
     * debug log.
     */
    private Callable mCallable;
    /**
     * Countdown for the limited gift. It exists only when getLimitGiftCd found a positive cooldown
     * and is cancelled by stopTimer.
     */
    private CountDownTimer mLimitGiftTimer;

    /**
     * Builds the one Gson instance used for every callback and analytics payload. The exclusion
     * strategy keeps every field except those whose class name is exactly android.view.View, so
     * only that exact class matches and its subclasses do not.
     */
    private RefinedHelper() {
        mGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return "android.view.View".equals(clazz.getName());
            }
        }).create();
    }

    /**
     * The holder class is initialised by the JVM once, on first access, so every caller shares one
     * instance and its state. A second requestData therefore replaces the activity and user seen
     * by all callers.
     */
    public static RefinedHelper getInstance() {
        return RefinedHelperHolder.INSTANCE;
    }

    /**
     * Reads the game code and channel first, then builds the default config, the button label map
     * and the fonts. Calling it again discards any config or map that was replaced through the
     * setters.
     */
    public void initRefined(Context context) {
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        initConfig();
        initDefaultBtnText();
        initTextFont(context);
    }

    /**
     * Every backend URL in this class is built by appending an endpoint path to getRefinedUrl, so
     * replacing this config through setmRefinedConfig redirects all three calls. The tip texts are
     * stored here for readers of the config; nothing in this class reads them back.
     */
    private void initConfig() {
        mRefinedConfig = new RefinedConfig();
        mRefinedConfig.setRefinedUrl("https://prop.example");
        mRefinedConfig.setCanNotFinishTip("确定购买吗？当前剩余活动时间已经无法获得最终奖励。");
        mRefinedConfig.setCountDownTip("后结束");
        mRefinedConfig.setContinuousChargeTip("已连充：");
        mRefinedConfig.setReceiveGiftTip("奖励已发放至传书，预计24小时内到账");
        mRefinedConfig.setActivityFinishedTip("非常抱歉，该活动已经结束！");
    }

    /**
     * Default button labels keyed by the strings "1" to "8". Within this class the map is only
     * exposed through getmDefaultBtnTextMap and can be swapped through its setter.
     */
    private void initDefaultBtnText() {
        mDefaultBtnTextMap = new HashMap<>();
        mDefaultBtnTextMap.put("1", "前往充值");
        mDefaultBtnTextMap.put("2", "前往购买");
        mDefaultBtnTextMap.put("3", "已购买");
        mDefaultBtnTextMap.put("4", "未达成");
        mDefaultBtnTextMap.put("5", "可领取");
        mDefaultBtnTextMap.put("6", "已领取");
        mDefaultBtnTextMap.put("7", "未解锁");
        mDefaultBtnTextMap.put("8", "已过期");
    }

    /**
     * One try block covers all three loads. If the second asset fails, the first font stays loaded
     * and the second and third stay at Typeface.DEFAULT.
     */
    private void initTextFont(Context context) {
        if (context == null) {
            return;
        }
        try {
            mSjRegular = Typeface.createFromAsset(
                    context.getAssets(),
                    "lt_refined_fonts/SJCHUNLIAN-REGULAR.TTF");
            mCnMedium = Typeface.createFromAsset(
                    context.getAssets(),
                    "lt_refined_fonts/SourceHanSansCN-Medium.otf");
            mCnGbk = Typeface.createFromAsset(
                    context.getAssets(),
                    "lt_refined_fonts/stxinwei_0.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RefinedConfig getmRefinedConfig() {
        return mRefinedConfig;
    }

    public void setmRefinedConfig(RefinedConfig refinedConfig) {
        mRefinedConfig = refinedConfig;
    }

    public Map<String, String> getmDefaultBtnTextMap() {
        return mDefaultBtnTextMap;
    }

    public void setmDefaultBtnTextMap(Map<String, String> defaultBtnTextMap) {
        mDefaultBtnTextMap = defaultBtnTextMap;
    }

    public ActivityBean getmActivityBean() {
        return mActivityBean;
    }

    /**
     * Replacing the bean changes what every later status update, report and countdown tick works
     * on.
     */
    public void setmActivityBean(ActivityBean activityBean) {
        mActivityBean = activityBean;
    }

    public Callable getmCallable() {
        return mCallable;
    }

    public void setmCallable(Callable mCallable) {
        this.mCallable = mCallable;
    }

    /**
     * Stops the old timer and clears both beans before checking the input, so a rejected or failed
     * request leaves no stale activity for the report and receive paths. String.valueOf turns a
     * missing map entry into the text "null", so the blank check sees that text, not a Java null.
     */
    public void requestData(Context context, Map<String, Object> params) {
        stopTimer();
        mActivityBean = null;
        mRefinedUserBean = null;
        String userId = String.valueOf(params.get("userId"));
        String roleId = String.valueOf(params.get("roleId"));
        String zoneId = String.valueOf(params.get("zoneId"));
        String token = String.valueOf(params.get("token"));
        String scene = String.valueOf(params.get("scene"));
        String extInfo = String.valueOf(params.get("extInfo"));
        // Five values are required; extInfo is optional. zoneId is required and stored for the
        // receive call and analytics, but it is not added to this request body.
        boolean anyBlank = PreCheck.isAnyBlankOrNull(userId, roleId, zoneId, token, scene);
        if (anyBlank) {
            getInfoCb(context, "1005", "", "参数缺失");
            return;
        }
        mRefinedUserBean = new RefinedUserBean();
        mRefinedUserBean.setUserId(userId);
        mRefinedUserBean.setRoleId(roleId);
        mRefinedUserBean.setZoneId(zoneId);
        mRefinedUserBean.setToken(token);
        mRefinedUserBean.setScene(scene);
        Map<String, Object> pushMap = new HashMap<>();
        pushMap.put("userId", userId);
        pushMap.put("roleId", roleId);
        pushMap.put("token", token);
        pushMap.put("scene", scene);
        pushMap.put("channel", mChannelNo);
        pushMap.put("gameCode", mGame);
        // extInfo is added to the body only when it is non-blank.
        if (!PreCheck.isAnyBlankOrNull(extInfo)) {
            pushMap.put("extInfo", extInfo);
        }
        // With a budget of 1, a failed first response triggers one retry: 1 < 1 is false and the
        // counter drops to 0. A second failure reports 1007 because 0 < 1, so there are at most
        // two attempts.
        REQUEST_TIMES_PUSH = 1;
        String url = mRefinedConfig.getRefinedUrl() + "/api/business/v2/activity_info";
        doRequest(context, url, pushMap);
    }

    /**
     * Posts the activity request and handles the reply on the asynchronous callback. A failed
     * response calls this method again with the same URL and body, so each retry counts down the
     * shared REQUEST_TIMES_PUSH.
     */
    private void doRequest(Context context, String url, Map<String, Object> pushMap) {
        HttpUtilsNew.asyncPostJson(url, pushMap, new Callable<String>() {
            @Override
            public void call(String response) {
                try {
                    // A response counts as a network failure when it is blank or contains the
                    // fixed network-error text, whatever its JSON content.
                    if (PreCheck.isAnyBlankOrNull(response) || response.contains("您当前网络不佳，请稍后再试")) {
                        if (REQUEST_TIMES_PUSH-- < 1) {
                            getInfoCb(context, "1007", "", "网络异常，请稍后再试~");
                        } else {
                            doRequest(context, url, pushMap);
                        }
                        return;
                    }
                    JSONObject resultJson = new JSONObject(response);
                    int status = resultJson.getInt("status");
                    // Status 0 is the only success path. The data field must be present, non-blank
                    // and decrypt to non-blank text, or the game gets 1008 or 1013 instead.
                    if (status == 0) {
                        String resultData = resultJson.getString("data");
                        if (PreCheck.isAnyBlankOrNull(resultData)) {
                            getInfoCb(context, "1008", "", "服务端返回数据为空");
                            return;
                        }
                        String dataDecrypt = AesUtil.decrypt(resultData);
                        if (PreCheck.isAnyBlankOrNull(dataDecrypt)) {
                            getInfoCb(context, "1013", "", "解析服务端返回数据失败");
                            return;
                        }
                        BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "获取服务端运营活动数据：" + dataDecrypt);
                        mActivityBean = mGson.fromJson(dataDecrypt, ActivityBean.class);
                        // A null bean or an empty gift list gives 1009. A null gift list throws
                        // here instead, and the catch below reports it as 1012.
                        if (mActivityBean == null || mActivityBean.getGiftList().isEmpty()) {
                            getInfoCb(context, "1009", "", "服务端返回运营活动为空");
                            return;
                        }
                        // The order matters. initData first trims the mode D list, so the timer
                        // index and the JSON sent to the game both work on the trimmed list.
                        initData();
                        long limitCd = getLimitGiftCd();
                        // The timer is created only for a positive cooldown. getLimitGiftCd has
                        // already pointed mLimitGiftPos at the gift the timer will update.
                        if (limitCd > 0) {
                            mLimitGiftTimer = getCountDownTimer(null, limitCd);
                            mLimitGiftTimer.start();
                        }
                        String gameData = getGameBackData();
                        getInfoCb(context, "1", gameData, "获取运营活动数据成功");
                    } else {
                        String message = resultJson.getString("message");
                        if (PreCheck.isAnyBlankOrNull(message)) {
                            message = "获取运营活动数据失败";
                        }
                        // Server status 1 is mapped to 1010. Any other non-zero status is passed
                        // to the game unchanged as its string form, with the server message or the
                        // fallback text.
                        switch (status) {
                            case 1:
                                getInfoCb(context, "1010", "", message);
                                break;
                            default:
                                getInfoCb(context, String.valueOf(status), "", message);
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any thrown exception, including JSON parse errors or a missing status field,
                    // ends as 1012 through getInfoCb.
                    e.printStackTrace();
                    getInfoCb(context, "1012", "", "处理服务端返回结果异常");
                }
            }
        });
    }

    /**
     * Builds the game-facing JSON: the activity header fields are copied as they are, and the gift
     * list is filtered by activity mode. It returns an empty string when there is no bean or any
     * step throws.
     */
    private String getGameBackData() {
        try {
            GameActivityBean gameActivityBean = new GameActivityBean();
            if (mActivityBean == null) {
                return "";
            }
            gameActivityBean.setActivityId(mActivityBean.getActivityId());
            gameActivityBean.setShrinkImg(mActivityBean.getShrinkImg());
            gameActivityBean.setActivityMode(mActivityBean.getActivityMode());
            gameActivityBean.setActivityName(mActivityBean.getActivityName());
            gameActivityBean.setActivityLeftTime(mActivityBean.getActivityLeftTime());
            gameActivityBean.setActivityEndTime(mActivityBean.getActivityEndTime());
            gameActivityBean.setActivitySign(mActivityBean.getActivitySign());
            List<GiftBean> reportGifts = mActivityBean.getGiftList();
            List<GameGiftBean> gameGifts = new ArrayList<>();
            // With no gifts, the header is still returned with an empty gift list rather than an
            // empty string.
            if (reportGifts == null || reportGifts.isEmpty()) {
                gameActivityBean.setGiftList(gameGifts);
                return mGson.toJson(gameActivityBean);
            }
            // A mode not equal to modeE, modeD or modeC, including null, goes to the mode A/B
            // filter.
            String mode = mActivityBean.getActivityMode();
            if ("modeE".equals(mode)) {
                dealModeEData(gameGifts);
            } else if ("modeD".equals(mode)) {
                dealModeDData(gameGifts);
            } else if ("modeC".equals(mode)) {
                dealModeCData(gameGifts);
            } else {
                dealModeABData(gameGifts);
            }
            gameActivityBean.setGiftList(gameGifts);
            return mGson.toJson(gameActivityBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Mode C keeps only gifts whose status is "5" or "7", then appends the final gift last,
     * converted through the FinalGiftBean overload. Example: statuses "6", "5", "7" give two
     * entries plus the final gift.
     */
    private void dealModeCData(List<GameGiftBean> gameGifts) {
        try {
            for (GiftBean gift : mActivityBean.getGiftList()) {
                String status = gift.getGiftStatus();
                if ("5".equals(status) || "7".equals(status)) {
                    gameGifts.add(getGameGiftBean(gift));
                }
            }
            FinalGiftBean finalGiftBean = mActivityBean.getFinalGiftBean();
            if (finalGiftBean != null) {
                gameGifts.add(getGameGiftBean(finalGiftBean));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode E sends only the first gift. The caller has already returned on an empty list, so
     * get(0) has an element here.
     */
    private void dealModeEData(List<GameGiftBean> gameGifts) {
        GiftBean giftBean = mActivityBean.getGiftList().get(0);
        gameGifts.add(getGameGiftBean(giftBean));
    }

    /**
     * Mode D sends only gifts whose status is "2".
     */
    private void dealModeDData(List<GameGiftBean> gameGifts) {
        try {
            for (GiftBean gift : mActivityBean.getGiftList()) {
                String status = gift.getGiftStatus();
                if ("2".equals(status)) {
                    gameGifts.add(getGameGiftBean(gift));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both modes keep list gifts whose status is "4", "5" or "2". Only modeA also puts the fixed
     * gift first when its status is one of the same three.
     */
    private void dealModeABData(List<GameGiftBean> gameGifts) {
        try {
            String mode = mActivityBean.getActivityMode();
            if ("modeA".equals(mode)) {
                GiftBean fixedGift = mActivityBean.getFixedGiftBean();
                String fixedFlag = fixedGift != null ? fixedGift.getGiftStatus() : null;
                if (fixedGift != null && ("4".equals(fixedFlag)
                        || "5".equals(fixedFlag)
                        || "2".equals(fixedFlag))) {
                    gameGifts.add(getGameGiftBean(fixedGift));
                }
            }
            for (GiftBean gift : mActivityBean.getGiftList()) {
                String status = gift.getGiftStatus();
                if ("4".equals(status)
                        || "5".equals(status)
                        || "2".equals(status)) {
                    gameGifts.add(getGameGiftBean(gift));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the final gift into the common game shape. Type, times and rule type are fixed at "1",
     * and a single rule is built from the rule key of the first normal gift's first rule and the
     * final gift's required days. If the gift list or that rule list is empty, get(0) throws
     * before any setter runs and an empty bean is returned.
     */
    public GameGiftBean getGameGiftBean(FinalGiftBean gift) {
        GameGiftBean gameGift = new GameGiftBean();
        try {
            GiftBean tempGift = mActivityBean.getGiftList().get(0);
            String ruleKey = tempGift.getRuleList().get(0).getRuleKey();
            gameGift.setGiftMark(gift.getFinalGiftMark());
            gameGift.setGiftId(gift.getFinalGiftId());
            gameGift.setGiftType("1");
            gameGift.setGiftTimes("1");
            gameGift.setGiftSign(gift.getFinalGiftSign());
            gameGift.setGiftStatus(gift.getFinalGiftStatus());
            gameGift.setRuleType("1");
            List<RuleBean> rules = new ArrayList<>();
            RuleBean ruleBean = new RuleBean();
            ruleBean.setRuleKey(ruleKey);
            ruleBean.setRuleNum(gift.getRequiredDays());
            rules.add(ruleBean);
            gameGift.setRuleList(rules);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameGift;
    }

    /**
     * Returns an empty string only if serialisation itself throws. Because getGameGiftBean catches
     * its own errors, a failed conversion still yields the JSON of an empty bean.
     */
    public String getGameGiftStr(FinalGiftBean gift) {
        try {
            GameGiftBean gameGift = getGameGiftBean(gift);
            return mGson.toJson(gameGift);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Copies the eight game-facing fields one by one. An exception stops the copy at the failing
     * getter, and the partly filled bean is still returned.
     */
    public GameGiftBean getGameGiftBean(GiftBean gift) {
        GameGiftBean gameGift = new GameGiftBean();
        try {
            gameGift.setGiftMark(gift.getGiftMark());
            gameGift.setGiftId(gift.getGiftId());
            gameGift.setGiftType(gift.getGiftType());
            gameGift.setGiftTimes(gift.getGiftTimes());
            gameGift.setGiftSign(gift.getGiftSign());
            gameGift.setGiftStatus(gift.getGiftStatus());
            gameGift.setRuleType(gift.getRuleType());
            gameGift.setRuleList(gift.getRuleList());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameGift;
    }

    public String getGameGiftStr(GiftBean gift) {
        try {
            GameGiftBean gameGift = getGameGiftBean(gift);
            return mGson.toJson(gameGift);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Applies a game-reported event to the cached activity. Mode C with a final gift reads the
     * charge fields; modes A and B read a list of gift ids. Each branch reports only the statuses
     * it changed. Any exception, such as a null mode, is caught and the rest of the update is
     * skipped.
     */
    public void upgradeActivity(Context context, Map<String, Object> paramsMap) {
        try {
            if (mActivityBean == null) {
                BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "更新礼包状态时活动信息实体为空");
                return;
            }
            if (mActivityBean.getActivityMode().equals("modeC")
                    && mActivityBean.getFinalGiftBean() != null) {
                // continuousDays is stored on the final gift before it is parsed. A missing value
                // becomes the text "null", which Integer.parseInt rejects; the outer catch absorbs
                // that and no mode C update runs.
                String isChargeToday = String.valueOf(paramsMap.get("isChargeToday"));
                String continuousDays = String.valueOf(paramsMap.get("continuousDays"));
                if (!PreCheck.isAnyBlankOrNull(continuousDays)) {
                    mActivityBean.getFinalGiftBean().setContinuousDays(continuousDays);
                }
                upgradeModeCStatus(context, isChargeToday, Integer.parseInt(continuousDays));
            }
            if (mActivityBean.getActivityMode().equals("modeA")
                    || mActivityBean.getActivityMode().equals("modeB")) {
                // giftList is expected as a JSON array of gift ids and is parsed with a fresh
                // Gson. Each id may add entries to purchaseGiftList, and all of them go out in one
                // report.
                String giftListStr = String.valueOf(paramsMap.get("giftList"));
                if (!PreCheck.isAnyBlankOrNull(giftListStr)) {
                    List<String> giftList = new Gson().fromJson(giftListStr, List.class);
                    if (giftList == null || giftList.isEmpty()) {
                        return;
                    }
                    List<Map<String, String>> purchaseGiftList = new ArrayList<>();
                    for (String giftId : giftList) {
                        upgradeABGiftStatus(giftId, purchaseGiftList);
                    }
                    reportGiftStatus(context, purchaseGiftList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode C unlocks are always reported with status "5". Both overloads fill the same three id
     * fields from different getters.
     */
    private Map<String, String> getModeCReportStatusInfo(FinalGiftBean finalGiftBean) {
        Map<String, String> params = new HashMap<>();
        try {
            params.put("giftId", finalGiftBean.getFinalGiftId());
            params.put("giftMark", finalGiftBean.getFinalGiftMark());
            params.put("giftSign", finalGiftBean.getFinalGiftSign());
            params.put("status", "5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private Map<String, String> getModeCReportStatusInfo(GiftBean giftBean) {
        Map<String, String> params = new HashMap<>();
        try {
            params.put("giftId", giftBean.getGiftId());
            params.put("giftMark", giftBean.getGiftMark());
            params.put("giftSign", giftBean.getGiftSign());
            params.put("status", "5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The reported status follows getStatusBuyOrReceive: "2" for gift type "2", otherwise "5". A
     * null gift type throws, and the map keeps only the three id fields.
     */
    private Map<String, String> getModeABReportStatusInfo(GiftBean giftBean) {
        Map<String, String> params = new HashMap<>();
        try {
            params.put("giftId", giftBean.getGiftId());
            params.put("giftMark", giftBean.getGiftMark());
            params.put("giftSign", giftBean.getGiftSign());
            if (giftBean.getGiftType().equals("2")) {
                params.put("status", "2");
            } else {
                params.put("status", "5");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Brings mode C gifts in line with a consecutive-charge day count. times is the day count.
     * Gifts whose first rule number is at or below it move to "5", and the final gift unlocks once
     * its required days are met. Example: thresholds 1, 3, 5 with statuses "6", "7", "7" and times
     * 3: the first is skipped, the second becomes "5" and is reported, the third stops the loop.
     */
    private void upgradeModeCStatus(Context context, String isChargeToday, int times) {
        try {
            List<Map<String, String>> params = new ArrayList<>();
            List<GiftBean> giftList = mActivityBean.getGiftList();
            int hasReachedDays = 0;
            for (GiftBean giftBean : giftList) {
                String status = giftBean.getGiftStatus();
                if ("5".equals(status) || "6".equals(status)) {
                    // hasReachedDays is the highest threshold among gifts already at "5" or "6". A
                    // smaller incoming count returns with no change or report, so the stored
                    // progress is never moved backwards.
                    hasReachedDays = Math.max(hasReachedDays,
                            Integer.parseInt(giftBean.getRuleList().get(0).getRuleNum()));
                }
            }
            BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "服务端记录的已达成天数:" + hasReachedDays);
            if (times < hasReachedDays) {
                return;
            }
            // The loop stops at the first gift whose threshold is above times, so gifts after it
            // are not examined, even ones with lower thresholds.
            for (int i = 0; i < giftList.size(); i++) {
                GiftBean giftBean = giftList.get(i);
                String status = giftBean.getGiftStatus();
                int reachState = Integer.parseInt(giftBean.getRuleList().get(0).getRuleNum());
                if ("5".equals(status) || "6".equals(status)) {
                    continue;
                }
                if (times >= reachState) {
                    mActivityBean.getGiftList().get(i).setGiftStatus("5");
                    params.add(getModeCReportStatusInfo(mActivityBean.getGiftList().get(i)));
                } else if (times < reachState) {
                    // Only the first unmet gift is touched, and only when isChargeToday is "2", in
                    // which case its status is set to "1".
                    if ("2".equals(isChargeToday)) {
                        mActivityBean.getGiftList().get(i).
                                setGiftStatus("1");
                    }
                    break;
                }
            }
            // The final gift moves only from "7" to "5". A null final gift would throw here, but
            // upgradeActivity only calls this method when the final gift is present.
            FinalGiftBean finalGiftBean = mActivityBean.getFinalGiftBean();
            if (times >= Integer.parseInt(finalGiftBean.getRequiredDays()) &&
                    finalGiftBean.getFinalGiftStatus().equals("7")) {
                mActivityBean.getFinalGiftBean().setFinalGiftStatus("5");
                params.add(getModeCReportStatusInfo(finalGiftBean));
            }
            // An empty list is dropped silently inside reportGiftStatus, so a call with no changes
            // sends nothing.
            reportGiftStatus(context, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only gifts still at status "4" whose id matches. In modeA a matching fixed gift is
     * handled first and returns at once. Otherwise every list gift with that id and status is
     * changed and collected, so duplicate ids each produce an entry.
     */
    private void upgradeABGiftStatus(String giftId, List<Map<String, String>> statusList) {
        try {
            if (mActivityBean == null) {
                return;
            }
            if (mActivityBean.getActivityMode().equals("modeA")
                    && mActivityBean.getFixedGiftBean() != null
                    && mActivityBean.getFixedGiftBean().getGiftId().equals(giftId)
                    && mActivityBean.getFixedGiftBean().getGiftStatus().equals("4")) {
                mActivityBean.getFixedGiftBean().setGiftStatus(
                        getStatusBuyOrReceive(mActivityBean.getFixedGiftBean()));
                statusList.add(getModeABReportStatusInfo(mActivityBean.getFixedGiftBean()));
                return;
            }
            for (int i = 0; i < mActivityBean.getGiftList().size(); i++) {
                GiftBean giftBean = mActivityBean.getGiftList().get(i);
                if (giftBean.getGiftId().equals(giftId) &&
                        giftBean.getGiftStatus().equals("4")) {
                    mActivityBean.getGiftList().get(i).setGiftStatus(getStatusBuyOrReceive(giftBean));
                    statusList.add(getModeABReportStatusInfo(giftBean));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives "2" for gift type "2" and "5" for any other type, including null, since the comparison
     * is made on the constant.
     */
    private String getStatusBuyOrReceive(GiftBean giftBean) {
        String status = "5";
        try {
            if ("2".equals(giftBean.getGiftType())) {
                status = "2";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Sends a status "3" report for one gift named by the game, with needCb true so the result
     * reaches the game as reportActivityInfo. It does not change the cached gift.
     */
    public void dealGameReport(Context context, String giftId, String giftMark, String giftSign) {
        try {
            if (mRefinedUserBean == null) {
                BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "调用dealGameReport接口时用户信息为空");
                return;
            }
            Map<String, Object> params = new HashMap<>();
            List<Map<String, String>> statusList = new ArrayList<>();
            params.put("userId", mRefinedUserBean.getUserId());
            params.put("roleId", mRefinedUserBean.getRoleId());
            params.put("token", mRefinedUserBean.getToken());
            Map<String, String> statusInfo = new HashMap<>();
            statusInfo.put("giftId", giftId);
            statusInfo.put("giftMark", giftMark);
            statusInfo.put("giftSign", giftSign);
            statusInfo.put("status", "3");
            statusList.add(statusInfo);
            params.put("statusInfo", statusList);
            reportServer(context, params, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status changes made locally are pushed with needCb false, so the game gets no callback; the
     * result is only logged and sent to analytics.
     */
    private void reportGiftStatus(Context context, List<Map<String, String>> statusList) {
        try {
            if (statusList == null || statusList.isEmpty()) {
                return;
            }
            if (mRefinedUserBean == null) {
                BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "调用reportGiftStatus时用户信息为空");
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("userId", mRefinedUserBean.getUserId());
            params.put("roleId", mRefinedUserBean.getRoleId());
            params.put("token", mRefinedUserBean.getToken());
            params.put("statusInfo", statusList);
            reportServer(context, params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds channel, game code and the activity's id and sign to the caller's map in a new map,
     * leaving the caller's map unchanged. A budget of 2 allows up to three attempts in doReport,
     * and any exception here is reported as 1016.
     */
    private void reportServer(Context context, Map<String, Object> params, boolean needCb) {
        try {
            if (mActivityBean == null) {
                BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "调用上报接口时活动信息实体为空");
                return;
            }
            Map<String, Object> reportParams = new HashMap<>();
            reportParams.putAll(params);
            reportParams.put("channel", mChannelNo);
            reportParams.put("gameCode", mGame);
            reportParams.put("activityId", mActivityBean.getActivityId());
            reportParams.put("activitySign", mActivityBean.getActivitySign());
            REPORT_TIMES_PUSH = 2;
            String url = mRefinedConfig.getRefinedUrl() + "/api/business/v2/activity_report";
            doReport(context, url, reportParams, needCb);
        } catch (Exception e) {
            e.printStackTrace();
            reportCb(context, null, "1016", "",
                    "处理上报接口异常", needCb);
        }
    }

    /**
     * Works like doRequest but with REPORT_TIMES_PUSH. Each outcome goes to reportCb together with
     * the sent params, so the analytics event can list the affected gifts.
     */
    private void doReport(Context context, String url, Map<String, Object> params, boolean needCb) {
        HttpUtilsNew.asyncPostJson(url, params, new Callable<String>() {
            @Override
            public void call(String response) {
                try {
                    if (PreCheck.isAnyBlankOrNull(response) || response.contains("您当前网络不佳，请稍后再试")) {
                        // From 2, the first and second failures retry (2 → 1, 1 → 0), and the
                        // third failure reports 1007.
                        if (REPORT_TIMES_PUSH-- < 1) {
                            reportCb(context, params, "1007", "",
                                    "网络异常，请稍后再试~", needCb);
                        } else {
                            doReport(context, url, params, needCb);
                        }
                        return;
                    }
                    JSONObject resultJson = new JSONObject(response);
                    int status = resultJson.getInt("status");
                    if (status == 0) {
                        reportCb(context, params, "1", "",
                                "上报成功", needCb);
                    } else {
                        String message = resultJson.getString("message");
                        if (PreCheck.isAnyBlankOrNull(message)) {
                            message = "上报失败";
                        }
                        switch (status) {
                            case 1:
                                reportCb(context, params, "1010",
                                        "", message, needCb);
                                break;
                            default:
                                reportCb(context, params, String.valueOf(status), "", message, needCb);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportCb(context, params, "1012", "", "处理服务端返回结果异常", needCb);
                }
            }
        });
    }

    /**
     * Both public receive entry points only pull the id, mark and sign from their bean. A null
     * bean throws before any request, and the catch means the callable is never called.
     */
    public void finalGiftReceive(Activity activity, FinalGiftBean finalGiftBean, Callable callable) {
        try {
            String giftId = finalGiftBean.getFinalGiftId();
            String giftMark = finalGiftBean.getFinalGiftMark();
            String giftSign = finalGiftBean.getFinalGiftSign();
            receiveFromServer(activity, giftId, giftMark, giftSign, callable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void commonGiftReceive(Activity activity, GiftBean giftBean, Callable callable) {
        try {
            String giftId = giftBean.getGiftId();
            String giftMark = giftBean.getGiftMark();
            String giftSign = giftBean.getGiftSign();
            receiveFromServer(activity, giftId, giftMark, giftSign, callable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both the user and the activity. With either missing, it returns before showing the
     * progress tip and never calls the callable. The body sent here includes zoneId, unlike the
     * activity request.
     */
    private void receiveFromServer(Activity activity, String giftId, String giftMark,
                                   String giftSign, Callable callable) {
        try {
            if (mActivityBean == null || mRefinedUserBean == null) {
                BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "调用上报接口时活动信息或用户信息为空");
                return;
            }
            ProgressUtil.showTip(activity, "");
            Map<String, Object> params = new HashMap<>();
            params.put("userId", mRefinedUserBean.getUserId());
            params.put("roleId", mRefinedUserBean.getRoleId());
            params.put("zoneId", mRefinedUserBean.getZoneId());
            params.put("token", mRefinedUserBean.getToken());
            params.put("channel", mChannelNo);
            params.put("gameCode", mGame);
            params.put("activityId", mActivityBean.getActivityId());
            params.put("activitySign", mActivityBean.getActivitySign());
            params.put("giftId", giftId);
            params.put("giftMark", giftMark);
            params.put("giftSign", giftSign);
            // A budget of 2 allows up to three attempts.
            RECEIVE_TIMES_PUSH = 2;
            String url = mRefinedConfig.getRefinedUrl() + "/api/business/v2/get_reward";
            doReceive(url, params, callable);
        } catch (Exception e) {
            e.printStackTrace();
            receiveCall("1019", "", "处理领取接口异常", callable);
        }
    }

    /**
     * The progress tip is dismissed on every response, including ones that trigger a retry, and a
     * retry does not show it again.
     */
    private void doReceive(String url, Map<String, Object> params, Callable callable) {
        HttpUtilsNew.asyncPostJson(url, params, new Callable<String>() {
            @Override
            public void call(String response) {
                try {
                    ProgressUtil.dismiss();
                    if (PreCheck.isAnyBlankOrNull(response) || response.contains("您当前网络不佳，请稍后再试")) {
                        if (RECEIVE_TIMES_PUSH-- < 1) {
                            receiveCall("1007", "",
                                    "网络异常，请稍后再试~", callable);
                        } else {
                            doReceive(url, params, callable);
                        }
                        return;
                    }
                    JSONObject resultJson = new JSONObject(response);
                    int status = resultJson.getInt("status");
                    if (status == 0) {
                        // optString lets a success without a data field still report "1" with
                        // empty data. Non-empty data is decrypted before it is passed on.
                        String resultData = resultJson.optString("data");
                        if (PreCheck.isAnyBlankOrNull(resultData)) {
                            resultData = "";
                        } else {
                            resultData = AesUtil.decrypt(resultData);
                            BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation",
                                    "概率礼包：" + resultData);
                        }
                        receiveCall("1", resultData, "领取成功", callable);
                    } else {
                        String message = resultJson.getString("message");
                        if (PreCheck.isAnyBlankOrNull(message)) {
                            message = "领取失败";
                        }
                        switch (status) {
                            case 1:
                                receiveCall("1010", "", message, callable);
                                break;
                            default:
                                receiveCall(String.valueOf(status), "", message, callable);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    receiveCall("1012", "", "处理服务端返回结果异常", callable);
                }
            }
        });
    }

    /**
     * Result JSON with keys status, data and msg. It differs from callBack, which uses method and
     * result keys. A null callable throws inside the try, so the result is lost without notice.
     */
    private void receiveCall(String status, String data, String msg, Callable callable) {
        try {
            Map<String, String> result = new HashMap<>();
            result.put("status", status);
            result.put("data", data);
            result.put("msg", msg);
            callable.call(mGson.toJson(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In mode D only the first three gifts are kept and the first is marked selected. Example:
     * five gifts become gifts 0 to 2, with gift 0 selected. Other modes are left unchanged.
     */
    private void initData() {
        try {
            if (mActivityBean == null) {
                return;
            }
            if (mActivityBean.getGiftList() == null || mActivityBean.getGiftList().isEmpty()) {
                return;
            }
            if (mActivityBean.getActivityMode().equals("modeD")) {
                List<GiftBean> giftList = mActivityBean.getGiftList();
                if (giftList.size() > 3) {
                    giftList = giftList.subList(0, 3);
                }
                mActivityBean.setGiftList(giftList);
                mActivityBean.getGiftList().get(0).setSelect(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only modeB has a limited-gift cooldown. It takes the first gift with random flag "2", status
     * "2" and a positive numeric cooldown, stores its index in mLimitGiftPos and returns the
     * cooldown. Every other case returns -1, including a non-numeric value, which throws and is
     * caught.
     */
    private long getLimitGiftCd() {
        try {
            if (mActivityBean == null) {
                return -1;
            }
            String mode = mActivityBean.getActivityMode();
            if (PreCheck.isAnyBlankOrNull(mode)) {
                return -1;
            }
            if (!mode.equals("modeB")) {
                return -1;
            }
            if (mActivityBean.getGiftList() == null || mActivityBean.getGiftList().isEmpty()) {
                return -1;
            }
            List<GiftBean> list = mActivityBean.getGiftList();
            for (int i = 0; i < list.size(); i++) {
                GiftBean giftBean = list.get(i);
                String isRandom = giftBean.getIsRandomGift();
                String giftFlag = giftBean.getGiftStatus();
                if ("2".equals(isRandom) && "2".equals(giftFlag)) {
                    String giftCd = giftBean.getGiftCdTime();
                    if (PreCheck.isNoneBlankOrNull(giftCd)) {
                        long cd = Long.parseLong(giftCd);
                        if (cd > 0) {
                            mLimitGiftPos = i;
                            return cd;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Points mLimitGiftPos at the first gift whose random flag is "2", whatever its status or
     * cooldown. If none matches, the previous index stays.
     */
    public void refreshProbabilityGiftPos() {
        if (mActivityBean == null) {
            return;
        }
        List<GiftBean> giftBeanList = mActivityBean.getGiftList();
        if (giftBeanList.isEmpty()) {
            return;
        }
        for (int i = 0; i < giftBeanList.size(); i++) {
            GiftBean giftBean = giftBeanList.get(i);
            String isRandom = giftBean.getIsRandomGift();
            if ("2".equals(isRandom)) {
                mLimitGiftPos = i;
                break;
            }
        }
    }

    /**
     * Searches the bean passed in, not the cached one. The fixed gift is checked first and marked
     * fixed; list gifts are marked not fixed. confirmationDialog later reads that flag to choose
     * topGift. A null giftId makes the list search throw, which returns null.
     */
    public GiftBean getGiftByGiftId(ActivityBean activityBean, String giftId) {
        try {
            GiftBean fixedGift = activityBean.getFixedGiftBean();
            if (fixedGift != null && fixedGift.getGiftId().equals(giftId)) {
                fixedGift.setFixed(true);
                return fixedGift;
            }
            List<GiftBean> list = activityBean.getGiftList();
            for (GiftBean item : list) {
                if (giftId.equals(item.getGiftId())) {
                    item.setFixed(false);
                    return item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The total is one second longer than the cooldown and ticks each second. Example: a cooldown
     * of 60 gives 61000 ms, and a tick at 60999 ms remaining writes 60 into the gift. Both
     * callbacks index the list with mLimitGiftPos and write only when that gift is still flagged
     * "2".
     */
    private CountDownTimer getCountDownTimer(final TextView countView, long countTime) {
        final long time = (countTime + 1) * 1000;
        return new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long time) {
                try {
                    long sec = time / 1000;

                    if (mActivityBean.getGiftList().get(mLimitGiftPos). //限时礼包才有时间
                            getIsRandomGift().equals("2")) {
                        mActivityBean.getGiftList().get(mLimitGiftPos).setGiftCdTime(String.valueOf(sec));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                try {
                    // When the countdown ends, the cooldown is set to "0" and the gift status to
                    // "8".
                    if (mActivityBean.getGiftList().get(mLimitGiftPos).
                            getIsRandomGift().equals("2")) {
                        mActivityBean.getGiftList().get(mLimitGiftPos).setGiftCdTime("0");
                        mActivityBean.getGiftList().get(mLimitGiftPos).setGiftStatus("8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Only cancels the timer and keeps the reference. requestData calls this first, so a countdown
     * from the previous activity stops before the bean it writes into is replaced.
     */
    public void stopTimer() {
        if (mLimitGiftTimer != null) {
            mLimitGiftTimer.cancel();
        }
    }

    /**
     * showPurchaseTipCb, getInfoCb and showCb differ only in the method name sent to the game
     * through callBack.
     */
    public void showPurchaseTipCb(String status, String data, String msg) {
        callBack(status, "showPurchaseTip", data, msg);
    }

    /**
     * The game always gets the callback first, and then an analytics event is sent. Success "1"
     * sends the data-success event. Status "40001" skips the failure event, and every other status
     * sends the failure event with its code and message.
     */
    public void getInfoCb(Context context, String status, String data, String msg) {
        callBack(status, "getActivityData", data, msg);
        if ("1".equals(status)) {
            reportGetDataSuccess(context);
        } else {
            if ("40001".equals(status)) {
                return;
            }
            reportGetDataFail(context, status, msg);
        }
    }

    public void showCb(String status, String data, String msg) {
        callBack(status, "showActivity", data, msg);
    }

    /**
     * With needCb the result reaches the game; without it the result is only logged. After that,
     * analytics runs only when params holds a non-empty statusInfo list. The catch block in
     * reportServer passes null params and so sends no analytics.
     */
    public void reportCb(Context context, Map<String, Object> params, String status,
                         String data, String msg, boolean needCb) {
        try {
            if (needCb) {
                callBack(status, "reportActivityInfo", data, msg);
            } else {
                BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "上报接口返回：" + msg + "(" + status + ")");
            }
            if (params == null) {
                return;
            }
            // The cast matches what reportGiftStatus and dealGameReport put under statusInfo: a
            // list of string maps with giftId, giftMark, giftSign and status.
            List<Map<String, String>> statusList = (List<Map<String, String>>) params.get("statusInfo");
            if (statusList == null || statusList.isEmpty()) {
                return;
            }
            if (status.equals("1")) {
                reportDataSuccess(context, statusList);
            } else {
                reportDataFail(context, statusList, status, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The game receives JSON with status, method, result and msg. The same values are logged
     * before the call.
     */
    public void callBack(String status, String method, String data, String msg) {
        try {
            if (mCallable == null) {
                BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "传入的回调为空，无法回调结果给游戏");
                return;
            }
            Map<String, String> result = new HashMap<>();
            result.put("status", status);
            result.put("method", method);
            result.put("result", data);
            result.put("msg", msg);
            BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation",
                    "精细化运营活动回调status：" + status
                            + "\nmethod:" + method
                            + "\nresult:" + data
                            + "\nmsg：" + msg);
            mCallable.call(mGson.toJson(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A blank type or "1" uses the system default. "2" to "4" pick the fonts loaded in
     * initTextFont, and any other value leaves the view's current typeface as it is.
     */
    public void setFontType(TextView tx, String fontType) {
        try {
            if (PreCheck.isAnyBlankOrNull(fontType)) {
                tx.setTypeface(Typeface.DEFAULT);
                return;
            }
            switch (fontType) {
                case "1":
                    tx.setTypeface(Typeface.DEFAULT);
                    break;
                case "2":
                    tx.setTypeface(mSjRegular);
                    break;
                case "3":
                    tx.setTypeface(mCnMedium);
                    break;
                case "4":
                    tx.setTypeface(mCnGbk);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportReceiveClick(Context context, GiftBean giftBean, String giftArea) {
        String action = "RefinedOperation_receive_clickBtn";
        reportClickEvent(context, action, giftBean, giftArea);
    }

    /**
     * Final-gift clicks are always reported under the bannerGift area.
     */
    public void reportReceiveClick(Context context, FinalGiftBean finalGiftBean) {
        try {
            String action = "RefinedOperation_receive_clickBtn";
            Activity activity = (Activity) context;
            String dataType = "click";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            String giftArea = "bannerGift";
            getSingleGiftInfo(dataMap, finalGiftBean, giftArea);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportPayClick(Context context, GiftBean giftBean, String giftArea) {
        String action = "RefinedOperation_pay_clickBtn";
        reportClickEvent(context, action, giftBean, giftArea);
    }

    public void reportChargeClick(Context context, GiftBean giftBean, String giftArea) {
        String action = "RefinedOperation_recharge_clickBtn";
        reportClickEvent(context, action, giftBean, giftArea);
    }

    /**
     * Both reminder-dialog buttons report the gift under the normalGift area and differ only in
     * their action name.
     */
    public void reportReminderDialogYes(Context context, GiftBean giftBean) {
        String action = "DurationReminder_yes_clickBtn";
        String giftArea = "normalGift";
        reportClickEvent(context, action, giftBean, giftArea);
    }

    public void reportReminderDialogNo(Context context, GiftBean giftBean) {
        String action = "DurationReminder_no_clickBtn";
        String giftArea = "normalGift";
        reportClickEvent(context, action, giftBean, giftArea);
    }

    /**
     * Shared by the click wrappers. The context is cast to Activity, so a non-Activity context
     * throws, is caught, and no event is sent.
     */
    private void reportClickEvent(Context context, String action, GiftBean giftBean, String giftArea) {
        try {
            Activity activity = (Activity) context;
            String dataType = "click";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            getSingleGiftInfo(dataMap, giftBean, giftArea);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other analytics methods, this one sends nothing until both the user and the
     * activity are present.
     */
    public void reportCloseEvent(Context context, String status) {
        try {
            Activity activity = (Activity) context;
            if (mRefinedUserBean == null || mActivityBean == null) {
                return;
            }
            String action = "RefinedOperation_close_clickArea";
            String dataType = "click";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            dataMap.put("closeType", status);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the activity's background and banner images and the full gift list only when an
     * activity is loaded. Without one, only the base fields and the action are sent.
     */
    public void reportShowPageEvent(Context context) {
        try {
            Activity activity = (Activity) context;
            String action = "RefinedOperation_show_page";
            String dataType = "show";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            if (mActivityBean != null) {
                String activityImg = mActivityBean.getActivityBgImg();
                String giftImg = mActivityBean.getBannerImg();
                dataMap.put("activityImg", activityImg);
                dataMap.put("bannerImg", giftImg);
                getReportGiftList(dataMap);
            }
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network-error page and button events carry only the base fields and the action.
     */
    public void reportNetErrorShow(Context context) {
        try {
            Activity activity = (Activity) context;
            String action = "RefinedOperation_netError_page";
            String dataType = "show";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportNetErrorClick(Context context) {
        try {
            Activity activity = (Activity) context;
            String action = "RefinedOperation_netError_clickBtn";
            String dataType = "click";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing the reminder dialog reports the gift under the normalGift area, like its two button
     * events.
     */
    public void reportReminderDialog(Context context, GiftBean giftBean) {
        try {
            Activity activity = (Activity) context;
            String action = "DurationReminder_page";
            String dataType = "show";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            String giftArea = "normalGift";
            getSingleGiftInfo(dataMap, giftBean, giftArea);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportClickConfirmationNo(Context context, GiftBean giftBean, String voucher, String coin) {
        try {
            Activity activity = (Activity) context;
            String action = "Pay_purchaseConfirmation_no_clickBtn";
            String dataType = "click";
            confirmationDialog(activity, dataType, action, giftBean, voucher, coin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportClickConfirmationYes(Context context, GiftBean giftBean, String voucher, String coin) {
        try {
            Activity activity = (Activity) context;
            String action = "Pay_purchaseConfirmation_yes_clickBtn";
            String dataType = "click";
            confirmationDialog(activity, dataType, action, giftBean, voucher, coin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportShowConfirmationDialog(Context context, GiftBean giftBean, String voucher, String coin) {
        try {
            Activity activity = (Activity) context;
            String action = "Pay_purchaseConfirmation_page";
            String dataType = "show";
            confirmationDialog(activity, dataType, action, giftBean, voucher, coin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * priceType is giftVoucher when a voucher is given and giftPrice otherwise, and the coin text
     * goes through RefinedUtil.getLetter. The area is pictureGift for modes D and E, topGift for a
     * gift marked fixed by getGiftByGiftId, and normalGift otherwise or when no activity is
     * loaded.
     */
    private void confirmationDialog(Activity activity, String dataType, String action,
                                    GiftBean giftBean, String voucher, String coin) {
        try {
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            String priceType = !PreCheck.isAnyBlankOrNull(voucher) ?
                    "giftVoucher" : "giftPrice";
            dataMap.put("priceType", priceType);
            coin = RefinedUtil.getLetter(coin);
            dataMap.put("price", coin);
            String giftArea;
            if (mActivityBean == null) {
                giftArea = "normalGift";
            } else {
                String mode = mActivityBean.getActivityMode();
                if ("modeD".equals(mode) || "modeE".equals(mode)) {
                    giftArea = "pictureGift";
                } else if (giftBean.isFixed()) {
                    giftArea = "topGift";
                } else {
                    giftArea = "normalGift";
                }
            }
            getSingleGiftInfo(dataMap, giftBean, giftArea);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The success event carries the same images and full gift list as the show-page event.
     */
    public void reportGetDataSuccess(Context context) {
        try {
            Activity activity = (Activity) context;
            String action = "RefinedOperation_getActivityData_success";
            String dataType = "interface";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            if (mActivityBean != null) {
                String activityImg = mActivityBean.getActivityBgImg();
                String giftImg = mActivityBean.getBannerImg();
                dataMap.put("activityImg", activityImg);
                dataMap.put("bannerImg", giftImg);
                getReportGiftList(dataMap);
            }
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same code and message that getInfoCb passed to the game.
     */
    public void reportGetDataFail(Context context, String failCode, String failReason) {
        try {
            Activity activity = (Activity) context;
            String action = "RefinedOperation_getActivityData_fail";
            String dataType = "interface";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            dataMap.put("failCode", failCode);
            dataMap.put("failReason", failReason);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both report-result events list only the gifts named in statusList that can still be found in
     * the current activity.
     */
    public void reportDataSuccess(Context context, List<Map<String, String>> statusList) {
        try {
            Activity activity = (Activity) context;
            String action = "RefinedOperation_reportData_success";
            String dataType = "interface";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            getReportGiftList(dataMap, statusList);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportDataFail(Context context, List<Map<String, String>> statusList,
                               String failCode, String failReason) {
        try {
            Activity activity = (Activity) context;
            String action = "RefinedOperation_reportData_fail";
            String dataType = "interface";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            dataMap.put("failCode", failCode);
            dataMap.put("failReason", failReason);
            getReportGiftList(dataMap, statusList);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the gift up by id in the cached activity, so the area follows the mode. An unknown id
     * adds no gift fields.
     */
    public void reportBuySuccess(Context context, String giftId) {
        try {
            Activity activity = (Activity) context;
            String action = "RefinedOperation_pay_success";
            String dataType = "interface";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            ReportGiftBean giftBean = getGiftBeanById(giftId);
            getSingleGiftInfo(dataMap, giftBean);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two overloads differ in the gift shape. Final gifts are always reported under
     * bannerGift; common gifts use the area passed in.
     */
    public void reportReceiverSuccess(Context context, FinalGiftBean finalGiftBean) {
        try {
            Activity activity = (Activity) context;
            String action = "RefinedOperation_receiveAward_success";
            String dataType = "interface";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            String giftArea = "bannerGift";
            getSingleGiftInfo(dataMap, finalGiftBean, giftArea);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportReceiverSuccess(Context context, GiftBean giftBean, String giftArea) {
        try {
            Activity activity = (Activity) context;
            String action = "RefinedOperation_receiveAward_success";
            String dataType = "interface";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            getSingleGiftInfo(dataMap, giftBean, giftArea);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Probability-gift rewards are reported under the normalGift area.
     */
    public void reportReceiverProbability(Context context, GiftBean giftBean) {
        try {
            Activity activity = (Activity) context;
            String action = "RefinedOperation_receiveAward_probabilityGift";
            String dataType = "interface";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            String giftArea = "normalGift";
            getSingleGiftInfo(dataMap, giftBean, giftArea);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as the success event plus the failure code and reason.
     */
    public void reportReceiverFail(Context context, FinalGiftBean finalGiftBean,
                                   String failCode, String failReason) {
        try {
            Activity activity = (Activity) context;
            String action = "RefinedOperation_receiveAward_fail";
            String dataType = "interface";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            dataMap.put("failCode", failCode);
            dataMap.put("failReason", failReason);
            String giftArea = "bannerGift";
            getSingleGiftInfo(dataMap, finalGiftBean, giftArea);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportReceiverFail(Context context, GiftBean giftBean, String giftArea,
                                   String failCode, String failReason) {
        try {
            Activity activity = (Activity) context;
            String action = "RefinedOperation_receiveAward_fail";
            String dataType = "interface";
            Map<String, Object> dataMap = getRefinedPublicMap(dataType);
            dataMap.put("action", action);
            dataMap.put("failCode", failCode);
            dataMap.put("failReason", failReason);
            getSingleGiftInfo(dataMap, giftBean, giftArea);
            String dataStr = mGson.toJson(dataMap);
            ShushuLogHelper.getInstance().sdkReport(activity, "RefinedOperation", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the gift fields from a ReportGiftBean, including the area it already holds. A blank
     * probability flag is reported as "1", and a null bean adds nothing.
     */
    private void getSingleGiftInfo(Map<String, Object> dataMap, ReportGiftBean giftBean) {
        if (giftBean != null) {
            try {
                String giftStatus = giftBean.getGiftStatus();
                dataMap.put("giftStatus", giftStatus);
                String giftType = giftBean.getGiftType();
                dataMap.put("giftType", giftType);
                String probabilityGift = giftBean.getProbabilityGift();
                if (PreCheck.isAnyBlankOrNull(probabilityGift)) {
                    probabilityGift = "1";
                }
                dataMap.put("probabilityGift", probabilityGift);
                String giftId = giftBean.getGiftId();
                dataMap.put("giftId", giftId);
                String giftMark = giftBean.getGiftMark();
                dataMap.put("giftMark", giftMark);
                dataMap.put("awardList", giftBean.getAwardList());
                String giftArea = giftBean.getGiftArea();
                dataMap.put("giftArea", giftArea);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * giftArea is written even when the bean is null. The random flag is reported as
     * probabilityGift, with "1" when it is blank.
     */
    private void getSingleGiftInfo(Map<String, Object> dataMap, GiftBean giftBean, String giftArea) {
        try {
            if (giftBean != null) {
                String giftStatus = giftBean.getGiftStatus();
                dataMap.put("giftStatus", giftStatus);
                String giftType = giftBean.getGiftType();
                dataMap.put("giftType", giftType);
                String probabilityGift = giftBean.getIsRandomGift();
                if (PreCheck.isAnyBlankOrNull(probabilityGift)) {
                    probabilityGift = "1";
                }
                dataMap.put("probabilityGift", probabilityGift);
                String giftId = giftBean.getGiftId();
                dataMap.put("giftId", giftId);
                String giftMark = giftBean.getGiftMark();
                dataMap.put("giftMark", giftMark);
                dataMap.put("awardList", giftBean.getAwardList());
            }
            dataMap.put("giftArea", giftArea);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A final gift has no type, probability flag or award list of its own, so "1", "1" and null
     * are written for them.
     */
    private void getSingleGiftInfo(Map<String, Object> dataMap,
                                   FinalGiftBean giftBean, String giftArea) {
        try {
            if (giftBean != null) {
                String giftStatus = giftBean.getFinalGiftStatus();
                dataMap.put("giftStatus", giftStatus);
                String giftType = "1";
                dataMap.put("giftType", giftType);
                String probabilityGift = "1";
                dataMap.put("probabilityGift", probabilityGift);
                String giftId = giftBean.getFinalGiftId();
                dataMap.put("giftId", giftId);
                String giftMark = giftBean.getFinalGiftMark();
                dataMap.put("giftMark", giftMark);
                dataMap.put("awardList", null);
            }
            dataMap.put("giftArea", giftArea);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids that getGiftBeanById cannot find are left out, so the list can be shorter than
     * statusList.
     */
    private void getReportGiftList(Map<String, Object> dataMap,
                                   List<Map<String, String>> statusList) {
        try {
            List<ReportGiftBean> reportGifts = new ArrayList<>();
            for (Map<String, String> map : statusList) {
                String giftId = map.get("giftId");
                ReportGiftBean giftBean = getGiftBeanById(giftId);
                if (giftBean != null) {
                    reportGifts.add(giftBean);
                }
            }
            dataMap.put("giftList", reportGifts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The search order follows the mode: the fixed gift in modeA, then the final gift in modeC,
     * then the normal list. List entries get pictureGift in modes D and E and normalGift
     * otherwise. A null gift id in the list throws, and the method returns null.
     */
    private ReportGiftBean getGiftBeanById(String giftId) {
        try {
            if (mActivityBean == null) {
                return null;
            }
            List<GiftBean> list = mActivityBean.getGiftList();
            if (list == null || list.isEmpty()) {
                return null;
            }
            String mode = mActivityBean.getActivityMode();
            if ("modeA".equals(mode)) {
                GiftBean fixedGiftBean = mActivityBean.getFixedGiftBean();
                if (fixedGiftBean != null && fixedGiftBean.getGiftId().equals(giftId)) {
                    return getReportGiftBean(fixedGiftBean, "topGift");
                }
            }
            if ("modeC".equals(mode)) {
                FinalGiftBean finalGiftBean = mActivityBean.getFinalGiftBean();
                if (finalGiftBean != null && finalGiftBean.getFinalGiftId().equals(giftId)) {
                    return getReportGiftBean(finalGiftBean, "bannerGift");
                }
            }
            String giftArea = "normalGift";
            if ("modeD".equals(mode) || "modeE".equals(mode)) {
                giftArea = "pictureGift";
            }
            for (GiftBean giftBean : list) {
                if (giftBean.getGiftId().equals(giftId)) {
                    return getReportGiftBean(giftBean, giftArea);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the list shown in page and success events. It starts with the fixed gift (modeA) or
     * the final gift (modeC), then adds every list gift with the mode's area. No giftList key is
     * added when there is no activity or its list is empty.
     */
    private void getReportGiftList(Map<String, Object> dataMap) {
        try {
            if (mActivityBean == null) {
                return;
            }
            List<ReportGiftBean> reportGifts = new ArrayList<>();
            List<GiftBean> list = mActivityBean.getGiftList();
            if (list == null || list.isEmpty()) {
                return;
            }
            String mode = mActivityBean.getActivityMode();
            if ("modeA".equals(mode)) {
                GiftBean fixedGiftBean = mActivityBean.getFixedGiftBean();
                if (fixedGiftBean != null) {
                    ReportGiftBean gift = getReportGiftBean(fixedGiftBean, "topGift");
                    reportGifts.add(gift);
                }
            }
            if ("modeC".equals(mode)) {
                FinalGiftBean finalGiftBean = mActivityBean.getFinalGiftBean();
                if (finalGiftBean != null) {
                    ReportGiftBean gift = getReportGiftBean(finalGiftBean, "bannerGift");
                    reportGifts.add(gift);
                }
            }
            String giftArea = "normalGift";
            if ("modeD".equals(mode) || "modeE".equals(mode)) {
                giftArea = "pictureGift";
            }
            for (GiftBean bean : list) {
                ReportGiftBean gift = getReportGiftBean(bean, giftArea);
                reportGifts.add(gift);
            }
            dataMap.put("giftList", reportGifts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The final-gift report always uses probability "1", type "1" and no award list.
     */
    private ReportGiftBean getReportGiftBean(FinalGiftBean finalGiftBean, String giftArea) {
        ReportGiftBean reportGiftBean = new ReportGiftBean();
        try {
            reportGiftBean.setGiftId(finalGiftBean.getFinalGiftId());
            reportGiftBean.setGiftMark(finalGiftBean.getFinalGiftMark());
            reportGiftBean.setProbabilityGift("1");
            reportGiftBean.setGiftType("1");
            reportGiftBean.setGiftStatus(finalGiftBean.getFinalGiftStatus());
            reportGiftBean.setAwardList(null);
            reportGiftBean.setGiftArea(giftArea);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportGiftBean;
    }

    /**
     * A blank random flag becomes probability "1". The other fields are copied as they are, with
     * the area passed in.
     */
    private ReportGiftBean getReportGiftBean(GiftBean giftBean, String giftArea) {
        ReportGiftBean reportGiftBean = new ReportGiftBean();
        try {
            reportGiftBean.setGiftId(giftBean.getGiftId());
            reportGiftBean.setGiftMark(giftBean.getGiftMark());
            String probability = giftBean.getIsRandomGift();
            if (PreCheck.isAnyBlankOrNull(probability)) {
                probability = "1";
            }
            reportGiftBean.setProbabilityGift(probability);
            reportGiftBean.setGiftType(giftBean.getGiftType());
            reportGiftBean.setGiftStatus(giftBean.getGiftStatus());
            reportGiftBean.setAwardList(giftBean.getAwardList());
            reportGiftBean.setGiftArea(giftArea);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportGiftBean;
    }

    /**
     * Base map for every analytics event. dataType is always present, user fields are added when a
     * user is stored, and activity fields when an activity is loaded, so events sent before
     * requestData succeeds carry only dataType and their own fields.
     */
    private Map<String, Object> getRefinedPublicMap(String type) {
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("dataType", type);
            if (mRefinedUserBean != null) {
                map.put("userId", mRefinedUserBean.getUserId());
                map.put("roleId", mRefinedUserBean.getRoleId());
                map.put("zoneId", mRefinedUserBean.getZoneId());
                map.put("scene", mRefinedUserBean.getScene());
            }
            if (mActivityBean != null) {
                String activityId = mActivityBean.getActivityId();
                String activityName = mActivityBean.getActivityName();
                String activityMode = mActivityBean.getActivityMode();
                map.put("activityId", activityId);
                map.put("activityName", activityName);
                map.put("activityMode", activityMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private static class RefinedHelperHolder {
        private static final RefinedHelper INSTANCE = new RefinedHelper();
    }
}
