/*
 * A coordinator layout behaviour that keeps its child moved up together with any sibling that is
 * not a Toolbar, while ignoring downward moves.
 */
package com.cyraren.music.player;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior<View> {

    public FloatingActionButtonBehavior(Context context, AttributeSet attrs) { }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Every sibling other than a Toolbar counts as a dependency.
        return !(dependency instanceof Toolbar);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Follow the dependency only while it is moved upwards
        float translationY = Math.min(0.0f, dependency.getTranslationY());
        // A dependency at -120 moves the child to -120; one at +50 leaves the child at 0.
        child.setTranslationY(translationY);
        return true;
    }
}
