/*
 * Looks up the last known fix of each enabled provider of the system location service, without
 * asking for updates.
 */
package fr.zenberel.modules.common.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Gives the device location known to the system.
 */
@EBean
public class LocationManager {

    @RootContext
    Context context;

    /**
     * @return the newest last known fix of the system's providers, null without permission or fix
     */
    @SuppressWarnings("MissingPermission")
    public Location getLastKnownLocation() {
        // Only the fine location permission is checked; without it no provider is queried.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the fix with the greatest time, e.g. one stamped 2000 ms beats one stamped
            // 1000 ms whatever their accuracy; on a tie the first one seen stays.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
