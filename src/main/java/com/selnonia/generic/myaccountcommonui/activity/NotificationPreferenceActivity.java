/*
 * Shows per-device push notification toggles from the shared tag list held in
 * CommonUIGlobalValues. setNotificationPreference changes one entry's flag in that shared list. It
 * also rewrites every flag to SharedPreferences, keyed by ESN. Each time the screen stops, the
 * whole list is sent to the server with the account ID through the RoboSpice manager.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.adapter.NotificationPreferenceAdapter;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.TagDetails;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.restrequest.SetPushNotificationPreferenceRequest;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import java.util.ArrayList;
import java.util.List;

public class NotificationPreferenceActivity extends BaseUIActivity {

	ListView lv_tags;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_preference);
        setActionBarToolBar(getResources().getString(R.string.notification_preferences));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        List<TagDetails> tagsList = CommonUIGlobalValues.getPrefMap();
        // A null list is replaced with a local empty one so the adapter always gets a list. The
        // shared value itself stays null.
        if(tagsList == null){
        	tagsList = new ArrayList<TagDetails>();
        }
        NotificationPreferenceAdapter notificationPreferenceAdapter = new NotificationPreferenceAdapter(context,tagsList);
		lv_tags = (ListView) findViewById(R.id.ua_tag_list);
		lv_tags.setAdapter(notificationPreferenceAdapter);
    }

	@Override
	protected void onStop(){
		super.onStop();
		ArrayList<TagDetails> prefs = CommonUIGlobalValues.getPrefMap();
		// Runs on every stop, so leaving the screen always pushes the current shared list.
		performSendNotificationPreferences(Integer.valueOf(GlobalOauthValues.getAccountId()), prefs);
    }
	
	public void setNotificationPreference(int position,boolean isPreference){
		ArrayList<TagDetails> prefs = CommonUIGlobalValues.getPrefMap();
		// position indexes the shared list directly and must be within its size.
		TagDetails tagDetail = prefs.get(position);
		tagDetail.setPreference(isPreference);
		prefs.set(position, tagDetail);
		SharedPreferences notificationPrefs = GlobalLibraryValues.getAppContext()
			.getSharedPreferences("NOTIFICATION_PREFERENCES",MODE_PRIVATE);
		SharedPreferences.Editor keyValuesEditor = notificationPrefs.edit();   
		// The full list is rewritten on each toggle, not just the changed entry. Entries with the
		// same ESN overwrite each other, and commit writes synchronously.
		for(TagDetails tagDetails : prefs)
			keyValuesEditor.putBoolean(tagDetails.getEsn(), tagDetails.getPreference());
		keyValuesEditor.commit();
	}
	
	// Send push notification preferences to API
 	private void performSendNotificationPreferences(int accountId,ArrayList<TagDetails> prefTagList) {
 		tfLogger.add(getClass().toString(), "performSendNotificationPriferences", " ");
 		SetPushNotificationPreferenceRequest request = new SetPushNotificationPreferenceRequest(accountId,prefTagList);
 		request.setPriority(50);
 		request.setRetryPolicy(null);
		// No listener is passed, so the result of the request is not observed here.
		MyApplication.getInstance().getSpiceManager().execute(request, null);
 	}
	
}
