/*
 * Positions every visible child from a single scroll offset. Slot k sits k intervals from the
 * start, and its on-screen x is its distance from the offset added to the view's centre. Its
 * scale, alpha and saturation fall as that distance grows. Each scroll moves the offset, clamped
 * to the first and last item unless looping, and lays out all children again. When scrolling goes
 * idle, or smoothScrollToPosition is called, a ValueAnimator drives the offset to a whole slot
 * through RecyclerView.scrollBy and reports the centred position when it lands, unless it was
 * interrupted.
 */
package com.pritatix.sdk.plug.view.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the items out side by side, the selected one centred and in front, its neighbours
 * overlapping it at intervalRatio times the item width and shrunk (optionally also faded or
 * greyed). With loop on, the items repeat endlessly in both directions. Scrolling always comes
 * to rest with an item centred, which is then reported as selected.
 */
public class CoverFlowLayoutManger extends RecyclerView.LayoutManager {
    private static final float SIDE_SCALE = 0.8F;
    private float mIntervalRatio = 0.5F;
    private boolean mGreyItem;
    private boolean mAlphaItem;
    private boolean mLoop;
    /** Scroll offset in px: slot k is centred when it equals k * interval. */
    private int mOffset;
    /**
     * Measured once from position 0 and never reset, so every slot's spacing follows the first
     * item's width.
     */
    private int mItemWidth;
    private int mCenterChild;
    private RecyclerView mRecyclerView;
    private ValueAnimator mAnimator;
    private OnSelected mOnSelected;

    public interface OnSelected {
        void onItemSelected(int position);
    }

    void setIntervalRatio(float intervalRatio) {
        mIntervalRatio = intervalRatio;
        requestLayout();
    }

    void setGreyItem(boolean greyItem) {
        mGreyItem = greyItem;
        requestLayout();
    }

    void setAlphaItem(boolean alphaItem) {
        mAlphaItem = alphaItem;
        requestLayout();
    }

    void setLoop() {
        mLoop = true;
        requestLayout();
    }

    void setOnSelected(OnSelected onSelected) {
        mOnSelected = onSelected;
    }

    /** The attached child drawn in front (the centred one). */
    int getCenterChild() {
        return mCenterChild;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mOffset = 0;
            return;
        }
        layoutItems(recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = mOffset + dx;
        if (!mLoop) {
            // Without loop the offset stays between slot 0 and the last slot: with 5 items and a
            // 100 px interval it is kept in 0..400, and the returned consumed distance falls short
            // of dx at either end.
            target = Math.max(0, Math.min(target, (int) ((state.getItemCount() - 1) * interval())));
        }
        int consumed = target - mOffset;
        mOffset = target;
        layoutItems(recycler, state);
        return consumed;
    }

    private float interval() {
        // The 1 px floor keeps centerSlot from dividing by zero before the item width is known.
        return Math.max(1F, mItemWidth * mIntervalRatio);
    }

    private int centerSlot() {
        return Math.round(mOffset / interval());
    }

    private int positionOf(int slot, int count) {
        return mLoop ? Math.floorMod(slot, count) : slot;
    }

    private void layoutItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (count == 0 || getWidth() == 0) {
            return;
        }
        if (mItemWidth == 0) {
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            mItemWidth = getDecoratedMeasuredWidth(first);
            recycler.recycleView(first);
        }
        int center = centerSlot();
        // Loop: count consecutive slots around the centre, so no position is needed twice.
        int from = mLoop ? center - (count - 1) / 2 : 0;
        // With 4 items and centre slot 2 this covers slots 1 to 4; with 5 items it covers slots 0
        // to 4. For even counts the extra slot goes to the right.
        int to = mLoop ? center + count / 2 : count - 1;
        for (int slot = from; slot <= to; slot++) {
            float distance = slot * interval() - mOffset;
            // A slot whose centre is more than half the view width plus half an item away cannot
            // reach the screen: on a 1080 px view with 200 px items the cut-off is 640 px.
            if (Math.abs(distance) > (getWidth() + mItemWidth) / 2F) {
                continue;
            }
            View child = recycler.getViewForPosition(positionOf(slot, count));
            addView(child);
            if (slot == center) {
                mCenterChild = getChildCount() - 1;
            }
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            // Centres the child on the view's centre shifted by its distance: a 1080 px view,
            // distance 100 and width 200 give left 540.
            int left = (int) (getWidth() / 2F + distance - width / 2F);
            int top = (getHeight() - height) / 2;
            layoutDecoratedWithMargins(child, left, top, left + width, top + height);
            transform(child, Math.min(1F, Math.abs(distance) / interval()));
        }
    }

    /** away: 0 for the centred item, 1 for a neighbour or farther. */
    private void transform(View child, float away) {
        // Distance 50 on a 100 px interval gives away 0.5: scale 0.9, alpha 0.75 when fading,
        // saturation 0.5 when greying.
        float scale = 1F - (1F - SIDE_SCALE) * away;
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setAlpha(mAlphaItem ? 1F - 0.5F * away : 1F);
        if (mGreyItem) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1F - away);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            child.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            child.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /** Items are placed by selection only: a focused item does not scroll into full view. */
    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
                                                 boolean focusedChildVisible) {
        return false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Snaps to the nearest whole slot: offset 240 with a 100 px interval goes to 200.
            animateTo(Math.round(centerSlot() * interval()));
        } else if (mAnimator != null) {
            // A new drag or fling stops a running snap so the two do not fight over the offset.
            mAnimator.cancel();
        }
    }

    /** Scrolls the shortest way (around the loop, if on) until the position is centred. */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        int count = state.getItemCount();
        if (count == 0) {
            return;
        }
        int center = centerSlot();
        int delta = position - positionOf(center, count);
        if (mLoop) {
            // floorMod plus the half-count fold picks the shorter way round. With 5 items, the
            // centre on position 2 and target 0, delta -2 becomes 3 and then -2 again; target 4
            // keeps +2.
            delta = Math.floorMod(delta, count);
            if (delta > count / 2) {
                delta -= count;
            }
        }
        animateTo(Math.round((center + delta) * interval()));
    }

    private void animateTo(int targetOffset) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Without an attached RecyclerView there is nothing to scroll, so the offset jumps
        // straight to the target and the equality check below reports the selection at once.
        if (mRecyclerView == null) {
            // not on screen: nothing to animate
            mOffset = targetOffset;
            requestLayout();
        }
        if (targetOffset == mOffset) {
            onSelected();
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, targetOffset);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Scrolls by the step since the last frame; scrollHorizontallyBy then moves
                // mOffset, so the next step is measured from where the offset actually got to.
                mRecyclerView.scrollBy((Integer) animation.getAnimatedValue() - mOffset, 0);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel is followed by onAnimationEnd, so this flag keeps an interrupted snap
                // from reporting a selection.
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    onSelected();
                }
            }
        });
        mAnimator.start();
    }

    private void onSelected() {
        int count = getItemCount();
        if (mOnSelected != null && count > 0) {
            mOnSelected.onItemSelected(positionOf(centerSlot(), count));
        }
    }
}
