/*
 * Builds its scene from the same data file and helpers as LunchTest and MapsActivityTest, so what
 * it prints is what those tests check.
 */
package com.example.karro.locationapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import menuserver.MenuServer;

/**
 * Starts the app here, as the README says: the launcher activity in Robolectric, with the location
 * permission granted, a GPS fix at -Dlat and -Dlng, and the stand-ins. It prints what the map shows,
 * presses the map's list button and prints the lunch list. The test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MenuServer server = new MenuServer(LunchTest.MENUS);
        server.useAsProxy();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Defaults to the point beside Carelia used as NEAR_CARELIA. A value that isn't a number
        // throws NumberFormatException.
        LatLng fix = new LatLng(Double.parseDouble(System.getProperty("lat", "62.6040")),
                Double.parseDouble(System.getProperty("lng", "29.7437")));
        shadowOf(MapsActivityTest.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, MapsActivityTest.fix(fix));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is taken from the manifest rather than named. It is cast to MapsActivity
        // below, so any other launcher class would throw ClassCastException.
        Activity maps = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        GoogleMap map = MapsActivityTest.map((MapsActivity) maps);
        System.out.println("\n== " + maps.getTitle());
        for (Marker marker : map.getMarkers()) {
            // A non-zero resource id marks the user's custom drawable. Any hue other than blue
            // prints as green.
            String icon = marker.getIcon().resourceId != 0 ? "custom_marker1" : marker.getIcon().hue == BitmapDescriptorFactory.HUE_BLUE ? "blue" : "green";
            System.out.println(marker.getTitle() + " at " + marker.getPosition().latitude + ", " + marker.getPosition().longitude + ": " + icon);
        }
        System.out.println("camera at " + map.getCameraPosition().target.latitude + ", "
                + map.getCameraPosition().target.longitude + ", zoom " + map.getCameraPosition().zoom);

        maps.findViewById(R.id.listButton).performClick();
        // As in LunchTest, the list is built from the click's intent, and loaded() waits up to 30
        // s for the menus.
        ListActivity list = LunchTest.loaded(Robolectric.buildActivity(ListActivity.class, shadowOf(maps).getNextStartedActivity()).setup().get());
        System.out.println("\n== " + list.getTitle());
        List<String> titles = LunchTest.shown(list, "title");
        List<String> menus = LunchTest.shown(list, "menu");
        for (int i = 0; i < titles.size(); i++) {
            // trim drops each menu's trailing newline, and the remaining lines are indented, so
            // "a\nb\n" prints as "a" then "    b".
            System.out.println(titles.get(i) + "\n    " + menus.get(i).trim().replace("\n", "\n    "));
        }
        // The proxy properties stay set after the stop.
        server.stop();
    }
}
