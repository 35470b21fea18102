/*
 * Binds a list of gifts to RecyclerView rows. The owner fills the list with setDataList. Each bind
 * loads background and button images with Glide, fills the title and award views, and sets button
 * text, clickability, masks and red dot from the gift status. With countdowns enabled, a status
 * "2" gift with a positive cd time gets a CountDownTimer, held by its ViewHolder and by
 * countDownMap so cancelAllTimers can stop them all. A finished timer moves its gift to the end of
 * this list and of the gift list held by RefinedHelper.
 */
package com.pritatix.sdk.plug.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritatix.sdk.plug.RefinedHelper;
import com.pritatix.sdk.plug.bean.AwardBean;
import com.pritatix.sdk.plug.bean.GiftBean;
import com.pritatix.sdk.plug.listener.ItemClick;
import com.pritatix.sdk.plug.util.RefinedUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用模板礼包适配器
 */
public class CommonGiftAdapter extends RecyclerView.Adapter<CommonGiftAdapter.ViewHolder> {
    private Context mContext;
    private List<GiftBean> mDataList;
    /**
     * Receives the adapter position of a clicked button; when null, clicks do nothing.
     */
    private ItemClick clickCb;
    /**
     * When false, bind starts no timer and leaves the time text's visibility as it was.
     */
    private boolean mNeedCdTimer;
    /**
     * Image targets keyed by gift id; a stored target is reused for that gift's background load
     * instead of making a new one.
     */
    private Map<String, SimpleTarget> mSimpleTargetMaps = new HashMap<>();
    // 倒计时的map
    private SparseArray<CountDownTimer> countDownMap;

    public CommonGiftAdapter(Context mContext, ItemClick clickCb, boolean mNeedCdTimer) {
        this.mContext = mContext;
        this.clickCb = clickCb;
        this.mNeedCdTimer = mNeedCdTimer;
        mDataList = new ArrayList<>();
        countDownMap = new SparseArray<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is found by name at runtime through ResUtil, as are the view ids in
        // ViewHolder.
        int id = ResUtil.getLayoutId(mContext, "lt_refined_common_gift_layout_item");
        View itemView = LayoutInflater.from(mContext).inflate(id, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders are recycled, so the previous row's timer and image loads are stopped first.
        // Otherwise they would keep writing into this view.
        if (holder.countDownTimer != null){
            holder.countDownTimer.cancel();
        }
        Glide.with(mContext).clear(holder.bgTarget);
        Glide.with(mContext).clear(holder.btTarget);
        try {
            // Any exception from here on, such as a missing button bean, is caught below and
            // leaves the row masked and its button disabled.
            final GiftBean giftBean = mDataList.get(position);
            SimpleTarget target = mSimpleTargetMaps.get(giftBean.getGiftId());
            // The background falls back to lt_refined_common_gift_item_bg when loading fails;
            // below API 16 a loaded image is not applied.
            SimpleTarget bgTarget = target == null ? new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.commonGiftLy.setBackground(resource);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    holder.commonGiftLy.setBackground(mContext.getResources().getDrawable(ResUtil.getResId(mContext, "drawable", "lt_refined_common_gift_item_bg")));
                }
            } : target;
            holder.bgTarget = Glide.with(mContext).load(giftBean.getGiftBgImg()).fitCenter()
                    .into(bgTarget);
            // INVISIBLE rather than GONE keeps the title's space in the layout when it is blank.
            if (PreCheck.isNoneBlankOrNull(giftBean.getGiftTitle())) {
                holder.commonGiftTitle.setVisibility(View.VISIBLE);
                holder.commonGiftTitle.setText(giftBean.getGiftTitle());
            }else {
                holder.commonGiftTitle.setVisibility(View.INVISIBLE);
            }
            RefinedUtil.setTextColor(holder.commonGiftTitle,giftBean.getGiftFontColor());
            RefinedHelper.getInstance().setFontType(holder.commonGiftTitle, giftBean.getGiftFontType());
            List<AwardBean> awardList = giftBean.getAwardList();
            if (awardList == null || awardList.isEmpty()) {
                holder.commonGiftAwardLy.setVisibility(View.GONE);
            } else {
                holder.commonGiftAwardLy.setVisibility(View.VISIBLE);
                // Views from the previous bind are dropped first so awards do not appear twice.
                holder.commonGiftAwardLy.removeAllViews();
                for (AwardBean awardBean : awardList) {
                    if (awardBean.getViewForAdapter() != null) {
                        // Award views are kept on the bean and reused, so one still attached to
                        // another row is detached first; Android throws IllegalStateException when
                        // adding a child that already has a parent.
                        if (awardBean.getViewForAdapter().getParent() != null) {
                            ((ViewGroup) awardBean.getViewForAdapter().getParent()).removeView(awardBean.getViewForAdapter());
                        }
                        holder.commonGiftAwardLy.addView(awardBean.getViewForAdapter());
                    }
                }
            }
            String giftStatus = giftBean.getGiftStatus();
            // Text is looked up by status in the gift's own map and falls back to RefinedHelper's
            // default map when missing or blank.
            String bt = giftBean.getGiftBtBean().getGiftBtText().get(giftStatus);
            String text = PreCheck.isAnyBlankOrNull(bt) ? RefinedHelper.getInstance().getmDefaultBtnTextMap().get(giftStatus) : bt;
            holder.commonGiftBt.setText(text);
            RefinedUtil.setTextColor(holder.commonGiftBt,giftBean.getGiftBtBean().getGiftBtFontColor());
            RefinedHelper.getInstance().setFontType(holder.commonGiftBt, giftBean.getGiftBtBean().getGiftBtFontType());
            // Button images are requested at 87 by 32 and fall back to lt_refined_gift_bt_bg on
            // failure.
            holder.btTarget = Glide.with(mContext).load(giftBean.getGiftBtBean().getGiftBtImg())
                    .override(87, 32).fitCenter()
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                holder.commonGiftBt.setBackground(resource);
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            holder.commonGiftBt.setBackground(mContext.getResources().getDrawable(ResUtil.getResId(mContext, "drawable", "lt_refined_gift_bt_bg")));
                        }

                    });
            // Only statuses "1", "2" and "5" enable the button; any other shows giftBtMask over it
            // and makes it unclickable.
            if ("2".equals(giftStatus) || "5".equals(giftStatus) || "1".equals(giftStatus)) {
                holder.giftBtMask.setVisibility(View.GONE);
                holder.commonGiftBt.setClickable(true);
                holder.commonGiftBt.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (clickCb != null){
                            // The position is read at click time, so the callback gets the row's
                            // current place even after items have moved.
                            clickCb.clickItem(holder.getAdapterPosition());
                        }
                    }
                });
            } else {
                holder.giftBtMask.setVisibility(View.VISIBLE);
                holder.commonGiftBt.setClickable(false);
            }
            if ("5".equals(giftStatus)){
                holder.redDotIv.setVisibility(View.VISIBLE);
            }else {
                holder.redDotIv.setVisibility(View.GONE);
            }

            // "3", "6" and "8" cover the whole row with itemMask; "8" is also what a finished
            // countdown sets.
            if ("3".equals(giftStatus) || "6".equals(giftStatus) || "8".equals(giftStatus)){
                holder.itemMask.setVisibility(View.VISIBLE);
            }else {
                holder.itemMask.setVisibility(View.GONE);
            }

            try {
                if (mNeedCdTimer){
                    if (PreCheck.isNoneBlankOrNull(giftBean.getGiftCdTime())){
                        // A cd time that is not a number throws here and is caught by the inner
                        // handler, so only the countdown is skipped and the rest of the row stays
                        // bound.
                        int gift_cd_time = Integer.parseInt(giftBean.getGiftCdTime());
                        if (gift_cd_time > 0 && "2".equals(giftStatus)){
                            holder.modeBGiftTimeTv.setVisibility(View.VISIBLE);
                            setCtTextColor(holder.modeBGiftTimeTv);
                            // The timer runs one second longer than the cd time: 120 gives 121000
                            // ms, the first tick shows parseSeconds(121), that is 0 hours 2
                            // minutes, and ticks follow every 1000 ms.
                            holder.countDownTimer = new CountDownTimer((gift_cd_time + 1)*1000L,1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    try {
                                        String time = "限时" + RefinedUtil.parseSeconds(millisUntilFinished / 1000);
                                        holder.modeBGiftTimeTv.setText(time);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // When the countdown expires, the gift is marked "8", which
                                    // masks the row. It is then moved to the end of both the
                                    // shared gift list and this adapter's list. Its place is looked
                                    // up, as the holder may have been recycled meanwhile.
                                    holder.modeBGiftTimeTv.setVisibility(View.GONE);
                                    giftBean.setGiftCdTime("0");
                                    giftBean.setGiftStatus("8");
                                    int position = mDataList.indexOf(giftBean);
                                    // Removing the same index from the shared list relies on that
                                    // list holding the gifts in the same order as this adapter's
                                    // list.
                                    RefinedHelper.getInstance().getmActivityBean().getGiftList().remove(position);
                                    RefinedHelper.getInstance().getmActivityBean().getGiftList().add(giftBean);
                                    refreshItem(position,giftBean);
                                }
                            }.start();
                            // Keyed by the text view's hashCode, so rebinding a holder replaces
                            // its earlier timer entry instead of adding one.
                            countDownMap.put(holder.modeBGiftTimeTv.hashCode(),holder.countDownTimer);
                        }else {
                            holder.modeBGiftTimeTv.setVisibility(View.GONE);
                        }
                    }else {
                        holder.modeBGiftTimeTv.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A row that could not be bound cannot be clicked.
            holder.giftBtMask.setVisibility(View.VISIBLE);
            holder.commonGiftBt.setClickable(false);
        }
    }

    /**
     * Uses the activity bean's progress color; a blank color keeps the current one and an invalid
     * one is caught.
     */
    private void setCtTextColor(TextView countTextView) {
        try {
            String progressColor = RefinedHelper.getInstance().getmActivityBean().getProgressColor();
            if (PreCheck.isAnyBlankOrNull(progressColor))return;
            countTextView.setTextColor(Color.parseColor(progressColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels each stored timer but keeps the entries; a null map returns at once.
     */
    public void cancelAllTimers() {
        if (countDownMap == null) return;
        int size = countDownMap.size();
        for (int i = 0; i < size; i++) {
            CountDownTimer cdt = countDownMap.get(countDownMap.keyAt(i));
            if (cdt != null) {
                cdt.cancel();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout commonGiftLy;
        TextView commonGiftTitle;
        LinearLayout commonGiftAwardLy;
        Button commonGiftBt;
        View giftBtMask;
        TextView modeBGiftTimeTv;
        View itemMask;
        ImageView redDotIv;
        CountDownTimer countDownTimer;
        SimpleTarget bgTarget;
        SimpleTarget btTarget;

        public ViewHolder(View itemView) {
            super(itemView);
            commonGiftLy = itemView.findViewById(ResUtil.getId(mContext, "common_gift_ly"));
            commonGiftTitle = itemView.findViewById(ResUtil.getId(mContext, "common_gift_title"));
            commonGiftAwardLy = itemView.findViewById(ResUtil.getId(mContext, "common_gift_award_ly"));
            commonGiftBt = itemView.findViewById(ResUtil.getId(mContext, "common_gift_bt"));
            giftBtMask = itemView.findViewById(ResUtil.getId(mContext, "common_gift_bt_mask"));
            modeBGiftTimeTv = itemView.findViewById(ResUtil.getId(mContext,"modeb_gift_time_tv"));
            itemMask = itemView.findViewById(ResUtil.getId(mContext,"item_mask"));
            redDotIv = itemView.findViewById(ResUtil.getId(mContext,"red_dot_iv"));
        }
    }

    /**
     * Copies the given items into the adapter's own list and calls no notify method, so the caller
     * must refresh the view.
     */
    public void setDataList(List<GiftBean> list) {
        mDataList.clear();
        mDataList.addAll(list);
    }

    /**
     * Replaces the item at position in place; the removal notice is followed by
     * notifyDataSetChanged, which rebinds every row.
     */
    public void refreshRandomItem(int position,GiftBean giftBean) {
        mDataList.remove(position);
        notifyItemRemoved(position);
        mDataList.add(position, giftBean);
        notifyDataSetChanged();
    }

    /**
     * Removes the item at position and appends giftBean. With five items and position 1, the
     * removal is at index 1, the append lands at index 4, and the adapter is told of both.
     */
    public void refreshItem(int position,GiftBean giftBean) {
        mDataList.remove(position);
        mDataList.add(giftBean);
        notifyItemRemoved(position);
        notifyItemInserted(mDataList.size() - 1);
    }
}
