/*
 * Gives empty start and repeat callbacks, so subclasses implement only onAnimationEnd, which stays
 * abstract.
 */
package com.ixleto.jingzi;

import android.view.animation.Animation;

/**
 * Animation listener for callers that only act when the animation ends.
 */
public abstract class AnimationEndAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
