/*
 * Tells DiffUtil how two gift lists differ. Gifts are matched by gift id, and a matched pair
 * counts as unchanged only while its status string is equal. A null list counts as empty.
 */
package com.pritatix.sdk.plug.view.adapter;

import android.os.Bundle;
import android.support.v7.util.DiffUtil;

import com.pritatix.sdk.plug.bean.GiftBean;

import java.util.List;

public class GiftBeanDiffCallBack extends DiffUtil.Callback {
    private List<GiftBean> mOldDatas, mNewDatas;

    public GiftBeanDiffCallBack(List<GiftBean> mOldDatas, List<GiftBean> mNewDatas) {
        this.mOldDatas = mOldDatas;
        this.mNewDatas = mNewDatas;
    }

    @Override
    public int getOldListSize() {
        return mOldDatas != null ? mOldDatas.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return mNewDatas != null ? mNewDatas.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return mOldDatas.get(oldItemPosition).getGiftId().equals(mNewDatas.get(newItemPosition).getGiftId());
    }

    /**
     * Only the status is compared, so changes to any other field are not reported.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        GiftBean oldBean = mOldDatas.get(oldItemPosition);
        GiftBean newBean = mNewDatas.get(newItemPosition);
        if (!oldBean.getGiftStatus().equals(newBean.getGiftStatus())) {
            return false;//如果有内容不同，就返回false
        }
        return true;
    }

    /**
     * DiffUtil asks for a payload only for matched pairs whose contents differ, so the Bundle
     * normally carries the new status under GIF_STATUS. Null is returned when the statuses are
     * equal, and the row is then rebound without a payload.
     */
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        GiftBean oldBean = mOldDatas.get(oldItemPosition);
        GiftBean newBean = mNewDatas.get(newItemPosition);
        Bundle payload = new Bundle();
        if (!oldBean.getGiftStatus().equals(newBean.getGiftStatus())) {
            payload.putString("GIF_STATUS", newBean.getGiftStatus());
        }
        if (payload.size() == 0) {//如果payload为空
            return null;
        }
        return payload;
    }
}
