/*
 * Looks up device records saved as a JSON list of TagDetails under pref_list in the
 * NOTIFICATION_LIST preferences, matching a device id against each record's MIN or ESN. Each call
 * re-reads and re-parses the list, and the first matching record wins.
 */
package com.selnonia.generic.myaccountcommonui.Urban;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.TagDetails;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UrbanNotificationUtilities {

    /**
     * Returns My Account for the account id. Otherwise the first record whose MIN or ESN equals
     * the id supplies the first non-empty of nickname, then MIN, else its ESN. For example, a
     * record with an empty nickname, MIN A and ESN B, looked up by B, yields A. A missing list or
     * no match gives Others.
     */
    public static String fetchTagFromDeviceID(String deviceID){

        if(!deviceID.equals(GlobalOauthValues.getAccountId())){
            SharedPreferences notificationList = GlobalLibraryValues.getAppContext()
                    .getSharedPreferences("NOTIFICATION_LIST",0);

            // Gson object to read from GSON.
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            String value;
            value = notificationList.getString("pref_list", null);
            Type listOfTestObject = new TypeToken<ArrayList<TagDetails>>() {
            }.getType();
            ArrayList<TagDetails> list = gson.fromJson(value, listOfTestObject);
            if(list != null) {
                for(TagDetails tagDetails : list){
                    if(deviceID.equals(tagDetails.getMin()) || deviceID.equals(tagDetails.getEsn())){
                        return tagDetails.getNickName() != null && !tagDetails.getNickName().isEmpty() ? tagDetails.getNickName() :
                                (tagDetails.getMin() != null && !tagDetails.getMin().isEmpty() ? tagDetails.getMin() :
                                        tagDetails.getEsn());
                    }
                }
            }
            return "Others";
        }
        return "My Account";
    }

    /**
     * Turns a device id into its ESN: a match on either ESN or MIN returns that record's ESN. A
     * missing list, for which Gson returns null from the null string, or no match gives notfound.
     */
    public static String fetchESNFromDeviceID(String deviceID){

        SharedPreferences notificationList = GlobalLibraryValues.getAppContext()
                .getSharedPreferences("NOTIFICATION_LIST",0);

        // Gson object to read from GSON.
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        String value;
        value = notificationList.getString("pref_list", null);
        Type listOfTestObject = new TypeToken<ArrayList<TagDetails>>() {
        }.getType();
        ArrayList<TagDetails> list = gson.fromJson(value, listOfTestObject);
        if(list != null) {
            for (TagDetails tagDetails : list) {
                if (deviceID.equals(tagDetails.getEsn())) {
                    return tagDetails.getEsn();
                }else if(deviceID.equals(tagDetails.getMin())){
                    return tagDetails.getEsn();
                }
            }
        }else
            return "notfound";

        return "notfound";
    }
}
