/*
 * Routes geofencing broadcasts to the GeofenceManager singleton, passing enter transitions to
 * enter and exit transitions to exit along with the geofences that fired. An event that cannot be
 * read from the intent or that carries an error is dropped, as is any other transition type.
 */
package fr.zenberel.modules.notifications.core.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the geofence transitions from Google Play services and hands them to GeofenceManager.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError()) {
            return;
        }
        GeofenceManager manager = GeofenceManager_.getInstance_(context);
        if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            manager.enter(event.getTriggeringGeofences());
        } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
            manager.exit(event.getTriggeringGeofences());
        }
    }
}
