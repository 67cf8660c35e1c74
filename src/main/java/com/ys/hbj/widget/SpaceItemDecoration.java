/*
 * Gives every RecyclerView item a left offset of space pixels and adds the same right offset only
 * to the last adapter position, so n items take n+1 gaps.
 */
package com.ys.hbj.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 横向列表的间距：每一项左侧留 space 像素，最后一项右侧也留 space。
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        // With 5 items, only position 4 equals itemCount - 1 and gets the extra right offset.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.right = space;
        }
    }
}
