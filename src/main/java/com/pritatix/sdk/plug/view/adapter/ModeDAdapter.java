/*
 * Shows gift offers in a RecyclerView, one item per GiftBean from the list given to setDataList.
 * onBindViewHolder fills each recycled holder. Glide loads the item background, the main image,
 * one icon per award and the buy button background, and bundled drawables are used when a load
 * fails. The gift status string picks the button text and decides whether the button can be
 * tapped. A tap passes the holder's current position to the ItemClick callback. Layouts, drawables
 * and view ids are all resolved by name through ResUtil.
 */
package com.pritatix.sdk.plug.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pritatix.sdk.plug.view.custom.StrokeTextView;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.List;

public class ModeDAdapter extends RecyclerView.Adapter<ModeDAdapter.ViewHolder> {

    private Context mContext;
    private List<GiftBean> mDataList;
    private ItemClick clickCb;
    private boolean mNeedRefresh=true;
    public ModeDAdapter(Context c, ItemClick click) {
        mContext = c;
        clickCb = click;
        mNeedRefresh = true;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The item layout is resolved by name for each new holder and inflated without attaching,
        // so RecyclerView can add the view itself.
        int view_item = ResUtil.getLayoutId(mContext, "lt_refined_moded_layout_item");
        View view = LayoutInflater.from(mContext).inflate(view_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int i) {
        // A recycled holder's earlier image loads are stopped, so they cannot land on this item.
        Glide.with(mContext).clear(holder.bgTarget);
        Glide.with(mContext).clear(holder.btTarget);
        // Any exception stops the bind partway and is printed; the buy button is then masked.
        // Other views not yet reached keep what an earlier item set on this recycled holder, e.g.
        // when getGiftBtBean() returns null.
        try
        {
            // The status string drives both the button text lookup and whether the button is
            // enabled further down.
            final GiftBean giftBean=mDataList.get(i);
            final String giftStatus=giftBean.getGiftStatus();
            // The returned target is stored in the holder so the next bind of this holder can
            // clear this load. A successful load is applied only on API 16 and above, and a failed
            // load falls back to the bundled lt_refined_moded_bg drawable.
            holder.bgTarget = Glide.with(mContext).load(giftBean.getGiftBgImg()).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    //背景图
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.modeDLy.setBackground(resource);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    int modeDBg_id = ResUtil.getResId(mContext, "drawable", "lt_refined_moded_bg");
                    holder.modeDLy.setBackground(mContext.getResources().getDrawable(modeDBg_id));
                }
            });
            //设置主图

            int mainImgDefaultRes_id = ResUtil.getResId(mContext, "drawable", "lt_refined_moded_main_img");

            // The main image loads straight into its ImageView and shows the bundled main image
            // drawable if the load fails.
            Glide.with(mContext)
                    .load(giftBean.getGiftMainImg())
                    .error(mContext.getResources().getDrawable(mainImgDefaultRes_id))
                    .into(holder.modeDMainImg)
            ;
            //显示奖励
            List<AwardBean> awardList=giftBean.getAwardList();
            if(awardList!=null && !awardList.isEmpty())
            {
                holder.modeDAwardLy.setVisibility(View.VISIBLE);
                //奖励
                final int awardDefaultRes_id = ResUtil.getResId(mContext, "drawable", "lt_refined_gift_award");
                // A recycled holder still holds the previous item's award views, so they are
                // removed first: binding two awards after an item with three would otherwise leave
                // five.
                holder.modeDAwardLy.removeAllViews();
                for(AwardBean awardBean:awardList)
                {
                    int awardLayoutRes_id = ResUtil.getLayoutId(mContext, "lt_refined_award_layout_item");
                    // Each award gets a fresh view inflated without a parent and is appended to
                    // the award row.
                    final View awardView = LayoutInflater.from(mContext).inflate(awardLayoutRes_id, null, false);
                    final ImageView awardImg = awardView.findViewById(ResUtil.getId(mContext,"award_img"));
                    final StrokeTextView awardNum  = awardView.findViewById(ResUtil.getId(mContext,"award_num"));

                    awardNum.setText(awardBean.getAwardNum());
                    Glide.with(mContext)
                            .load(awardBean.getAwardImg())
                            .error(mContext.getResources().getDrawable(awardDefaultRes_id))
                            .into(awardImg);
                    holder.modeDAwardLy.addView(awardView);
                }
            }
            else
            {
                holder.modeDAwardLy.setVisibility(View.GONE);
            }

            //设置购买按钮
            RefinedUtil.setTextColor(holder.modeDBuyBt,giftBean.getGiftBtBean().getGiftBtFontColor());
            RefinedHelper.getInstance().setFontType(holder.modeDBuyBt,giftBean.getGiftBtBean().getGiftBtFontType());

            // The button background follows the same pattern as the item background, with
            // lt_refined_gift_bt_bg as the fallback, and its target is kept for clearing on
            // rebind.
            holder.btTarget = Glide.with(mContext).load(giftBean.getGiftBtBean().getGiftBtImg()).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    //背景图
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.modeDBuyBt.setBackground(resource);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    int modeDBg_id = ResUtil.getResId(mContext, "drawable", "lt_refined_gift_bt_bg");
                    holder.modeDBuyBt.setBackground(mContext.getResources().getDrawable(modeDBg_id));
                }
            });
            // The click reports getAdapterPosition() at tap time rather than the bound index i, so
            // the position stays right after items shift. It can be RecyclerView.NO_POSITION once
            // the holder no longer maps to data.
            holder.modeDBuyBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickCb!=null)
                    {
                        clickCb.clickItem(holder.getAdapterPosition());
                    }
                }
            });
            // The text is looked up by status in the gift's own map. If that gives null or blank,
            // the shared default map is read with the same status, so a gift with no text for its
            // status shows the default text for that status.
            String btText=giftBean.getGiftBtBean().getGiftBtText().get(giftStatus);
            if(PreCheck.isAnyBlankOrNull(btText))
            {
                btText=RefinedHelper.getInstance().getmDefaultBtnTextMap().get(giftStatus);
            }
            holder.modeDBuyBt.setText(btText);
            // Only status "2" enables the button and hides its mask. Clickability is set after the
            // listener because setOnClickListener makes a view clickable, which would undo a
            // disabled state set earlier.
            if("2".equals(giftStatus))
            {
                holder.modeDBuyBt.setClickable(true);
                holder.btnMask.setVisibility(View.GONE);
            }
            else
            {
                holder.modeDBuyBt.setClickable(false);
                holder.btnMask.setVisibility(View.VISIBLE);
            }
            // The whole-item mask is hidden only while the gift is selected.
            if(giftBean.isSelect())
            {
                holder.modeDMask.setVisibility(View.GONE);
            }
            else
            {
                holder.modeDMask.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
            // An item that could not be bound cannot be bought.
            holder.modeDBuyBt.setClickable(false);
            holder.btnMask.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // mDataList starts unset, so setDataList must run before the RecyclerView asks for the
        // count.
        return mDataList.size();
    }

    /**
     * Each holder finds its views once by resolving id names through ResUtil, and onBindViewHolder
     * fills the two Glide targets.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout modeDLy;
        ImageView modeDMainImg;
        LinearLayout modeDAwardLy;
        TextView modeDBuyBt;
        View btnMask;
        View modeDMask;
        SimpleTarget bgTarget;
        SimpleTarget btTarget;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            modeDLy = itemView.findViewById(ResUtil.getId(mContext,"refined_modeD_ly"));
            modeDMainImg = itemView.findViewById(ResUtil.getId(mContext,"refined_modeD_main_img"));
            modeDAwardLy = itemView.findViewById(ResUtil.getId(mContext,"refined_modeD_award_ly"));
            modeDBuyBt = itemView.findViewById(ResUtil.getId(mContext,"refined_modeD_buy_bt"));
            btnMask=itemView.findViewById(ResUtil.getId(mContext,"refined_modeD_btn_mask"));
            modeDMask = itemView.findViewById(ResUtil.getId(mContext,"refined_modeD_mask"));
        }
    }

    /**
     * The list is kept as given and nothing is notified here, so the caller must trigger a refresh
     * after changing the data.
     */
    public void setDataList(List<GiftBean> mDataList) {
        this.mDataList = mDataList;
    }
    public void setNeedRefresh(boolean mNeedRefresh) {
        this.mNeedRefresh = mNeedRefresh;
    }
}
