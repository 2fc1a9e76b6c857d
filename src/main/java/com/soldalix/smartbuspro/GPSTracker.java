/*
 * Reads the device's last known position from the system location service, trying the GPS provider
 * before the network provider. The constructor makes one read at once, so canGetLocation and the
 * coordinates are ready after construction, and each later getLocation call refreshes both.
 */
package com.soldalix.smartbuspro;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's own position from Android's LocationManager: canGetLocation tells whether the GPS
 * or the network provider is on, and getLocation reads the last position they know.
 */
public class GPSTracker {
    private final LocationManager locationManager;
    public boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    public Location getLocation() {
        // Reset on each call, so the flag reflects only this pass: true once any enabled provider
        // is seen, false again if reading it is refused.
        canGetLocation = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                try {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        location = last;
                        break;
                    }
                } catch (SecurityException e) {
                    canGetLocation = false;
                    break;
                }
            }
        }
        // location is never cleared here, so a pass that finds no fix returns the fix from an
        // earlier call.
        return location;
    }

    public double getLatitude() {
        // With no fix ever read, both getters return 0.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
