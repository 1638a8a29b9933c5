/*
 * Shows one device group's details during activation and lets the user choose it. newInstance
 * packs the group, an optional device and the activation request holder into the arguments bundle.
 * onViewCreated unpacks them and fills the views. The select button writes the group's id and line
 * counts into the holder, hands it back to the host activity as its result, and finishes that
 * activity. The argument keys used by newInstance and onViewCreated must stay the same.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.DeviceGroup;

public class ActivationSelectGroupFragment extends Fragment {

    /**
     * Set from the arguments in onViewCreated and must be non-null, because initializeVariables
     * reads it without a check.
     */
    private DeviceGroup group;
    /**
     * May be null; the end-of-service and plan fields are then left as the layout defines them.
     */
    private Device device;
    private ActivationRequestDataHolder activationRequestDataHolder;

    public ActivationSelectGroupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expects the arguments set by newInstance; a fragment built only through the empty
        // constructor has no arguments bundle here.
        Bundle args = getArguments();
        group = args.getParcelable("activation_group");
        device = args.getParcelable("activation_device");
        activationRequestDataHolder = args.getParcelable("DATA_HOLDER");
        initializeVariables(view);
    }

    private void initializeVariables(View view) {
        TextView groupName_tv = (TextView) view.findViewById(R.id.groupName_tv);
        TextView serviceEndDate_tv = (TextView) view.findViewById(R.id.serviceEndDate_tv);
        TextView planDesc_tv = (TextView) view.findViewById(R.id.planDesc_tv);
        TextView linesInUse_tv = (TextView) view.findViewById(R.id.linesInUse_tv);
        TextView availableLines_tv = (TextView) view.findViewById(R.id.availableLines_tv);
        Button selectGroup_btn = (Button) view.findViewById(R.id.selectGroup_btn);

        groupName_tv.setText(group.getGroupName());
        if (device != null) {
            serviceEndDate_tv.setText(device.getLastDayService());
            planDesc_tv.setText(device.getServicePlanName());
        }
        // Lines in use come from the group's device count and free lines from its available
        // capacity, each turned into text.
        linesInUse_tv.setText(String.valueOf(group.getGroupDeviceCount()));
        availableLines_tv.setText(String.valueOf(group.getAvailableCapacity()));

        selectGroup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these three group values are written into the holder; its other values stay
                // as they were passed in.
                activationRequestDataHolder.setGroupGroupId(group.getGroupId());
                activationRequestDataHolder.setGroupNumberOfAvailableLines(group.getAvailableCapacity());
                activationRequestDataHolder.setGroupNumberOfLines(group.getNumberOfLines());
                returnSelectedGroupResult(activationRequestDataHolder);
            }
        });

    }
    private void returnSelectedGroupResult(ActivationRequestDataHolder activationRequestDataHolder) {

        Intent resultIntent = new Intent();
        // Uses the same "DATA_HOLDER" key as the arguments, so the receiver reads the updated
        // holder under that name, together with result code 61.
        resultIntent.putExtra("DATA_HOLDER",activationRequestDataHolder);
        getActivity().setResult(61,resultIntent);
        getActivity().finish();

    }

    public static ActivationSelectGroupFragment newInstance(DeviceGroup group, Device device, ActivationRequestDataHolder activationRequestDataHolder) {
        ActivationSelectGroupFragment f = new ActivationSelectGroupFragment();

        Bundle b = new Bundle();
        b.putParcelable("activation_group", group);
        b.putParcelable("activation_device",device);
        b.putParcelable("DATA_HOLDER", activationRequestDataHolder);
        f.setArguments(b);

        return f;
    }



}
