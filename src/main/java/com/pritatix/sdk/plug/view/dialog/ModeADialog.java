/*
 * Shows an activity dialog that cannot be cancelled and fills it from an ActivityBean: a
 * background, a banner, a RecyclerView of gifts, a countdown and an optional fixed top gift. The
 * constructor creates a CustomScaleDialog, and its view-creation listener calls initView, which
 * binds the views and calls loadView. Taps on listed gifts come in through clickItem, and taps on
 * the fixed gift come from its button listener. Both go through dealClick, which picks an action
 * from the gift's status string and reports to the game as JSON through callBack. When the
 * countdown ends it sets mActivityFinish, which then blocks every gift click; dismiss cancels the
 * countdown.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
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
 * 活动界面
 */
public class ModeADialog implements IDialog, ItemClick {
    /**
     * Created only in setSubContentView, where failures are only printed. That is why show, hide,
     * display, dismiss and setIDialogName each check it for null.
     */
    private CustomScaleDialog mDialog;

    /**
     * Replaced by setIDialogName, which also passes the new name on to mDialog once it exists.
     */
    private String mIDialogName = "ModeADialog";

    private Activity mActivity;
    private Callable mCallable;
    private ActivityBean mActivityBean;
    private DismissListener mDismissListener;

    private RelativeLayout mModeARy;
    private ImageView mBannerIv;
    private RecyclerView mRecyclerView;
    private ImageView mLoadingImg;
    private ImageView mRefreshImg;
    private LinearLayout mCountdownTimeLy;
    private TextView mCdTip, mCdContent;
    private CommonGiftAdapter mCommonGiftAdapter;
    private ImageView mBackImg;
    private LinearLayout mGiftLy;
    private TextView mGiftTitle;
    private LinearLayout mGiftAwardLy;
    private Button mGiftBt;
    private View mGiftBtMask;
    private ImageView mRedDotIv;

    /**
     * Only the countdown's onFinish sets this. After that, clickItem and the fixed gift button
     * show the finished tip and do nothing else. If the left time is missing or not positive, no
     * timer starts and clicks stay allowed.
     */
    private boolean mActivityFinish = false;
    /**
     * Kept so that stopTimer can cancel it on dismiss, and before a reload starts a new one.
     */
    private CountDownTimer mActivityTimer;

    /**
     * The fields are stored before setSubContentView because the listener it registers passes
     * mActivity into initView.
     */
    public ModeADialog(Activity activity, ActivityBean activityBean, Callable callable, DismissListener dismissListener) {
        this.mActivity = activity;
        this.mCallable = callable;
        this.mActivityBean = activityBean;
        this.mDismissListener = dismissListener;
        mActivityFinish = false;

        setSubContentView();
    }

    public void setSubContentView() {
        try {
            // initView is reached only through the listener below. The view fields stay null until
            // CustomScaleDialog calls setViewAction with its root.
            mDialog = CustomScaleDialog.newInstance(mActivity, 1);
            mDialog.setLayoutRatio(1, 1, 1, 1);
            mDialog.setContentView("lt_refined_modea_dialog_layout", true);
            mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
                @Override
                public void setViewAction(View root, int dialogId) {
                    initView(mActivity, root);
                }
            });
            // Back presses and outside touches do not close the dialog. The back image is the
            // close control that reports status 4 to the game.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are looked up by resource name through ResUtil, some with getResId(..., "id", ...) and
     * some with getId. If any step throws, the dialog is dismissed rather than left half wired.
     */
    public void initView(final Activity activity, final View view) {
        try {
            this.mLoadingImg = view.findViewById(ResUtil.getResId(activity, "id", "refined_loading"));
            this.mRefreshImg = view.findViewById(ResUtil.getResId(activity, "id", "refined_refresh"));
            // The refresh image becomes visible only after the background load fails. A click
            // reports the retry and runs all of loadView again on the same root, so the list,
            // countdown and fixed gift are rebuilt too.
            this.mRefreshImg.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RefinedHelper.getInstance().reportNetErrorClick(activity);
                    loadView(activity, view);
                }
            }));

            mModeARy = view.findViewById(ResUtil.getResId(activity, "id", "modea_ry"));
            mBannerIv = view.findViewById(ResUtil.getResId(activity, "id", "banner_iv"));
            mRecyclerView = view.findViewById(ResUtil.getResId(activity, "id", "common_gift_list"));
            mCountdownTimeLy = view.findViewById(ResUtil.getResId(activity, "id", "countdown_time_ly"));
            mCdTip = view.findViewById(ResUtil.getResId(activity, "id", "countdown_time_tip"));
            mCdContent = view.findViewById(ResUtil.getResId(activity, "id", "countdown_time_content"));
            mBackImg = view.findViewById(ResUtil.getResId(activity, "id", "common_gift_back"));
            mGiftLy = view.findViewById(ResUtil.getId(activity, "fixed_gift_ly"));
            mGiftTitle = view.findViewById(ResUtil.getId(activity, "fixed_gift_title"));
            mGiftAwardLy = view.findViewById(ResUtil.getId(activity, "fixed_gift_award_ly"));
            mGiftBt = view.findViewById(ResUtil.getId(activity, "fixed_gift_bt"));
            mGiftBtMask = view.findViewById(ResUtil.getId(activity, "common_gift_bt_mask"));

            mBackImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first cancels the timer and closes the dialog before the game
                    // receives status 4.
                    RefinedHelper.getInstance().reportCloseEvent(activity, "backImg");
                    dismiss();
                    callBack("4", "", "玩家点击关闭活动", mCallable);
                }
            });

            // Looked up before loadView runs, because loadFixedGiftView sets its visibility.
            mRedDotIv = view.findViewById(ResUtil.getId(activity, "red_dot_iv"));
            loadView(activity, view);
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    //加载界面
    private void loadView(final Activity activity, View view) {
        // All steps share this one try block. A throw in one step, such as a left time that cannot
        // be parsed, skips every later step but does not close the dialog.
        try {
            // The background load drives the indicators. Start shows the loading image, a ready
            // image hides both, and a failure shows the refresh image and reports a network error.
            Glide.with(activity).load(mActivityBean.getActivityBgImg()).into(new SimpleTarget<Drawable>() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    mLoadingImg.setVisibility(View.VISIBLE);
                    mRefreshImg.setVisibility(View.GONE);
                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // setBackground needs API 16. Below that, nothing in this block runs and the
                    // indicators stay in their loading state.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mModeARy.setBackground(resource);
                        mLoadingImg.setVisibility(View.GONE);
                        mRefreshImg.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadFailed(Drawable placeholder) {
                    super.onLoadFailed(placeholder);
                    mLoadingImg.setVisibility(View.GONE);
                    mRefreshImg.setVisibility(View.VISIBLE);
                    RefinedHelper.getInstance().reportNetErrorShow(activity);
                }
            });

            // If the banner URL fails to load, the bundled common banner drawable is shown
            // instead.
            Glide.with(activity).load(mActivityBean.getBannerImg())
                    .error(activity.getResources().getDrawable(ResUtil.getResId(activity, "drawable", "lt_refined_common_banner_bg")))
                    .into(mBannerIv);

            //处理gift
            List<GiftBean> giftList = mActivityBean.getGiftList();
            // One view is inflated for each award and stored on its AwardBean through
            // setViewForAdapter before the list reaches the adapter. Gifts with a null or empty
            // award list are skipped. A null gift list throws here and ends loadView.
            for (GiftBean giftBean : giftList) {
                List<AwardBean> awardList = giftBean.getAwardList();
                if (awardList == null || awardList.isEmpty()) continue;
                for (AwardBean awardBean : awardList) {
                    View awardItem = LayoutInflater.from(mActivity).inflate(ResUtil.getLayoutId(mActivity, "lt_refined_award_layout_item"), null, false);
                    ImageView imageView = awardItem.findViewById(ResUtil.getId(mActivity, "award_img"));
                    StrokeTextView awardNum = awardItem.findViewById(ResUtil.getId(mActivity, "award_num"));
                    awardNum.setText(awardBean.getAwardNum());
                    Glide.with(mActivity).load(awardBean.getAwardImg()).fitCenter()
                            .error(mActivity.getResources().getDrawable(ResUtil.getResId(mActivity, "drawable", "lt_refined_gift_award")))
                            .into(imageView);
                    awardBean.setViewForAdapter(awardItem);
                }
            }
            // This dialog is the adapter's ItemClick, so taps on rows arrive in clickItem with a
            // position. That position is an index into mActivityBean's gift list.
            mCommonGiftAdapter = new CommonGiftAdapter(activity, this, false);
            mCommonGiftAdapter.setDataList(giftList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mCommonGiftAdapter);
            // Keeps up to 15 off-screen rows bound. setHasFixedSize tells the RecyclerView that
            // adapter changes do not change its own size.
            mRecyclerView.setItemViewCacheSize(15);
            mRecyclerView.setHasFixedSize(true);

            // The countdown strip gets its background from a URL. On failure the layout's own
            // background stays.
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

            // The left time is read as whole seconds. Long.parseLong throws on text that is not a
            // number, and the outer catch then skips the fixed gift section as well.
            if (PreCheck.isNoneBlankOrNull(mActivityBean.getActivityLeftTime())) {
                setCtTextColor();
                mCdTip.setText(RefinedHelper.getInstance().getmRefinedConfig().getCountDownTip());
                long time = Long.parseLong(mActivityBean.getActivityLeftTime());
                if (time > 0) {
                    //开启定时器
                    stopTimer();
                    mActivityTimer = getActivityCountDownTimer(mCdContent, time);
                    mActivityTimer.start();
                }
            }

            if (mActivityBean.getFixedGiftBean() != null) {
                loadFixedGiftView(activity, view, mActivityBean.getFixedGiftBean());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives both countdown texts the bean's progress color. Color.parseColor takes forms such as
     * #RRGGBB. A value it cannot parse throws, and the catch leaves the layout colors in place.
     */
    private void setCtTextColor() {
        try {
            String ctColor = mActivityBean.getProgressColor();
            if (!PreCheck.isAnyBlankOrNull(ctColor)) {
                mCdTip.setTextColor(Color.parseColor(ctColor));
                mCdContent.setTextColor(Color.parseColor(ctColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加载固定礼包view
    private void loadFixedGiftView(Activity activity, View view, GiftBean fixedGiftBean) {
        try {
            // The fixed gift background is loaded with fitCenter. On failure the bundled common
            // gift item background is used.
            Glide.with(activity).load(fixedGiftBean.getGiftBgImg()).fitCenter().into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mGiftLy.setBackground(resource);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    mGiftLy.setBackground(activity.getResources().getDrawable(ResUtil.getResId(activity, "drawable", "lt_refined_common_gift_item_bg")));
                }
            });

            //gift title
            if (PreCheck.isNoneBlankOrNull(fixedGiftBean.getGiftTitle())) {
                mGiftTitle.setVisibility(View.VISIBLE);
                mGiftTitle.setText(fixedGiftBean.getGiftTitle());
            } else {
                // INVISIBLE keeps the title's space, so the layout does not shift when no title is
                // given.
                mGiftTitle.setVisibility(View.INVISIBLE);
            }

            //gift title font color
            RefinedUtil.setTextColor(mGiftTitle, fixedGiftBean.getGiftFontColor());
            //gift title font type
            RefinedHelper.getInstance().setFontType(mGiftTitle, fixedGiftBean.getGiftFontType());

            //gift awardlist
            List<AwardBean> awardList = fixedGiftBean.getAwardList();
            // A reload (the refresh image) builds the awards again, so the old ones go first.
            mGiftAwardLy.removeAllViews();
            if (awardList != null && !awardList.isEmpty()) {
                for (AwardBean awardBean : awardList) {
                    View awardItem = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "lt_refined_award_layout_item"), null, false);
                    ImageView imageView = awardItem.findViewById(ResUtil.getId(activity, "award_img"));
                    StrokeTextView awardNum = awardItem.findViewById(ResUtil.getId(activity, "award_num"));
                    awardNum.setText(awardBean.getAwardNum());
                    Glide.with(activity).load(awardBean.getAwardImg()).fitCenter()
                            .error(activity.getResources().getDrawable(ResUtil.getResId(activity, "drawable", "lt_refined_gift_award")))
                            .into(imageView);
                    mGiftAwardLy.addView(awardItem);
                }
            }

            //初始化按钮
            String giftStatus = fixedGiftBean.getGiftStatus();
            // The button text is looked up by status in the gift's own text map. If that entry is
            // blank, RefinedHelper's default map is used: a status of "5" with no custom text
            // shows the default entry for "5". A null button bean throws here, and the catch skips
            // the rest of the method.
            String btnText = fixedGiftBean.getGiftBtBean().getGiftBtText().get(giftStatus);
            btnText = PreCheck.isAnyBlankOrNull(btnText) ? RefinedHelper.getInstance().getmDefaultBtnTextMap().get(giftStatus) : btnText;
            mGiftBt.setText(btnText);
            RefinedUtil.setTextColor(mGiftBt, fixedGiftBean.getGiftBtBean().getGiftBtFontColor());
            //gift bt font type
            RefinedHelper.getInstance().setFontType(mGiftBt, fixedGiftBean.getGiftBtBean().getGiftBtFontType());
            Glide.with(activity).load(fixedGiftBean.getGiftBtBean().getGiftBtImg()).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mGiftBt.setBackground(resource);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    mGiftBt.setBackground(activity.getResources().getDrawable(ResUtil.getResId(activity, "drawable", "lt_refined_gift_bt_bg")));
                }
            });

            // Only statuses "2", "5" and "1" are actionable; in dealClick these mean buy, receive
            // and recharge. Any other status masks and disables the button.
            if ("2".equals(giftStatus) || "5".equals(giftStatus) || "1".equals(giftStatus)) {
                mGiftBtMask.setVisibility(View.GONE);
                mGiftBt.setClickable(true);

                mGiftBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is read at click time. A button enabled before the countdown
                        // ended still refuses clicks afterwards.
                        if (mActivityFinish) {
                            Toast.makeText(mActivity, RefinedHelper.getInstance().getmRefinedConfig().getActivityFinishedTip(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // dealClick calls this Callable only after a successful receive on status
                        // "5". Buy and recharge clicks only report, and the button stays as it
                        // was.
                        dealClick(fixedGiftBean, "topGift", new Callable() {
                            @Override
                            public void call(Object o) {
                                try {
                                    Toast.makeText(activity, RefinedHelper.getInstance().getmRefinedConfig().getReceiveGiftTip(), Toast.LENGTH_SHORT).show();

                                    // The received gift becomes status "6", and its text comes
                                    // from the same two-map lookup. The button is then masked and
                                    // disabled so the gift cannot be received twice. The red dot,
                                    // which only status "5" shows, is hidden as well.
                                    fixedGiftBean.setGiftStatus("6");
                                    String btnText = fixedGiftBean.getGiftBtBean().getGiftBtText().get("6");
                                    btnText = PreCheck.isAnyBlankOrNull(btnText) ? RefinedHelper.getInstance().getmDefaultBtnTextMap().get("6") : btnText;
                                    mGiftBt.setText(btnText);
                                    mActivityBean.setFixedGiftBean(fixedGiftBean);
                                    mGiftBtMask.setVisibility(View.VISIBLE);
                                    mGiftBt.setClickable(false);
                                    mRedDotIv.setVisibility(View.GONE);

                                    callBack("3", RefinedHelper.getInstance().getGameGiftStr(fixedGiftBean), "玩家领取成功", mCallable);
                                    RefinedHelper.getInstance().reportReceiverSuccess(mActivity, fixedGiftBean, "topGift");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            } else {
                mGiftBtMask.setVisibility(View.VISIBLE);
                mGiftBt.setClickable(false);
            }

            // The red dot marks a gift that can be received now.
            if ("5".equals(giftStatus)) {
                mRedDotIv.setVisibility(View.VISIBLE);
            } else {
                mRedDotIv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The timer runs for one second more than the given time and ticks every second. For 10
     * seconds it runs 11000 ms; the first tick fires with just under 11000 ms left, and integer
     * division by 1000 shows 10. The extra second means the first value shown equals the given
     * time.
     */
    private CountDownTimer getActivityCountDownTimer(final TextView countdownTv, long second) {
        return new CountDownTimer((second + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // The division truncates the milliseconds, and RefinedUtil.parseSeconds
                    // formats what is left for display.
                    String time = RefinedUtil.parseSeconds(millisUntilFinished / 1000);
                    countdownTv.setText(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Only the flag changes here. The countdown text keeps the value from its last
                // tick.
                mActivityFinish = true;
            }
        };
    }

    @Override
    public void show() {
        // The dialog is shown against mActivity, the activity given to the constructor.
        if (mDialog != null) {
            mDialog.show(mActivity);
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }

        // Runs even when mDialog is null, so a failed setup cannot leave a countdown running.
        stopTimer();
    }

    @Override
    public void hide() {
        // Hides only when the dialog is not already hidden. display has no matching check.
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
    public void setIDialogName(String iDialogName) {
        this.mIDialogName = iDialogName;
        // Before setup, or after a failed setup, only the local name changes.
        if (mDialog != null) {
            mDialog.setDialogName(mIDialogName);
        }
    }

    @Override
    public String getIDialogName() {
        return mIDialogName;
    }

    /**
     * The reference is kept after cancel. Calling this again, or before any timer exists, has no
     * further effect.
     */
    public void stopTimer() {
        if (mActivityTimer != null) {
            mActivityTimer.cancel();
        }
    }


    /**
     * Packs status, result and msg, together with the fixed method name "showActivity", into a map
     * and passes its JSON string to the game. Status 4 comes from the back image. A null callback
     * is only logged.
     */
    private void callBack(String status, String result, String msg, Callable callback) {
        try {
            if (callback == null) {
                BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "传入的回调为空，无法回调结果给游戏");
                return;
            }
            Map<String, Object> resultMap = new HashMap<String, Object>();
            resultMap.put("status", status);        //1点击购买 2点击充值， 3领取成功
            resultMap.put("method", "showActivity");
            resultMap.put("result", result);
            resultMap.put("msg", msg);
            BaseUtil.logDebugMsg("com.pritatix.sdk.RefinedOperation", "精细化运营活动回调status：" + status + "\nmethod:showActivity\nresult:" + result + "\nmsg：" + msg);
            callback.call(JsonUtil.getInstance().toJson(resultMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickItem(final int position) {
        try {
            // Checked on every click, so rows stay visible after the countdown ends but cannot be
            // acted on.
            if (mActivityFinish) {
                Toast.makeText(mActivity, RefinedHelper.getInstance().getmRefinedConfig().getActivityFinishedTip(), Toast.LENGTH_SHORT).show();
                return;
            }

            // A stale position makes get throw, and the catch absorbs it without reporting
            // anything.
            final GiftBean giftBean = mActivityBean.getGiftList().get(position);
            dealClick(giftBean, "normalGift", new Callable() {
                @Override
                public void call(Object o) {
                    Toast.makeText(mActivity, RefinedHelper.getInstance().getmRefinedConfig().getReceiveGiftTip(), Toast.LENGTH_SHORT).show();

                    // A received gift gets status "6" and moves to the end of the list by remove
                    // then add. In a list of 4, receiving position 1 moves it to index 3.
                    // refreshItem is then given the old position and the gift.
                    giftBean.setGiftStatus("6");
                    mActivityBean.getGiftList().remove(position);
                    mActivityBean.getGiftList().add(giftBean);
                    mCommonGiftAdapter.refreshItem(position, giftBean);
                    callBack("3", RefinedHelper.getInstance().getGameGiftStr(giftBean), "玩家领取成功", mCallable);
                    RefinedHelper.getInstance().reportReceiverSuccess(mActivity, giftBean, "normalGift");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the action from the gift's status; area labels each report as topGift or normalGift.
     * "2" reports a pay click and sends callback 1. "1" reports a charge click, closes the dialog
     * and sends callback 2. "5" reports a receive click and asks RefinedHelper to receive the
     * gift. Any other status does nothing.
     */
    private void dealClick(GiftBean giftBean, String area, Callable receiveCall) {
        try {
            String status = giftBean.getGiftStatus();
            if ("2".equals(status)) {
                RefinedHelper.getInstance().reportPayClick(mActivity, giftBean, area);
                callBack("1", RefinedHelper.getInstance().getGameGiftStr(giftBean), "玩家点击了购买", mCallable);
            } else if ("1".equals(status)) {
                RefinedHelper.getInstance().reportChargeClick(mActivity, giftBean, area);
                // Dismissing before the status 2 callback closes the dialog and stops the timer
                // first.
                dismiss();
                callBack("2", RefinedHelper.getInstance().getGameGiftStr(giftBean), "玩家点击了前往充值", mCallable);
            } else if ("5".equals(status)) {
                RefinedHelper.getInstance().reportReceiveClick(mActivity, giftBean, area);
                RefinedHelper.getInstance().commonGiftReceive(mActivity, giftBean, new Callable() {
                    @Override
                    public void call(Object o) {
                        // The reply is parsed from its string form. Only a status of "1" runs
                        // receiveCall. Any other status reports the failure and shows a toast with
                        // the message and code, for example "msg(code)".
                        Map<String, Object> resultMap = JsonUtil.fromJson(String.valueOf(o));
                        String status = String.valueOf(resultMap.get("status"));
                        if ("1".equals(status)) {
                            receiveCall.call(true);
                        } else {
                            String msg = String.valueOf(resultMap.get("msg"));
                            RefinedHelper.getInstance().reportReceiverFail(mActivity, giftBean, area, status, msg);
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
     * First checks the fixed gift by id and returns on a match. In that branch the button is
     * always masked and disabled, whatever the new status. Otherwise the first listed gift with
     * that id gets the status and moves to the end of the list, as in clickItem. An unknown id
     * changes nothing.
     */
    public void updateStatus(String id, String status) {
        try {
            if (mActivityBean.getFixedGiftBean() != null && mActivityBean.getFixedGiftBean().getGiftId().equals(id)) {
                mActivityBean.getFixedGiftBean().setGiftStatus(status);
                String btnText = mActivityBean.getFixedGiftBean().getGiftBtBean().getGiftBtText().get(status);
                btnText = PreCheck.isAnyBlankOrNull(btnText) ? RefinedHelper.getInstance().getmDefaultBtnTextMap().get(status) : btnText;
                mGiftBt.setText(btnText);
                mGiftBtMask.setVisibility(View.VISIBLE);
                mGiftBt.setClickable(false);
                return;
            }

            List<GiftBean> giftList = mActivityBean.getGiftList();
            for (int i = 0; i < giftList.size(); i++) {
                GiftBean giftBean = giftList.get(i);
                if (giftBean.getGiftId().equals(id)) {
                    giftBean.setGiftStatus(status);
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
