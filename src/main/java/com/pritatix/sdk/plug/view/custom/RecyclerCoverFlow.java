package com.pritatix.sdk.plug.view.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView laid out as a cover flow (CoverFlowLayoutManger): the centred item is drawn in
 * front of its neighbours.
 */
public class RecyclerCoverFlow extends RecyclerView {
    private final CoverFlowLayoutManger mLayoutManager = new CoverFlowLayoutManger();
    private double mSpeedRatio = 1;

    public RecyclerCoverFlow(Context context) {
        this(context, null);
    }

    public RecyclerCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(mLayoutManager);
        setChildrenDrawingOrderEnabled(true);
    }

    /** Distance between item centres, as a share of the item width. */
    public void setIntervalRatio(float intervalRatio) {
        mLayoutManager.setIntervalRatio(intervalRatio);
    }

    public void setGreyItem(boolean greyItem) {
        mLayoutManager.setGreyItem(greyItem);
    }

    public void setAlphaItem(boolean alphaItem) {
        mLayoutManager.setAlphaItem(alphaItem);
    }

    public void setLoop() {
        mLayoutManager.setLoop();
    }

    /** Scales a fling's speed. */
    public void setSpeedRatio(double speedRatio) {
        mSpeedRatio = speedRatio;
    }

    public void setOnItemSelectedListener(CoverFlowLayoutManger.OnSelected onSelected) {
        mLayoutManager.setOnSelected(onSelected);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * mSpeedRatio), (int) (velocityY * mSpeedRatio));
    }

    /** Left items first, then the right ones from the outside in, the centred one last. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int center = mLayoutManager.getCenterChild();
        if (center >= childCount || i < center) {
            return i;
        }
        return i == childCount - 1 ? center : childCount - 1 - (i - center);
    }
}
