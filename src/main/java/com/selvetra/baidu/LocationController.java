package com.selvetra.baidu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.selvetra.ixreto.app.HRApplication;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App-wide location through the system LocationManager: start() listens on every enabled
 * provider, stop() stops listening. Each fix is reverse-geocoded off the main thread and then
 * published in locationModel, which stays null until the first fix (callers poll it). Coordinates
 * are the providers' own (WGS-84).
 */
public class LocationController {
    /**
     * One instance for the whole app, so start() and stop() from any screen act on the same
     * listener registration.
     */
    public static final LocationController shared = new LocationController();

    /**
     * volatile because the geocode thread writes it while callers on other threads poll it.
     */
    public volatile LocationModel locationModel;

    private LocationManager locationManager;
    /**
     * A single thread geocodes fixes one at a time in arrival order, so the last model published
     * is the last fix received.
     */
    private final ExecutorService geocodeExecutor = Executors.newSingleThreadExecutor();

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            update(location);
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
    };

    /**
     * Does nothing without the fine location permission. A last known fix is published at once
     * when there is no result yet; calling it again while running keeps a single registration.
     */
    public void start() {
        Context context = HRApplication.getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            // A stale last-known fix only seeds an empty result. Several providers can still each
            // queue one, since the check runs before any geocode finishes.
            if (last != null && locationModel == null) {
                update(last);
            }
            // At most one fix every 2000 ms with no minimum distance. Callbacks run on the main
            // looper, so start() does not need a looper thread. The same listener object is passed
            // each time.
            locationManager.requestLocationUpdates(provider, 2000, 0, listener, Looper.getMainLooper());
        }
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }

    private void update(final Location location) {
        geocodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LocationModel model = new LocationModel();
                model.latitude = location.getLatitude();
                model.longitude = location.getLongitude();
                // Without a geocoder backend the model is published with coordinates and a null
                // address.
                if (Geocoder.isPresent()) {
                    try {
                        // Locale.CHINA asks for address lines in Chinese. getFromLocation blocks
                        // on the network, which is why this runs on the executor.
                        List<Address> addresses = new Geocoder(HRApplication.getContext(), Locale.CHINA)
                                .getFromLocation(model.latitude, model.longitude, 1);
                        if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                            model.address = addresses.get(0).getAddressLine(0);
                        }
                    } catch (IOException e) {
                        // A failed lookup still publishes the coordinates, just without an
                        // address.
                        e.printStackTrace();
                    }
                }
                // The model is filled first and then assigned whole, so readers never see half of
                // it.
                locationModel = model;
            }
        });
    }
}
