/*
 * Reads location through the system LocationManager, which is fetched from the application context
 * on first use and then cached. getLastKnownLocation looks through the enabled providers for the
 * newest cached fix. register and unregister manage a single static listener that forwards updates
 * to the caller's OnLocationChangeListener. Because that state is static and shared, a second
 * register silently stops updates for the first caller.
 */
package cn.ff.cloudphone.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;

/**
 * Location fixes from the system LocationManager. One listener at a time: register replaces the
 * previous one. The caller must hold the location permission.
 */
@SuppressLint("MissingPermission")
public class LocationUtils {
    private static LocationManager locationManager;
    /**
     * Non-null exactly while updates are requested: register sets it and unregister clears it.
     */
    private static LocationListener locationListener;

    private static LocationManager getManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    /**
     * The newest fix any enabled provider still holds, or null.
     */
    public static Location getLastKnownLocation() {
        Location best = null;
        for (String provider : getManager().getProviders(true)) {
            Location location = getManager().getLastKnownLocation(provider);
            // A later getTime wins; for example, a gps fix at 1000 loses to a network fix at 2000.
            // On a tie the provider listed first is kept.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Starts updates from the best enabled provider. The provider's last fix, if any, is handed to
     * listener.getLastKnownLocation first. Returns false when no provider is enabled.
     */
    public static boolean register(long minTime, long minDistance, final OnLocationChangeListener listener) {
        // The old listener is removed even when this call then returns false because no provider
        // is enabled.
        unregister();
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Passing true restricts the choice to enabled providers, with fine accuracy preferred.
        String provider = getManager().getBestProvider(criteria, true);
        if (provider == null) {
            return false;
        }
        Location location = getManager().getLastKnownLocation(provider);
        if (location != null) {
            // The cached fix is delivered synchronously, on the calling thread, before any live
            // update arrives.
            listener.getLastKnownLocation(location);
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            // Provider enable and disable events are not passed on to the caller.
            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // This overload delivers callbacks on the calling thread's Looper, so register must be
        // called from a thread that has one, such as the main thread. minDistance is widened from
        // long to float.
        getManager().requestLocationUpdates(provider, minTime, minDistance, locationListener);
        return true;
    }

    public static void unregister() {
        if (locationListener != null) {
            getManager().removeUpdates(locationListener);
            // Clearing the field makes repeated unregister calls do nothing.
            locationListener = null;
        }
    }

    public interface OnLocationChangeListener {
        void getLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }
}
