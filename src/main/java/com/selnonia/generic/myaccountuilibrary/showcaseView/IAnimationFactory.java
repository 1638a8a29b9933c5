/*
 * Animation contract for the showcase view: it moves the target to a point and fades views in or
 * out over a duration, with start and end callbacks.
 */
package com.selnonia.generic.myaccountuilibrary.showcaseView;

import android.graphics.Point;
import android.view.View;

public interface IAnimationFactory {

    interface AnimationStartListener {
        void onAnimationStart();
    }

    interface AnimationEndListener {
        void onAnimationEnd();
    }

    void animateTargetToPoint(MaterialShowcaseView showcaseView, Point point);
    void fadeInView(View view, long duration, AnimationStartListener listener);
    void fadeOutView(View view, long duration, AnimationEndListener listener);

}
