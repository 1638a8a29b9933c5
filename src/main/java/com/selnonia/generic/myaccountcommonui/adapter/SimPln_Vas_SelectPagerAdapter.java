/*
 * Supplies one SimPln_Vas_SelectFragment page for each VAS plan in the static
 * ReUpWithCCVASActivity.vasPlansList, and builds each page from its index.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnonia.generic.myaccountcommonui.activity.ReUpWithCCVASActivity;
import com.selnonia.generic.myaccountcommonui.fragment.SimPln_Vas_SelectFragment;

public class SimPln_Vas_SelectPagerAdapter extends FragmentStatePagerAdapter {

	public SimPln_Vas_SelectPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return SimPln_Vas_SelectFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		int length = 0;
		// The loop adds one per element, so the result equals the plan list size; vasPlansList
		// must be set before the pager asks for its count.
		for (int i = 0; i < ReUpWithCCVASActivity.vasPlansList.getVasPlan().size(); i++) {
			length++;
		}
		return length;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
		// the pages follow a changed plan list.
		return POSITION_NONE;
	}
}
