/*
 * Binds an account's devices into card rows, one per entry of getDevices(), each showing a
 * nickname, a status label and either the device's min and esn or an add option. getView builds
 * the status label from the raw device status, then uses it to choose colors and which fields and
 * icons are visible. Rows are recycled through a ViewHolder, so each branch sets every visibility
 * and color it depends on. Taps on the card and on the delete icon reach the
 * GroupSummaryAdapterListener given at construction as row positions, and isDeleteActionAllowed
 * decides by lease status whether the delete icon can appear.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseAccountDetails;

public class GroupSummaryAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * When false, the delete icon is never made visible, whatever the device's status or lease.
     */
    private boolean displayRemoveDeviceBtn;
    private GroupSummaryAdapterListener groupSummaryAdapterListener;

    /**
     * Source of every row; it may be null, and then getCount reports zero rows.
     */
    private ResponseAccountDetails.AccountDetails serviceAccountDetails;

    public GroupSummaryAdapter(Context mContext, ResponseAccountDetails.AccountDetails serviceAccountDetails,  boolean displayRemoveDeviceBtn,
                               GroupSummaryAdapterListener groupSummaryAdapterListener) {
        this.mContext = mContext;
        this.serviceAccountDetails = serviceAccountDetails;
        this.groupSummaryAdapterListener = groupSummaryAdapterListener;
        this.displayRemoveDeviceBtn = displayRemoveDeviceBtn;
    }

    @Override
    public int getCount() {
        return  serviceAccountDetails == null ? 0 :  serviceAccountDetails.getDevices().size();
    }

    @Override
    public Object getItem(int position) {
        // Expects non-null details and a position below getCount.
        return serviceAccountDetails.getDevices().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change if the device list is reordered.
        return position;
    }



    // create a view for each device that is returned
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // check if the view already exists if so, no need to inflate and findViewById again!
        if (convertView == null) {

            // Inflate the custom layout
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_group_summary_item, parent, false);

            // Re-use the ViewHolder for recycled views
            viewHolder = new ViewHolder();

            // Set up the components of the item view
            viewHolder.deviceNickname = (TextView) convertView.findViewById(R.id.device_nickname);
            viewHolder.deviceMin = (TextView) convertView.findViewById(R.id.device_min);
            viewHolder.deviceEsn =(TextView) convertView.findViewById(R.id.device_esn);
            viewHolder.deviceStatus  =(TextView) convertView.findViewById(R.id.device_status);
            viewHolder.ivDeleteDeviceFromGroup =(ImageView) convertView.findViewById(R.id.del_device_ready_for_activation);
            viewHolder.ivRightAddDevice = (ImageView) convertView.findViewById(R.id.group_summary_right_add_device);
            viewHolder.groupSummaryDeviceInfo =(CardView) convertView.findViewById(R.id.group_summary_device_info);

            // add the viewHolder to the convertView (layout)
            convertView.setTag(viewHolder);


        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.deviceNickname.setText(serviceAccountDetails.getDevices().get(position).getDeviceNickName());
        // Drops the first seven characters of the raw status, keeps the next character as it is
        // and lowercases the rest, so a remainder of "ACTIVE DEVICE" becomes "Active device". The
        // branches below compare this label ignoring case, so its casing does not affect which
        // branch is taken.
        String deviceStatusHolder = serviceAccountDetails.getDevices().get(position).getDeviceStatus().substring(7).charAt(0)+serviceAccountDetails.getDevices().get(position).getDeviceStatus().substring(7).substring(1).toLowerCase();
        viewHolder.deviceStatus.setText(deviceStatusHolder);
        // Tests the untransformed remainder, ignoring case, so only devices not yet added take the
        // else branch with the add option.
        if(!serviceAccountDetails.getDevices().get(position).getDeviceStatus().substring(7).equalsIgnoreCase("Not added yet")){
            viewHolder.deviceMin.setText(serviceAccountDetails.getDevices().get(position).getDeviceMin());
            viewHolder.deviceEsn.setText(serviceAccountDetails.getDevices().get(position).getDeviceEsn());
            // A disabled card does not deliver its clicks, so added devices never reach
            // onDeviceAddedToGroup. The else branch re-enables the card because this row may be a
            // recycled one.
            viewHolder.groupSummaryDeviceInfo.setEnabled(false);
            viewHolder.ivRightAddDevice.setVisibility(View.INVISIBLE);
            //  hide the delete icon
            viewHolder.ivDeleteDeviceFromGroup.setVisibility(View.INVISIBLE);

            // Each status branch sets the color and the visibility of min, esn and the delete
            // icon, because a recycled row keeps whatever state the previous device left.
            if(viewHolder.deviceStatus.getText().toString().equalsIgnoreCase("Pending Information")){
                viewHolder.deviceStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_Warning_Yellow));
                //  hide the delete icon on pending info devices
                viewHolder.ivDeleteDeviceFromGroup.setVisibility(View.INVISIBLE);
                viewHolder.deviceMin.setVisibility(View.GONE);
                viewHolder.deviceEsn.setVisibility(View.VISIBLE);
            } else if( viewHolder.deviceStatus.getText().toString().equalsIgnoreCase("Ready for Activation")){
                viewHolder.deviceStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_Text_Highlight));
                viewHolder.deviceMin.setVisibility(View.GONE);
                viewHolder.deviceEsn.setVisibility(View.VISIBLE);
                //  show the delete icon only if removal is enabled and the lease status allows it
                if(displayRemoveDeviceBtn && isDeleteActionAllowed(serviceAccountDetails.getDevices().get(position).getLeaseStatus())) {
                    // If the check fails, the icon stays INVISIBLE from the reset before the
                    // status branches, which is why that reset comes first.
                    viewHolder.ivDeleteDeviceFromGroup.setVisibility(View.VISIBLE);
                }
            } else if( viewHolder.deviceStatus.getText().toString().equalsIgnoreCase("Active Device")) {
                viewHolder.deviceStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_Text_Highlight));
                //  hide the delete icon on active devices
                viewHolder.deviceEsn.setVisibility(View.GONE);
                viewHolder.deviceMin.setVisibility(View.VISIBLE);
                viewHolder.ivDeleteDeviceFromGroup.setVisibility(View.INVISIBLE);
            } else {
                // Any other status gets the neutral color and shows both min and esn.
                viewHolder.deviceStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_SMBlack_STBlack_NTBlack_TRBlack_WFMBlack_DrakGray_TWBlack_GSBlack));
                viewHolder.deviceMin.setVisibility(View.VISIBLE);
                viewHolder.deviceEsn.setVisibility(View.VISIBLE);
                viewHolder.ivDeleteDeviceFromGroup.setVisibility(View.INVISIBLE);
            }
        } else {
            //  hide min and esn
            viewHolder.deviceMin.setVisibility(View.GONE);
            viewHolder.deviceEsn.setVisibility(View.GONE);

            //  show the add device option
            viewHolder.deviceStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_Status_Empty));
            viewHolder.ivDeleteDeviceFromGroup.setVisibility(View.INVISIBLE);
            // Only this branch shows the add arrow; the branch for added devices hides it.
            viewHolder.ivRightAddDevice.setVisibility(View.VISIBLE);
            viewHolder.groupSummaryDeviceInfo.setEnabled(true);
            viewHolder.groupSummaryDeviceInfo.setClickable(true);
        }

        //  call back
        viewHolder.groupSummaryDeviceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupSummaryAdapterListener.onDeviceAddedToGroup(position);
            }
        });

        viewHolder.ivDeleteDeviceFromGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupSummaryAdapterListener.onDeviceRemovedFromGroup(position);
            }
        });

        return convertView;
    }

    /**
     * Returns true for a null or empty lease status and for any code other than the three listed.
     * Those three codes keep the delete icon hidden even on a device that is ready for activation.
     */
    private boolean isDeleteActionAllowed(String leaseStatus)
    {
        boolean deleteActionAllowed = true;
        if(leaseStatus != null && !leaseStatus.isEmpty())
        {
            if(leaseStatus.equals("1001") ||
                    leaseStatus.equals("1002") ||
                    leaseStatus.equals("1005"))
            {
                deleteActionAllowed = false;
            }
        }
        return deleteActionAllowed;
    }

    /**
     * The int passed is the adapter row position, which indexes getDevices() in the details given
     * to the constructor.
     */
    public interface GroupSummaryAdapterListener {
        public void onDeviceAddedToGroup(int selectedMenuItem);
        public void onDeviceRemovedFromGroup(int selectedMenuItem);
    }

    // our viewholder
    static class ViewHolder {
        private TextView deviceNickname;
        private TextView deviceMin;
        private TextView deviceEsn;
        private TextView deviceStatus;

        private CardView groupSummaryDeviceInfo;
        private ImageView ivDeleteDeviceFromGroup;
        private ImageView ivRightAddDevice;
    }
}
