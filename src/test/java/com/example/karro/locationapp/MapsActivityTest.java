/*
 * Tests the map screen under Robolectric, where the map classes draw nothing but record their
 * markers and camera. controllerAt() grants the location permission and sets a last known GPS fix
 * before the activity is built, so both are in place when its lifecycle runs. map() then gets the
 * activity's GoogleMap by idling the main looper. startAt(), fix(), map() and locationManager()
 * also serve LunchTest and Start.
 */
package com.example.karro.locationapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /** Beside Carelia, and beside Louhi. */
    static final LatLng NEAR_CARELIA = new LatLng(62.6040, 29.7437);
    /**
     * About 0.006° of latitude south of NEAR_CARELIA, roughly 670 m at 111 km a degree, which
     * makes Louhi the nearest restaurant.
     */
    static final LatLng NEAR_LOUHI = new LatLng(62.5980, 29.7441);

    static LocationManager locationManager() {
        // Robolectric's shadowed service for the test's application; settings made on it are the
        // ones the activity sees.
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location fix(LatLng position) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The map screen with the permission granted and a last known GPS fix, its map ready. */
    static MapsActivity startAt(LatLng position) {
        return controllerAt(position).get();
    }

    static ActivityController<MapsActivity> controllerAt(LatLng position) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(position));
        return Robolectric.buildActivity(MapsActivity.class).setup();
    }

    static GoogleMap map(MapsActivity activity) {
        // A one-element array lets the callback hand the map out of the anonymous class.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // getMapAsync only posts the callback. Idling the looper runs it; without this the method
        // returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static void assertAt(LatLng expected, LatLng actual) {
        // 1e-9 degrees is about 0.1 mm, so the positions must in effect match exactly.
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    /** The last five markers drawn are the restaurants: the nearest one blue, the rest green. */
    static void assertNearest(String nearest, List<Marker> markers) {
        // Needs at least five markers, or subList throws IndexOutOfBoundsException. Of the usual
        // six, the first is the user.
        List<Marker> restaurants = markers.subList(markers.size() - 5, markers.size());
        for (Marker marker : restaurants) {
            // A name that no marker has, such as "", expects all five markers green.
            float hue = marker.getTitle().equals(nearest) ? BitmapDescriptorFactory.HUE_BLUE : BitmapDescriptorFactory.HUE_GREEN;
            assertEquals(marker.getTitle(), hue, marker.getIcon().hue, 0);
        }
    }

    @Test
    public void asksForTheLocationPermissionWhenItIsMissing() {
        // No permission is granted, so the activity has to request it.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(NEAR_CARELIA));
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();

        assertArrayEquals(MapsActivity.PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void mapShowsTheUserAndFiveRestaurantsWithTheNearestBlue() {
        GoogleMap map = map(startAt(NEAR_CARELIA));

        List<Marker> markers = map.getMarkers();
        // The user's marker plus five restaurants.
        assertEquals(6, markers.size());
        assertEquals(R.drawable.custom_marker1, markers.get(0).getIcon().resourceId);
        assertAt(NEAR_CARELIA, markers.get(0).getPosition());
        assertNearest("Carelia", markers);
        assertAt(NEAR_CARELIA, map.getCameraPosition().target);
        assertEquals(15, map.getCameraPosition().zoom, 0);
    }

    /** No last known fix, and a fix that comes before the map is ready. */
    @Test
    public void withoutAFixTheMapShowsTheRestaurantsAllGreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only create runs. The fix is delivered by hand before map() idles the looper, so it
        // comes before the map is ready.
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).create().get();
        activity.onLocationChanged(fix(NEAR_LOUHI));

        List<Marker> markers = map(activity).getMarkers();
        assertEquals(6, markers.size());
        assertNearest("", markers);
    }

    @Test
    public void locationUpdatesStopWhilePausedAndStartAgainOnResume() {
        ActivityController<MapsActivity> controller = controllerAt(NEAR_CARELIA).pause();
        // After pause, no listener may remain.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());

        controller.resume();
        // Exactly one, so a second registration on resume would fail.
        assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());
    }

    @Test
    public void locationOffAsksToEnableItOrCloses() {
        // GPS is disabled before start, so the first startAt shows the dialog. The setting also
        // holds for the second activity below.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapsActivity activity = startAt(NEAR_CARELIA);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable location", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's work before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity = startAt(NEAR_CARELIA);
        // getLatestAlertDialog now returns the dialog shown by the second activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newFixMovesTheUserAndTheNearestRestaurant() {
        MapsActivity activity = startAt(NEAR_CARELIA);
        GoogleMap map = map(activity);

        // Delivers the fix to the listeners registered with the shadow location manager.
        shadowOf(locationManager()).simulateLocation(fix(NEAR_LOUHI));
        shadowOf(Looper.getMainLooper()).idle();

        // Still six markers, so the update must not leave old markers behind, and the user's
        // marker stays first.
        assertEquals(6, map.getMarkers().size());
        assertAt(NEAR_LOUHI, map.getMarkers().get(0).getPosition());
        assertNearest("Louhi", map.getMarkers());
        assertAt(NEAR_LOUHI, map.getCameraPosition().target);
    }

    @Test
    public void listButtonOpensTheList() {
        MapsActivity activity = startAt(NEAR_CARELIA);

        activity.findViewById(R.id.listButton).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // Only the target class is checked, not any extras.
        assertEquals(ListActivity.class.getName(), started.getComponent().getClassName());
    }
}
