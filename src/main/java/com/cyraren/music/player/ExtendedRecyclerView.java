package com.cyraren.music.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that tells how far its content has scrolled from the top.
 */
public class ExtendedRecyclerView extends RecyclerView {

	public ExtendedRecyclerView(Context context) {
		super(context);
	}

	public ExtendedRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The distance in pixels that the list has scrolled down from its top; 0 at the top.
	 */
	public int getVerticalOffset() {
		return computeVerticalScrollOffset();
	}

}
