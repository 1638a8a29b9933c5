/*
 * Lists Urban Airship inbox messages that belong to the default display device, and opens a tapped
 * message in the inbox message viewer. The header shows the device MIN, or the ESN if the MIN is
 * missing. One of two cases may then replace it, with the validated nickname or a tag from
 * UrbanNotificationUtilities. The same two cases decide which device ids a message's DEVICE_ID
 * extra must match. Messages without DEVICE_ID are left out, and so is every message when neither
 * case holds; the list then shows its empty view.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.Urban.UrbanNotificationUtilities;
import com.selnonia.generic.myaccountcommonui.adapter.DefaultDeviceNotificationHistoryAdapter;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;

import java.util.ArrayList;
import java.util.List;

public class  DefaultDeviceNotificationHistoryActivity extends BaseUIActivity
{
	private List<RichPushMessage> notificationListData;
	private List<RichPushMessage> deviceMsgList;
	private TextView deviceName;
	private String defaultEsn = "";
	private DefaultDeviceNotificationHistoryAdapter defaultDeviceNotificationHistoryAdapter;
	
	ListView notificationListView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_device_notification_history);
		setActionBarToolBar(getResources().getString(R.string.notification_inbox));
				
		deviceName = (TextView)findViewById(R.id.deviceTextView);
		TextView emptyText = (TextView)findViewById(android.R.id.empty);

		if(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin() !=null && !CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin().isEmpty() )
			deviceName.setText(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin());
		else
			deviceName.setText(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn());

		String tagESN = CommonUIGlobalValues.getDefaultDisplayIds().getDeviceEsn();

		SharedPreferences notificationPrefs = GlobalLibraryValues.getAppContext().getSharedPreferences("NOTIFICATION_PREFERENCES", Context.MODE_PRIVATE);

		// In case one, the default device is the validated one (same MIN), so a non-empty nickname
		// replaces the header. In case two, NOTIFICATION_PREFERENCES holds a key equal to the
		// default ESN, and the header uses the tag fetched for the default MIN, or for the ESN
		// when the MIN is null.
		if (CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin() != null && CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin().equals(CommonUIGlobalValues.getValidatedIds().getDeviceMin()))
		{
			if (CommonUIGlobalValues.getValidatedIds().getDeviceNickName() != null && !CommonUIGlobalValues.getValidatedIds().getDeviceNickName().isEmpty())
				deviceName.setText(CommonUIGlobalValues.getValidatedIds().getDeviceNickName());
		} else if (notificationPrefs.contains(tagESN))
			deviceName.setText(UrbanNotificationUtilities.fetchTagFromDeviceID(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin() != null ? CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin() : tagESN));


		// Every inbox message is scanned, only matches go into deviceMsgList, and the adapter is
		// built on that filtered list.
		notificationListData = UAirship.shared().getInbox().getMessages();
		deviceMsgList = new ArrayList<RichPushMessage>();

		for (RichPushMessage pushMessage : notificationListData)
		{
			if(pushMessage.getExtras().containsKey("DEVICE_ID"))
			{
				String deviceId = pushMessage.getExtras().getString("DEVICE_ID");
				if (CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin() != null && CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin().equals(CommonUIGlobalValues.getValidatedIds().getDeviceMin()))
				{
					// In case one, a message matches if its DEVICE_ID equals the validated MIN or
					// ESN. In case two, it matches if it equals the default ESN or MIN.
					if (deviceId.equals(CommonUIGlobalValues.getValidatedIds().getDeviceMin()) || deviceId.equals(CommonUIGlobalValues.getValidatedIds().getDeviceEsn()))
						deviceMsgList.add(pushMessage);
				} else if (notificationPrefs.contains(tagESN))
				{
					if (deviceId.equals(tagESN) || deviceId.equals(CommonUIGlobalValues.getDefaultDisplayIds().getDeviceMin()))
						deviceMsgList.add(pushMessage);
				}
			}
		}

		defaultDeviceNotificationHistoryAdapter = new DefaultDeviceNotificationHistoryAdapter(context, deviceMsgList);
			
		notificationListView = (ListView)findViewById(R.id.dev_msg_list);	
		notificationListView.setAdapter(defaultDeviceNotificationHistoryAdapter);
		// The ListView shows emptyText whenever the adapter holds no messages, for example when no
		// message matched either case.
		notificationListView.setEmptyView(emptyText);
		notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
	        {	
	        	// The message is looked up in the adapter by position and opened by its message id
	        	// through the shared inbox.
	        	RichPushMessage pushMessage =  defaultDeviceNotificationHistoryAdapter.getItem(position);
	        	if(pushMessage != null)
	        		UAirship.shared().getInbox().startMessageActivity(pushMessage.getMessageId());
	        }
	    });	
	}	
}
