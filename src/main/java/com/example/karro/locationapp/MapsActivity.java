/*
 * Shows a map with five restaurant markers and the user's position, and colours the restaurant
 * nearest to the user blue. onCreate asks for location permission or starts location updates, and
 * the map arrives later in onMapReady, which builds every marker option and calls updateNearest.
 * requestLocation both registers this activity for updates and stores the last known GPS fix in
 * location. getNearest sets nearest flags that updateNearest reads and clears while it redraws the
 * markers. getLatLng and getNames expose the static marker data that ListActivity reads to order
 * its list.
 */
package com.example.karro.locationapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, LocationListener {

    private GoogleMap mMap;
    private LocationManager lm;
    private Location location;

    /**
     * Static so that getLatLng can read the positions without an instance. They stay null until
     * onMapReady has run.
     */
    private static MarkerOptions mo_carelia, mo_aura, mo_tori36, mo_louhi, mo_futura, mo_user;
    /**
     * Set by getNearest and cleared by updateNearest after that marker is drawn blue, so each flag
     * lasts for one redraw.
     */
    private static boolean nearest_carelia, nearest_louhi, nearest_futura, nearest_tori36, nearest_aura;
    /**
     * The markers currently on the map. updateNearest removes these before adding replacements.
     */
    private Marker marker_louhi, marker_futura, marker_tori36, marker_carelia, marker_aura, marker_user;

    static final int PERMISSION_ALL = 1;
    /**
     * Coarse and fine location, requested together, and either one counts as granted.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The map is delivered later to onMapReady, which may run after the location code below.
        mapFragment.getMapAsync(this);

        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // On Android M and later without a grant, the user is asked for permission and
        // requestLocation is skipped here. onResume calls it again afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isPermissionGranted())
            requestPermissions(PERMISSIONS, PERMISSION_ALL);
        else
            requestLocation();
        // Shows the settings dialog (status 1) when neither the GPS nor the network provider is
        // enabled.
        if (!isLocationEnabled())
            showAlert(1);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The user marker starts at 0,0 and only moves once a fix is known.
        mo_user = new MarkerOptions()
                .position(new LatLng(0, 0))
                .title("Your current location");
        mo_user = mo_user.icon(BitmapDescriptorFactory.fromResource(R.drawable.custom_marker1));
        marker_user = mMap.addMarker(mo_user);

        mo_carelia = new MarkerOptions()
                .position(new LatLng(62.603927, 29.743756))
                .title("Carelia");

        mo_louhi = new MarkerOptions()
                .position(new LatLng(62.597943, 29.744132))
                .title("Louhi");

        mo_tori36 = new MarkerOptions()
                .position(new LatLng(62.605618,29.767853))
                .title("Tori36");

        mo_aura = new MarkerOptions()
                .position(new LatLng(62.603749, 29.746208))
                .title("Aura");
        mo_futura = new MarkerOptions()
                .position(new LatLng(62.604999, 29.741046))
                .title("Futura");

        // updateNearest reads mMap and every restaurant's options, so it runs only after all of
        // them are set.
        updateNearest();
        // Without a location fix the user's marker stays at 0,0 and the camera stays where it is.
        if (location == null) return;

        // The last known GPS fix is read again here. Each requestLocation call also re-registers
        // for updates.
        mo_user.position(new LatLng(requestLocation().getLatitude(), requestLocation().getLongitude()));
        marker_user.setPosition(mo_user.getPosition());

        // The camera jumps to the user at zoom 15, zooms in one step, then animates back to zoom
        // 15 over 2000 ms.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mo_user.getPosition(),15));
        mMap.animateCamera(CameraUpdateFactory.zoomIn());
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);

    }

    /**
     * Each call takes the restaurants' markers of the last call off the map and adds a fresh marker
     * for every restaurant through addMarker. Without a location fix none is nearest, so all are green.
     */
    public void updateNearest () {
        // requestLocation refreshes location before its coordinates are read. The null check
        // covers a missing permission and a missing last GPS fix.
        if (requestLocation() != null) {
            getNearest(location.getLatitude(),location.getLongitude());
            mo_user.position(new LatLng(location.getLatitude(),location.getLongitude()));
        }
        for (Marker old : new Marker[] {marker_carelia, marker_louhi, marker_tori36, marker_aura, marker_futura}) {
            if (old != null) old.remove();
        }


        // Blue marker for the closest restaurant and green markers for the rest
        if (nearest_carelia) {
            mo_carelia = mo_carelia.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            marker_carelia = mMap.addMarker(mo_carelia);
            // Clearing the flag after use means the next call shows this marker blue only if
            // getNearest sets the flag again.
            nearest_carelia = false;
        }

        else {
            mo_carelia = mo_carelia.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            marker_carelia = mMap.addMarker(mo_carelia);
        }

        if (nearest_louhi) {
            mo_louhi = mo_louhi.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            marker_louhi = mMap.addMarker(mo_louhi);
            // Same pattern as Carelia: blue and flag cleared when nearest, green otherwise.
            nearest_louhi = false;
        }

        else {
            mo_louhi = mo_louhi.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            marker_louhi = mMap.addMarker(mo_louhi);
        }

        if (nearest_tori36) {
            mo_tori36 = mo_tori36.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            marker_tori36 = mMap.addMarker(mo_tori36);
            nearest_tori36 = false;
        }

        else {
            mo_tori36 = mo_tori36.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            marker_tori36 = mMap.addMarker(mo_tori36);
        }

        if (nearest_aura) {
            mo_aura = mo_aura.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            marker_aura = mMap.addMarker(mo_aura);
            nearest_aura = false;
        }

        else {
            mo_aura = mo_aura.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            marker_aura = mMap.addMarker(mo_aura);
        }

        if (nearest_futura) {
            mo_futura = mo_futura.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            marker_futura = mMap.addMarker(mo_futura);
            nearest_futura = false;
        }

        else {
            mo_futura = mo_futura.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            marker_futura = mMap.addMarker(mo_futura);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The user marker follows the passed fix. The nearest restaurant is recomputed from the
        // last known GPS location instead. Before the map is ready there is nothing to move, and
        // onMapReady reads the last known fix itself.
        if (mMap == null) return;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        marker_user.setPosition(latLng);
        updateNearest();
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    /** Location updates stop while the screen is paused and start again when it resumes. */
    @Override
    protected void onResume() {
        super.onResume();
        requestLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lm.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    /**
     * Either permission alone is enough to return true.
     */
    private boolean isPermissionGranted() {
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.v("myLog", "Permission is granted");
            return true;
        } else {
            Log.v("myLog", "Permission is not granted");
            return false;
        }
    }

    /**
     * Picks the best enabled provider for fine accuracy and high power and asks it for updates at
     * least 10 s and 10 m apart. The returned fix is read from the GPS provider only, so it can be
     * null while another provider has a position.
     */
    @SuppressWarnings("MissingPermission")
    private Location requestLocation() {
        // Without the permission, updates can't be requested and there is no fix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isPermissionGranted())
            return null;
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        String provider = lm.getBestProvider(criteria, true);
        lm.requestLocationUpdates(provider, 10 * 1000, 10, this);
        location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location;
    }

    private boolean isLocationEnabled() {
        // Location counts as enabled when either the GPS or the network provider is on.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Status 1 offers location settings, and any other status asks for permission again. This
     * class only ever passes 1.
     */
    private void showAlert(final int status) {
        String message, title, btnText;
        if (status == 1) {
            message = "Your locations settings are set 'Off'.\nPlease enable location to "
                    + "use this app.";
            title = "Enable location";
            btnText = "Location Settings";
        } else {
            message = "Please allow this app to access location!";
            title = "Permission access";
            btnText = "Grant";
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The dialog can't be dismissed by tapping outside it, so the user must choose, and Cancel
        // closes the activity.
        dialog.setCancelable(false);
        dialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        if (status == 1) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        } else
                            requestPermissions(PERMISSIONS, PERMISSION_ALL);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        finish();
                    }
                });
        dialog.show();
    }

    /**
     * Arguments come as (lat1, lat2, lng1, lng2) and are regrouped into distanceBetween's (lat1,
     * lng1, lat2, lng2) order. results[0] is the distance in metres.
     */
    public static float getDistance(double x, double x0, double y, double y0) {
        float[] results = new float[1];
        Location.distanceBetween(x, y, x0, y0, results);
        return results[0];
    }

    private void getNearest(double clat, double clng) {
        float caredist = getDistance(mo_carelia.getPosition().latitude, clat, mo_carelia.getPosition().longitude, clng);
        float louhidist = getDistance(mo_louhi.getPosition().latitude, clat, mo_louhi.getPosition().longitude, clng);
        float toridist = getDistance(mo_tori36.getPosition().latitude, clat, mo_tori36.getPosition().longitude, clng);
        float auradist = getDistance(mo_aura.getPosition().latitude, clat, mo_aura.getPosition().longitude, clng);
        float futuradist = getDistance(mo_futura.getPosition().latitude, clat, mo_futura.getPosition().longitude, clng);

        // The set drops duplicate distances, which leaves the minimum unchanged.
        HashSet<Double> numbers = new HashSet<Double>();
        numbers.add((double) caredist);
        numbers.add((double) louhidist);
        numbers.add((double) toridist);
        numbers.add((double) auradist);
        numbers.add((double) futuradist);

        double dist = -1;

        for (Double num : numbers) {
            if (num < dist || dist == -1) {
                dist = num;
            }
        }
        // Widening float to double is exact, so these equality checks find each restaurant at the
        // minimum. With a tie, such as 250, 400 and 250 m, two flags are set and two markers turn
        // blue.
        if (dist == caredist){
            nearest_carelia = true;
        }
        if (dist == louhidist){
            nearest_louhi = true;
        }
        if (dist == toridist){
            nearest_tori36 = true;
        }
        if (dist == auradist){
            nearest_aura = true;
        }
        if (dist == futuradist){
            nearest_futura = true;
        }
    }

    public void moveToListView(View view) {
        Intent intent = new Intent(this, ListActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a new map on every call, so callers may remove entries. The keys match the names used
     * in the lunch map, and User is the current marker position, 0,0 before any fix.
     */
    public static HashMap<String, LatLng> getLatLng() {
        HashMap<String, LatLng> map = new HashMap<String, LatLng>();
        map.put("User", mo_user.getPosition());
        map.put("Carelia", mo_carelia.getPosition());
        map.put("Louhi", mo_louhi.getPosition());
        map.put("Tori36", mo_tori36.getPosition());
        map.put("Aura", mo_aura.getPosition());
        map.put("Futura", mo_futura.getPosition());

        return map;
    }

    /**
     * Returns a new list in marker order, which ListActivity empties while it sorts.
     */
    public static ArrayList<String> getNames() {
        ArrayList<String> names = new ArrayList<String>();
        names.add("Carelia");
        names.add("Louhi");
        names.add("Tori36");
        names.add("Aura");
        names.add("Futura");
        return names;

    }
}
