/*
 * Shows a purchase-confirmation dialog, answered only by its two buttons, from the
 * "lt_refined_confirm_buy_tip_dialog" layout, with an optional row of award items and an optional
 * voucher badge. The constructor stores the ConfirmBuyBean, the award list and the Callable, then
 * configures a CustomScaleDialog whose create-view listener calls initView with the inflated
 * content. initView binds views and button listeners inside a try, then fills the award row and
 * applies title, price and voucher from the bean. Either button dismisses and reports false or
 * true to the Callable; the other IDialog methods forward to mDialog.
 */
package com.pritatix.sdk.plug.view.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.plug.RefinedHelper;
import com.pritatix.sdk.plug.bean.AwardBean;
import com.pritatix.sdk.plug.bean.ConfirmBuyBean;
import com.pritatix.sdk.plug.util.RefinedUtil;
import com.pritatix.sdk.plug.view.custom.StrokeTextView;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfirmBuyTipDialog implements IDialog {
    private CustomScaleDialog mDialog;
    private String mIDialogName = "ConfirmBuyTipDialog";
    private Activity mActivity;

    private TextView mBuyTipTitle, mBtnCancel, mBtnPositive;
    private LinearLayout mAwardLy;
    private RelativeLayout mVoucherLy;
    private LinearLayout mBtnCancelLy;
    private LinearLayout mBtnPositiveLy;
    private ImageView mVoucherIv;
    private StrokeTextView mVoucherTv;
    private TextView mMoneyVoucherTv;
    private Callable mCallable;
    /**
     * May be null or empty, which hides the award row.
     */
    private List<AwardBean> mAwardBeanList;
    /**
     * May be null, in which case the title, price and voucher parts keep their layout defaults.
     */
    private ConfirmBuyBean mConfirmBuyBean;


    public ConfirmBuyTipDialog(Activity activity, ConfirmBuyBean confirmBuyBean, List<AwardBean> awardBeanList, Callable callable) {
        mActivity = activity;
        mCallable = callable;
        mConfirmBuyBean = confirmBuyBean;
        mAwardBeanList = awardBeanList;
        setSubContentView();
    }

    public void setSubContentView() {
        try {
            // Stays null if this throws, which makes the IDialog methods no-ops.
            mDialog = CustomScaleDialog.newInstance(mActivity, 1);
            mDialog.setLayoutRatio(0.9f, -1, 1.0f, 1.0f);
            mDialog.setContentView("lt_refined_confirm_buy_tip_dialog", true);
            // Binding waits until the dialog inflates its content, so all view fields are null
            // before initView runs.
            mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
                @Override
                public void setViewAction(View view, int dialogId) {
                    initView(mActivity, view);
                }
            });
            // With the next line, only the two buttons can close the dialog.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView(final Activity activity, View view) {
        try {
            mBuyTipTitle = view.findViewById(ResUtil.getResId(activity, "id", "buy_tip_title"));

            mVoucherIv = view.findViewById(ResUtil.getResId(activity, "id", "voucher_iv"));

            mVoucherTv = view.findViewById(ResUtil.getResId(activity, "id", "voucher_num"));

            mBtnCancelLy = view.findViewById(ResUtil.getResId(activity, "id", "btn_cancel_ly"));
            mBtnPositiveLy = view.findViewById(ResUtil.getResId(activity, "id", "btn_positive_ly"));

            mBtnCancel = view.findViewById(ResUtil.getResId(activity, "id", "btn_cancel"));
            mBtnPositive = view.findViewById(ResUtil.getResId(activity, "id", "btn_positive"));

            mVoucherLy = view.findViewById(ResUtil.getResId(activity, "id", "voucher_ly"));
            mAwardLy = view.findViewById(ResUtil.getResId(activity, "id", "award_ly"));
            mMoneyVoucherTv = view.findViewById(ResUtil.getResId(activity, "id", "tip_money_voucher"));


            //设置字体
            RefinedHelper.getInstance().setFontType(mBtnCancel, "4");
            RefinedHelper.getInstance().setFontType(mBtnPositive, "4");


            // Listeners go on the wrapping layouts so the full button area is clickable; each one
            // dismisses before calling back.
            mBtnCancelLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mCallable != null) {
                        mCallable.call(false);
                    }
                }
            });

            mBtnPositiveLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mCallable != null) {
                        mCallable.call(true);
                    }

                }
            });

        } catch (Exception e) {
            // A failure here dismisses the dialog, but the award and style code below still runs
            // because it sits outside this try.
            e.printStackTrace();
            dismiss();
        }


        //显示奖励
        if (mAwardBeanList != null && !mAwardBeanList.isEmpty()) {
            // The award and style sections run after the try, so exceptions from them are not
            // caught there and reach the caller of initView.
            mAwardLy.setVisibility(View.VISIBLE);

            // Clears items left from an earlier initView call so the row is not duplicated.
            mAwardLy.removeAllViews();
            // Default of 4 characters; name widths are changed only when the longest name is
            // longer than this.
            int maxNameLength = 4;
            List<Integer> nameLengths = new ArrayList<>();
            // Blank or null names are left out of the length count.
            for (AwardBean bean : mAwardBeanList) {
                if (!PreCheck.isAnyBlankOrNull(bean.getAwardName())) {
                    nameLengths.add(bean.getAwardName().length());
                }
            }

            if (!nameLengths.isEmpty()) {
                // Example: names "Gold" and "Diamond Pack" give lengths 4 and 12, so maxNameLength
                // is 12.
                maxNameLength = Collections.max(nameLengths);
            }

            for (AwardBean bean : mAwardBeanList) {

                // With a null root, the item root's own layout attributes are dropped, and addView
                // later gives it mAwardLy's default params.
                View awardView = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "lt_refined_buy_tip_award_layout_item"), null, false);

                ImageView awardImg = awardView.findViewById(ResUtil.getId(activity, "award_img"));
                StrokeTextView awardNum = awardView.findViewById(ResUtil.getId(activity, "award_num"));
                TextView awardName = awardView.findViewById(ResUtil.getId(activity, "award_name"));
                if (PreCheck.isAnyBlankOrNull(bean.getAwardName())) {
                    // INVISIBLE rather than GONE keeps the name's space, so items without names
                    // stay aligned with named ones.
                    awardName.setVisibility(View.INVISIBLE);
                } else {
                    awardName.setVisibility(View.VISIBLE);
                    awardName.setText(bean.getAwardName());
                    if (maxNameLength > 4) {
                        ViewGroup.LayoutParams layoutParams = awardName.getLayoutParams();
                        // Each visible name gets 10dp per character of the longest name; with a
                        // length of 12 that is 120dp, so all names in the row share one width.
                        layoutParams.width = PhoneUtil.dp2px(mActivity, 10.0f) * maxNameLength;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        awardName.setLayoutParams(layoutParams);
                    }
                }
                // The text color is applied even when the name is hidden.
                RefinedUtil.setTextColor(awardName, bean.getAwardTextColor());

                awardNum.setText(bean.getAwardNum());

                // Glide loads the image asynchronously and shows the bundled
                // "lt_refined_gift_award" drawable if the load fails.
                Glide.with(activity)
                        .load(bean.getAwardImg())
                        .error(activity.getResources().getDrawable(ResUtil.getResId(activity, "drawable", "lt_refined_gift_award")))
                        .into(awardImg);
                mAwardLy.addView(awardView);
            }
        } else {
            // GONE collapses the award row completely when there are no awards.
            mAwardLy.setVisibility(View.GONE);
        }


        //显示不同的样式
        if (mConfirmBuyBean != null) {
            // The title is replaced only by non-blank text; otherwise the layout's title stays.
            if (PreCheck.isNoneBlankOrNull(mConfirmBuyBean.getTittleText())) {
                mBuyTipTitle.setText(mConfirmBuyBean.getTittleText());
            }
            if (PreCheck.isNoneBlankOrNull(mConfirmBuyBean.getTitleTextFontType())) {
                // The title font comes from the bean only; unlike the buttons, it gets no fixed
                // font type in this dialog.
                RefinedHelper.getInstance().setFontType(mBuyTipTitle, mConfirmBuyBean.getTitleTextFontType());
            }

            if (!PreCheck.isAnyBlankOrNull(mConfirmBuyBean.getGiftPrice())) {
                // A blank price leaves the layout's default text in place.
                mMoneyVoucherTv.setText(mConfirmBuyBean.getGiftPrice());
            }


            // The voucher block shows only when a voucher count is present; its image is loaded
            // only when an image URL is also given, otherwise the layout's image stays.
            if (!PreCheck.isAnyBlankOrNull(mConfirmBuyBean.getVoucherNum())) {
                mVoucherLy.setVisibility(View.VISIBLE);
                mVoucherTv.setText(mConfirmBuyBean.getVoucherNum());

                if (!PreCheck.isAnyBlankOrNull(mConfirmBuyBean.getVoucherImg())) {
                    // Failed loads fall back to the bundled "lt_refined_voucher_img" drawable.
                    Glide.with(activity)
                            .load(mConfirmBuyBean.getVoucherImg())
                            .error(activity.getResources().getDrawable(ResUtil.getResId(activity, "drawable", "lt_refined_voucher_img")))
                            .into(mVoucherIv);
                }
            } else {
                // INVISIBLE keeps the voucher area's space, so the layout does not shift when
                // there is no voucher.
                mVoucherLy.setVisibility(View.INVISIBLE);
            }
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


    /**
     * 隐藏弹窗，等待下次再显示
     */
    @Override
    public void hide() {
        // Hides only a visible dialog; display brings it back later.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    /**
     * 弹窗隐藏后，需要继续显示时，调用display
     */
    @Override
    public void display() {
        if (mDialog != null) {
            mDialog.display();
        }
    }

    @Override
    public void setIDialogName(String name) {
        mIDialogName = name;
        // The name is stored locally and also passed to the live dialog when it exists.
        if (mDialog != null) {
            mDialog.setDialogName(name);
        }
    }

    @Override
    public String getIDialogName() {
        return mIDialogName;
    }
}
