/*
 * Produces a one-shot JSON description of the device's position and street address.
 * getLocationInfo first checks three preconditions in order: location permission, an enabled GPS
 * or network provider, and Google Play services. It stops at the first failing check and returns
 * an object holding only that status. When all pass, getLocationInformation briefly connects a
 * GoogleApiClient to read the last fused location, fillAddressInfoFromLocation reverse-geocodes it
 * into the same LocationInformation holder, and createJson serialises that holder. The holder's
 * status records which step failed and decides whether geocoding runs.
 */
package com.ralnonex.data.lib.sampler;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ralnonex.data.lib.util.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Class that provides location information such as latitude, longitude,
 * country, city, state, and zipcode
 */
public class LocationDetector {
    private final static String TAG = LocationDetector.class.getSimpleName();

    /**
     * Key used for the status value in both the full object from createJson and the status-only
     * object built in getLocationInfo.
     */
    private final static String STATUS_FIELD_NAME = "status";

    /**
     * Seconds that getLocationInformation waits in blockingConnect before treating the connection
     * as failed.
     */
    private final static long GOOGLE_API_TIMEOUT_TO_CONNECT = 2;

    /**
     * Mutable holder passed from getLocationInformation through fillAddressInfoFromLocation to
     * createJson; the address fields stay null until geocoding finds a match.
     */
    private class LocationInformation {
        Location location;
        String country;
        String state;
        String city;
        String zipcode;
        /**
         * NONE only until getLocationInformation overwrites it, since each branch there assigns
         * another status.
         */
        LocationInformationStatus status = LocationInformationStatus.NONE;
    }

    /*
     * Returns a Json object with the gps coordinates and the location
     * information.
     */
    public JSONObject getLocationInfo(Context context) {

        // The result is null when any step throws or when createJson returns null; otherwise both
        // branches put a status into it.
        JSONObject locationJson = null;

        // Starts as OK and is replaced by the first failing precondition; the else-if chain skips
        // later checks, so a missing permission is reported even if the providers are also off.
        LocationInformationStatus locationProviderError = LocationInformationStatus.OK;

        try {
            if (!checkLocationPermission(context))
                locationProviderError = LocationInformationStatus.LOCATION_FORBIDDEN;
            else if (!checkLocationProvider(context))
                locationProviderError = LocationInformationStatus.LOCATION_PROVIDER_DISABLED;
            else if (!checkGooglePlayServices(context))
                locationProviderError = LocationInformationStatus.GOOGLE_PLAY_SERVICE_UNAVAILABLE;

            if (locationProviderError == LocationInformationStatus.OK) {
                LocationInformation location = getLocationInformation(context);
                // Geocoding is attempted only with a real fix; for NO_LOCATION_DETECTED or a
                // connection error the JSON carries the status and null address fields.
                if (location.status == LocationInformationStatus.OK)
                    fillAddressInfoFromLocation(context, location);

                locationJson = createJson(location);
            } else {
                // Status-only object: it has no point key and no address keys, unlike the output
                // of createJson.
                locationJson = new JSONObject();
                locationJson.put(STATUS_FIELD_NAME, locationProviderError);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        LogUtils.d(TAG, "Returning information");
        return locationJson;
    }

    /**
     * Always writes the four address keys, using JSONObject.NULL so consumers see explicit nulls,
     * while the point object with lat and lon appears only when a Location was obtained; any
     * exception yields null.
     */
    private JSONObject createJson(LocationInformation location) {
        try {
            JSONObject locationJson = new JSONObject();
            locationJson.put(STATUS_FIELD_NAME, location.status);

            if (location.location != null) {
                JSONObject temp = new JSONObject();
                temp.put("lat", location.location.getLatitude());
                temp.put("lon", location.location.getLongitude());
                locationJson.put("point", temp);
            }
            locationJson.put("country", (location.country != null) ? location.country : JSONObject.NULL);
            locationJson.put("state", (location.state != null) ? location.state : JSONObject.NULL);
            locationJson.put("city", (location.city != null) ? location.city : JSONObject.NULL);
            locationJson.put("zipcode", (location.zipcode != null) ? location.zipcode : JSONObject.NULL);

            return locationJson;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return null;
            } catch (Exception e1) {
                e.printStackTrace();
            }

        }

        return null;
    }


    private static boolean checkLocationPermission(Context context) {
        // Either fine or coarse permission is accepted as enough to proceed.
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || 	(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean checkGooglePlayServices(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS, such as a required update, counts as unavailable.
        return (result == ConnectionResult.SUCCESS);
    }

    private static boolean checkLocationProvider(Context context) {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // An exception from isProviderEnabled, including one caused by a null LocationManager,
        // leaves that provider counted as disabled; one enabled provider is enough.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return (gps_enabled || network_enabled);
    }

    @NonNull
    private GoogleApiClient buildGoogleApiClient(Context context) {
        return new GoogleApiClient.Builder(context)
                .addApiIfAvailable(LocationServices.API)
                .build();
    }

    private void fillAddressInfoFromLocation(Context context, LocationInformation location) {
        List<Address> addrList;

        // Re-checks the status so the method does nothing without a Location; OK is set only
        // together with a non-null location.
        if (location.status == LocationInformationStatus.OK) {
            if (Geocoder.isPresent()) {
                try {
                    // Locale.ENGLISH makes country, state and city names come back in English
                    // regardless of the device language.
                    Geocoder geo = new Geocoder(context, Locale.ENGLISH);

                    double lat = location.location.getLatitude();
                    double lng = location.location.getLongitude();

                    // Only the single best match is requested; a null or empty list leaves the
                    // status OK with all four address fields null.
                    addrList = geo.getFromLocation(lat, lng, 1);

                    if (addrList != null && addrList.size() != 0) {
                        Address address = addrList.get(0);

                        location.state = address.getAdminArea();
                        location.zipcode = address.getPostalCode();
                        location.country = address.getCountryName();
                        location.city = address.getLocality();
                    }
                } catch (IOException | NoSuchMethodError ioe) {
                    // An I/O failure or a NoSuchMethodError from the geocoder marks the service
                    // unavailable, but the coordinates still reach the JSON.
                    Log.e(TAG, "Geocoder service unavailable");
                    location.status = LocationInformationStatus.GEOCODER_SERVICE_UNAVAILABLE;
                } catch (IllegalArgumentException ilglex) {
                    // Geocoder throws this for a latitude outside -90..90 or a longitude outside
                    // -180..180.
                    Log.e(TAG, "Geocoder illegal argument exceptoin");
                    location.status = LocationInformationStatus.GEOCODER_ILLEGAL_ARGUMENT;
                }
            } else {
                // Without a geocoder backend the coordinates are still reported, under this
                // status.
                location.status = LocationInformationStatus.GEOCODER_NOT_PRESENT;
            }
        }
    }

    private LocationInformation getLocationInformation(Context context) {
        LocationInformation result = new LocationInformation();

        GoogleApiClient googleApiClient = buildGoogleApiClient(context);

        if(googleApiClient == null)
            result.status = LocationInformationStatus.CANNOT_CREATE_GOOGLE_API_CLIENT;
        else {
            // Blocks the calling thread for up to 2 seconds; a timeout or refusal becomes
            // GOOGLE_API_CONNECTION_ERROR.
            ConnectionResult connection = googleApiClient.blockingConnect(GOOGLE_API_TIMEOUT_TO_CONNECT, TimeUnit.SECONDS);

            if (connection.isSuccess()) {
                // Reads the cached last fix without requesting a new one, so the result can be
                // null or old.
                result.location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

                if(result.location == null)
                    result.status = LocationInformationStatus.NO_LOCATION_DETECTED;
                else
                    result.status = LocationInformationStatus.OK;

                // Disconnect happens only on the successful-connection path.
                googleApiClient.disconnect();
            } else {
                result.status = LocationInformationStatus.GOOGLE_API_CONNECTION_ERROR;
            }
        }

        return result;
    }
}
