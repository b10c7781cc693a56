/*
 * Adds spacing around the items of a two-column grid. Outer edges and the first row's top get the
 * full space, while the gap between the columns and between rows is built from two halves. The
 * column is taken from the parity of the adapter position, with the span count fixed at 2.
 */
package com.syrerix.home.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        //设置item上下左右之间的间距
        outRect.left = space;
        outRect.right = space;
        // Each row gets half the space above and below, so two adjacent rows add up to one full
        // gap.
        outRect.top = space/2;
        outRect.bottom = space/2;
        //合理设置列与列之间的间距
        int column = parent.getChildAdapterPosition(view);
        //每行列数，这里是2
        int spanCount = 2;
        // With space 20, position 4 is even and gets left 20 and right 10, while position 5 gets
        // left 10 and right 20, giving a 20 gap between the columns. Positions 0 and 1 also get
        // top 20.
        if(column % spanCount == 0){
            //第一列，设置右间距为间距的一半
            outRect.left = space;
            outRect.right = space /2;
        }else {
            //第二列，设置左间距为间距的一半
            outRect.left = space / 2;
            outRect.right = space;
        }
        //第一行设置顶部距离
        if (column < spanCount)
        {
            outRect.top = space;
        }
    }
}
