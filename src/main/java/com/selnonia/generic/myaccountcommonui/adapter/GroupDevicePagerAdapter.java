package com.selnonia.generic.myaccountcommonui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.selnonia.generic.myaccountcommonui.CommonUIUtilities;
import com.selnonia.generic.myaccountcommonui.GroupDeviceList;
import com.selnonia.generic.myaccountcommonui.UsageBalanceStore;
import com.selnonia.generic.myaccountcommonui.fragment.GroupDeviceFragment;

/**
 * The FragmentStatePagerAdapter class, this will display a GroupDeviceFragment for each group or device
 */
public class GroupDevicePagerAdapter extends FragmentStatePagerAdapter {
    private GroupDeviceList groupDeviceList;
    private UsageBalanceStore usageBalanceStore;
    /**
     * Maps page position to its live fragment. instantiateItem fills it and destroyItem clears it.
     */
    SparseArray<GroupDeviceFragment> registeredFragments = new SparseArray<GroupDeviceFragment>();

    public GroupDevicePagerAdapter(FragmentManager fm, GroupDeviceList groupDeviceListParam, UsageBalanceStore usageBalanceStoreParam){
        super(fm);
        this.groupDeviceList = groupDeviceListParam;
        this.usageBalanceStore = usageBalanceStoreParam;
    }

    @Override
    public GroupDeviceFragment getItem(int position) {

        // The balance is looked up by the master device ESN. An index of -1 means no balance, and
        // the fragment then gets null.
        int usageBalanceIndex = this.usageBalanceStore.getIdIndex(groupDeviceList.getGroupOrDeviceList().get(position).getMasterDevice().getDeviceEsn());

        GroupDeviceFragment groupDeviceFragment;
        if(usageBalanceIndex != -1) {
            groupDeviceFragment = GroupDeviceFragment.newInstance(groupDeviceList.getGroupOrDeviceList().get(position), groupDeviceList.getGroupOrDeviceList().size(),(CommonUIUtilities.UsageBalance) usageBalanceStore.getUsageBalanceStore().get(usageBalanceIndex));
        }
        else
            groupDeviceFragment = GroupDeviceFragment.newInstance(groupDeviceList.getGroupOrDeviceList().get(position), groupDeviceList.getGroupOrDeviceList().size(),null);

        return groupDeviceFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a restored fragment instead of one from getItem. Registering here
        // covers both cases.
        GroupDeviceFragment fragment = (GroupDeviceFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return groupDeviceList.getGroupOrDeviceList().size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be rebuilt on notifyDataSetChanged, so replaced lists and balances
        // are picked up.
        return POSITION_NONE;
    }

    /** Using this override in order to handle any exception thrown by the destroyItem
     * method from the FragmentStatePagerAdapter class
     * @param container The containing View from which the page will be removed.
     * @param position The page position to be removed.
     * @param object The same object that was returned by instantiateItem(View, int).
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Removed before super runs, so the map drops the entry even when super throws.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }
        catch(IllegalStateException e)
        {
            //ignore exception
        }
    }

    public GroupDeviceFragment getRegisteredFragment(int position) {
        // Returns null for positions not currently instantiated.
        return  registeredFragments.get(position);
    }

    public void updateDeviceList(GroupDeviceList newGroupDeviceList){
        // Does not notify. The caller must call notifyDataSetChanged for pages to rebuild.
        groupDeviceList = newGroupDeviceList;
    }

    public void updateUsageBalanceStore(UsageBalanceStore newUsageBalanceStore){
        usageBalanceStore = newUsageBalanceStore;
    }
}
