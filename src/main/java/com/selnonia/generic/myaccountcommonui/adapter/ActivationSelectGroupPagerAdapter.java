/*
 * Feeds a pager with one ActivationSelectGroupFragment per device group, pairing each group with
 * the first device whose group name matches it. The group list sets the page count. The device
 * list and the request data holder are passed unchanged to every page fragment.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnonia.generic.myaccountcommonui.fragment.ActivationSelectGroupFragment;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

public class ActivationSelectGroupPagerAdapter extends FragmentStatePagerAdapter
{
    private ArrayList<DeviceGroup> groupArrayList;
    private List<Device> deviceArrayList;
    private ActivationRequestDataHolder activationRequestDataHolder;

    public ActivationSelectGroupPagerAdapter(FragmentManager fm, ArrayList<DeviceGroup> groupArrayList, List<Device> deviceArrayList,
            ActivationRequestDataHolder activationRequestDataHolder)
    {
        super(fm);
        this.groupArrayList = groupArrayList;
        this.deviceArrayList = deviceArrayList;
        this.activationRequestDataHolder = activationRequestDataHolder;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Linear scan for the first device that has a group whose name equals this page's group
        // name; e.g. groups [A, B] and devices [one in A, one with no group] give page 0 the first
        // device and page 1 none.
        for(int i = 0; i < deviceArrayList.size(); i++)
        {
            if(deviceArrayList.get(i).getGroup() != null)
            {
                if (deviceArrayList.get(i).getGroup().getGroupName().equals(groupArrayList.get(position).getGroupName()))
                {
                    return ActivationSelectGroupFragment.newInstance(groupArrayList.get(position), deviceArrayList.get(i),
                            activationRequestDataHolder);
                }
            }
        }

        // No device matched, so the fragment gets null for its device.
        return ActivationSelectGroupFragment.newInstance(groupArrayList.get(position), null, activationRequestDataHolder);
    }


    @Override
    public int getCount()
    {
        return groupArrayList.size();
    }
}
