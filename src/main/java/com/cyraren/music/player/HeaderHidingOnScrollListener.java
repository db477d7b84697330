/*
 * Ties a header, an optional parallax view, a floating button and a toolbar to the scrolling of an
 * ExtendedRecyclerView. onScrolled moves the header and button with the content, moves the
 * parallax view by a fraction of the offset and slides the toolbar in or out by each scroll step.
 * When scrolling stops, onScrollStateChanged snaps the toolbar fully in or out. The toolbar
 * background is a TransitionDrawable switched between its two layers depending on whether the list
 * is at its top, with isToolbarColored and overallScrollY shared between these methods.
 */
package com.cyraren.music.player;

import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

public class HeaderHidingOnScrollListener extends RecyclerView.OnScrollListener {
	/**
	 * With the default 0.7 the parallax view moves 7 px for every 10 px of scrolling.
	 */
	private float parallaxScrollingFactor = 0.7f;
    
    /**
     * Records which state the transition drawable is in so a transition is not started or reversed
     * twice.
     */
    private boolean isToolbarColored = false;
    private final View toolbar;
    private final View header;
    private final View parallaxScrollingView;
    private final ImageButton floatingButton;
    /**
     * Duration in milliseconds for fading back to the uncolored background at the top of the list.
     */
    private final int TRANSITION_TIME = 300;
    
    private TransitionDrawable toolbarTransition;
    
    /**
     * How far the content has scrolled from the top, taken as the negated vertical offset.
     */
    private int overallScrollY;
    

    public HeaderHidingOnScrollListener(View header, View toolbar, View parallaxScrollingView, ImageButton floatingButton) {
    	this.toolbar = toolbar;
    	this.header = header;
    	this.parallaxScrollingView = parallaxScrollingView;
    	this.floatingButton = floatingButton;
    	// The cast on the next line requires this background resource to be a TransitionDrawable.
    	toolbar.setBackgroundResource(R.drawable.toolbar_transition);
    	toolbarTransition = (TransitionDrawable) toolbar.getBackground();
    }
    
    public HeaderHidingOnScrollListener(View header, View toolbar,   ImageButton floatingButton) {
    	// Without a parallax view, scrollColoredViewParallax skips that step.
    	this(header, toolbar, null, floatingButton);
    }
    
    public void setParallaxScrollingFactor(float parallaxScrollingFactor) {
		this.parallaxScrollingFactor = parallaxScrollingFactor;
	}

	@Override
    public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
 
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // When scrolling stops, a toolbar that is only partly hidden is brought fully back;
            // e.g. height 56 and translation -30 shows it.
            if (Math.abs(toolbar.getTranslationY()) < toolbar.getHeight()) {
                showToolbar();
            } else {
                // A fully hidden toolbar is kept hidden, and re-animated out, only when the list
                // is scrolled further than one toolbar height.
                if (overallScrollY > toolbar.getHeight()) {
                    hideToolbar();
                }
            }
        } else {
        	// A drag or fling cancels any animation so the per-step translation in onScrolled is
        	// not fought.
        	toolbar.clearAnimation();
        }
    }
 
    protected void showToolbar() {
    	// At the top the background fades back over 300 ms; anywhere else it switches to the
    	// colored layer at once with duration 0.
    	if (overallScrollY == 0) {
			if (isToolbarColored) {
				toolbarTransition.reverseTransition(TRANSITION_TIME);
				isToolbarColored = false;
			}
		} else {
			if (!isToolbarColored) {
				toolbarTransition.startTransition(0);
				isToolbarColored = true;
			}
		}
        toolbar.clearAnimation();
        toolbar.animate().translationY(0).start();
    }
 
    private void hideToolbar() {
        toolbar.clearAnimation();
        // Moving up by the toolbar's bottom coordinate takes it fully out of view, including any
        // top offset it has inside its parent.
        toolbar.animate().translationY(-toolbar.getBottom()).start();
    }
 
    @Override
    public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        overallScrollY = -((ExtendedRecyclerView) recyclerView).getVerticalOffset();
        scrollColoredViewParallax(recyclerView);
        // Header and button move by the whole offset so they stay with the content.
        header.setTranslationY(-((ExtendedRecyclerView) recyclerView).getVerticalOffset());
        floatingButton.setTranslationY(-((ExtendedRecyclerView) recyclerView).getVerticalOffset());
        // A positive dy, scrolling down, hides the toolbar step by step; zero or negative shows
        // it.
        if (dy > 0) {
            hideToolbarBy(dy);
		} else {
			showToolbarBy(dy);
			// The background is colored as soon as the list leaves its top; it only fades back in
			// showToolbar once scrolling stops at the top.
			if (!isToolbarColored && overallScrollY != 0) {
				toolbarTransition.startTransition(0);
				isToolbarColored = true;
			}
        }
    }
 
    private void scrollColoredViewParallax(RecyclerView recyclerView) {
    	if (parallaxScrollingView != null) {
    		parallaxScrollingView.setTranslationY(-((ExtendedRecyclerView) recyclerView).getVerticalOffset() * parallaxScrollingFactor);
    	}
	}

	private void hideToolbarBy(int dy) {
        // Clamp example: bottom 56, translation -40, dy 20 gives |-60| > 56, so the translation is
        // set to -56.
        if (cannotHideMore(dy)) {
            toolbar.setTranslationY(-toolbar.getBottom());
        } else {
            toolbar.setTranslationY(toolbar.getTranslationY() - dy);
        }
    }
 
    private boolean cannotHideMore(int dy) {
        return Math.abs(toolbar.getTranslationY() - dy) > toolbar.getBottom();
    }
 
    protected void showToolbarBy(int dy) {
        // Here dy is zero or negative; e.g. translation -10 and dy -20 would give +10, so the
        // translation is clamped to 0.
        if (cannotShowMore(dy)) {
            toolbar.setTranslationY(0);
        } else {
            toolbar.setTranslationY(toolbar.getTranslationY() - dy);
        }
    }
 
    private boolean cannotShowMore(int dy) {
        return toolbar.getTranslationY() - dy > 0;
    }
}
