/*
 * Shows up to 30 stores read from the "STORE_DATA" shared preferences, where each store is a set
 * of keys ending in its index. Each row shows name, address, phone and distance, and has buttons
 * to navigate to the store or dial it. Tapping a row returns its index as the LIST_POSITION result
 * and closes the screen. The adapter and every click listener index into the same storeInfo list.
 * Dialing runs from the phone listener through checkPermissionForPhone to makePhoneCall, either at
 * once or after the CALL_PHONE permission request with code 0 is granted.
 */
package com.selnonia.generic.myaccountcommonui.mapping;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a list of store locations
 */
public class MappingStoreListActivity extends BaseUIActivity {
    /**
     * Filled once in onCreate in saved-index order. The positions held by the listeners and the
     * returned LIST_POSITION all refer to this order.
     */
    private List<Retailer> storeInfo;
    private ListView storeListView;
    /**
     * Set by the phone button before the permission check, so makePhoneCall can still read it when
     * it runs later from the permission callback.
     */
    private String selectedStorePhoneNumber;
    private Context ctx;

    /**
     * This method inflates the store locations into the XML layout and displays it
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list_view_layout);
        setActionBarToolBar(getResources().getString(R.string.mapping_activty_title));
        ctx = this;

        storeListView = (ListView) findViewById(R.id.StoreListView);

        storeInfo = new ArrayList<Retailer>();

        SharedPreferences settings = getSharedPreferences("STORE_DATA", Context.MODE_PRIVATE);

        int counter = 0;
        // Reading stops at index 30 or at the first index whose name is missing or empty. A gap
        // ends the list: if name 2 is empty, stores 3 and on are ignored even if they exist.
        while ((counter < 30) && !settings.getString("STORE_NAME_"+counter, "").isEmpty())  {

            storeInfo.add(new Retailer());
            storeInfo.get(counter).setName(settings.getString("STORE_NAME_"+counter, ""));
            storeInfo.get(counter).setAddress(settings.getString("STORE_ADDRESS_"+counter, ""));
            // The second address line is built as "city, state zip" from three separate keys.
            storeInfo.get(counter).setAddress2(settings.getString("STORE_CITY_"+counter, "") + ", "
                    + settings.getString("STORE_STATE_"+counter, "") + " "
                    + settings.getString("STORE_ZIP_"+counter, ""));
            storeInfo.get(counter).setPhoneNumber(settings.getString("STORE_PHONE_"+counter, ""));
            storeInfo.get(counter).setDistance(settings.getString("STORE_DISTANCE_"+counter, ""));
            // Coordinates are saved as ints scaled by ten million, so 123456789 reads back as
            // 12.3456789. A missing key gives 0.0.
            double lastStoreLatitude = settings.getInt("STORE_LATITUDE_"+counter, 0) / 10000000.0;
            double lastStoreLongitude = settings.getInt("STORE_LONGITUDE_"+counter, 0) / 10000000.0;
            // Kept as strings on Retailer; getLat and getLng parse them back into doubles.
            storeInfo.get(counter).setLat(new Double(lastStoreLatitude).toString());
            storeInfo.get(counter).setLng(new Double(lastStoreLongitude).toString());
            counter++;
        }

        StoreListAdapter adapter = new StoreListAdapter(this, R.layout.store_list, storeInfo);
        storeListView.setAdapter(adapter);
    }

    /**
     * Call used to dial the phone number for a specific store location
     */
    private void makePhoneCall() {
        Intent dialIntent  = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + selectedStorePhoneNumber));

        // The dial intent starts only when CALL_PHONE is granted; otherwise this method does
        // nothing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

            startActivity(dialIntent);

        }
    }

    /**
    * Checks the permissions to make the phone call when the phone button is click and if enabled
    * it calls the makePhoneCall() method
     */
    public void checkPermissionForPhone() {
        // Request code 0 must match the case handled in onRequestPermissionsResult, which resumes
        // the call once the permission is granted.
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.CALL_PHONE};
            ActivityCompat.requestPermissions(MappingStoreListActivity.this, permissions, 0);
            return;
        }
        makePhoneCall();
    }

    /**
     * Permission grants the permission to make the phone call
     * @param req   Requester
     * @param permissions Permissions request
     * @param results Permissions results
     */
    @Override
    public void onRequestPermissionsResult(int req, String[] permissions, int[] results) {
        switch (req) {
            case 0: {
                // Android delivers empty result arrays when the request is interrupted, so the
                // length check treats that the same as a denial.
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "Permission Granted");
                    makePhoneCall();
                } else {
                    Log.e("Permission", "Permission Denied");
                    CustomToast.toastNow(this,"Permission Denied ! Enable Permission in the Settings to make the Phone Call",true);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(req, permissions, results);
        }
    }

    /**
     * Creates the actionbar menu options on this screen
     * @param menu menu
     * @return true or false based on Load.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_maplist, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * If the option selected, it makes the request for the mapping screen to show all map pins
     * @param item item to be selected from the menu
     * @return true or false
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int id = item.getItemId();
        // The map button closes this screen without setting a result, which returns to the
        // previous screen.
        if(id == R.id.store_map_btn){
            finish();
            returnValue = true;
        }else if(id == android.R.id.home) {
            // Up navigation starts the activity named by the PARENT_CLASS extra, a fully qualified
            // class name, and then finishes this one. Without the extra, the default handling
            // applies.
            String parentClassName = getIntent().getStringExtra("PARENT_CLASS");
            if (parentClassName != null) {
                Intent intent = null;
                try {
                    intent = new Intent(MappingStoreListActivity.this, Class.forName(parentClassName));
                } catch (ClassNotFoundException e) {
                    intent = null;
                }
                startActivity(intent);
                finish();
                returnValue = true;
            } else {
                returnValue = super.onOptionsItemSelected(item);
            }
        }else{
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * Binds one Retailer per row using the store_list layout, and attaches navigation, phone and
     * row-click listeners that remember the row position.
     */
    private class StoreListAdapter extends ArrayAdapter<Retailer> {
        private List<Retailer> items;
        private Context context;

        public StoreListAdapter(Context context, int textViewResourceId, List<Retailer> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context = context;
        }

        /**
         * Displays store locations in a list format.
         * @param position Position
         * @param convertView View
         * @param parent parent
         * @return Store location details
         */

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row view when one is given and inflates a new one only when
            // needed.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.store_list, null);
            }
            Retailer store = items.get(position);
            if (store != null) {
                TextView storeNameTextView = (TextView) v.findViewById(R.id.store_name);
                TextView storeAddressTextView = (TextView) v.findViewById(R.id.store_address);
                TextView storeAddressTextView2 = (TextView) v.findViewById(R.id.store_address2);
                TextView storePhoneTextView = (TextView) v.findViewById(R.id.store_phone_number);
                TextView storeDistanceTextView = (TextView) v.findViewById(R.id.store_distance);
                float dist = 0;
                if (storeNameTextView != null) {
                    storeNameTextView.setText(store.getName());
                }
                if (storeAddressTextView != null) {
                    storeAddressTextView.setText(store.getAddress());
                }
                if (storeAddressTextView2 != null) {
                    storeAddressTextView2.setText(store.getAddress2());
                }
                if (storePhoneTextView != null) {
                    storePhoneTextView.setText(store.getPhoneNumber());
                }
                // Distance is parsed from its saved string and rounded to one decimal place: 3.46
                // becomes round(34.6) = 35, then 3.5, shown as "3.5mi".
                dist =Float.valueOf(store.getDistance());
                dist = ((float) Math.round(dist*10))/10;
                if (storeDistanceTextView != null) {
                    storeDistanceTextView.setText(String.format("%.1f"+"mi",dist));
                }
                ImageButton navigationbtn = (ImageButton) v.findViewById(R.id.navigation_btn);
                // New listeners are made on every bind with the current position, so a recycled
                // view always acts on the store it now shows.
                navigationbtn.setOnClickListener(new OnNavigationButtonClickListener(position));
                v.setOnClickListener(new OnItemClickListener(position));

                ImageButton phonebtn = (ImageButton) v.findViewById(R.id.phone_btn);

                // The phone button is hidden for numbers shorter than ten characters; INVISIBLE
                // keeps the button's space in the row layout.
                if(store.getPhoneNumber().length()<10){
                    phonebtn.setVisibility(View.INVISIBLE);
                }else{
                    phonebtn.setVisibility(View.VISIBLE);
                }
                phonebtn.setOnClickListener(new OnPhoneButtonClickListener(position));
                v.setOnClickListener(new OnItemClickListener(position));
            }
            return v;
        }
    }
    /**
     * Holds one store's display fields and its coordinates. The coordinates are stored as strings
     * and parsed on each read.
     */
    public class Retailer {
        private String name, address, address2, phone, distance, lat, lng;
        public String getDistance() {
            return distance;
        }
        public void setDistance(String newDistance) {
            distance = newDistance;
        }
        public String getAddress() {
            return address;
        }
        public void setAddress(String newAddress) {
            address = newAddress;
        }
        public String getAddress2() {
            return address2;
        }
        public void setAddress2(String newAddress2) {
            address2 = newAddress2;
        }
        public String getName() {
            return name;
        }
        public void setName(String newName) {
            name = newName;
        }
        public String getPhoneNumber() {
            return phone;
        }
        public void setPhoneNumber(String newPhone) {
            phone = newPhone;
        }
        /**
         * Double.parseDouble throws on null or non-numeric text; onCreate always sets a numeric
         * string before the list is shown.
         */
        public double getLat() {
            return Double.parseDouble(lat);
        }
        public void setLat(String newLat) {
            lat = newLat;
        }
        public double getLng() {
            return Double.parseDouble(lng);
        }
        public void setLng(String newLng) {
            lng = newLng;
        }
    }
    private class OnNavigationButtonClickListener implements View.OnClickListener {
        private int mPosition;
        OnNavigationButtonClickListener(int position){
            mPosition = position;
        }
        /**
         * When the navigation icon is clicked, starts navigation to the selected location
         * @param arg0 The clicked view
         */
        @Override
        public void onClick(View arg0) {
            // The navigation intent carries the store's latitude and longitude as the query of a
            // navigation URI. Any app registered for that scheme handles it.
            double Lat = storeInfo.get(mPosition).getLat();
            double Lng = storeInfo.get(mPosition).getLng();
            String url = "google.navigation:q=" + Lat + "," + Lng;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }
    private class OnPhoneButtonClickListener implements View.OnClickListener {
        private int mPosition;
        OnPhoneButtonClickListener(int position){
            mPosition = position;
        }
        /**
         * When the phone icon is clicked it opens the dialer with the store's phone number
         * @param arg0 The clicked view
         */
        @Override
        public void onClick(View arg0) {
            // The number is kept in a field because the permission request may finish
            // asynchronously, after this click handler has returned.
            selectedStorePhoneNumber = storeInfo.get(mPosition).getPhoneNumber();
            checkPermissionForPhone();
        }
    }
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;
        OnItemClickListener(int position){
            mPosition = position;
        }
        /**
         * When a location is selected from the list view, it has a listener to send the position to the previous activity
         * @param arg0 The clicked view
         */
        @Override
        public void onClick(View arg0) {
            // Returns RESULT_OK with the row index under LIST_POSITION, then closes. The caller
            // can read the same saved index to find the chosen store.
            Intent intent = new Intent();
            intent.putExtra("LIST_POSITION", mPosition);
            setResult(BaseUIActivity.RESULT_OK,intent);
            finish();
        }
    }
}
