/*
 * Sorts the Urban Airship rich-push inbox into expandable groups and shows them, one group open at
 * a time. It builds one group per device tag in the shared preference list, plus fixed "account"
 * and "other" groups. Each message goes to a group by its DEVICE_ID extra. The account group is
 * placed first and the other group last. Tapping a message opens it in the inbox's message
 * activity. The menu opens the preference screen and forwards the PARENT_CLASS extra.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.Urban.UrbanNotificationUtilities;
import com.selnonia.generic.myaccountcommonui.adapter.NotificationHistoryExpandableAdapter;
import com.selnonia.generic.myaccountlibrary.TagDetails;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationHistoryActivity extends BaseUIActivity {
    private NotificationHistoryExpandableAdapter notificationHistoryExpandableAdapter;
    private ExpandableListView notificationListView;
    private Context context;
    private String parentClass;
    /**
     * Holds the open group, or -1 when none is open. It survives onResume so the same group can be
     * reopened.
     */
    private int lastExpandedPosition;
    private List<RichPushMessage> notificationListData;
    ArrayList<TagDetails> list_tag_details;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_notifications_list);
        setActionBarToolBar(getResources().getString(R.string.notification_inbox));
        lastExpandedPosition = -1;
        // The launching intent must carry extras. PARENT_CLASS is only kept so it can be forwarded
        // to the preference screen.
        parentClass = getIntent().getExtras().getString("PARENT_CLASS");
        notificationListView = (ExpandableListView) findViewById(R.id.notificationList);
        notificationListData = UAirship.shared().getInbox().getMessages();
        list_tag_details = CommonUIGlobalValues.getPrefMap();
        // Maps group titles to their messages. The two fixed groups are added first so the lookups
        // in the sorting loop below always find a list.
        HashMap<String, List<RichPushMessage>> tagListHashMap = new HashMap<String, List<RichPushMessage>>();
        List<RichPushMessage> accountNotificatoinList = new ArrayList<RichPushMessage>();
        tagListHashMap.put(getResources().getString(R.string.account_notifications),accountNotificatoinList);
        List<RichPushMessage> otherNotificationList = new ArrayList<RichPushMessage>();
        tagListHashMap.put(getResources().getString(R.string.other_notifications),otherNotificationList);
        if(list_tag_details!=null){
            for (int i = 0; i < list_tag_details.size(); i++) {
                String tag;
                TagDetails tagDetails = list_tag_details.get(i);
                // The group title falls back from nickname to MIN to ESN. For example, an empty
                // nickname with a non-empty MIN gives a group named after the MIN.
                if (tagDetails.getNickName() != null && !tagDetails.getNickName().isEmpty()) {
                    tag = tagDetails.getNickName();
                } else if (tagDetails.getMin() != null && !tagDetails.getMin().isEmpty()) {
                    tag = tagDetails.getMin();
                } else {
                    tag = tagDetails.getEsn();
                }
                List<RichPushMessage> deviceNotificaitonList = new ArrayList<RichPushMessage>();
                // A repeated tag replaces the earlier empty list, so devices with the same title
                // share one group.
                tagListHashMap.put(tag,deviceNotificaitonList);
            }
        }
        // Every message lands in exactly one list. A message with no DEVICE_ID, or whose derived
        // tag matches no group, goes to the other group.
        for(RichPushMessage pushMessage : notificationListData){
            if(pushMessage.getExtras().containsKey("DEVICE_ID")){
                // The tag derived from the device ID must equal the title computed above, or the
                // message falls through to the other group.
                String tag = UrbanNotificationUtilities.fetchTagFromDeviceID(pushMessage.getExtras().getString("DEVICE_ID"));
                if(!tagListHashMap.containsKey(tag)){
                    tagListHashMap.get(getResources().getString(R.string.other_notifications)).add(pushMessage);
                }else{
                    tagListHashMap.get(tag).add(pushMessage);
                }
            }else{
                tagListHashMap.get(getResources().getString(R.string.other_notifications)).add(pushMessage);
            }
        }
        // HashMap key order is unspecified, so only the two fixed groups get a set position.
        // Device groups keep whatever order the map gives between them.
        List<String> tagsList = new ArrayList<>(tagListHashMap.keySet());
        if(tagsList.contains(getResources().getString(R.string.account_notifications))){
            int index = tagsList.indexOf(getResources().getString(R.string.account_notifications));
            // Removes by int index rather than by object, then reinserts the title at index 0.
            tagsList.remove(index);
            tagsList.add(0,getResources().getString(R.string.account_notifications));
        }
        if(tagsList.contains(getResources().getString(R.string.other_notifications))){
            int index = tagsList.indexOf(getResources().getString(R.string.other_notifications));
            tagsList.remove(index);
            // Re-appending moves the other group to the end, after all device groups.
            tagsList.add(getResources().getString(R.string.other_notifications));
        }
        notificationHistoryExpandableAdapter = new NotificationHistoryExpandableAdapter(context, tagsList, tagListHashMap);
        notificationListView.setAdapter(notificationHistoryExpandableAdapter);
        notificationListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously open group. Expanding the group that is already
                // recorded does not collapse it.
                if(lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    notificationListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
        notificationListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                RichPushMessage pushMessage = notificationHistoryExpandableAdapter.getChild(groupPosition, childPosition);
                if(pushMessage!=null) {
                    // Opens the message by its ID. Returning false leaves the click unconsumed.
                    UAirship.shared().getInbox().startMessageActivity(pushMessage.getMessageId());
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the adapter again rebuilds the rows, which closes all groups. The recorded group
        // is then expanded again.
        if(notificationHistoryExpandableAdapter != null){
            notificationListView.setAdapter(notificationHistoryExpandableAdapter);
            if(lastExpandedPosition != -1) {
                notificationListView.expandGroup(lastExpandedPosition);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        // Both items come from the menu set up by the base class. Here the preference item is
        // shown and the chat item is hidden.
        menu.findItem(R.id.actionbar_ua_preference).setVisible(true);
        menu.findItem(R.id.chat_actionbar).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean bReturnVal = true;
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.actionbar_ua_preference:
                Intent intent = new Intent(context, NotificationPreferenceActivity.class);
                intent.putExtra("PARENT_CLASS", parentClass);
                // Starts the preference screen with request code 1 and passes PARENT_CLASS on.
                startActivityForResult(intent, 1);
                break;
            default:
                // For any other item the base handler runs a second time, and its result is
                // returned. For the preference item, true is returned.
                bReturnVal = super.onOptionsItemSelected(item);
                break;
        }
        return bReturnVal;
    }
}
