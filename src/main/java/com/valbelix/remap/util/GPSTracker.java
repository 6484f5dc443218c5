package com.valbelix.remap.util;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.valbelix.loyaltylibrary.modal.kotlin.Address;
import com.valbelix.loyaltylibrary.modal.kotlin.Mechanic;

import java.util.List;
import java.util.Locale;

/**
 * Reads the device position from the LocationManager when it is made. The last known fix of the
 * GPS or network provider is used, and one fresh update is asked for, so later trackers find a
 * newer fix. Without a fix latitude and longitude are 0.
 */
public class GPSTracker implements LocationListener {

    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = isGPSEnabled || isNetworkEnabled;
        try {
            Location location = null;
            if (isNetworkEnabled) {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, Looper.getMainLooper());
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (isGPSEnabled) {
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gpsLocation != null && (location == null || gpsLocation.getTime() > location.getTime())) {
                    location = gpsLocation;
                }
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            // Without the location permission no fix is read.
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Looks the position up with Android's Geocoder, which may block, so callers run it off the
     * main thread. Returns null when nothing is found. The parts are joined with ", " and a missing
     * part reads "null".
     */
    public Address getAddress(Context context, double latitude, double longitude) {
        try {
            List<android.location.Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            android.location.Address location = addresses.get(0);
            Address address = new Address();
            address.setJoinAddress(location.getFeatureName() + ", " + location.getSubLocality() + ", " + location.getLocality()
                    + ", " + location.getAdminArea() + ", " + location.getPostalCode());
            return address;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The distance in metres between the current position and the mechanic's stored one.
     */
    public float checkDeviation(Mechanic mechanic) {
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, Double.parseDouble(mechanic.getLatitude()),
                Double.parseDouble(mechanic.getLongitude()), results);
        return results[0];
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
