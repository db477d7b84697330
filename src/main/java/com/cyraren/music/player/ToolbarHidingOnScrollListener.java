package com.cyraren.music.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Slides the toolbar container up while the list scrolls down and back while it scrolls up, by
 * the scroll delta and never further than the hiding view's bottom. When the scroll stops it snaps
 * to fully shown or fully hidden. The coloured background view of the list follows the container.
 */
public class ToolbarHidingOnScrollListener extends RecyclerView.OnScrollListener {

	private final View toolbarContainer;
	private final View toolbar;
	private final View hidingView;
	private final View coloredBackgroundView;

	public ToolbarHidingOnScrollListener(View toolbarContainer, View toolbar, View hidingView, View coloredBackgroundView) {
		this.toolbarContainer = toolbarContainer;
		this.toolbar = toolbar;
		this.hidingView = hidingView;
		this.coloredBackgroundView = coloredBackgroundView;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			// Less than half of the toolbar hidden shows it again, more hides it fully.
			if (Math.abs(toolbarContainer.getTranslationY()) < toolbar.getHeight() / 2) {
				moveTo(0);
			} else {
				moveTo(-hidingView.getBottom());
			}
		} else {
			toolbarContainer.clearAnimation();
		}
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// dy > 0 scrolls down and moves the container up; the translation stays in [-bottom, 0].
		float translationY = toolbarContainer.getTranslationY() - dy;
		translationY = Math.max(-hidingView.getBottom(), Math.min(0, translationY));
		toolbarContainer.setTranslationY(translationY);
		coloredBackgroundView.setTranslationY(translationY);
	}

	private void moveTo(float translationY) {
		toolbarContainer.clearAnimation();
		toolbarContainer.animate().translationY(translationY).start();
		coloredBackgroundView.animate().translationY(translationY).start();
	}

}
