/*
 * Callback for when a showcase view detaches, saying whether it was dismissed.
 */
package com.selnonia.generic.myaccountuilibrary.showcaseView;

public interface IDetachedListener {
    void onShowcaseDetached(MaterialShowcaseView showcaseView, boolean wasDismissed);
}
