package com.selnonia.generic.myaccountuilibrary.showcaseView.target;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * The area a showcase highlights: its centre point and its bounds, in window pixels.
 */
public interface Target {
    Point getPoint();

    Rect getBounds();
}
