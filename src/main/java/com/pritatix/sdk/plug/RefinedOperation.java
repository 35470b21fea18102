/*
 * Activity plugin for in-game operations. init reads the sandbox switch, tip texts and the dialog
 * width/height ratio from the plug config into this object and the RefinedHelper singleton. start
 * parses a JSON command and routes on its "method" value: fetch activity data, show one of five
 * mode dialogs, close them, report a purchase, or show a confirm-before-buy dialog. The helper
 * holds the shared state: the caller's callable, the activity bean and the tip config. This class
 * keeps the latest dialog of each mode and the mode E size ratios. showActivity, showPurchaseTip
 * and the purchase UI update read the helper's activity bean; the first two answer 1009 when it is
 * absent.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.plug.bean.ActivityBean;
import com.pritatix.sdk.plug.bean.ConfirmBuyBean;
import com.pritatix.sdk.plug.bean.GiftBean;
import com.pritatix.sdk.plug.bean.RoCacheBean;
import com.pritatix.sdk.plug.listener.DismissListener;
import com.pritatix.sdk.plug.view.dialog.ConfirmBuyTipDialog;
import com.pritatix.sdk.plug.view.dialog.ModeADialog;
import com.pritatix.sdk.plug.view.dialog.ModeBDialog;
import com.pritatix.sdk.plug.view.dialog.ModeCDialog;
import com.pritatix.sdk.plug.view.dialog.ModeDDialog;
import com.pritatix.sdk.plug.view.dialog.ModeEDialog;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 精细化运营接入类
 *
 */
public class RefinedOperation extends ToolPlug implements DismissListener {

    /**
     * Defaults to true in init and turns off only when the plug config's operationSwitch is
     * exactly "0". start checks it before parsing anything and answers 1002 when it is off. If
     * init fails before the default is set, it stays false, so every start call answers 1002.
     */
    private boolean mOperationSwitch;//沙盒总开关
    private String mGame;//游戏标识
    private String mChannelNo;//渠道号
    /**
     * Read from properties in init. calculateSize treats only "0" as landscape, so any other
     * value, including null, takes the portrait branch.
     */
    private String mScreenOrientation;//0横屏游戏，1竖屏游戏
    /**
     * Defaults to 0.93 and is replaced in init only by a configured value that parses to a float
     * above zero. calculateSize uses it to size the mode E dialog.
     */
    private float mWidthHeightRatio;//弹窗宽高比(宽度除以高度的比值)
    /**
     * calculateSize overwrites this only when its computed ratio lies in (0, 1]. Otherwise the
     * previous value, 0.7 at first, is passed to the next mode E dialog.
     */
    private float mLandscapeWidthRatio;//模式E横屏弹窗宽度占比(默认0.7，计算结果有效则赋值)
    private float mPortraitHeightRatio;//模式E竖屏弹窗高度占比(默认0.7，计算结果有效则赋值)
    private Map<String,RoCacheBean> mCacheDataMap=new HashMap<>();
    /**
     * Each dialog field is reassigned on every showActivity of its mode and never reset to null.
     * closeDialog and updateBuyUi therefore act on the most recently built dialog of each mode.
     */
    private ModeADialog mModeADialog;
    private ModeBDialog mModeBDialog;
    private ModeCDialog mModeCDialog;
    private ModeDDialog mModeDDialog;
    private ModeEDialog mModeEDialog;

    @Override
    public void init(Context context) {
        super.init(context);
        try {
            // Initialised first because the config setters below write into the helper's refined
            // config object.
            RefinedHelper.getInstance().initRefined(context);
            // Defaults are set before the config is read, so a missing or partial plug config
            // still leaves usable values.
            mOperationSwitch = true;
            mWidthHeightRatio = 0.93f;
            mLandscapeWidthRatio = 0.7f;//默认传0.7
            mPortraitHeightRatio = 0.7f;//默认传0.7
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            mScreenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");

            // Each value goes through String.valueOf, so a missing key becomes the text "null"
            // rather than null. A setter runs only when the blank check passes; otherwise the
            // helper keeps its existing tip text.
            Map<String, Object> paramsMap = SdkConfigManager.getInstanse().getPlugConfig("refinedOperation");
            //解析cms配置
            if (paramsMap != null && paramsMap.size() > 0) {
                //沙盒开关
                String operationSwitch = String.valueOf(paramsMap.get("operationSwitch"));
                if (!PreCheck.isAnyBlankOrNull(operationSwitch) && "0".equals(operationSwitch)) {
                    mOperationSwitch = false;
                }

                //精细化接口地址
                String refinedUrl = String.valueOf(paramsMap.get("refinedUrl"));
                if (!PreCheck.isAnyBlankOrNull(refinedUrl)) {
                    RefinedHelper.getInstance().getmRefinedConfig().setRefinedUrl(refinedUrl);
                }

                //倒计时提示文案
                String countDownTip = String.valueOf(paramsMap.get("countDownTip"));
                if (!PreCheck.isAnyBlankOrNull(countDownTip)) {
                    RefinedHelper.getInstance().getmRefinedConfig().setCountDownTip(countDownTip);
                }

                //连续充值提示文案
                String continuousChargeTip = String.valueOf(paramsMap.get("continuousChargeTip"));
                if (!PreCheck.isAnyBlankOrNull(continuousChargeTip)) {
                    RefinedHelper.getInstance().getmRefinedConfig().setContinuousChargeTip(continuousChargeTip);
                }

                //无法完成提示文案
                String canNotFinishTip = String.valueOf(paramsMap.get("canNotFinishTip"));
                if (!PreCheck.isAnyBlankOrNull(canNotFinishTip)) {
                    RefinedHelper.getInstance().getmRefinedConfig().setCanNotFinishTip(canNotFinishTip);
                }

                //可领取礼包提示文案
                String receiveGiftTip = String.valueOf(paramsMap.get("receiveGiftTip"));
                if (!PreCheck.isAnyBlankOrNull(receiveGiftTip)) {
                    RefinedHelper.getInstance().getmRefinedConfig().setReceiveGiftTip(receiveGiftTip);
                }

                //活动已结束提示文案
                String activityFinishedTip = String.valueOf(paramsMap.get("activityFinishedTip"));
                if (!PreCheck.isAnyBlankOrNull(activityFinishedTip)) {
                    RefinedHelper.getInstance().getmRefinedConfig().setActivityFinishedTip(activityFinishedTip);
                }

                //弹窗的宽高比(宽除以高)
                try {
                    // A value that Float.parseFloat rejects, or that is zero or negative, leaves
                    // the 0.93 default. For example, "1.2" makes the dialog wider than tall. The
                    // nested try keeps a parse failure from reaching the outer handler.
                    String wh = String.valueOf(paramsMap.get("widthHeightRatio"));
                    if (!PreCheck.isAnyBlankOrNull(wh)) {
                        float ratio = Float.parseFloat(wh);
                        if (ratio > 0) {
                            mWidthHeightRatio = ratio;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Failures here are only printed. Fields keep whatever values were assigned before the
            // exception.
            e.printStackTrace();
        }
    }

    /**
     * 运营活动展示
     *
     * @param context  上下文
     * @param callable 回调
     * @param param    传入sdk的json串
     */
    @Override
    public void start(final Context context, final Callable<Object> callable, String param) {
        super.start(context, callable, param);
        try {
            // Stored in the helper before any check, so even the early error answers below (1002
            // to 1005) reach this caller through helper.callBack.
            RefinedHelper.getInstance().setmCallable(callable);
            //沙河开关关闭则直接返回
            if (!mOperationSwitch) {
                RefinedHelper.getInstance().callBack("1002", "no-method", "", "SDK配置开关已关闭");
                return;
            }
            //判断SDK传入的参数是否为空(总参数)
            if (PreCheck.isAnyBlankOrNull(param)) {
                RefinedHelper.getInstance().callBack("1003", "no-method", "", "传入参数为空");
                return;
            }
            BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "调用精细化传入的参数：" + param);

            //解析SDK传入的参数
            Map<String, Object> paramsMap = null;
            try {
                // A parse exception is swallowed here so it falls through to the same 1004 answer
                // as an empty object.
                paramsMap = JsonUtil.getInstance().fromJson(param, Map.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (paramsMap == null || paramsMap.isEmpty()) {
                RefinedHelper.getInstance().callBack("1004", "no-method", "", "参数解析失败");
                return;
            }

            //判断method是否存在
            String method = String.valueOf(paramsMap.get("method"));
            if (PreCheck.isAnyBlankOrNull(method)) {
                RefinedHelper.getInstance().callBack("1005", "no-method", "", "参数缺失");
                return;
            }

            //判断方法
            switch (method) {
                case "getActivityData": //获取活动相关数据
                    getActivityData(context, paramsMap);
                    break;
                case "showActivity"://展示活动
                    ActivityBean roBean = RefinedHelper.getInstance().getmActivityBean();
                    if (null == roBean) {
                        RefinedHelper.getInstance().showCb("1009", "", "服务端返回运营活动为空");
                        return;
                    }
                    // Must be an integer string. A blank value leaves 0, and zero or below answers
                    // 1018 with the configured finished tip plus a toast. A non-numeric value
                    // makes parseInt throw, which the outer catch turns into 1014. For example,
                    // "120" passes, while "0" stops with 1018.
                    String activityLeftTime = String.valueOf(paramsMap.get("activityLeftTime"));
                    int finalLeftTime = 0;
                    if (!PreCheck.isAnyBlankOrNull(activityLeftTime)) {
                        finalLeftTime = Integer.parseInt(activityLeftTime);
                    }
                    if (finalLeftTime <= 0) {
                        String msg = RefinedHelper.getInstance().getmRefinedConfig().getActivityFinishedTip();
                        RefinedHelper.getInstance().showCb("1018", "", msg);
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The string as received, not the parsed number, is stored on the bean before
                    // upgradeActivity runs.
                    RefinedHelper.getInstance().getmActivityBean().setActivityLeftTime(activityLeftTime);

                    RefinedHelper.getInstance().upgradeActivity(context, paramsMap);
                    // Switching on a null mode throws NullPointerException, answered as 1014
                    // below. An unrecognised mode shows no dialog but still reports the page event
                    // and the delayed completion callback.
                    String activityMode = roBean.getActivityMode();
                    switch (activityMode) {
                        case "modeA":
                            showModeA(roBean, context, callable);
                            break;
                        case "modeB":
                            showModeB(roBean, context, callable);
                            break;
                        case "modeC":
                            showModeC(roBean, context, callable);
                            break;
                        case "modeD":
                            showModeD(roBean, context, callable);
                            break;
                        case "modeE":
                            showModeE(roBean, context, callable);
                            break;
                    }
                    RefinedHelper.getInstance().reportShowPageEvent(context);
                    // The no-argument Handler binds to the calling thread's Looper, so this branch
                    // needs a thread with a Looper. Completion code 6 is sent 500 ms after the
                    // show call.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RefinedHelper.getInstance().showCb("6", "", "展示完成");
                        }
                    },500);
                    break;
                case "closeActivity"://关闭活动
                    closeDialog();
                    break;
                case "reportActivityInfo"://上报游戏充值回调相关数据(sdk内部)
                    try {
                        // All three gift values are required. After validation the order is:
                        // update the dialog UI, then report the purchase success, then pass the
                        // gift data to dealGameReport.
                        String giftId = String.valueOf(paramsMap.get("giftId"));
                        String giftMark = String.valueOf(paramsMap.get("giftMark"));
                        String giftSign = String.valueOf(paramsMap.get("giftSign"));
                        if (PreCheck.isAnyBlankOrNull(giftId, giftMark, giftSign)) {
                            RefinedHelper.getInstance().reportCb(context, null, "1005", "", "参数缺失", true);
                            return;
                        }
                        updateBuyUi(giftId);
                        RefinedHelper.getInstance().reportBuySuccess(context,giftId);
                        RefinedHelper.getInstance().dealGameReport(context, giftId, giftMark, giftSign);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "showPurchaseTip": //弹出二次确认购买弹窗将充值信息传给游戏客户端
                    dealShowPurchaseTip(context,paramsMap);
                    break;
                default:
                    RefinedHelper.getInstance().callBack("1006", method, "", "暂不支持该方法");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception not caught in a branch, including a failed cast or parse, ends here as
            // 1014 on the general callback.
            RefinedHelper.getInstance().callBack("1014", "no-method", "", "处理start方法异常");
        }
    }

    /**
     * 处理购买前二次确认的接口
     *
     * @param context
     * @param paramsMap 传入参数
     */
    private void dealShowPurchaseTip(Context context, Map<String, Object> paramsMap) {
        try {
            // Answers through showPurchaseTipCb rather than callBack. The title is read from the
            // key "titleText" and stored through setTittleText.
            ActivityBean roBean = RefinedHelper.getInstance().getmActivityBean();
            if (null == roBean) {
                RefinedHelper.getInstance().showPurchaseTipCb("1009", "", "服务端返回运营活动为空");
                return;
            }
            final String giftId = String.valueOf(paramsMap.get("giftId"));
            String tittleText = String.valueOf(paramsMap.get("titleText"));
            String titleTextFontType = String.valueOf(paramsMap.get("titleTextFontType"));
            if (PreCheck.isAnyBlankOrNull(giftId, tittleText, titleTextFontType)) {
                RefinedHelper.getInstance().showPurchaseTipCb("1005", "", "参数缺失");
                return;
            }
            // These three values are not validated and are passed on as received; an absent key
            // arrives as the text "null".
            String voucherImg = String.valueOf(paramsMap.get("voucherImg"));
            final String voucherNum = String.valueOf(paramsMap.get("voucherNum"));
            final String giftPrice = String.valueOf(paramsMap.get("giftPrice"));
            //到这步，参数基本上校验完成
            //构建对象数据
            final ConfirmBuyBean confirmBuyBean = new ConfirmBuyBean();
            confirmBuyBean.setGiftPrice(giftPrice);
            confirmBuyBean.setTitleTextFontType(titleTextFontType);
            confirmBuyBean.setVoucherImg(voucherImg);
            confirmBuyBean.setVoucherNum(voucherNum);
            confirmBuyBean.setTittleText(tittleText);

            //下一步要判断传入的礼包id是否存在
            final GiftBean giftBean = RefinedHelper.getInstance().getGiftByGiftId(roBean, giftId);
            if (null == giftBean){
                RefinedHelper.getInstance().showPurchaseTipCb("1017", "", "购买失败，礼包不匹配");
                Toast.makeText(context,"购买失败，礼包不匹配",Toast.LENGTH_SHORT).show();
                return;
            }

            //展示礼包信息的弹窗
            ConfirmBuyTipDialog confirmBuyTipDialog = new ConfirmBuyTipDialog((Activity) context, confirmBuyBean,
                    giftBean.getAwardList(), new Callable<Boolean>() {
                        @Override
                        public void call(Boolean buy) {
                            // A yes is reported first and then answered as code 1 with the
                            // helper's game gift string, so the game can start the purchase. A no
                            // is only reported and sends nothing to the game.
                            if (buy) {
                                RefinedHelper.getInstance().reportClickConfirmationYes(context,giftBean, voucherNum, giftPrice);
                                //回调给游戏发起购买
                                RefinedHelper.getInstance().showPurchaseTipCb("1", RefinedHelper.getInstance().getGameGiftStr(giftBean), "玩家点击了购买");
                            } else {
                                RefinedHelper.getInstance().reportClickConfirmationNo(context,giftBean, voucherNum, giftPrice);
                            }
                        }
                    });
            confirmBuyTipDialog.show();
            // Reported only after show() returns, so a dialog that fails to build or show is
            // answered as 1014 instead.
            RefinedHelper.getInstance().reportShowConfirmationDialog(context,giftBean, voucherNum, giftPrice);
        } catch (Exception e) {
            e.printStackTrace();
            RefinedHelper.getInstance().showPurchaseTipCb("1014", "", "处理start方法异常");
        }
    }

    /**
     * 用户充值成功后更新UI
     *
     * @param giftId
     */
    private void updateBuyUi(String giftId) {
        if (RefinedHelper.getInstance().getmActivityBean() == null) {
            return;
        }
        // Modes A and B get status "3" for the bought gift. Mode D's update takes only the gift
        // id. The mode E dialog is dismissed instead of updated. Mode C has no branch, so its
        // dialog is left unchanged.
        String activityMode = RefinedHelper.getInstance().getmActivityBean().getActivityMode();
        //根据模式选择具体的类型
        if ("modeA".equals(activityMode)) {
            if (null != mModeADialog) {
                mModeADialog.updateStatus(giftId, "3");
            }
        }
        if ("modeB".equals(activityMode)) {
            if (null != mModeBDialog) {
                mModeBDialog.updateStatus(giftId, "3");
            }
        }
        if ("modeD".equals(activityMode)) {
            if (null != mModeDDialog) {
                mModeDDialog.updateStatus(giftId);
            }
        }
        if ("modeE".equals(activityMode)) {
            //E模式直接关闭弹窗
            if (null != mModeEDialog) {
                mModeEDialog.dismiss();
            }
        }
    }

    /**
     * 获取活动相关数据
     *
     * @param context
     * @param paramsMap
     */
    private void getActivityData(Context context, Map<String, Object> paramsMap) {
        try {
            // Only an exception thrown synchronously by requestData is answered here, as 1011
            // through getInfoCb.
            RefinedHelper.getInstance().requestData(context, paramsMap);
        } catch (Exception e) {
            e.printStackTrace();
            RefinedHelper.getInstance().getInfoCb(context, "1011", "", "获取运营活动数据接口内部处理异常");
        }
    }

    /**
     * 模式A展示
     */
    private void showModeA(ActivityBean roBean, Context context, Callable callable) {
        try {
            // Each showMode method casts, builds the dialog with this object as its
            // DismissListener, and shows it. A failure answers 1015 through showCb, but because it
            // is caught here, start still reports the page event and later sends code 6.
            Activity activity = (Activity) context;
            mModeADialog = new ModeADialog(activity, roBean, callable, this);
            mModeADialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            RefinedHelper.getInstance().showCb("1015", "", "处理展示活动接口异常");
        }
    }

    /**
     * 模式B展示
     */
    private void showModeB(ActivityBean roBean, Context context, Callable callable) {
        try {
            Activity activity = (Activity) context;
            mModeBDialog = new ModeBDialog(activity, roBean, callable, this);
            mModeBDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            RefinedHelper.getInstance().showCb("1015", "", "处理展示活动接口异常");
        }
    }

    /**
     * 模式C展示
     */
    private void showModeC(ActivityBean roBean, Context context, Callable callable) {
        try {
            Activity activity = (Activity) context;
            mModeCDialog = new ModeCDialog(activity, roBean, callable, this);
            mModeCDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            RefinedHelper.getInstance().showCb("1015", "", "处理展示活动接口异常");
        }
    }

    /**
     * 模式D展示
     */
    private void showModeD(ActivityBean roBean, Context context, Callable callable) {
        try {
            Activity activity = (Activity) context;
            mModeDDialog = new ModeDDialog(activity, roBean, callable, this);
            mModeDDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            RefinedHelper.getInstance().showCb("1015", "", "处理展示活动接口异常");
        }
    }

    /**
     * 模式E展示
     */
    private void showModeE(ActivityBean roBean, Context context, Callable callable) {
        try {
            Activity activity = (Activity) context;
            //动态计算弹窗宽比和高比
            calculateSize(context);
            //这种模式需要直接根据屏幕宽度传入不同的比例
            mModeEDialog = new ModeEDialog(activity, roBean, mLandscapeWidthRatio, mPortraitHeightRatio ,
                    callable, this);
            mModeEDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            RefinedHelper.getInstance().showCb("1015", "", "处理展示活动接口异常");
        }
    }

    /**
     * 计算屏幕宽比
     */
    private void calculateSize(Context context) {
        try {
            Activity activity = (Activity) context;
            DisplayMetrics dm = new DisplayMetrics();
            // Reads the current display size in pixels, which gives the two sides the ratio is
            // applied to.
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;//屏幕宽
            int screenHeight = dm.heightPixels;//屏幕高
            //配置项里面 计算好的屏幕比例
            if ("0".equals(mScreenOrientation)) { //横竖屏开关 0 横屏，1 竖屏
                // Landscape: dialog width equals ratio times screen height. On 1920x1080 with
                // 0.93, 0.93 × 1080 = 1004.4 px, and 1004.4 / 1920 ≈ 0.523 becomes the width
                // share.
                float screen = mWidthHeightRatio * screenHeight;
                //需要除以屏幕宽
                float f = screen / screenWidth;
                // A share above 1 would be wider than the screen, so the previous value is kept.
                // For example, a ratio of 2.0 on 1920x1080 gives 2160 / 1920 = 1.125.
                if (f > 0 && f <= 1) {
                    mLandscapeWidthRatio = f;
                }
                BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "计算的弹窗宽：" + screen);
            } else {
                // Portrait: dialog height equals screen width divided by ratio. On 1080x1920 with
                // 0.93, 1080 / 0.93 ≈ 1161.3 px, and 1161.3 / 1920 ≈ 0.605 becomes the height
                // share. A share above 1 is ignored in the same way.
                float screen = screenWidth / mWidthHeightRatio;
                //需要除以屏幕高
                float f = screen / screenHeight;
                if (f > 0 && f <= 1) {
                    mPortraitHeightRatio = f;
                }
                BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "计算的弹窗高：" + screen);
            }
            BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "运营活动弹窗，屏幕宽：" + screenWidth + "，屏幕高:" + screenHeight + "，计算的横屏弹窗宽比：" + mLandscapeWidthRatio + "，计算的竖屏弹窗高比：" + mPortraitHeightRatio);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭弹窗(游戏主动调用)
     */
    private void closeDialog() {
        try {
            // All five dismiss calls share one try, so an exception from one dialog skips the
            // dismissal of every dialog after it.
            if (null != mModeADialog) {
                mModeADialog.dismiss();
            }
            if (null != mModeBDialog) {
                mModeBDialog.dismiss();
            }
            if (null != mModeCDialog) {
                mModeCDialog.dismiss();
            }
            if (null != mModeDDialog) {
                mModeDDialog.dismiss();
            }
            if (null != mModeEDialog) {
                mModeEDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹窗关闭
     */
    @Override
    public void onDismiss() {

    }
}
