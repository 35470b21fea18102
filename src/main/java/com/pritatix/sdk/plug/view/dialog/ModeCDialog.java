/*
 * Shows a scaled, non-cancelable activity dialog whose background, banner, gift list,
 * consecutive-charge progress, countdown and final gift all come from one ActivityBean. The
 * constructor builds the CustomScaleDialog, and its create-view listener runs initView to bind
 * views, then loadView to fill them; the refresh button runs loadView again after a failed
 * background load. A CountDownTimer counts the activity's remaining seconds and, when it ends,
 * sets a flag that turns later gift and final-gift clicks into a toast. Each outcome the player
 * causes is sent to the game's Callable as a JSON string.
 */
package com.pritatix.sdk.plug.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.plug.RefinedHelper;
import com.pritatix.sdk.plug.bean.ActivityBean;
import com.pritatix.sdk.plug.bean.AwardBean;
import com.pritatix.sdk.plug.bean.FinalGiftBean;
import com.pritatix.sdk.plug.bean.GiftBean;
import com.pritatix.sdk.plug.listener.DismissListener;
import com.pritatix.sdk.plug.listener.ItemClick;
import com.pritatix.sdk.plug.util.RefinedUtil;
import com.pritatix.sdk.plug.view.adapter.CommonGiftAdapter;
import com.pritatix.sdk.plug.view.custom.StrokeTextView;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomScaleDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IDialog by forwarding to the wrapped CustomScaleDialog, and ItemClick so that
 * CommonGiftAdapter can send gift taps back to clickItem with their list position.
 */
public class ModeCDialog implements IDialog, ItemClick {
    private CustomScaleDialog mDialog;
    private Activity mActivity;
    /**
     * Default name, replaced by setIDialogName and passed on to the wrapped dialog when one
     * exists.
     */
    private String mIDialogName = "ModeCDialog";

    private TextView mCdTip;
    private TextView mCdContent;
    private TextView mContinuousChargeTip;
    private TextView mContinuousChargeContent;

    private LinearLayout mCountdownTimeLy;
    private ImageView mFinalGiftIv;
    private ImageView mBannerIv;
    private ImageView mBackImg;

    private ImageView mRefreshImg;
    private ImageView mLoadingImg;

    private RelativeLayout mModeCRy;
    private LinearLayout mContinuousChargeLy;
    private RecyclerView mRecyclerView;
    private CommonGiftAdapter mCommonGiftAdapter;

    private CountDownTimer mActivityTimer;

    /**
     * Set to true only by the countdown's onFinish; after that, both gift clicks and the
     * final-gift click show the activity-finished tip instead of acting.
     */
    private boolean mActivityFinish = false;

    /**
     * Both counts are parsed from FinalGiftBean strings in loadView and keep their previous value
     * (0 at first) when the string is blank or not a number; clickItem compares them with the days
     * left.
     */
    private int mContinuousDays = 0;
    private int mRequiredDays = 0;

    private Callable mCallable;
    private ActivityBean mActivityBean;
    private DismissListener mDismissListener;

    /**
     * The dialog is built here, but its views are bound only later, when the dialog creates its
     * view.
     */
    public ModeCDialog(Activity activity, ActivityBean activityBean, Callable callable,DismissListener dismissListener) {
        this.mActivity = activity;
        this.mCallable = callable;
        this.mActivityBean = activityBean;
        this.mDismissListener = dismissListener;
        this.mActivityFinish = false;
        setSubContentView();
    }

    public void setSubContentView() {
        try {
            mDialog = CustomScaleDialog.newInstance(mActivity, 1);
            mDialog.setLayoutRatio(1, 1, 1, 1);
            mDialog.setContentView("lt_refined_modec_dialog_layout", true);
            // Views exist only after the dialog inflates its layout, so binding happens in this
            // listener and not in the constructor.
            mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
                @Override
                public void setViewAction(View view, int dialogId) {
                    initView(mActivity, view);
                }
            });
            // With cancel and outside touch off, the player leaves only through the back image or
            // a charge action, and each of those reports a status to the game.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and wires clicks, then fills them through loadView; any exception here
     * dismisses the dialog so a half-bound dialog does not stay open.
     */
    public void initView(final Activity activity, final View view) {
        try {
            mLoadingImg = view.findViewById(ResUtil.getResId(activity, "id","refined_loading"));
            mRefreshImg = view.findViewById(ResUtil.getResId(activity, "id","refined_refresh"));
            mRefreshImg.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // Reports the retry, then reruns all of loadView rather than only the
                    // background load, so award views, the adapter, the timer and the final-gift
                    // listener are rebuilt as well.
                    RefinedHelper.getInstance().reportNetErrorClick(activity);
                    loadView(activity, view);
                }
            }));
            mModeCRy = view.findViewById(ResUtil.getResId(activity, "id", "modec_ry"));
            mBannerIv = view.findViewById(ResUtil.getResId(activity, "id", "banner_iv"));
            mRecyclerView = view.findViewById(ResUtil.getResId(activity, "id", "common_gift_list"));
            mCountdownTimeLy = view.findViewById(ResUtil.getResId(activity, "id", "countdown_time_ly"));
            mBackImg = view.findViewById(ResUtil.getResId(activity, "id", "common_gift_back"));
            mBackImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close is reported, then dismiss stops the timer, and only then does the
                    // game get status "4" with an empty result.
                    RefinedHelper.getInstance().reportCloseEvent(activity,"backImg");
                    dismiss();
                    callBack("4", "", "玩家点击关闭活动", mCallable);
                }
            });
            mContinuousChargeLy = view.findViewById(ResUtil.getResId(activity, "id", "continuous_charge_ly"));
            mFinalGiftIv = view.findViewById(ResUtil.getResId(activity, "id", "modec_final_gift_iv"));
            mContinuousChargeTip = view.findViewById(ResUtil.getResId(activity, "id", "continuous_charge_tip"));
            mContinuousChargeContent = view.findViewById(ResUtil.getResId(activity, "id", "continuous_charge_content"));
            loadView(activity, view);
        } catch (Exception ex) {
            ex.printStackTrace();
            dismiss();
        }
    }

    /**
     * Fills every bound view from mActivityBean. Any uncaught exception is printed and leaves the
     * later steps undone, so the order of the steps below matters.
     */
    private void loadView(final Activity activity, final View view) {
        try {
            // While the background loads, the loading image shows and refresh is hidden; on
            // failure the refresh image takes its place and a network error is reported.
            Glide.with(activity)
                    .load(mActivityBean.getActivityBgImg())
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            mLoadingImg.setVisibility(View.VISIBLE);
                            mRefreshImg.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // View.setBackground(Drawable) exists only from API 16 (JELLY_BEAN),
                            // hence the version check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mModeCRy.setBackground(resource);
                                mLoadingImg.setVisibility(View.GONE);
                                mRefreshImg.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            mLoadingImg.setVisibility(View.GONE);
                            mRefreshImg.setVisibility(View.VISIBLE);
                            RefinedHelper.getInstance().reportNetErrorShow(activity);
                        }
                    });

            Glide.with(activity)
                    .load(mActivityBean.getBannerImg())
                    .error(activity.getResources().getDrawable(ResUtil.getResId(activity, "drawable", "lt_refined_common_banner_bg")))
                    .into(mBannerIv);

            // Before the adapter is built, each award gets its own inflated item view, filled with
            // its count and image and stored on the bean through setViewForAdapter; gifts whose
            // award list is null or empty are skipped.
            for (GiftBean giftBean : mActivityBean.getGiftList()) {
                List<AwardBean> awardBeans = giftBean.getAwardList();
                if (awardBeans == null || awardBeans.isEmpty()) {
                    continue;
                }
                for (AwardBean awardBean : awardBeans) {
                    // Inflated with a null parent and attachToRoot false, so the view is not yet
                    // part of any hierarchy.
                    View awardView = LayoutInflater.from(mActivity).inflate(ResUtil.getLayoutId(mActivity, "lt_refined_award_layout_item"), null, false);
                    ImageView awardImage = awardView.findViewById(ResUtil.getId(mActivity, "award_img"));
                    StrokeTextView awardNum = awardView.findViewById(ResUtil.getId(mActivity, "award_num"));
                    awardNum.setText(awardBean.getAwardNum());
                    Glide.with(mActivity)
                            .load(awardBean.getAwardImg())
                            .fitCenter()
                            .error(mActivity.getResources().getDrawable(ResUtil.getResId(mActivity, "drawable", "lt_refined_gift_award")))
                            .into(awardImage);
                    awardBean.setViewForAdapter(awardView);
                }
            }

            // The adapter gets this dialog as its ItemClick, so taps on gift rows arrive in
            // clickItem.
            mCommonGiftAdapter = new CommonGiftAdapter(activity, this, false);
            mCommonGiftAdapter.setDataList(mActivityBean.getGiftList());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(mCommonGiftAdapter);
            mRecyclerView.setItemViewCacheSize(15);
            mRecyclerView.setHasFixedSize(true);

            final FinalGiftBean finalGiftBean = mActivityBean.getFinalGiftBean();
            // The countdown image serves as the background of both the progress strip and the
            // countdown strip; on failure both keep the backgrounds from the layout.
            Glide.with(activity)
                    .load(mActivityBean.getCountDownBgImg())
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mContinuousChargeLy.setBackground(resource);
                                mCountdownTimeLy.setBackground(resource);
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
            mContinuousChargeTip.setText(RefinedHelper.getInstance().getmRefinedConfig().getContinuousChargeTip());
            // Kept as two separate try blocks so a bad continuous-days value does not stop
            // required days from parsing. For example, "3" and "7" give the text "3/7天".
            try {
                if (PreCheck.isNoneBlankOrNull(finalGiftBean.getContinuousDays())) {
                    mContinuousDays = Integer.parseInt(finalGiftBean.getContinuousDays());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (PreCheck.isNoneBlankOrNull(finalGiftBean.getRequiredDays())) {
                    mRequiredDays = Integer.parseInt(finalGiftBean.getRequiredDays());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mContinuousChargeContent.setText(mContinuousDays + "/" + mRequiredDays + "天");

            // Looked up before setCtTextColor, which colors these views; if the lookups came
            // later, the colors would fail inside that method's catch and not be applied.
            mCdTip = view.findViewById(ResUtil.getResId(activity, "id", "countdown_time_tip"));
            mCdContent = view.findViewById(ResUtil.getResId(activity, "id", "countdown_time_content"));
            setCtTextColor();
            // The countdown starts only for a non-blank, positive left time. A non-numeric value
            // makes parseLong throw into the outer catch, so the final-gift setup below is
            // skipped.
            if (PreCheck.isNoneBlankOrNull(mActivityBean.getActivityLeftTime())) {
                mCdTip.setText(RefinedHelper.getInstance().getmRefinedConfig().getCountDownTip());
                long activityCdTime = Long.parseLong(mActivityBean.getActivityLeftTime());
                if (activityCdTime > 0) {
                    // Cancels any timer from an earlier loadView, so a reload never leaves two
                    // timers writing to the same TextView.
                    stopTimer();
                    mActivityTimer = getActivityCountDownTimer(mCdContent, activityCdTime);
                    mActivityTimer.start();
                }
            }

            // The final-gift image is taken from a map keyed by the current status, e.g. status
            // "5" loads the image stored under "5"; on a load error the bundled final-gift
            // drawable is shown.
            Glide.with(activity)
                    .load(finalGiftBean.getFinalGiftImg().get(finalGiftBean.getFinalGiftStatus()))
                    .error(activity.getResources().getDrawable(ResUtil.getResId(activity, "drawable", "lt_refined_modec_final_gift_img")))
                    .into(mFinalGiftIv);
            mFinalGiftIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only status "5" sends a receive request; any other status makes this click
                    // do nothing while the activity runs.
                    if (mActivityFinish) {
                        Toast.makeText(mActivity, RefinedHelper.getInstance().getmRefinedConfig().getActivityFinishedTip(), Toast.LENGTH_SHORT).show();
                    } else {
                        if (finalGiftBean.getFinalGiftStatus().equals("5")) {
                            RefinedHelper.getInstance().reportReceiveClick(mActivity, finalGiftBean);
                            RefinedHelper.getInstance().finalGiftReceive(mActivity, finalGiftBean, new Callable() {
                                @Override
                                public void call(Object result) {
                                    // The response is read as JSON; only status "1" counts as
                                    // success. Any other status shows the server msg with the
                                    // status in brackets, e.g. "msg(2)".
                                    Map<String, Object> ret = JsonUtil.fromJson(String.valueOf(result));
                                    String status = String.valueOf(ret.get("status"));
                                    if ("1".equals(status)) {
                                        Toast.makeText(mActivity, RefinedHelper.getInstance().getmRefinedConfig().getReceiveGiftTip(), Toast.LENGTH_SHORT).show();
                                        // On success the status becomes "6" and is stored back on
                                        // the bean, the image under key "6" is loaded, and the
                                        // game gets status "3" with the gift string.
                                        finalGiftBean.setFinalGiftStatus("6");
                                        mActivityBean.setFinalGiftBean(finalGiftBean);
                                        RefinedHelper.getInstance().reportReceiverSuccess(mActivity, finalGiftBean);
                                        Glide.with(activity)
                                                .load(finalGiftBean.getFinalGiftImg().get("6"))
                                                .error(activity.getResources().getDrawable(ResUtil.getResId(activity, "drawable", "lt_refined_modec_final_gift_img")))
                                                .into(mFinalGiftIv);
                                        callBack("3", RefinedHelper.getInstance().getGameGiftStr(finalGiftBean), "玩家领取成功", mCallable);
                                    } else {
                                        String message = String.valueOf(ret.get("msg"));
                                        Toast.makeText(mActivity, message + "(" + status + ")", Toast.LENGTH_SHORT).show();
                                        RefinedHelper.getInstance().reportReceiverFail(mActivity, finalGiftBean, status, message);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Colors the four progress and countdown texts only when a color is given. An unparsable color
     * makes the first parseColor throw, so none of the four change.
     */
    private void setCtTextColor() {
        try {
            String color = mActivityBean.getProgressColor();
            if (!PreCheck.isAnyBlankOrNull(color)) {
                mCdTip.setTextColor(Color.parseColor(color));
                mCdContent.setTextColor(Color.parseColor(color));
                mContinuousChargeContent.setTextColor(Color.parseColor(color));
                mContinuousChargeTip.setTextColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CountDownTimer getActivityCountDownTimer(final TextView textView, long leftTime) {
        // Runs one second longer than the left time and ticks each second. For example, 60 seconds
        // left gives 61000 ms, and each tick divides the remaining milliseconds by 1000, so 60500
        // ms is shown as 60 seconds.
        return new CountDownTimer((leftTime + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisecondsUntilDone) {
                String content = RefinedUtil.parseSeconds(millisecondsUntilDone / 1000);
                textView.setText(content);
            }

            @Override
            public void onFinish() {
                // Only the flag changes here; the text keeps whatever the last tick wrote.
                mActivityFinish = true;
            }
        };
    }

    @Override
    public void show() {
        if (mDialog != null) {
            mDialog.show(mActivity);
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        stopTimer();
    }

    @Override
    public void hide() {
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    @Override
    public void display() {
        if (mDialog != null) {
            mDialog.display();
        }
    }

    @Override
    public void setIDialogName(String dialogName) {
        mIDialogName = dialogName;
        if (mDialog != null)
            mDialog.setDialogName(mIDialogName);
    }

    @Override
    public String getIDialogName() {
        return mIDialogName;
    }

    /**
     * Does nothing when no timer has been started yet. It is public, so callers outside the class
     * can stop the countdown too.
     */
    public void stopTimer() {
        if (mActivityTimer != null)
            mActivityTimer.cancel();
    }

    /**
     * Builds the JSON sent to the game: status is "2" for going to charge, "3" for a received gift
     * and "4" for closing, with method fixed to "showActivity". A null callable is only logged.
     */
    private void callBack(String status, String result, String msg, Callable callable) {
        try {
            if (callable == null) {
                BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "传入的回调为空，无法回调结果给游戏");
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("status", status);
            map.put("method", "showActivity");
            map.put("result", result);
            map.put("msg", msg);
            BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "精细化运营活动回调status：" + status + "\nmethod:showActivity\nresult:" + result + "\nmsg：" + msg);
            callable.call(JsonUtil.getInstance().toJson(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickItem(final int pos) {
        try {
            if (mActivityFinish) {
                Toast.makeText(mActivity, RefinedHelper.getInstance().getmRefinedConfig().getActivityFinishedTip(), Toast.LENGTH_SHORT).show();
            } else {
                // pos indexes the bean's gift list; an index that is out of range throws into the
                // outer catch and nothing happens.
                final GiftBean giftBean = mActivityBean.getGiftList().get(pos);
                if ("5".equals(giftBean.getGiftStatus())) {
                    RefinedHelper.getInstance().reportReceiveClick(mActivity, giftBean, "normalGift");
                    RefinedHelper.getInstance().commonGiftReceive(mActivity, giftBean, new Callable() {
                        @Override
                        public void call(Object result) {
                            Map<String, Object> ret = JsonUtil.fromJson(String.valueOf(result));
                            String status = String.valueOf(ret.get("status"));
                            if ("1".equals(status)) {
                                Toast.makeText(mActivity, RefinedHelper.getInstance().getmRefinedConfig().getReceiveGiftTip(), Toast.LENGTH_SHORT).show();
                                // After a successful receive the gift is marked "6", moved from
                                // pos to the end of the bean's list, and the adapter row at pos is
                                // refreshed before the game gets status "3".
                                giftBean.setGiftStatus("6");
                                mActivityBean.getGiftList().remove(pos);
                                mActivityBean.getGiftList().add(giftBean);
                                mCommonGiftAdapter.refreshItem(pos, giftBean);
                                callBack("3", RefinedHelper.getInstance().getGameGiftStr(giftBean), "玩家领取成功", mCallable);
                                RefinedHelper.getInstance().reportReceiverSuccess(mActivity, giftBean, "normalGift");
                            } else {
                                // A failed receive leaves the gift's status and its place in the
                                // list as they were.
                                String message = String.valueOf(ret.get("msg"));
                                RefinedHelper.getInstance().reportReceiverFail(mActivity, giftBean, "normalGift", status, message);
                                Toast.makeText(mActivity, message + "(" + status + ")", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // Every status other than "5" is reported as a charge click before the game is
                    // told the player is going to charge.
                    RefinedHelper.getInstance().reportChargeClick(mActivity, giftBean, "normalGift");
                    // When the final gift's status is "7", the code checks whether the days left
                    // can still reach the required total. For example, 2 consecutive days plus 3
                    // days left is 5, which is less than 7 required, so the reminder is offered.
                    if (mActivityBean.getFinalGiftBean().getFinalGiftStatus().equals("7")) {
                        // The left time, in seconds, is turned into whole days by
                        // RefinedUtil.parseDays before the comparison.
                        long leftDays = RefinedUtil.parseDays(Long.parseLong(mActivityBean.getActivityLeftTime()));
                        if (mContinuousDays + leftDays < mRequiredDays) {
                            // The reminder is shown only once per activity
                            String tipShownKey = mActivityBean.getActivityId() + "_buy_tip_dialog";
                            boolean tipShown = (boolean) SharedPreferencesUtil.get(mActivity, tipShownKey, false);
                            if (!tipShown) {
                                ChargeTipDialog chargeTipDialog = new ChargeTipDialog(mActivity, new Callable<Boolean>() {
                                    @Override
                                    public void call(Boolean result) {
                                        // "Yes" closes this dialog and reports charge status "2";
                                        // "no" is only reported and leaves this dialog open.
                                        if (result) {
                                            RefinedHelper.getInstance().reportReminderDialogYes(mActivity, giftBean);
                                            dismiss();
                                            callBack("2", RefinedHelper.getInstance().getGameGiftStr(giftBean), "玩家点击了前往充值", mCallable);
                                        } else {
                                            RefinedHelper.getInstance().reportReminderDialogNo(mActivity, giftBean);
                                        }
                                    }
                                });
                                chargeTipDialog.show();
                                RefinedHelper.getInstance().reportReminderDialog(mActivity, giftBean);
                                // The flag is saved as soon as the reminder shows, whatever the
                                // answer, so later taps skip the reminder and go straight to
                                // charging.
                                SharedPreferencesUtil.put(mActivity, tipShownKey, true);
                                // Returning keeps this dialog open behind the reminder. Only a
                                // "yes" answer closes it and reports charge status "2".
                                return;
                            }
                        }
                    }
                    // This is the default charge path: close the dialog, then report status "2"
                    // with the gift string.
                    dismiss();
                    callBack("2", RefinedHelper.getInstance().getGameGiftStr(giftBean), "玩家点击了前往充值", mCallable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
