/*
 * Computes the pixel rectangle (x, y, w, h) of a toolbar or screen element to highlight in one
 * showcase step, and the label for its navigation button, both chosen by viewType. The constructor
 * stores its arguments and calls getAddedView at once, so the public fields are filled as soon as
 * the object exists. Sizes come from the system status bar height, the theme's action bar size and
 * dp values converted by getPixels.
 */
package com.selnonia.generic.myaccountuilibrary.showcaseView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.selnonia.generic.myaccountuilibrary.R;

public class ShowCaseViewDetails
{
    public static int NORMAL_VIEW = 0;
    public static int TOOLBAR_SHOW_VIEW = 1;
    public static int TOOLBAR_MENU_ITEM1 = 2;
    public static int TOOLBAR_MENU_ITEM2 = 3;
    public static int FAVOURITE_ICON = 4;
    public static int GROUP_ICON = 5;

    public Context context;
    public int x;
    public int y;
    public int w;
    public int h;
    public String iconText;
    public String displayText;
    public String navigation;
    public int viewType;

    /**
     * context must be an Activity, because getAddedView casts it to read the screen width.
     */
    public ShowCaseViewDetails(Context context, int viewType, String iconText, String displayText)
    {
        this.context = context;
        this.viewType = viewType;
        this.iconText = iconText;
        this.displayText = displayText;
        getAddedView();
    }

    public void getAddedView() {
            int statusBarHeight = 0;
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }

            int actionBarHeight = 0;
            TypedValue tv = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
            // Sets a minimum action bar height; for example, a status bar of 72 px and a theme
            // value of 112 px give 72*2 + 72/3 = 168.
            if (actionBarHeight < statusBarHeight * 2)
                actionBarHeight = (statusBarHeight * 2) + (statusBarHeight/3);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth  = displayMetrics.widthPixels;
            int padding = getPixels(6);
            // Side of the square highlight: the bar height minus 6 dp on each side, so at density
            // 3 it is 168 - 2*18 = 132.
            int arrowWidth = actionBarHeight - (padding * 2);

             // NORMAL_VIEW, like any type not matched below, leaves x, y, w and h at 0 and
             // navigation null.
             if (viewType == NORMAL_VIEW){
            }
            else if (viewType == TOOLBAR_SHOW_VIEW) {

                x = getPixels(5);
                y = statusBarHeight + padding;
                w = arrowWidth;
                h = arrowWidth;
                navigation = context.getResources().getString(R.string.showcase_view_next);
           } else if (viewType == TOOLBAR_MENU_ITEM1)
             {
                 // Places the square two widths in from the right edge, plus a 5 dp margin; for
                 // example, 1080 - 264 - 15 = 801 px at density 3.
                 x = screenWidth - (arrowWidth*2) - (getPixels(5)*1);
                 y = statusBarHeight + padding;
                 w = arrowWidth;
                 h = arrowWidth;
                 navigation = context.getResources().getString(R.string.showcase_view_next);

             } else if (viewType == TOOLBAR_MENU_ITEM2)
             {
                 x = screenWidth - (arrowWidth*1) - (getPixels(5)*1);
                 y = statusBarHeight + padding;
                 w = arrowWidth;
                 h = arrowWidth;
                 navigation = context.getResources().getString(R.string.showcase_view_next);
             }
             else if (viewType == FAVOURITE_ICON)
             {
                 x = getPixels(16);
                 // Places it below both the status bar and the action bar, with a 12 dp gap.
                 y = statusBarHeight + actionBarHeight + getPixels(12);
                 w = arrowWidth;
                 h = arrowWidth;
                 navigation = context.getResources().getString(R.string.showcase_view_next);
             }
             else if (viewType == GROUP_ICON) {
                 x = screenWidth - arrowWidth - getPixels(16);
                 y = statusBarHeight + actionBarHeight + getPixels(12);
                 w = arrowWidth;
                 h = arrowWidth;
                 // Only this type gets the done label; the other toolbar and icon types get next.
                 navigation = context.getResources().getString(R.string.showcase_view_done);
             }
    }

    /**
     * Converts dp to pixels with the display density and truncates the result; 6 dp at density
     * 2.625 is 15.75, returned as 15.
     */
    int getPixels(int dip) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
        return (int) px;
    }

}
