/*
 * Shows a gift carousel dialog built on CustomScaleDialog, sized from screen dp against fixed
 * maximums. The constructor only configures the dialog; views are bound in initView when the
 * dialog creates its content. loadView then gates visibility on a background image load and fills
 * a looping cover-flow list from the ActivityBean gift list. Gift selection state lives on the
 * GiftBean objects and mSelectPosition, shared by the selection listener, clickItem and
 * updateStatus. Results reach the caller as JSON through the Callable, and a reordered gift list
 * cached by updateStatus replaces the bean's list when the dialog is dismissed.
 */
package com.pritatix.sdk.plug.view.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.plug.RefinedHelper;
import com.pritatix.sdk.plug.bean.ActivityBean;
import com.pritatix.sdk.plug.bean.GiftBean;
import com.pritatix.sdk.plug.listener.DismissListener;
import com.pritatix.sdk.plug.listener.ItemClick;
import com.pritatix.sdk.plug.view.adapter.ModeDAdapter;
import com.pritatix.sdk.plug.view.custom.CoverFlowLayoutManger;
import com.pritatix.sdk.plug.view.custom.RecyclerCoverFlow;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomScaleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示形式D礼包弹窗
 */
public class ModeDDialog implements IDialog, ItemClick {

    /**
     * Log tag passed to every debug log call in this class.
     */
    private static final String TAG = "com.pritatix.sdk.RefinedOperation";

    private Activity mActivity;
    private ImageView mLoadingImg, mCloseImg, mLeftImg, mRightImg;
    private RecyclerCoverFlow mRecyclerView;
    private ImageView mPoint1Iv, mPoint2Iv, mPoint3Iv;
    private LinearLayout mPointLy;

    private Callable mCallable;
    private DismissListener mDismissListener;
    private ActivityBean mActivityBean;
    private ModeDAdapter modeDAdapter;
    /**
     * Index of the centred gift, written by the carousel's selection listener; clickItem only acts
     * on this position and updateStatus falls back to it.
     */
    private int mSelectPosition;

    /**
     * 缓存刷新后的礼包内容，弹窗关闭后更新列表使用
     */
    private List<GiftBean> mCacheGiftList;

    /**
     * Created in the constructor, so it is non-null unless setSubContentView threw; the null
     * checks in show, dismiss, hide and display cover that case.
     */
    private CustomScaleDialog mDialog;
    private String mIDialogName = "ModeDDialog";

    /**
     * Builds the dialog at once, but no views exist until the dialog calls initView, so
     * view-dependent methods only work after show.
     */
    public ModeDDialog(Activity activity, ActivityBean activityBean, Callable callable, DismissListener dismissListener) {
        this.mActivity = activity;
        this.mCallable = callable;
        this.mActivityBean = activityBean;
        this.mDismissListener = dismissListener;
        setSubContentView();
    }

    public void setSubContentView() {
        try {
            // The layout ratios are computed here, before any view exists, and depend only on the
            // activity's display and the bean's mode.
            mDialog = CustomScaleDialog.newInstance(mActivity, 1);
            mDialog.setLayoutRatio(calculateWidthRatio(), calculateHeightRatio(), 1F, 1F);
            mDialog.setContentView("lt_refined_moded_dialog_layout", true);
            // Binding views through this callback means initView runs each time the dialog creates
            // its view, not in the constructor.
            mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
                @Override
                public void setViewAction(View view, int dialogId) {
                    initView(mActivity, view);
                }
            });
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            // On cancel the caller is told the dialog closed with status "4" and a close-area
            // event is reported; on dismiss any gift order cached by updateStatus is written back
            // to the bean.
            mDialog.setCancelDismissListener(new CustomScaleDialog.CancelDismissListener() {
                @Override
                public void onCancel() {
                    mDismissListener.onDismiss();
                    RefinedHelper.getInstance().reportCloseEvent(mActivity, "closeArea");
                    callBack("4", "", "点击弹窗外关闭", mCallable);
                }

                @Override
                public void onDismiss() {
                    updateList();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caps the dialog width at MODE_D_MAX_WIDTH dp for mode "modeD"; e.g. an 880 dp wide screen
     * gives 440 / 880 = 0.5, while a 400 dp screen keeps 1. Any other mode, or any exception,
     * yields 1.
     */
    private float calculateWidthRatio() {
        try {
            if (!mActivityBean.getActivityMode().equals("modeD")) {
                return 1F;
            }

            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenWidthDp = ApkUtil.px2dp(mActivity, screenWidth);
            BaseUtil.d(TAG, "屏幕宽度：" + screenWidthDp);
            float ratio;
            // The float cast keeps the division from truncating to 0.
            if (screenWidthDp > MODE_D_MAX_WIDTH) {
                ratio = (float) MODE_D_MAX_WIDTH / screenWidthDp;
            } else {
                ratio = 1F;
            }

            BaseUtil.d(TAG, "屏幕宽度比例：" + ratio);
            return ratio;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1F;
    }

    /**
     * Height ratio is MODE_D_MAX_HEIGHT over screen height in dp with no upper clamp; a 940 dp
     * screen gives 0.5, a 400 dp screen gives 1.175. Non-"modeD" beans get 1, and an exception
     * leaves the default 0.6.
     */
    private float calculateHeightRatio() {
        float ratio = 0.6F;
        try {
            if (!mActivityBean.getActivityMode().equals("modeD")) {
                return 1F;
            }

            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenHeight = dm.heightPixels;
            int screenHeightDp = ApkUtil.px2dp(mActivity, screenHeight);
            BaseUtil.d(TAG, "屏幕高度：" + screenHeightDp);
            ratio = (float) MODE_D_MAX_HEIGHT / screenHeightDp;
            BaseUtil.d(TAG, "屏幕宽度比例：" + ratio);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ratio;
    }

    /**
     * Looks up views by resource name through ResUtil, wires the buttons, marks gift 0 as selected
     * and starts loading; any failure dismisses the dialog.
     */
    public void initView(Activity activity, View view) {
        try {
            mLoadingImg = view.findViewById(ResUtil.getResId(activity, "id", "refined_loading"));
            mRefreshImg = view.findViewById(ResUtil.getResId(activity, "id", "refined_refresh"));
            mCloseImg = view.findViewById(ResUtil.getResId(activity, "id", "refined_close"));
            mRightImg = view.findViewById(ResUtil.getResId(activity, "id", "right_arrow"));
            mLeftImg = view.findViewById(ResUtil.getResId(activity, "id", "left_arrow"));
            mRecyclerView = view.findViewById(ResUtil.getResId(activity, "id", "recycler_view"));
            mPointLy = view.findViewById(ResUtil.getResId(activity, "id", "point_ly"));
            mPoint1Iv = view.findViewById(ResUtil.getResId(activity, "id", "point_1"));
            mPoint2Iv = view.findViewById(ResUtil.getResId(activity, "id", "point_2"));
            mPoint3Iv = view.findViewById(ResUtil.getResId(activity, "id", "point_3"));
            //初始分页指针状态
            setPointView(0);
            // Retry after a failed image load reruns loadView, which also rebuilds the adapter and
            // selection listener.
            mRefreshImg.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    RefinedHelper.getInstance().reportNetErrorClick(activity);
                    loadView(activity, view);
                }
            }));
            // Closing by button dismisses, notifies the dismiss listener and then returns status
            // "4" to the caller.
            mCloseImg.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefinedHelper.getInstance().reportCloseEvent(activity, "closeBtn");
                    dismiss();
                    mDismissListener.onDismiss();
                    callBack("4", "", "点击关闭", mCallable);
                }
            }));
            // The arrows scroll to fixed adapter positions, 1 for right and 2 for left, not
            // relative to the current one.
            mRightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null) {
                        mRecyclerView.smoothScrollToPosition(1);
                    }
                }
            });
            mLeftImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null) {
                        mRecyclerView.smoothScrollToPosition(2);
                    }
                }
            });
            initSelected();
            loadView(activity, view);
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    /**
     * Loads the first gift's background image only to decide what is visible: loading shows the
     * spinner and close button, success shows the carousel, arrows and dots, failure shows close
     * and retry. The loaded drawable is not set on any view here. An empty gift list throws at
     * get(0) and is caught.
     */
    private void loadView(final Activity activity, final View view) {
        try {
            Glide.with(activity).load(mActivityBean.getGiftList().get(0).getGiftBgImg())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        mLoadingImg.setVisibility(View.VISIBLE);
                        mCloseImg.setVisibility(View.VISIBLE);
                        mRightImg.setVisibility(View.GONE);
                        mLeftImg.setVisibility(View.GONE);
                        mRefreshImg.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.GONE);
                        mPointLy.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // On API levels below JELLY_BEAN the success callback leaves the loading
                        // state visible.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mLoadingImg.setVisibility(View.GONE);
                            mCloseImg.setVisibility(View.GONE);
                            mRefreshImg.setVisibility(View.GONE);
                            mRightImg.setVisibility(View.VISIBLE);
                            mLeftImg.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mPointLy.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        mLoadingImg.setVisibility(View.GONE);
                        mCloseImg.setVisibility(View.VISIBLE);
                        mRightImg.setVisibility(View.GONE);
                        mLeftImg.setVisibility(View.GONE);
                        mRefreshImg.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        mPointLy.setVisibility(View.GONE);
                        RefinedHelper.getInstance().reportNetErrorShow(activity);
                    }
                });

            mRecyclerView.setIntervalRatio(0.6F);
            mRecyclerView.setGreyItem(false);
            mRecyclerView.setAlphaItem(false);
            // The list is configured to loop, so positions wrap around the gift list.
            mRecyclerView.setLoop();
            modeDAdapter = new ModeDAdapter(activity, this);
            modeDAdapter.setDataList(mActivityBean.getGiftList());
            mRecyclerView.setAdapter(modeDAdapter);
            mRecyclerView.setItemViewCacheSize(100);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setSpeedRatio(0.9);
            // Each selection stores the index, moves the dot indicator and marks only the centred
            // GiftBean as selected before redrawing.
            mRecyclerView.setOnItemSelectedListener(new CoverFlowLayoutManger.OnSelected() {
                @Override
                public void onItemSelected(int position) {
                    mSelectPosition = position;
                    setPointView(position);
                    for (int i = 0; i < mActivityBean.getGiftList().size(); i++) {
                        if (i == position) {
                            mActivityBean.getGiftList().get(i).setSelect(true);
                        } else {
                            mActivityBean.getGiftList().get(i).setSelect(false);
                        }
                    }
                    // Every redraw in this class sets needRefresh to false before
                    // notifyDataSetChanged.
                    modeDAdapter.setNeedRefresh(false);
                    modeDAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a carousel position to the highlighted dot: 0 lights dot 2, 1 lights dot 3, 2 lights
     * dot 1. Other positions leave the dots unchanged.
     */
    private void setPointView(int point) {
        try {
            switch (point) {
                case 0:
                    mPoint1Iv.setImageDrawable(mActivity.getResources().getDrawable(ResUtil.getResId(mActivity, "drawable",
                        "lt_refined_mode_d_point_normal")));
                    mPoint2Iv.setImageDrawable(mActivity.getResources().getDrawable(ResUtil.getResId(mActivity, "drawable",
                        "lt_refined_mode_d_point_clicked")));
                    mPoint3Iv.setImageDrawable(mActivity.getResources().getDrawable(ResUtil.getResId(mActivity, "drawable",
                        "lt_refined_mode_d_point_normal")));
                    break;
                case 1:
                    mPoint1Iv.setImageDrawable(mActivity.getResources().getDrawable(ResUtil.getResId(mActivity, "drawable",
                        "lt_refined_mode_d_point_normal")));
                    mPoint2Iv.setImageDrawable(mActivity.getResources().getDrawable(ResUtil.getResId(mActivity, "drawable",
                        "lt_refined_mode_d_point_normal")));
                    mPoint3Iv.setImageDrawable(mActivity.getResources().getDrawable(ResUtil.getResId(mActivity, "drawable",
                        "lt_refined_mode_d_point_clicked")));
                    break;
                case 2:
                    mPoint1Iv.setImageDrawable(mActivity.getResources().getDrawable(ResUtil.getResId(mActivity, "drawable",
                        "lt_refined_mode_d_point_clicked")));
                    mPoint2Iv.setImageDrawable(mActivity.getResources().getDrawable(ResUtil.getResId(mActivity, "drawable",
                        "lt_refined_mode_d_point_normal")));
                    mPoint3Iv.setImageDrawable(mActivity.getResources().getDrawable(ResUtil.getResId(mActivity, "drawable",
                        "lt_refined_mode_d_point_normal")));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    }

    @Override
    public void hide() {
        // Skips the call when the dialog already reports itself hidden.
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
        if (mDialog != null) {
            mDialog.setDialogName(iDialogName);
        }
    }

    @Override
    public String getIDialogName() {
        return this.mIDialogName;
    }

    /**
     * 活动回调
     *
     * @param status    回调状态码
     * @param result    回调数据
     * @param msg       描述信息
     * @param callable 游戏传入的回调
     */
    private void callBack(String status, String result, String msg, Callable callable) {
        // Serialises status, a fixed method "showActivity", result and msg into a JSON map and
        // hands that string to the caller; a null callable is only logged.
        try {
            if (callable == null) {
                BaseUtil.logDebugMsg(TAG, "传入的回调为空，无法回调结果给游戏");
                return;
            }
            Map<String, Object> map = new HashMap<>();
            String method = "showActivity";
            map.put("status", status);
            map.put("method", method);
            map.put("result", result);
            map.put("msg", msg);
            BaseUtil.logDebugMsg(TAG, "精细化运营活动回调status：" + status + "\nmethod:" + method + "\nresult:" + result + "\nmsg：" + msg);
            String callback = JsonUtil.getInstance().toJson(map);
            callable.call(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击礼包回调，仅选中的礼包触发购买
     *
     * @param position 礼包位置
     */
    @Override
    public void clickItem(int position) {
        // Taps on side items are ignored; only the gift at mSelectPosition reports a pay click and
        // returns status "1" with the gift string from RefinedHelper.
        try {
            if (mSelectPosition != position) {
                return;
            }
            GiftBean giftBean = mActivityBean.getGiftList().get(position);
            RefinedHelper.getInstance().reportPayClick(mActivity, giftBean, "pictureGift");
            callBack("1", RefinedHelper.getInstance().getGameGiftStr(giftBean), "玩家点击了购买", mCallable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the matching gift's status to "3", then moves the selection to a neighbour with status
     * "2" if either has one. giftId must be non-null, since equals is called on it. If no gift
     * matches, the centre index stays mSelectPosition; if several match, the last wins.
     */
    public void updateStatus(String giftId) {
        try {
            int centerIndex = mSelectPosition;
            List<GiftBean> giftBeanList = mActivityBean.getGiftList();
            for (int i = 0; i < giftBeanList.size(); i++) {
                if (giftId.equals(giftBeanList.get(i).getGiftId())) {
                    centerIndex = i;
                }
            }
            //当前礼包
            GiftBean currentGiftBean = giftBeanList.get(centerIndex);
            currentGiftBean.setGiftStatus("3");
            //计算前后的礼包position
            int rightIndex = centerIndex + 1;
            if (rightIndex > (giftBeanList.size() - 1)) {
                rightIndex = 0;
            }
            int leftIndex = centerIndex - 1;
            if (leftIndex < 0) {
                leftIndex = giftBeanList.size() - 1;
            }
            //获取左右礼包
            GiftBean rightGiftBean = giftBeanList.get(rightIndex);
            GiftBean leftGiftBean = giftBeanList.get(leftIndex);
            // The right neighbour wins when both have status "2".
            if (rightGiftBean.getGiftStatus().equals("2") || leftGiftBean.getGiftStatus().equals("2")) {
                int currentIndex;
                if (rightGiftBean.getGiftStatus().equals("2")) {
                    currentIndex = 1;
                } else if (leftGiftBean.getGiftStatus().equals("2")) {
                    currentIndex = 2;
                } else {
                    currentIndex = 1;
                }
                currentGiftBean.setSelect(false);
                if (currentIndex == 1) {
                    rightGiftBean.setSelect(true);
                    leftGiftBean.setSelect(false);
                } else {
                    rightGiftBean.setSelect(false);
                    leftGiftBean.setSelect(true);
                }
                modeDAdapter.setNeedRefresh(false);
                modeDAdapter.notifyDataSetChanged();
                // The cached order puts the next gift at index 1 when moving right, [right, left,
                // current], and at index 2 when moving left, [left, current, right]. This matches
                // the scroll target passed to smoothScrollToPosition below. The cache is applied
                // to the bean only on dismiss.
                if (currentIndex == 1) {
                    if (mCacheGiftList != null) {
                        mCacheGiftList.clear();
                    } else {
                        mCacheGiftList = new ArrayList<>();
                    }

                    mCacheGiftList.add(rightGiftBean);
                    mCacheGiftList.add(leftGiftBean);
                    mCacheGiftList.add(currentGiftBean);
                } else {
                    mCacheGiftList = new ArrayList<>();
                    mCacheGiftList.add(leftGiftBean);
                    mCacheGiftList.add(currentGiftBean);
                    mCacheGiftList.add(rightGiftBean);
                }
                // Scrolling to the neighbour triggers the selection listener, which updates
                // mSelectPosition and the dots.
                mRecyclerView.smoothScrollToPosition(currentIndex);
                return;
            }
            // Without a status "2" neighbour the selection stays put and only the changed status
            // is redrawn.
            modeDAdapter.setNeedRefresh(false);
            modeDAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires at least three gifts; with fewer, get throws and the exception is only printed,
     * leaving earlier flags set.
     */
    private void initSelected() {
        try {
            List<GiftBean> giftBeanList = mActivityBean.getGiftList();
            giftBeanList.get(0).setSelect(true);
            giftBeanList.get(1).setSelect(false);
            giftBeanList.get(2).setSelect(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改中间及两边礼包的选中状态并刷新列表
     */
    private void refreshSmoothScroll(int currentIndex) {
        try {
            List<GiftBean> giftBeanList = mActivityBean.getGiftList();
            //当前礼包
            GiftBean currentGiftBean = giftBeanList.get(mSelectPosition);

            //计算前后的礼包position
            int rightIndex = mSelectPosition + 1;
            if (rightIndex > (giftBeanList.size() - 1)) {
                rightIndex = 0;
            }
            int leftIndex = mSelectPosition - 1;
            if (leftIndex < 0) {
                leftIndex = giftBeanList.size() - 1;
            }
            //获取左右礼包
            GiftBean rightGiftBean = giftBeanList.get(rightIndex);
            GiftBean leftGiftBean = giftBeanList.get(leftIndex);

            currentGiftBean.setSelect(false);
            if (currentIndex == 1) {
                rightGiftBean.setSelect(true);
                leftGiftBean.setSelect(false);
            } else {
                rightGiftBean.setSelect(false);
                leftGiftBean.setSelect(true);
            }
            modeDAdapter.setNeedRefresh(false);
            modeDAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the bean's gift list with the order cached by updateStatus; a null or empty cache
     * leaves the list unchanged.
     */
    private void updateList() {
        if (mCacheGiftList != null && !mCacheGiftList.isEmpty()) {
            mActivityBean.setGiftList(mCacheGiftList);
        }
    }

    /**
     * Retry button, shown only after the background image fails to load.
     */
    private ImageView mRefreshImg;

    /**
     * Upper bounds in dp used by the width and height ratio calculations.
     */
    private static final int MODE_D_MAX_WIDTH = 440;
    private static final int MODE_D_MAX_HEIGHT = 470;
}
