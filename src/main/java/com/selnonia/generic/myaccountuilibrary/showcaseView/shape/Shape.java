/*
 * Contract for a highlight outline: it takes a Target, draws on a Canvas at a given point with
 * padding, and reports its width and height.
 */
package com.selnonia.generic.myaccountuilibrary.showcaseView.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.selnonia.generic.myaccountuilibrary.showcaseView.target.Target;

public interface Shape {
    void updateTarget(Target target);
    void draw(Canvas canvas, Paint paint, int x, int y, int padding);
    int getWidth();
    int getHeight();

}
