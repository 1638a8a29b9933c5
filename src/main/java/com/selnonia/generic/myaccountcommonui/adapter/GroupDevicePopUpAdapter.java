package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;
import com.selnonia.generic.myaccountcommonui.fragment.GroupDeviceFragment;
import com.selnonia.generic.myaccountlibrary.restpojos.Device;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupDevicePopUpAdapter extends BaseExpandableListAdapter
{

	private Context context;
	private List<Device> listDataHeader; // header titles
	// child data in format of header title, child title
	private HashMap<String, List<String>> listDataChild;
	private GroupDeviceFragment groupDeviceFragment;

	/**
	 * The adapter keeps the passed list and map themselves, so changes the caller makes to them
	 * show up after notifyDataSetChanged.
	 */
	public GroupDevicePopUpAdapter(Context context, List<Device> listDataHeader, HashMap<String, List<String>> listChildData, GroupDeviceFragment
			groupDeviceFragment)
	{
		this.context = context;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listChildData;
		this.groupDeviceFragment = groupDeviceFragment;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon)
	{
		// Child lists are keyed by the device nickname; a device with a null or empty nickname is
		// looked up under the dummy_nickname string followed by its group position, so group 2
		// without a nickname reads the key dummy_nickname + "2". The map must be built with the
		// same keys or the lookup returns null.
		return listDataHeader.get(groupPosition).getDeviceNickName() != null && !listDataHeader.get(groupPosition).getDeviceNickName().isEmpty()
				? listDataChild.get(listDataHeader.get(groupPosition).getDeviceNickName()).get(childPosititon) : listDataChild.get(context.getResources()
						.getString(R.string.dummy_nickname) + groupPosition).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.groupdevice_child, null);
		}

		final String deviceMessage = (String) getChild(groupPosition, childPosition);

		updateChildView(convertView, deviceMessage, groupPosition, childPosition);

		return convertView;
	}

	private void updateChildView(final View view, final String deviceMessage, final int groupPosition, final int childPosition)
	{
		TextView childTextView = (TextView) view.findViewById(R.id.childtextview);
		final ImageView childImgView = (ImageView) view.findViewById(R.id.child_imageView);
		Button childButton = (Button) view.findViewById(R.id.child_btn);
		// Rows are recycled, so the button, icon and background are reset before the branches set
		// only what differs.
		childButton.setVisibility(View.GONE);
		childImgView.setVisibility(View.VISIBLE);
		childTextView.setBackground(null);

		if (deviceMessage.equalsIgnoreCase("DEVICE_STOLEN"))
		{
			childImgView.setVisibility(View.GONE);
			childTextView.setText(context.getResources().getString(R.string.stolen_message, CommonUIGlobalValues.getCustomerServicePhoneNumber()));
		}
		else if (deviceMessage.equalsIgnoreCase("DEVICE_OTA_PENDING"))
		{
			childTextView.setText(context.getResources().getString(R.string.ota_pending_text));
			childButton.setVisibility(View.VISIBLE);
			childButton.setText(context.getResources().getString(R.string.resolve));
			childImgView.setVisibility(View.GONE);
		}
		else if (deviceMessage.equalsIgnoreCase("OTA_PENDING_NEW"))
		{
			String message = context.getResources().getString(R.string.ota_pending_sent_1) + "\n\n" + context.getResources()
					.getString(R.string.ota_pending_sent_2);
			childTextView.setText(message);
			childButton.setVisibility(View.VISIBLE);
			childButton.setText(context.getResources().getString(R.string.ok));
			childImgView.setVisibility(View.GONE);

		}
		else if (deviceMessage.equalsIgnoreCase("DEVICE_ACTIVATION_PROGRESS"))
		{
			childImgView.setVisibility(View.GONE);
			// 4 is the platform's phone-number link mask, so the support number in this message
			// becomes tappable.
			childTextView.setAutoLinkMask(4);
			childTextView.setText(
					context.getResources().getString(R.string.home_message, CommonUIGlobalValues.getCustomerServicePhoneNumber()));
		}
		else if (deviceMessage.equalsIgnoreCase(context.getResources().getString(R.string.flash_message)))
		{
			// A flash message that is not hot gets an OK button. Pressing it marks the message
			// continued, as handled in the click listener below.
			if (!listDataHeader.get(groupPosition).getDeviceFlashMessage().getFlashHot())
			{
				childTextView.setText(Html.fromHtml(listDataHeader.get(groupPosition).getDeviceFlashMessage().getFlashText()));
				childButton.setVisibility(View.VISIBLE);
				childButton.setText(context.getResources().getString(R.string.ok));
				childImgView.setVisibility(View.GONE);
			}
			else
			{
				childButton.setVisibility(View.GONE);
				childImgView.setVisibility(View.GONE);
				childTextView.setText(Html.fromHtml(listDataHeader.get(groupPosition).getDeviceFlashMessage().getFlashText()));

			}
		}
		else if (deviceMessage.equalsIgnoreCase("DEVICE_RISK ASSESMENT"))
		{
			childImgView.setVisibility(View.GONE);
			childTextView.setText(context.getResources().getString(R.string.risk_assessment, CommonUIGlobalValues.getCustomerServicePhoneNumber()));
		}
		else
		{
			// Any unrecognised notice is shown as its own text.
			childTextView.setText(deviceMessage);
		}
		// The icon is chosen separately from the text, so the special notices above still get an
		// icon image, even though it is hidden for them.
		if (deviceMessage.equalsIgnoreCase(context.getResources().getString(R.string.device_nickname)))
		{
			childImgView.setImageResource(R.drawable.group_sub_btn_edit);
		}
		else if (deviceMessage.equalsIgnoreCase(context.getResources().getString(R.string.remove_from_group)))
		{
			childImgView.setImageResource(R.drawable.group_sub_btn_delete);
		}
		else
		{
			childImgView.setImageResource(R.drawable.group_sub_btn_next);
		}

		// The listener is set again on every bind, so a recycled button always acts on the row it
		// now shows.
		childButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (deviceMessage.equalsIgnoreCase(context.getResources().getString(R.string.flash_message)))
				{
					// Marking the flash message as continued and reloading the sorted map lets the
					// fragment rebuild the child lists before the redraw.
					listDataHeader.get(groupPosition).getDeviceFlashMessage().setFlashContinued(true);
					// This replaces the map reference held since construction, so later lookups
					// use the fragment's new map.
					listDataChild = groupDeviceFragment.getSortedGroupDeviceList();
					notifyDataSetChanged();
				}
				else if (deviceMessage.equalsIgnoreCase("DEVICE_OTA_PENDING"))
				{
					((HomeActivity) context).performOTAPendingRequest(listDataHeader.get(groupPosition).getDeviceMin(),
							listDataHeader.get(groupPosition).getDeviceEsn());
					List<String> noticeList = new ArrayList<>();
					List<String> updateNoticeList = new ArrayList<>();
					// The list is read and written back under the same key rule as getChild.
					String noticeKey = listDataHeader.get(groupPosition).getDeviceNickName() != null && !listDataHeader.get(groupPosition)
							.getDeviceNickName().isEmpty() ? listDataHeader.get(groupPosition).getDeviceNickName() : context.getResources()
							.getString(R.string.dummy_nickname) + groupPosition;
					noticeList = listDataChild.get(noticeKey);

					// Each pass adds exactly one element, so updateNoticeList.size() equals i when
					// add(i, ...) runs and the replacement lands in the same slot. The notices
					// keep their order with only DEVICE_OTA_PENDING swapped for OTA_PENDING_NEW.
					for (int i = 0; i < noticeList.size(); i++)
					{
						if (noticeList.get(i).equalsIgnoreCase("DEVICE_OTA_PENDING"))
						{
							updateNoticeList.add(i, "OTA_PENDING_NEW");
						}
						else
						{
							updateNoticeList.add(noticeList.get(i));
						}
					}
					// Storing a new list under the same key replaces the old notices. The next
					// bind then shows the "sent" message with an OK button instead of the Resolve
					// button.
					listDataChild.put(noticeKey, updateNoticeList);
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Uses the same key rule as getChild, so the count and the items always come from one
		// list.
		return listDataHeader.get(groupPosition).getDeviceNickName() != null && !listDataHeader.get(groupPosition).getDeviceNickName().isEmpty()
				? listDataChild.get(listDataHeader.get(groupPosition).getDeviceNickName()).size() : listDataChild.get(context.getResources()
						.getString(R.string.dummy_nickname) + groupPosition).size();

	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return listDataHeader.get(groupPosition).getDeviceNickName();
	}

	@Override
	public int getGroupCount()
	{
		return listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		String headerTitle = getGroup(groupPosition) != null ? (String) getGroup(groupPosition) : "";
		if (convertView == null)
		{
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = infalInflater.inflate(R.layout.groupdevice_header, null);
		}

		final RelativeLayout group_header_layout = (RelativeLayout) convertView.findViewById(R.id.group_header_layout);
		final ImageView iconExpand = (ImageView) convertView.findViewById(R.id.icon_expand);
		final ImageView iconDevice = (ImageView) convertView.findViewById(R.id.device_icon);
		iconDevice.setVisibility(View.VISIBLE);
		iconExpand.setVisibility(View.VISIBLE);
		Typeface Regularfont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface Boldfont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");

		final TextView groupname_header = (TextView) convertView.findViewById(R.id.group_name_header);
		groupname_header.setText(headerTitle);
		groupname_header.setTextColor(ContextCompat.getColor(context, R.color.color_SMBlack_STBlack_NTDarkBlue_TRBlack_WFMDarkBlue_TWWhite_GSWhite));
		groupname_header.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.TextSizeXmedium));
		groupname_header.setTypeface(Boldfont);
		group_header_layout.setBackground(ContextCompat.getDrawable(context, R.color.color_SMGray_STDarkGreen_NTDarkBlue_TRBlue_WFMWhite_TWBlack_GSMidGrey));

		final TextView groupPhNumber_phone = (TextView) convertView.findViewById(R.id.group_phNumber_header);
		final TextView groupleaseStatus = (TextView) convertView.findViewById(R.id.group_leaseStatus_header);
		// The lease label starts hidden, so only device rows whose status passes the check below
		// show it.
		groupleaseStatus.setVisibility(View.GONE);
		// Header titles equal to these string resources are menu rows, not devices. Any other
		// title falls through to the device layout in the last branch.
		if (headerTitle.equalsIgnoreCase(context.getResources().getString(R.string.add_device)))
		{
			groupname_header.setPadding(0, 14, 0, 14);
			groupPhNumber_phone.setVisibility(View.GONE);
			iconDevice.setImageResource(R.drawable.groupmanage_ic_adddevice);
			iconExpand.setImageResource(R.drawable.groupmanage_ic_right_adddevice);
		}
		else if (headerTitle.equalsIgnoreCase(context.getResources().getString(R.string.group_nickname)))
		{
			groupname_header.setPadding(12, 11, 0, 11);
			groupname_header.setTypeface(Regularfont);
			groupname_header.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.TextSizeMedium));
			groupPhNumber_phone.setVisibility(View.GONE);
			groupname_header.setTextColor(ContextCompat.getColorStateList(context, R.drawable.popup_text_color));

			group_header_layout.setBackground(ContextCompat.getDrawable(context, R.color.color_SMGray_STDarkGreen_NTDarkBlue_TRBlue_WFMWhite_TWBlack_GSMidGrey));
			iconDevice.setVisibility(View.GONE);
			iconExpand.setImageResource(R.drawable.button_popup_edit);
		}
		else if (headerTitle.equalsIgnoreCase(context.getResources().getString(R.string.data_manager)))
		{
			groupname_header.setPadding(12, 11, 0, 11);
			groupname_header.setTypeface(Regularfont);
			groupname_header.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.TextSizeMedium));
			groupPhNumber_phone.setVisibility(View.GONE);
			groupname_header.setTextColor(ContextCompat.getColorStateList(context, R.drawable.popup_text_color));
			group_header_layout.setBackground(ContextCompat.getDrawable(context, R.color.color_SMGray_STDarkGreen_NTDarkBlue_TRBlue_WFMWhite_TWBlack_GSMidGrey));
			iconDevice.setVisibility(View.GONE);
			iconExpand.setImageResource(R.drawable.button_popup_next);
		}
		else if (headerTitle.equalsIgnoreCase(context.getResources().getString(R.string.device_transactions)))
		{
			groupname_header.setPadding(11, 12, 0, 11);
			groupname_header.setTypeface(Regularfont);
			groupname_header.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.TextSizeMedium));
			groupPhNumber_phone.setVisibility(View.GONE);
			groupname_header.setTextColor(ContextCompat.getColorStateList(context, R.drawable.popup_text_color));
			group_header_layout.setBackground(ContextCompat.getDrawable(context, R.color.color_SMGray_STDarkGreen_NTDarkBlue_TRBlue_WFMWhite_TWBlack_GSMidGrey));
			iconDevice.setVisibility(View.GONE);
			iconExpand.setImageResource(R.drawable.button_popup_next);
		}
		else if (headerTitle.equalsIgnoreCase(context.getResources().getString(R.string.login_to_see_this_device)))
		{
			groupname_header.setPadding(0, 14, 0, 14);
			groupPhNumber_phone.setVisibility(View.GONE);
			iconDevice.setImageResource(R.drawable.groupmanage_ic_devicenickname);
			iconExpand.setImageResource(R.drawable.groupmanage_ic_right_adddevice);
		}
		else if (headerTitle.equalsIgnoreCase(context.getResources().getString(R.string.future_device)))
		{
			groupname_header.setPadding(0, 14, 0, 14);
			groupPhNumber_phone.setVisibility(View.GONE);
			iconDevice.setImageResource(R.drawable.groupmanage_ic_adddevice);
			iconExpand.setVisibility(View.GONE);
		}
		else if (headerTitle.equalsIgnoreCase(context.getResources().getString(R.string.group_members_options)))
		{
			groupname_header.setPadding(9, 11, 0, 11);
			groupname_header.setTypeface(Boldfont);
			groupname_header.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.TextSizeMedium));
			group_header_layout.setBackground(
					ContextCompat.getDrawable(context, R.color.color_SMGreen_STGreen_NTBlue_TRGreen_WFMLightGrayOutline_TWGreen_GSGreen));
			groupPhNumber_phone.setVisibility(View.GONE);
			iconExpand.setVisibility(View.GONE);
			iconDevice.setVisibility(View.GONE);
		}
		else
		{
			if (isExpanded)
			{
				iconExpand.setImageResource(R.drawable.groupmanage_ic_upsubmenu);
			}
			else
			{
				iconExpand.setImageResource(R.drawable.groupmanage_ic_downsubmenu);
			}

			groupPhNumber_phone.setVisibility(View.VISIBLE);
			groupname_header.setPadding(0, 0, 0, 0);
			groupname_header.setTypeface(Boldfont);
			String mdn = listDataHeader.get(groupPosition).getDeviceMin();
			// Only a 10-digit number on a non-BYOT device is formatted, so the substrings cannot
			// run past the end. "3055551234" becomes "(305) 555-1234". In every other case the ESN
			// is shown instead.
			if (!(mdn.length() != 10 || listDataHeader.get(groupPosition).getDeviceType().equals("BYOT")))
			{
				mdn = "(" + mdn.substring(0, 3) + ") " + mdn.substring(3, 6) + "-" + mdn.substring(6);
				groupPhNumber_phone.setText(mdn);
			}
			else
			{
				groupPhNumber_phone.setText(listDataHeader.get(groupPosition).getDeviceEsn());
			}

			// The label is shown for any status except null, 1000, 1003 and 1004.
			if (!(((listDataHeader.get(groupPosition).getLeaseStatus() == null)) || (listDataHeader.get(groupPosition).getLeaseStatus()
					.equals("1000")) || (listDataHeader.get(groupPosition).getLeaseStatus().equals("1003"))
					|| (listDataHeader.get(groupPosition).getLeaseStatus().equals("1004")))
			)
			{
				groupleaseStatus.setVisibility(View.VISIBLE);
				// Clearing first keeps a recycled view from keeping an old label when the status
				// matches none of the codes below. In that case the label stays visible but empty.
				groupleaseStatus.setText("");

				if (listDataHeader.get(groupPosition).getLeaseStatus().equals("1001"))
				{
					groupleaseStatus.setText(R.string.lease_status_current);
				}

				if (listDataHeader.get(groupPosition).getLeaseStatus().equals("1002"))
				{
					groupleaseStatus.setText(R.string.lease_status_current_r);
				}

				if (listDataHeader.get(groupPosition).getLeaseStatus().equals("1006"))
				{
					groupleaseStatus.setText(R.string.lease_status_return);
				}

				if (listDataHeader.get(groupPosition).getLeaseStatus().equals("1005"))
				{
					groupleaseStatus.setText(context.getResources().getString(R.string.lease_status_review));
				}
			}

			iconDevice.setImageResource(R.drawable.groupmanage_ic_devicenickname);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	/**
	 * Either dialog button only dismisses the dialog.
	 */
	private CustomDialogFragment.CustomDialogFragmentListener doNothingListener = new CustomDialogFragment.CustomDialogFragmentListener()
	{

		@Override
		public void onDialogRightPositiveClick(DialogFragment dialogFrag)
		{
			dialogFrag.dismiss();
		}

		@Override
		public void onDialogLeftNegativeClick(DialogFragment dialogFrag)
		{
			dialogFrag.dismiss();
		}
	};
}
