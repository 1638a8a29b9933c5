/*
 * Callbacks for when a showcase view is shown and when it is dismissed.
 */
package com.selnonia.generic.myaccountuilibrary.showcaseView;

public interface IShowcaseListener {

	void onShowcaseDisplayed(MaterialShowcaseView showcaseView);
	void onShowcaseDismissed(MaterialShowcaseView showcaseView);

}
