/*
 * Holds a fixed rectangle, given in pixels, as a showcase target; getPoint returns its centre and
 * getBounds its edges.
 */
package com.selnonia.generic.myaccountuilibrary.showcaseView.target;

import android.graphics.Point;
import android.graphics.Rect;

public class ViewTarget implements Target {

    private int xStart;
    private int yStart;
    private int width;
    private int height;

    public ViewTarget(int x, int y, int w, int h){
        xStart = x;
        yStart = y;
        width = w;
        height = h;
    }

    @Override
    public Point getPoint() {
        // Integer division rounds the centre down; for example, x 10 and width 5 give 12.
        int x = xStart + (width/2);
        int y = yStart + (height/2);
        return new Point(x, y);
    }

    @Override
    public Rect getBounds() {
        return new Rect(xStart, yStart, xStart + width, yStart + height);
    }

}
