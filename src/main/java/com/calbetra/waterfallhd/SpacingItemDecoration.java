/*
 * Spaces grid cells by giving every cell the same inset on all four sides.
 */
package com.calbetra.waterfallhd;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Keeps a fixed space between the cells of a grid: half of it on each side of every cell.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public SpacingItemDecoration(Context context, float spacingDp) {
        float spacingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics());
        // Example: 4 dp at mdpi is 4 px, so each side gets 2 px and two neighbours sit 2 + 2 = 4
        // px apart, while the outer edge of the grid gets only 2 px.
        halfSpacing = Math.round(spacingPx / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The inset is the same for every position, so cells at the grid's edges are inset too.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
