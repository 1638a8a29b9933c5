/*
 * Finds retail stores and shows them as pins on a map, starting a search from a typed query, a
 * long-pressed map point or a one-off GPS fix. On API 23 and above the map is built only after
 * fine-location permission is granted. onMapReady then registers the map listeners, creates the
 * GPS listener and replays any pending search intent. Every search sends a RetailersRequest
 * through the application's spice manager, and RetailerRequestListener parses the JSON reply into
 * markers. Results are also written into 30 indexed slots of the "STORE_DATA" preferences, and the
 * LIST_POSITION returned by the list screen picks the slot whose coordinates recentre the map.
 */
package com.selnonia.generic.myaccountcommonui.mapping;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountlibrary.AESHelper;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.MyAccountCrashlytics;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseRetailersList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.RetailersRequest;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;
import com.selnonia.generic.myaccountuilibrary.ui.GenericErrorDialogFragment;

/**
 * Acts as the listener for info-window clicks, long presses and the my-location button; setUpMap
 * registers all three, and setUpMapIfNeeded passes it to getMapAsync to receive onMapReady.
 */
public class MappingStoreMapActivity extends BaseUIActivity implements GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapLongClickListener, GoogleMap.OnMyLocationButtonClickListener,OnMapReadyCallback {

    /**
     * Starts as an empty list, so the store-list button check has an object before any search;
     * MapRetailers replaces it with each non-null result.
     */
    private ResponseRetailersList.RetailerList retailerList = new ResponseRetailersList.RetailerList();

    /**
     * Stays null until onMapReady runs. MapRetailers and onActivityResult call it without a check,
     * so they rely on the map already being ready.
     */
    private GoogleMap mMap;
    /**
     * Started before each retailer request and by the my-location button; stopped by the request
     * listener, the first GPS fix or a cancel.
     */
    private CustomProgressDialog progress;
    /**
     * Assigned only in initGPSListener, which onMapReady calls, so every removeUpdates call checks
     * it for null first.
     */
    private LocationManager locationManager;
    /**
     * Registered only by onMyLocationButtonClick and removed after the first fix. It is also
     * removed on cancel, long press, search or destroy, so a late fix cannot start a second
     * search.
     */
    private LocationListener locationListener;
    private Context context;
    /**
     * Fully qualified class name taken from the PARENT_CLASS extra. Up navigation loads it with
     * Class.forName, and it is passed on to the list screen and to every new intent.
     */
    private String parentClassName;
    /**
     * Number of pins placed by the last MapRetailers call. While it is zero, the layout listener
     * from onMapReady keeps recentring on the default view.
     */
    private int markerCount;

    /**
     * The permission result handler switches on the literal 1, which must stay equal to this code.
     */
    private static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 1;

    //Widget GUI
    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * Set to GPS_PROVIDER in initGPSListener; the same provider is checked for being enabled
     * before updates are requested.
     */
    private String locationProvider;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapping_store_map_view);
        setActionBarToolBar("");
        // Null when the launching intent has no PARENT_CLASS extra; Up then falls back to the base
        // class handling.
        parentClassName = getIntent().getStringExtra("PARENT_CLASS");
        context = this;
        progress = new CustomProgressDialog(context, true);
        initProgressListener();


        // Android M and above: Request permission to get the user's fine location
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When permission is missing, the map is not built here; onRequestPermissionsResult
            // builds it once the user grants permission.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSION_ACCESS_FINE_LOCATION);
            }
            else {
                onCreateMap();
            }
        }
        else {
            // Below API 23 location permission comes from the manifest, so the map is built at
            // once.
            onCreateMap();
        }
    }

    /**
     * Must run only after location permission is known to be granted, because setUpMap enables the
     * my-location layer.
     */
    private void onCreateMap() {
        // Load google play maps
        MapsInitializer.initialize(this);
        // Gets to GoogleMap from the MapView and does initialization stuff
        setUpMapIfNeeded();
    }

    /**
     * Only request code 1 is handled. A denied or cancelled request shows a non-cancelable error
     * dialog, whose negative button finishes the activity through errorPermissionListener.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCreateMap();
                }
                else {
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90310, null, getResources().getString(R.string.ok), null);
                    errorDialog.setCancelable(false);
                    errorDialog.setCustomDialogFragmentListener(errorPermissionListener);
                    genericErrorDialogCommit(errorDialog, "Failure");
                }
                return;
            }
        }
    }


    /**
     * Copies parentClassName onto the new intent before storing it, so later getIntent calls still
     * carry the parent for Up navigation.
     */
    @Override
    public void onNewIntent(Intent intent) {
        intent.putExtra("PARENT_CLASS", parentClassName);
        setIntent(intent);
        // Search submissions from the action-bar SearchView arrive here and go through the same
        // path as a search that launched the activity.
        handleIntent(intent);
    }

    /**
     * Reacts only to ACTION_SEARCH. It chooses a recent-suggestions provider authority from the
     * global brand value, and mode 1 is SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES,
     * which stores only the query line.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            String brand = GlobalLibraryValues.getBrand();
            SearchRecentSuggestions suggestions = null;

            // If the brand matches none of the listed values, suggestions stays null and the query
            // is neither saved nor sent.
            if(brand == "SIMPLE_MOBILE") {
                suggestions = new SearchRecentSuggestions(this,
                        "com.selnonia.generic.myaccountcommonui.mapping.SimpleMappingAddressSuggestionProvider", 1);
            }
            if(brand == "STRAIGHT_TALK") {
                suggestions = new SearchRecentSuggestions(this,
                        "com.selnonia.generic.myaccountcommonui.mapping.StraightTalkMappingAddressSuggestionProvider", 1);
            }
            if(brand == "NET10") {
                suggestions = new SearchRecentSuggestions(this,
                        "com.selnonia.generic.myaccountcommonui.mapping.Net10MappingAddressSuggestionProvider", 1);
            }
            if(brand == "SELNONIA") {
                suggestions = new SearchRecentSuggestions(this,
                        "com.selnonia.generic.myaccountcommonui.mapping.SelnoniaMappingAddressSuggestionProvider", 1);
            }
            if(brand == "TELCEL") {
                suggestions = new SearchRecentSuggestions(this,
                        "com.selnonia.generic.myaccountcommonui.mapping.TelcelMappingAddressSuggestionProvider", 1);
            }
            if(brand == "TOTAL_WIRELESS") {
                suggestions = new SearchRecentSuggestions(this,
                        "com.selnonia.generic.myaccountcommonui.mapping.TotalMappingAddressSuggestionProvider", 1);
            }
            if(brand == "GO_SMART") {
                suggestions = new SearchRecentSuggestions(this,
                        "com.selnonia.generic.myaccountcommonui.mapping.GoSmartMappingAddressSuggestionProvider", 1);
            }
            if(brand == "WFM") {
                suggestions = new SearchRecentSuggestions(this,
                        "com.selnonia.generic.myaccountcommonui.mapping.WFMMappingAddressSuggestionProvider", 1);
            }

            // Saving the query and starting the request happen only together, and only once a
            // provider has been chosen.
            if (suggestions != null) {
                suggestions.saveRecentQuery(query, null);

                //Composing request string to call MappingAPIRequest
                String searchValue = query;
                // The raw query text goes to the request unchanged, whether it is a zip code or
                // any other typed location.
                performGetRetailersZip(searchValue);
            }
        }
    }

    /**
     * Any RESULT_OK is taken as a pick from the store list, whatever the request code. Coordinates
     * are stored as integers scaled by 1E7: a stored 257889690 becomes 25.788969.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == BaseUIActivity.RESULT_OK) {
            // A missing extra gives -1, which has no saved key, so both coordinates default to 0
            // and the camera moves to 0.0, 0.0.
            int position = data.getIntExtra("LIST_POSITION", -1);
            SharedPreferences settings = getSharedPreferences("STORE_DATA", 0);

            double lastStoreLatitude = settings.getInt("STORE_LATITUDE_" + position, 0) / 1E07;
            double lastStoreLongitude = settings.getInt("STORE_LONGITUDE_" + position, 0) / 1E07;

            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(lastStoreLatitude, lastStoreLongitude));
            mMap.moveCamera(center);
            // Moves to the store first and then animates to zoom 20, so the chosen store ends up
            // centred at close range.
            mMap.animateCamera(CameraUpdateFactory.zoomTo(20f));
        }
    }

    /**
     * Puts one pin on the map for each retailer and fits the camera to them. Only indexes 0 to 10
     * go into the bounds, so with 15 retailers all 15 pins are drawn but the camera fits the first
     * 11.
     */
    public void MapRetailers(ResponseRetailersList.RetailerList retailerList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (retailerList != null){
            //Save the stores to Shared Preferences
            SaveStores(retailerList);

            this.retailerList = retailerList;

            // Clearing removes the previous search's pins so results do not pile up; markerCount
            // restarts at zero for the new count.
            mMap.clear();
            markerCount = 0;

            //Map the Retailers
            int counter=0;
            while (retailerList.getRetailer().size() > counter) {
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(retailerList.getRetailer().get(counter).getLatLng().getLat(), retailerList.getRetailer().get(counter).getLatLng().getLng()))
                        .title(retailerList.getRetailer().get(counter).getName())
                        .snippet(retailerList.getRetailer().get(counter).getAddress())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_ic_pin))
                );

                // Limits the camera bounds to the first 11 results.
                if (counter < 11) {
                    builder.include(new LatLng(retailerList.getRetailer().get(counter).getLatLng().getLat(), retailerList.getRetailer().get(counter).getLatLng().getLng()));
                }
                counter++;
                markerCount++;
            }

            // With no pins there are no bounds to fit, so the camera falls back to a fixed point
            // at zoom 8.
            if (markerCount == 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(25.788969, -80.226439)));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(8f));
            }

            if (markerCount >= 1) {
                // LatLngBounds.Builder.build throws IllegalStateException when nothing was
                // included, so this runs only when at least one pin was added. The 100 is padding
                // in pixels around the bounds.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            }
        }
        else if(!checkIfActivityisDestroyed()) {
            // A null list shows an error dialog, but only while the activity is not being torn
            // down.
            doNothingErrorDialog(90015);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops GPS updates so the listener cannot start a request on a destroyed activity.
        if (locationManager != null) {
            try{
                locationManager.removeUpdates(locationListener);
            }
            catch (SecurityException caughtSecurityException) {
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90310, null, getResources().getString(R.string.ok), null);
                errorDialog.setCancelable(false);
                errorDialog.setCustomDialogFragmentListener(errorPermissionListener);
                genericErrorDialogCommit(errorDialog, "Failure");
            }
        }
    }

    /**
     * Requests the map asynchronously from the {@link SupportMapFragment} if it has not
     * already been instantiated. {@link #onMapReady(GoogleMap)} is called once it is available.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // The fragment comes from the layout by R.id.map; getMapAsync later calls onMapReady
            // with the map.
            SupportMapFragment mapFragment =  (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }



    /**
     * Called once the map is available: sets up the map and the GPS listener, centers the
     * map on the whole country while no markers are shown and handles a pending search intent.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setUpMap();
        // Creating the GPS listener here means locationManager stays null until the map exists.
        initGPSListener();

        View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The layout listener is never removed and runs on every layout pass, but it moves the
        // camera only while markerCount is 0. After results arrive, later layouts leave the camera
        // alone.
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().
                    addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (markerCount == 0) {
                                        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(39.828127, -98.579404)));
                                        mMap.animateCamera(CameraUpdateFactory.zoomTo(3f));
                                    }
                                }
                            }
                    );
        }

        // A search intent that launched the activity is handled only now, because MapRetailers
        // needs mMap to be set.
        handleIntent(getIntent());
    }

    /**
     * Styles the map and registers the info window, long click and my location listeners.
     */
    private void setUpMap() {
        // Style map
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);

        // InfoWindow click listener
        mMap.setOnInfoWindowClickListener(this);

        // Long click Map
        mMap.setOnMapLongClickListener(this);

        // setMyLocationEnabled throws SecurityException without location permission, and that case
        // shows the permission error dialog.
        try{
            mMap.setMyLocationEnabled(true);
        }
        catch (SecurityException caughtSecurityException) {
            GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90310, null, getResources().getString(R.string.ok), null);
            errorDialog.setCancelable(false);
            errorDialog.setCustomDialogFragmentListener(errorPermissionListener);
            genericErrorDialogCommit(errorDialog, "Failure");
        }
        // Registered after the my-location layer is enabled; onMyLocationButtonClick starts the
        // GPS lookup.
        mMap.setOnMyLocationButtonClickListener(this);
    }

    private void initProgressListener() {
        // Cancelling the progress dialog stops GPS updates so a late fix does not start a search.
        // It does not cancel a retailer request that is already running.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (locationManager != null) {
                    try{
                        locationManager.removeUpdates(locationListener);
                    }
                    catch (SecurityException caughtSecurityException) {
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90310, null, getResources().getString(R.string.ok), null);
                        errorDialog.setCancelable(false);
                        errorDialog.setCustomDialogFragmentListener(errorPermissionListener);
                        genericErrorDialogCommit(errorDialog, "Failure");
                    }
                }
                progress.stopCustomProgressDialog();
            }
        });
    }

    /**
     * Builds the listener but does not register it; the my-location button registers it with
     * requestLocationUpdates.
     */
    private void initGPSListener() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        locationProvider = LocationManager.GPS_PROVIDER;

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                progress.stopCustomProgressDialog();
                // The listener is one-shot. It removes itself on the first fix and then searches
                // for retailers at that fix's latitude and longitude.
                if (locationManager != null) {
                    try{
                        locationManager.removeUpdates(locationListener);
                    } catch (SecurityException caughtSecurityException) {
                        GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90310, null, getResources().getString(R.string.ok), null);
                        errorDialog.setCancelable(false);
                        errorDialog.setCustomDialogFragmentListener(errorPermissionListener);
                        genericErrorDialogCommit(errorDialog, "Failure");
                    }
                }

                //Perform the GEO Location request using GPS location from device and request string to call MappingAPIRequest
                performGetRetailersLatLng(location.getLatitude(),location.getLongitude());
            }

            // Provider and status changes are ignored; the my-location button checks whether GPS
            // is enabled each time it is pressed.
            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

        };

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_mapview, menu);

        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        searchItem = menu.findItem(R.id.retailer_search_btn);
        // The action view of the search menu item is the support SearchView; the lines below
        // restyle its text field.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        final EditText searchEditText = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(context, R.color.color_SMWhite_STWhite_NTWhite_TRWhite_WFMBlack_DarkGray_TWWhite_GSWhite));
        searchEditText.setHintTextColor(ContextCompat.getColor(context, R.color.color_SMWhite_STWhite_NTWhite_TRWhite_WFMBlack_DarkGray_TWWhite_GSWhite));
        // Starts the SearchView expanded, so the text field shows without an extra tap.
        searchView.setIconified(false);


        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        // Caps the SearchView at 70% of the screen width; on a 1080-pixel-wide display the limit
        // is 756 pixels.
        final int searchViewWidth = (int) (width*0.7);
        searchView.setMaxWidth(searchViewWidth);

        Log.i("width","width "+width);
        Log.i("width","width of searchview "+searchViewWidth);

        final AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(ContextCompat.getColor(context, R.color.color_SMWhite_STWhite_NTWhite_TRWhite_WFWhite_TWWhite_GSWhite));
        searchText.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.color_SMBlack_STWhite_NTWhite_TRWhite_WFMWhite_TWWhite_GSWhite)));

        // Links the view to this activity's searchable configuration, so a submitted query comes
        // back as an ACTION_SEARCH intent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.setIconified(false);
                // Returning false leaves the submit to SearchView's default action, which launches
                // the search intent handled in onNewIntent.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Returns true for the items handled here; anything else goes to the superclass.
        int id = item.getItemId();
        boolean result = true;

        if (id == R.id.store_list_btn) {
            // Opens the list only when the last search found stores; request code 0 brings the
            // chosen position back through onActivityResult.
            if((retailerList != null) && retailerList.getRetailer().size() != 0) {
                Intent myIntent = new Intent(context, MappingStoreListActivity.class);
                myIntent.putExtra("PARENT_CLASS", parentClassName);
                startActivityForResult(myIntent, 0);
            }
            else {
                CustomToast.toastNow(context, getResources().getString(R.string.no_store_list), false);
            }
        }
        else if (id == R.id.retailer_search_btn) {

            // Stops any pending GPS lookup before the search dialog opens, so a late fix cannot
            // override the typed query.
            if (locationManager != null) {
                try{
                    locationManager.removeUpdates(locationListener);
                } catch (SecurityException caughtSecurityException) {
                    GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90310, null, getResources().getString(R.string.ok), null);
                    errorDialog.setCancelable(false);
                    errorDialog.setCustomDialogFragmentListener(errorPermissionListener);
                    genericErrorDialogCommit(errorDialog, "Failure");
                }
            }

            onSearchRequested();
        }
        else if (id == android.R.id.home) {
            if (parentClassName != null) {
                try {
                    // The parent is started by its class name and this activity finishes even when
                    // the class cannot be found, because the exception is ignored.
                    Intent myIntent = new Intent(this, Class.forName(parentClassName));
                    startActivity(myIntent);
                }
                catch (ClassNotFoundException e) {}
                finish();
            }
            else {
                result = super.onOptionsItemSelected(item);
            }
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    /**
     * Opens turn-by-turn navigation to the pin through the "google.navigation" URI scheme, for
     * example "google.navigation:q=25.788969,-80.226439".
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        LatLng point = marker.getPosition();
        double latitude = point.latitude;
        double longitude = point.longitude;
        String uri = "google.navigation:q="+latitude+","+longitude;

        Intent pickStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(pickStoreIntent);
    }

    /**
     * Stops pending GPS updates first so a late fix cannot replace the results for the pressed
     * point.
     */
    @Override
    public void onMapLongClick(LatLng point) {

        if (locationManager != null) {
            try{
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException caughtSecurityException) {
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90310, null, getResources().getString(R.string.ok), null);
                errorDialog.setCancelable(false);
                errorDialog.setCustomDialogFragmentListener(errorPermissionListener);
                genericErrorDialogCommit(errorDialog, "Failure");
            }
        }

        //Perform the GEO Location request using the long clicked point and request string to call MappingAPIRequest
        performGetRetailersLatLng(point.latitude,point.longitude);
    }

    /**
     * Starts a one-shot GPS lookup with 0 ms and 0 m limits when GPS is enabled; otherwise it
     * offers the location settings screen. Returning false lets the map also run its default
     * my-location camera move.
     */
    @Override
    public boolean onMyLocationButtonClick() {

        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try{
                locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
            } catch (SecurityException caughtSecurityException) {
                GenericErrorDialogFragment errorDialog = new GenericErrorDialogFragment(90310, null, getResources().getString(R.string.ok), null);
                errorDialog.setCancelable(false);
                errorDialog.setCustomDialogFragmentListener(errorPermissionListener);
                genericErrorDialogCommit(errorDialog, "Failure");
            }

            // The progress dialog shown here is dismissed by the first fix or by the cancel
            // listener.
            progress.startCustomProgressDialog();
        }
        else{
            //Prompt dialog to user to make sure they want to enable location services
            GenericErrorDialogFragment gpsDialogFragment = new GenericErrorDialogFragment(90022, null,getResources().getString(R.string.cancel),getResources().getString(R.string.settings));
            gpsDialogFragment.setCustomDialogFragmentListener(gpsDialogListener);
            gpsDialogFragment.show(getSupportFragmentManager(), "GPSFrag");
        }

        return false;
    }

    /**
     * Always writes exactly 30 slots, numbered 0 to 29. Slots past the list size are blanked so
     * stale stores from a larger earlier search do not remain. Only the first 30 retailers are
     * saved, even though MapRetailers draws every one.
     */
    private void SaveStores(ResponseRetailersList.RetailerList retailers) {
        SharedPreferences settings = getSharedPreferences("STORE_DATA", 0);
        SharedPreferences.Editor editor = settings.edit();

        for (int counter=0;counter < 30;counter++) {
            if (retailers.getRetailer().size() > counter) {
                editor.putString("STORE_NAME_" + counter, retailers.getRetailer().get(counter).getName());
                editor.putString("STORE_ADDRESS_" + counter, retailers.getRetailer().get(counter).getAddress());
                editor.putString("STORE_CITY_" + counter, retailers.getRetailer().get(counter).getCity());
                editor.putString("STORE_STATE_" + counter, retailers.getRetailer().get(counter).getState());
                editor.putString("STORE_ZIP_" + counter, retailers.getRetailer().get(counter).getPostalCode());
                editor.putString("STORE_DISTANCE_" + counter, retailers.getRetailer().get(counter).getDistance());
                editor.putString("STORE_PHONE_" + counter, retailers.getRetailer().get(counter).getPhone());
                // Coordinates are scaled by 1E7 and truncated to int, so -80.226439 becomes
                // -802264390. Values up to ±214.7 degrees fit in an int, which covers the ±180
                // range.
                editor.putInt("STORE_LATITUDE_" + counter, (int) (retailers.getRetailer().get(counter).getLatLng().getLat() * 1E07));
                editor.putInt("STORE_LONGITUDE_" + counter, (int) (retailers.getRetailer().get(counter).getLatLng().getLng() * 1E07));
            }
            else {
                editor.putString("STORE_NAME_" + counter,"");
                editor.putString("STORE_ADDRESS_" + counter,"");
                editor.putString("STORE_CITY_" + counter, "");
                editor.putString("STORE_STATE_" + counter, "");
                editor.putString("STORE_ZIP_" + counter, "");
                editor.putString("STORE_DISTANCE_" + counter,"");
                editor.putString("STORE_PHONE_" + counter,"");
                editor.putInt("STORE_LATITUDE_" + counter,0);
                editor.putInt("STORE_LONGITUDE_" + counter,0);
            }
        }
        // commit writes synchronously, so the data is on disk before the list screen can be
        // opened.
        editor.commit();
    }

    /**
     * The settings button only opens the location settings screen; nothing checks GPS again on
     * return, so the user presses my-location again.
     */
    private CustomDialogFragment.CustomDialogFragmentListener gpsDialogListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(gpsOptionsIntent);
            dialogFrag.dismiss();
        }
    };

    /**
     * Used by every permission error dialog: the negative button finishes the activity, and the
     * positive one only closes the dialog.
     */
    private CustomDialogFragment.CustomDialogFragmentListener errorPermissionListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {
            finish();
        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {
            dialogFrag.dismiss();
        }
    };

    //************************************Make REST Requests**************************************
    private void performGetRetailersLatLng(double latitude, double longitude){

        // Logs the search point before the request goes out.
        tfLogger.add(getClass().toString(), "performGetRetailersLatLng", "lat: "+latitude + " lng: "+longitude);

        //Start progress dialog.  It is stopped when request returns success or failure.
        progress.startCustomProgressDialog();
        RetailersRequest myRequest = new RetailersRequest(latitude,longitude);
        // With a null retry policy a failed request is not retried by the spice manager and
        // reaches onRequestFailure directly.
        myRequest.setRetryPolicy(null);
        // Each search gets a new listener, so overlapping requests can be in flight at once, and
        // whichever returns last sets the map.
        MyApplication.getInstance().getSpiceManager().execute(myRequest, new RetailerRequestListener());
    }

    private void performGetRetailersZip(String location){

        tfLogger.add(getClass().toString(),"performGetRetailersZip","zip: "+location);

        //Start progress dialog.  It is stopped when request returns success or failure.
        progress.startCustomProgressDialog();
        // Builds the request from the typed location string instead of coordinates; the rest
        // matches the latitude-longitude path.
        RetailersRequest myRequest = new RetailersRequest(location);
        myRequest.setRetryPolicy(null);
        MyApplication.getInstance().getSpiceManager().execute(myRequest, new RetailerRequestListener());
    }

    /**
     * Lets dialogs be skipped when the activity is going away. From API 17 it needs both
     * isFinishing and isDestroyed to be true; below that isFinishing alone decides.
     */
    private boolean checkIfActivityisDestroyed() {
        boolean isDestroyed = false;
        if (Build.VERSION.SDK_INT >= 17) {
            if (((Activity) context).isFinishing() && ((Activity) context).isDestroyed()) {
                isDestroyed = true;
            }
        }
        else {
            if (((Activity) context).isFinishing()) {
                isDestroyed = true;
            }
        }

        return isDestroyed;
    }

    /* Retailer request Listener */
    private final class RetailerRequestListener implements RequestListener<String> {

        /**
         * The progress dialog is stopped first in every failure case, so it never stays up after a
         * failed request.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {

            //Stop progress dialog and then display an error dialog
            progress.stopCustomProgressDialog();

            tfLogger.add(getClass().toString(),"onRequestFailure",spiceException.toString());
            // requestFailureExceptionCheck returns -1 when it finds no specific code, and that
            // case falls back to the default error code.
            int errorCode = requestFailureExceptionCheck(spiceException);

            //If errorCode is not set and no generic Response exception, then display this error
            if(errorCode == -1) {
                errorCode = 90015;
            }

            //Display the error message without finishing the activity
            if(!checkIfActivityisDestroyed()) {
                doNothingErrorDialog(errorCode);
            }
        }

        @Override
        public void onRequestSuccess(String restfulResult) {
            //Stop progress dialog and process the result JSON from server
            progress.stopCustomProgressDialog();

            // A null body is treated as an error, not as an empty result.
            if (restfulResult == null) {
                tfLogger.add(getClass().toString(),"onRequestSuccess","result = null");
                if(!checkIfActivityisDestroyed()) {
                    doNothingErrorDialog(90014);
                }
            }
            else {
                tfLogger.add(getClass().toString(),"onRequestSuccess","Result = " + restfulResult);

                //Map the JSON string into the response object
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are ignored, so extra fields in the reply do not make
                // parsing fail.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);//Do not fail on JSON fields that are not mapped into the data objects
                ResponseRetailersList retailerList = new ResponseRetailersList();

                try {
                    retailerList = mapper.readValue(restfulResult, ResponseRetailersList.class);

                    // Only a SUCCESS response type gets validated and mapped. An empty retailer
                    // list shows its own error instead of clearing the map.
                    if (retailerList.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                        //Validate the rest response
                        retailerList.validateRetailerList();
                        //Display the retailer sites on the map
                        if (retailerList.getResponse().getRetailer().size() == 0) {
                            if(!checkIfActivityisDestroyed()) {
                                doNothingErrorDialog(90020);
                            }
                        }
                        else {
                            //display the retailers
                            MapRetailers(retailerList.getResponse());
                        }
                    }
                    else {
                        // A response code that is not a number throws NumberFormatException, which
                        // the catch below turns into the parse error dialog.
                        int errorCode = Integer.parseInt(retailerList.getCommon().getResponseCode());

                        //Display the default error 90021
                        if(!checkIfActivityisDestroyed()) {
                            doNothingErrorDialog(90021);
                        }
                    }
                }
                catch (Exception requestException) {
                    // Any exception from parsing, missing common or response parts, validation or
                    // mapping ends here: it shows the parse error dialog and sends the exception,
                    // with the reply body run through AESHelper.encrypt, to the crash log.
                    tfLogger.add(getClass().toString(),"onRequestSuccess",requestException.toString());

                    if(!checkIfActivityisDestroyed()) {
                        doNothingErrorDialog(90014);
                    }

                    MyAccountCrashlytics.setString(getClass().toString(), requestException.toString());
                    String message = AESHelper.encrypt(restfulResult);
                    MyAccountCrashlytics.log(message);
                    MyAccountCrashlytics.logException(requestException);
                }
            }
        }
    }


}
