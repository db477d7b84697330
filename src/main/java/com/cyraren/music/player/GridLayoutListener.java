/*
 * Sizes each child of one GridLayout to an equal share of its width after every layout pass,
 * optionally making the children square. A holder creates one per grid and registers it with that
 * grid's view tree observer.
 */
package com.cyraren.music.player;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;

public class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Applied on all four sides of every child, so it is taken twice from each child's width.
     */
    final int MARGIN;
    final boolean fixHeight;
    private GridLayout layout;

    GridLayoutListener(GridLayout layout, int margin, boolean fixHeight) {
        this.layout = layout;
        MARGIN = margin;
        this.fixHeight = fixHeight;
    }

    @Override
    public void onGlobalLayout() {
        int pWidth = layout.getWidth();

        int numOfCol = layout.getColumnCount();

        // Example: a 300 px grid with 2 columns and MARGIN 4 gives w 150 and a child width of 142;
        // integer division drops any remainder.
        int w = pWidth / numOfCol;

        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);

            GridLayout.LayoutParams params = (GridLayout.LayoutParams) view
                    .getLayoutParams();
            // Setting the params asks for another layout pass, so only a change is applied;
            // otherwise every pass would start the next one.
            if (params.width == w - 2 * MARGIN && (!fixHeight || params.height == w - 2 * MARGIN)) {
                continue;
            }
            params.width = w - 2 * MARGIN;

            if (fixHeight) {
                params.height = w - 2 * MARGIN;
            }
            // The margins fill the space taken from the width, so each column still adds up to w.
            params.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
            view.setLayoutParams(params);
        }
    }
}
