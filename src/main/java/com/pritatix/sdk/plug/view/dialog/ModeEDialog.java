/*
 * Shows the first gift of an activity as one picture with a buy button in a dialog that can't be
 * cancelled, and reports what the player does to the game as JSON. The constructor builds a
 * CustomScaleDialog from the given ratios and layout, but binds no views itself: initView runs
 * from the dialog's create-view callback. A buy tap reports the click, then calls back with status
 * "1". A close tap reports the close, dismisses the dialog, tells the dismiss listener, then calls
 * back with status "4". Callers build the object, then call show().
 */
package com.pritatix.sdk.plug.view.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.RefinedHelper;
import com.pritatix.sdk.plug.bean.ActivityBean;
import com.pritatix.sdk.plug.bean.GiftBean;
import com.pritatix.sdk.plug.listener.DismissListener;
import com.pritatix.sdk.plug.util.RefinedUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomScaleDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示形式E礼包弹窗: the activity's first gift as one picture with its buy button. Landscape
 * takes the given share of the screen width (full height), portrait the given share of the height.
 */
public class ModeEDialog {
    private static final String TAG = "com.pritatix.sdk.RefinedOperation";

    private Activity mActivity;
    private ActivityBean mActivityBean;
    private Callable mCallable;
    private DismissListener mDismissListener;
    private CustomScaleDialog mDialog;

    /**
     * The two ratios go to setLayoutRatio with 1F in the other two slots.
     */
    public ModeEDialog(Activity activity, ActivityBean activityBean, float landscapeWidthRatio,
                       float portraitHeightRatio, Callable callable, DismissListener dismissListener) {
        mActivity = activity;
        mActivityBean = activityBean;
        mCallable = callable;
        mDismissListener = dismissListener;
        mDialog = CustomScaleDialog.newInstance(activity, 1);
        mDialog.setLayoutRatio(landscapeWidthRatio, 1F, 1F, portraitHeightRatio);
        mDialog.setContentView("lt_refined_modee_dialog_layout", true);
        // The views exist only once the dialog inflates its layout, so binding has to wait for
        // this callback.
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int dialogId) {
                initView(view);
            }
        });
        // Closed only by its close button or after the purchase (updateBuyUi).
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
    }

    private void initView(View view) {
        try {
            // An empty gift list throws here, and the catch below then closes the dialog.
            final GiftBean giftBean = mActivityBean.getGiftList().get(0);
            ImageView giftIv = view.findViewById(ResUtil.getId(mActivity, "modee_gift_iv"));
            // Glide loads the picture asynchronously and falls back to the bundled mode D main
            // image when loading fails.
            Glide.with(mActivity).load(giftBean.getGiftMainImg())
                    .error(mActivity.getResources().getDrawable(ResUtil.getResId(mActivity, "drawable", "lt_refined_moded_main_img")))
                    .into(giftIv);

            TextView buyBt = view.findViewById(ResUtil.getId(mActivity, "modee_buy_bt"));
            String status = giftBean.getGiftStatus();
            String btnText = giftBean.getGiftBtBean().getGiftBtText().get(status);
            // The button text is looked up by gift status. When it is blank, null or "null", the
            // helper's default text for that same status is used.
            buyBt.setText(PreCheck.isAnyBlankOrNull(btnText) ? RefinedHelper.getInstance().getmDefaultBtnTextMap().get(status) : btnText);
            RefinedUtil.setTextColor(buyBt, giftBean.getGiftBtBean().getGiftBtFontColor());
            RefinedHelper.getInstance().setFontType(buyBt, giftBean.getGiftBtBean().getGiftBtFontType());
            // As in mode D, only a gift on sale ("2") can be bought.
            buyBt.setEnabled("2".equals(status));
            // ClickProxy drops a second tap within half a second, so the purchase callback is not
            // sent twice.
            buyBt.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RefinedHelper.getInstance().reportPayClick(mActivity, giftBean, "pictureGift");
                    callBack("1", RefinedHelper.getInstance().getGameGiftStr(giftBean), "玩家点击了购买");
                }
            }));

            view.findViewById(ResUtil.getId(mActivity, "refined_close")).setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RefinedHelper.getInstance().reportCloseEvent(mActivity, "closeBtn");
                    // The dialog is dismissed first, then the listener is told, and only then does
                    // the game get status "4" with an empty result.
                    dismiss();
                    mDismissListener.onDismiss();
                    callBack("4", "", "点击关闭");
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            // On any binding failure the dialog just closes, with no callback to the game and no
            // call to the dismiss listener.
            dismiss();
        }
    }

    public void show() {
        mDialog.show(mActivity);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Builds {"status", "method":"showActivity", "result", "msg"} and passes it to the game as one
     * JSON string. With no callable it only logs.
     */
    private void callBack(String status, String result, String msg) {
        if (mCallable == null) {
            BaseUtil.logDebugMsg(TAG, "传入的回调为空，无法回调结果给游戏");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("method", "showActivity");
        map.put("result", result);
        map.put("msg", msg);
        mCallable.call(JsonUtil.getInstance().toJson(map));
    }
}
