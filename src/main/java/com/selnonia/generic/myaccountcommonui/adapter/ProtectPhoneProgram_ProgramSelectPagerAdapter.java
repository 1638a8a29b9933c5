/*
 * Supplies a view pager with one selection fragment per protection program, each built from its
 * page position; the page count comes from the static program list on the selection activity,
 * which must be filled before the pager reads it.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnonia.generic.myaccountcommonui.activity.ProtectPhoneProgramSelectionActivity;
import com.selnonia.generic.myaccountcommonui.fragment.ProtectPhoneProgram_SelectionFragment;

public class ProtectPhoneProgram_ProgramSelectPagerAdapter extends FragmentStatePagerAdapter {

    public ProtectPhoneProgram_ProgramSelectPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return ProtectPhoneProgram_SelectionFragment.newInstance(i);
    }

    @Override
    public int getCount() {
        return ProtectPhoneProgramSelectionActivity.programsList.getProtectionPrograms().size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so notifyDataSetChanged rebuilds all pages.
        return POSITION_NONE;
    }
}
