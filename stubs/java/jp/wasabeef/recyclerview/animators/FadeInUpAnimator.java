/*
 * Stand-in for the animators library's FadeInUpAnimator (the served versions lack the
 * constructor that takes an Interpolator): added rows fade in while rising into place.
 */
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

public class FadeInUpAnimator extends FadeInAnimator {
    public FadeInUpAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override
    float startOffset(View view) {
        return view.getHeight() * .25f;
    }
}
