/*
 * Shows an activity dialog with a background image, a banner, a countdown and a vertical list of
 * gifts, and reports the player's choices to the game through a Callable as JSON. The constructor
 * builds the dialog at once, but the view fields are only bound when the dialog creates its
 * content view and calls initView, which then runs loadView to fill images, list and timer. Gift
 * taps come back through clickItem, which acts on each gift's status string and may swap a gift in
 * place after a receive request. The activity timer and the adapter's timers are shared state that
 * dismiss and updateStatus cancel.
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.plug.RefinedHelper;
import com.pritatix.sdk.plug.bean.ActivityBean;
import com.pritatix.sdk.plug.bean.AwardBean;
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
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomScaleDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模式B弹窗，顶部为banner，下方为商品列表
 */
public class ModeBDialog implements IDialog, ItemClick {
    /**
     * 倒计时区域countdown_time_ly
     */
    private LinearLayout mCountdownTimeLy;

    private RecyclerView mRecyclerView;
    private ImageView mBackImg;
    /**
     * 倒计时提示countdown_time_tip
     */
    private TextView mCdTip;
    /**
     * 倒计时内容countdown_time_content
     */
    private TextView mCdContent;
    /**
     * banner图
     */
    private ImageView mBannerIv;

    private CommonGiftAdapter mCommonGiftAdapter;
    private ImageView mLoadingImg;
    private ImageView mRefreshImg;
    private RelativeLayout mModeBRy;
    /**
     * Created in setSubContentView; it stays null if creation threw, which is why show, dismiss,
     * hide, display and setIDialogName all check it first.
     */
    private CustomScaleDialog mDialog;
    /**
     * 弹窗名称，默认为ModeBDialog
     */
    private String mIDialogName="ModeBDialog";
    /**
     * 全局变量记录活动是否已结束，活动倒计时结束赋值为true
     * 活动结束点击任何商品提示活动已结束
     */
    private boolean mActivityFinish = false;
    private Activity mActivity;
    private ActivityBean mActivityBean;
    /**
     * At most one activity timer is kept; loadView calls stopTimer before replacing it, so a
     * reload through the refresh button does not leave two timers writing to mCdContent.
     */
    private CountDownTimer mActivityTimer;
    private Callable mCallable;
    /**
     * 监听弹窗的释放
     */
    private DismissListener mDismissListener;

    /**
     * Used only in clickItem to turn the replacement gift returned by a successful receive into a
     * GiftBean.
     */
    private Gson mGson;

    /**
     * Construction does not display anything; show() must be called, and until the dialog builds
     * its content view every view field is still null.
     */
    public ModeBDialog(Activity activity, ActivityBean activityBean, Callable callable, DismissListener listener) {
        mActivity = activity;
        mCallable = callable;
        mActivityBean = activityBean;
        mDismissListener = listener;
        mActivityFinish = false;
        // Fields whose declared class name is exactly android.view.View are excluded when parsing;
        // subclasses have other names and are not matched by this check.
        mGson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes attributes) {
                        return false;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return "android.view.View".equals(clazz.getName());
                    }
                })
                .create();
        setSubContentView();
    }

    /**
     * 设置界面元素
     */
    public void setSubContentView() {
        try {
            mDialog = CustomScaleDialog.newInstance(mActivity, 1);
            mDialog.setLayoutRatio(1.0f, 1.0f, 1.0f, 1.0f);
            //设置dialog的布局
            mDialog.setContentView("lt_refined_modeb_dialog_layout", true);
            // initView runs only from this callback, with the inflated layout, so all view binding
            // waits for the dialog to create its view.
            mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
                @Override
                public void setViewAction(View contentView, int dialogId) {
                    initView(mActivity, contentView);
                }
            });
            //点击空白处不消失
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view by resource name through ResUtil, wires the close and refresh buttons, then
     * loads content. Any failure while binding closes the dialog instead of leaving it half built.
     */
    public void initView(final Activity activity, final View view) {
        try {
            mLoadingImg = view.findViewById(ResUtil.getResId(activity, "id", "refined_loading"));
            mRefreshImg = view.findViewById(ResUtil.getResId(activity, "id", "refined_refresh"));
            mRefreshImg.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RefinedHelper.getInstance().reportNetErrorClick(activity);
                    // A refresh tap reruns the whole loadView on the same root view, so images,
                    // award views, adapter and countdown are all built again.
                    loadView(activity, view);
                }
            }));
            mModeBRy = view.findViewById(ResUtil.getResId(activity, "id", "modeb_ry"));
            mBannerIv = view.findViewById(ResUtil.getResId(activity, "id", "banner_iv"));
            mRecyclerView = view.findViewById(ResUtil.getResId(activity, "id", "common_gift_list"));
            mCountdownTimeLy = view.findViewById(ResUtil.getResId(activity, "id", "countdown_time_ly"));
            mCdTip = view.findViewById(ResUtil.getResId(activity, "id", "countdown_time_tip"));
            mCdContent = view.findViewById(ResUtil.getResId(activity, "id", "countdown_time_content"));
            mBackImg = view.findViewById(ResUtil.getResId(activity, "id", "common_gift_back"));
            mBackImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RefinedHelper.getInstance().reportCloseEvent(activity,"backImg");
                    // The dialog is closed and its timers stopped before the game receives status
                    // "4", the close result.
                    dismiss();
                    callBack("4", "", "玩家点击关闭活动", mCallable);
                }
            });
            loadView(activity, view);
        } catch (Exception e) {
            e.printStackTrace();
            this.dismiss();
        }

    }

    /**
     * 根据活动数据把图片与商品列表加载出来显示
     */
    private void loadView(final Activity activity, final View view) {
        // Each Glide request is asynchronous, so the list and the countdown are set up without
        // waiting for the background image; an exception anywhere skips the remaining steps of
        // this method.
        try {
            //加载背景图
            Glide.with(activity).load(mActivityBean.getActivityBgImg()).into(new SimpleTarget<Drawable>() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    mLoadingImg.setVisibility(View.VISIBLE);
                    mRefreshImg.setVisibility(View.GONE);
                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mModeBRy.setBackground(resource);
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
            //加载banner图
            Glide.with(activity).load(mActivityBean.getBannerImg())
                    .error(activity.getResources().getDrawable(ResUtil.getResId(activity, "drawable", "lt_refined_common_banner_bg")))
                    .into(mBannerIv);
            //设置奖励具体显示
            for (GiftBean giftBean : mActivityBean.getGiftList()) {
                // Each award gets its own inflated item view with its count and image, stored on
                // the AwardBean through setViewForAdapter, so the views exist before the adapter
                // is given the list a few lines below.
                List<AwardBean> awardList = giftBean.getAwardList();
                if (awardList != null && !awardList.isEmpty()) {
                    for (final AwardBean awardBean : awardList) {
                        View awardView = LayoutInflater.from(mActivity).inflate(ResUtil.getLayoutId(mActivity, "lt_refined_award_layout_item"), null, false);
                        ImageView awardImg = awardView.findViewById(ResUtil.getId(mActivity, "award_img"));
                        StrokeTextView awardNumTv = awardView.findViewById(ResUtil.getId(mActivity, "award_num"));
                        awardNumTv.setText(awardBean.getAwardNum());
                        Glide.with(mActivity).load(awardBean.getAwardImg()).fitCenter()
                                .error(mActivity.getResources().getDrawable(ResUtil.getResId(mActivity, "drawable", "lt_refined_gift_award")))
                                .into(awardImg);
                        awardBean.setViewForAdapter(awardView);
                    }
                }
            }
            // A new adapter is made on every load, with this dialog as the ItemClick target so row
            // taps arrive in clickItem with the list position.
            mCommonGiftAdapter = new CommonGiftAdapter(activity, this,true);
            mCommonGiftAdapter.setDataList(mActivityBean.getGiftList());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(mCommonGiftAdapter);
            // Up to 15 off-screen rows are kept bound instead of being rebound on scroll.
            mRecyclerView.setItemViewCacheSize(15);
            mRecyclerView.setHasFixedSize(true);
            //加载活动倒计时背景图
            Glide.with(activity).load(mActivityBean.getCountDownBgImg()).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mCountdownTimeLy.setBackground(resource);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }
            });
            // The countdown text and colour are only set when a left-time string is given; it is
            // read as whole seconds and a non-numeric value throws and is caught below.
            if (PreCheck.isNoneBlankOrNull(mActivityBean.getActivityLeftTime())) {
                mCdTip.setText(RefinedHelper.getInstance().getmRefinedConfig().getCountDownTip());
                setCtTextColor();
                long activityLeftTime = Long.parseLong(mActivityBean.getActivityLeftTime());
                // A zero or negative time starts no timer, and mActivityFinish stays false, so
                // gifts remain clickable.
                if (activityLeftTime > 0) {
                    stopTimer();
                    mActivityTimer = getActivityCountDownTimer(mCdContent, activityLeftTime);
                    mActivityTimer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置文字颜色
     */
    private void setCtTextColor() {
        try {
            // One colour string is applied to both countdown texts; Color.parseColor throws on a
            // format it cannot read, which is caught so the texts keep the layout's colour.
            String activityTextColor = mActivityBean.getProgressColor();
            if (!PreCheck.isAnyBlankOrNull(activityTextColor)) {
                mCdTip.setTextColor(Color.parseColor(activityTextColor));
                mCdContent.setTextColor(Color.parseColor(activityTextColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 活动倒计时
     */
    private CountDownTimer getActivityCountDownTimer(final TextView tv, long time) {
        // Integer division floors the remaining milliseconds, so one extra second is added: for 60
        // seconds the timer runs 61000 ms and a first tick of about 60999 ms shows 60 rather than
        // 59.
        return new CountDownTimer((time + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    String formatString = RefinedUtil.parseSeconds(millisUntilFinished / 1000);
                    tv.setText(formatString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Only the flag changes when time runs out; the text keeps its last tick, and from
                // now on clickItem shows the finished tip and ignores the tap.
                mActivityFinish = true;
            }
        };
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show(mActivity);
        }
    }

    /**
     * 释放时停止活动计时器与列表的计时器
     */
    public void dismiss() {
        // Closing also cancels the activity timer and every timer the adapter holds, so no
        // countdown keeps updating views of a closed dialog.
        if(mDialog!=null){
            mDialog.dismiss();
        }

        stopTimer();
        //取消所有的计时器
        if (mCommonGiftAdapter != null) {
            mCommonGiftAdapter.cancelAllTimers();
        }
    }

    public void hide() {
        // Hiding is skipped when the dialog already reports itself hidden.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    public void display() {
        if(mDialog!=null){
            mDialog.display();
        }
    }

    /**
     * The name is stored here even when the dialog is null, and is passed on to the dialog when
     * one exists.
     */
    public void setIDialogName(String IDialogName) {
        mIDialogName = IDialogName;
        if(mDialog!=null){
            mDialog.setDialogName(IDialogName);
        }
    }

    public String getIDialogName() {
        return mIDialogName;
    }

    /**
     * 停止计时器
     */
    public void stopTimer() {
        if (mActivityTimer != null) {
            mActivityTimer.cancel();
        }
    }

    /**
     * 处理接口回调
     */
    private void callBack(String status, String result, String msg, Callable callable) {
        // Builds a JSON map with the keys status, method (always showActivity), result and msg;
        // with no callable it only logs and returns, so the game gets nothing.
        try {
            //判断回调对象是否存在,此情况不应该出现
            if (callable == null) {
                BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "传入的回调为空，无法回调结果给游戏");
                return;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("status", status);
            map.put("method", "showActivity");
            map.put("result", result);
            map.put("msg", msg);
            BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "精细化运营活动回调status：" + status+"\nmethod:showActivity\nresult:"+result+"\nmsg："+msg);
            callable.call(JsonUtil.getInstance().toJson(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当商品被点击时的逻辑处理
     */
    @Override
    public void clickItem(final int position) {
        try {
            // Once the activity countdown has finished, every tap only shows the finished tip.
            if (mActivityFinish) {
                Toast.makeText(mActivity, RefinedHelper.getInstance().getmRefinedConfig().getActivityFinishedTip(), Toast.LENGTH_SHORT).show();
                return;
            }
            // The adapter position indexes the gift list directly; an index out of range throws
            // and is caught at the end of the method.
            final GiftBean giftBean = mActivityBean.getGiftList().get(position);
            String giftStatus = giftBean.getGiftStatus();
            // Gift status "2" reports a pay click and sends result status "1" with the gift data,
            // leaving the dialog open.
            if ("2".equals(giftStatus)) {
                RefinedHelper.getInstance().reportPayClick(mActivity,giftBean,"normalGift");
                callBack("1", RefinedHelper.getInstance().getGameGiftStr(giftBean), "玩家点击了购买", mCallable);
            } else if ("1".equals(giftStatus)) {
                RefinedHelper.getInstance().reportChargeClick(mActivity,giftBean,"normalGift");
                // Status "1" closes the dialog before sending result status "2", so the game can
                // take over for recharging.
                dismiss();
                callBack("2",RefinedHelper.getInstance().getGameGiftStr(giftBean), "玩家点击了前往充值", mCallable);
            } else if ("5".equals(giftStatus)) {
                RefinedHelper.getInstance().reportReceiveClick(mActivity,giftBean,"normalGift");
                // Status "5" asks for the gift to be received; the answer arrives as a JSON string
                // in this callback. Any other gift status does nothing.
                RefinedHelper.getInstance().commonGiftReceive(mActivity,giftBean, new Callable() {
                    @Override
                    public void call(Object o) {
                        Map<String, Object> responseMap = JsonUtil.fromJson(String.valueOf(o));
                        String status = String.valueOf(responseMap.get("status"));
                        // Only response status "1" counts as success; the gift is marked "6", the
                        // player gets a toast, and the game gets result status "3".
                        if ("1".equals(status)) {
                            giftBean.setGiftStatus("6");
                            RefinedHelper.getInstance().reportReceiverSuccess(mActivity,giftBean,"normalGift");
                            Toast.makeText(mActivity, RefinedHelper.getInstance().getmRefinedConfig().getReceiveGiftTip(), Toast.LENGTH_SHORT).show();
                            callBack("3", RefinedHelper.getInstance().getGameGiftStr(giftBean), "玩家领取成功", mCallable);
                            // A non-blank data field carries a replacement gift in JSON, which is
                            // parsed and given fresh award views the same way loadView does.
                            String data = String.valueOf(responseMap.get("data"));
                            if(!PreCheck.isAnyBlankOrNull(data)){
                                GiftBean newGiftBean = mGson.fromJson(data, GiftBean.class);
                                List<AwardBean> awardList = newGiftBean.getAwardList();
                                if (awardList != null && !awardList.isEmpty()) {
                                    for (final AwardBean awardBean : awardList) {
                                        View awardView = LayoutInflater.from(mActivity).inflate(ResUtil.getLayoutId(mActivity, "lt_refined_award_layout_item"), null, false);
                                        ImageView awardImg = awardView.findViewById(ResUtil.getId(mActivity, "award_img"));
                                        StrokeTextView awardNumTv = awardView.findViewById(ResUtil.getId(mActivity, "award_num"));
                                        awardNumTv.setText(awardBean.getAwardNum());
                                        Glide.with(mActivity).load(awardBean.getAwardImg())
                                                .error(mActivity.getResources().getDrawable(ResUtil.getResId(mActivity, "drawable", "lt_refined_gift_award")))
                                                .into(awardImg);
                                        awardBean.setViewForAdapter(awardView);
                                    }
                                }
                                RefinedHelper.getInstance().reportReceiverProbability(mActivity,newGiftBean);
                                // The replacement takes the same index in the list, so adapter
                                // positions and list indexes stay in step, and the game then gets
                                // result status "5" with the new gift.
                                mActivityBean.getGiftList().remove(position);
                                mActivityBean.getGiftList().add(position, newGiftBean);
                                mCommonGiftAdapter.refreshRandomItem(position, newGiftBean);
                                callBack("5", RefinedHelper.getInstance().getGameGiftStr(newGiftBean), "刷出概率礼包", mCallable);
                            }else{
                                mActivityBean.getGiftList().remove(position);
                                mActivityBean.getGiftList().add(giftBean);
                                mCommonGiftAdapter.refreshItem(position, giftBean);
                            }
                        } else {
                            // On failure the toast shows the server message with the status in
                            // brackets; for msg "limit" and status "0" it reads "limit(0)".
                            String msg = String.valueOf(responseMap.get("msg"));
                            RefinedHelper.getInstance().reportReceiverFail(mActivity,giftBean,"normalGift",status,msg);
                            Toast.makeText(mActivity, msg + "(" + status + ")", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据不同的状态改变刷新不同的item内容
     */
    public void updateStatus(String giftId, String giftStatus) {
        // Only the first gift whose id matches is changed; its countdown is set to "0", the
        // helper's timer and all adapter timers are cancelled, and the row is redrawn. A null gift
        // id in the list or an adapter not yet created throws and is caught.
        try {
            List<GiftBean> giftList = mActivityBean.getGiftList();
            for (int i = 0; i < giftList.size(); i++) {
                GiftBean giftBean = giftList.get(i);
                if (giftBean.getGiftId().equals(giftId)) {
                    giftBean.setGiftStatus(giftStatus);
                    RefinedHelper.getInstance().stopTimer();
                    giftBean.setGiftCdTime("0");
                    //取消所有的计时器
                    mCommonGiftAdapter.cancelAllTimers();
                    mActivityBean.getGiftList().remove(i);
                    mActivityBean.getGiftList().add(giftBean);
                    mCommonGiftAdapter.refreshItem(i, giftBean);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
