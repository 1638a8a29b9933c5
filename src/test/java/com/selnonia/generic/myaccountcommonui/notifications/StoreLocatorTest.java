package com.selnonia.generic.myaccountcommonui.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;

import com.selnonia.generic.myaccountcommonui.AppTestSupport;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.mapping.MappingStoreListActivity;
import com.selnonia.generic.myaccountcommonui.mapping.MappingStoreMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.account.AccountServer;

/** The store locator, from a search intent, a long press and the list. */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorTest {

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void zipSearchMarksTheRetailersAndListsThem() {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "33139");
        MappingStoreMapActivity map = Robolectric.buildActivity(MappingStoreMapActivity.class, search).setup().get();
        GoogleMap googleMap = map(map);
        waitFor(() -> googleMap.getMarkers().size() == 2);
        assertEquals(List.of("Corner Mart", "Bay Pharmacy"), titles(googleMap));

        map.onOptionsItemSelected(new RoboMenuItem(R.id.store_list_btn));
        Intent listIntent = shadowOf(map).getNextStartedActivity();
        MappingStoreListActivity list = Robolectric.buildActivity(MappingStoreListActivity.class, listIntent).setup().get();
        ListView rows = list.findViewById(R.id.StoreListView);
        assertEquals(2, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(1, null, rows);
        row.findViewById(R.id.navigation_btn).performClick();
        assertEquals("google.navigation:q=25.7993,-80.1897", shadowOf(list).getNextStartedActivity().getDataString());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.phone_btn).performClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:3055550151", dial.getDataString());

        // picking a row moves the map to that store
        row.performClick();
        shadowOf(map).receiveResult(listIntent, MappingStoreMapActivity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(25.7993, googleMap.getCameraTarget().latitude, 1e-6);
    }

    @Test
    public void longPressSearchesAroundThePoint() {
        MappingStoreMapActivity map = Robolectric.buildActivity(MappingStoreMapActivity.class, new Intent()).setup().get();
        GoogleMap googleMap = map(map);
        googleMap.longClick(new LatLng(27.95, -82.45));
        waitFor(() -> !googleMap.getMarkers().isEmpty());
        assertEquals(List.of("Harbor Electronics"), titles(googleMap));

        googleMap.clickInfoWindow(googleMap.getMarkers().get(0));
        assertEquals("google.navigation:q=27.9447,-82.4497", shadowOf(map).getNextStartedActivity().getDataString());
    }

    static GoogleMap map(MappingStoreMapActivity activity) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        waitFor(() -> fragment.getMap() != null);
        return fragment.getMap();
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    static void waitFor(BooleanSupplier done) {
        AppTestSupport.waitFor(done, 50, 20000);
    }
}
