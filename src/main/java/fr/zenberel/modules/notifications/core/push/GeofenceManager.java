/*
 * Keeps Android geofences and a persisted set of inside zone ids in step with the zone list from
 * NotificationRepository, and posts local entry and exit notifications. enter, exit and
 * updateZones all go through handleGeofenceEvent. It fetches the zones and stores them in Hawk. If
 * the list differs from the stored one, it prunes the inside ids and re-registers the geofences.
 * Otherwise it applies the triggering transitions, notifies, and reports the inside ids to the
 * server. All state across calls lives in Hawk under four keys. The context and settingsManager
 * fields start null here and must be set before any event is handled.
 */
package fr.zenberel.modules.notifications.core.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.SettingsManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.notifications.R;
import fr.zenberel.modules.notifications.core.model.LocalizePush;
import fr.zenberel.modules.notifications.core.model.Zone;
import fr.zenberel.modules.notifications.core.rest.NotificationRepository;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;

public class GeofenceManager extends AbstractManager {

    /**
     * Ids of the zones the device is currently inside, kept in Hawk across runs; null until the
     * first entry is recorded.
     */
    private static final String KEY_PUSH_IN_ZONES = "push.in.zones";
    /**
     * The last fetched zone list; a new fetch is compared with it to decide between re-registering
     * and handling transitions.
     */
    private static final String KEY_PUSH_ZONES = "push.zones";
    private static final String KEY_ASK_GEOPUSH = "push.geoPush";
    /**
     * Set false before each report and true only when it succeeds, so sendCurrentZonesIfNecessary
     * can retry after a failed report.
     */
    private static final String KEY_PUSH_GEO_SENT = "push.geo.sent";
    /**
     * Package-visible and left null by this constructor; GeofenceManager_.init_ fills these three
     * fields.
     */
    LocationManager locationManager;
    SettingsManager settingsManager;
    Context context;
    private NotificationRepository repository;

    public GeofenceManager() {
        repository = new NotificationRepository();
    }

    void enter(List<Geofence> triggeringGeofences) {
        Logger.debug("Enter Zones");
        handleGeofenceEvent(true, triggeringGeofences);
    }

    void exit(List<Geofence> triggeringGeofences) {
        Logger.debug("Exit Zones");
        handleGeofenceEvent(false, triggeringGeofences);
    }

    /**
     * Passes no geofences, so the callback acts only when the zone list changed; an unchanged list
     * leads to no report at all.
     */
    public void updateZones() {
        handleGeofenceEvent(false, null);
    }

    private void handleGeofenceEvent(boolean enter, final List<Geofence> triggeringGeofences) {
        // Read before the fetch so the callback can compare it with the fresh list; on the first
        // run it is null and cannot equal a list.
        final List<Zone> oldZone = Hawk.get(KEY_PUSH_ZONES);
        repository.getZones(CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<List<Zone>>() {

            @Override
            public void onDataRetrieved(List<Zone> zones, DateTime lastUpdate, boolean updated, Exception cacheException) {
                // Stored before the comparison, so the next event compares against this fetch.
                Hawk.put(KEY_PUSH_ZONES, zones);
                // List equality relies on Zone.equals. A changed list re-registers the geofences
                // and skips the triggering transitions of this event.
                if (!zones.equals(oldZone)) {
                    updateZones(zones);
                } else if (triggeringGeofences != null) {
                    List<Long> inZoneIds = getInZoneIds();
                    if (enter) {
                        // With no stored ids yet, start from an empty list so this entry can be
                        // recorded.
                        if (inZoneIds == null) {
                            inZoneIds = new ArrayList<>();
                        }
                        for (Geofence geofence : triggeringGeofences) {
                            try {
                                // Request ids are the zone ids as strings, as set in updateZones.
                                long zoneId = Long.parseLong(geofence.getRequestId());
                                // A zone already recorded is skipped, so a repeated enter event
                                // does not repeat its notification.
                                if (!inZoneIds.contains(zoneId)) {
                                    Zone zone = getZone(zoneId, zones);
                                    // Ids missing from the current list are neither recorded nor
                                    // notified.
                                    if (zone != null) {
                                        inZoneIds.add(zoneId);
                                        Logger.info("Enter zone %d", zone.getId());
                                        // The zone id doubles as the notification id. For zone 42,
                                        // the entry message goes out as notification 42, and a
                                        // later exit message under 42 replaces it.
                                        sendNotification((int) zone.getId(), zone.getEntryMessage());
                                    }
                                }
                            } catch (NumberFormatException e) {
                                // Request ids that are not zone ids are ignored
                            }
                        }
                        putInZoneIds(inZoneIds);
                    } else if (inZoneIds != null) {
                        for (Geofence geofence : triggeringGeofences) {
                            try {
                                long zoneId = Long.parseLong(geofence.getRequestId());
                                // The long id is boxed, so this calls remove(Object), which is
                                // true only for a recorded zone; an exit from a zone never entered
                                // posts nothing.
                                if (inZoneIds.remove(zoneId)) {
                                    Zone zone = getZone(zoneId, zones);
                                    if (zone != null) {
                                        sendNotification((int) zone.getId(), zone.getExitMessage());
                                        Logger.info("Exit zone %d", zone.getId());
                                    }
                                }
                            } catch (NumberFormatException e) {
                                // Request ids that are not zone ids are ignored
                            }
                        }
                        putInZoneIds(inZoneIds);
                    }
                    // Runs after every transition event on an unchanged list, even if no id was
                    // added or removed.
                    sendCurrentZones();
                }
            }

            // Fetch failures are ignored, so this event updates no geofences and sends no report.
            @Override
            public void onDataNotRetrieved(Exception e) {
            }

        });
    }

    /**
     * Linear scan of the fetched list; null when no zone has that id.
     */
    private Zone getZone(long id, List<Zone> zones) {
        for (Zone zone : zones) {
            if (zone.getId() == id) {
                return zone;
            }
        }
        return null;
    }

    /**
     * The same request code and intent on each call give matching PendingIntents, so
     * removeGeofences drops the geofences added earlier.
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void sendNotification(int id, String message) {
        // A message that fails hasLength posts nothing, so a zone without text stays silent.
        if (StringUtils.hasLength(message)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "BASE_CHANNEL_ID");
            builder.setSmallIcon(R.drawable.lp_common_circle_info)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(id, builder.build());
            }
        }
    }

    private void updateZones(final List<Zone> zones) {
        // Prunes stored ids whose zone left the list. Walking backwards keeps remove(i) from
        // shifting entries not yet visited. Example: ids [3, 7] and zones {7} give remove(0),
        // which stores [7].
        List<Long> inZoneIds = getInZoneIds();
        if (inZoneIds != null) {
            for (int i = inZoneIds.size() - 1; i >= 0; i--) {
                long zoneId = inZoneIds.get(i);
                boolean removeZone = true;
                for (Zone z : zones) {
                    if (z.getId() == zoneId) {
                        removeZone = false;
                        break;
                    }
                }
                if (removeZone) {
                    inZoneIds.remove(i);
                }
            }
            putInZoneIds(inZoneIds);
        }
        // Failures from the geofencing calls are logged and swallowed; the pruned ids above stay
        // saved.
        try {
            GeofencingClient client = LocationServices.getGeofencingClient(context);
            // Clears the old set even when the new list is empty, in which case no geofence
            // remains.
            client.removeGeofences(getPendingIntent());
            if (CollectionUtils.hasItems(zones)) {
                GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
                // Initial triggers fire enter or exit at registration for the current position, so
                // the inside set refreshes without waiting for movement.
                builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
                for (Zone zone : zones) {
                    builder.addGeofence(new Geofence.Builder()
                            .setRequestId(String.valueOf(zone.getId()))
                            .setCircularRegion(zone.getLatitude(), zone.getLongitude(), zone.getRadius())
                            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build()
                    );
                }
                client.addGeofences(builder.build(), getPendingIntent()).addOnSuccessListener(l -> Logger.info("Add geofences successfully"))
                        .addOnFailureListener(e -> Logger.warn(e.getMessage(), e));
            }
        } catch (Throwable t) {
            Logger.warn("", t);
        }
    }

    private void putInZoneIds(List<Long> ids) {
        Hawk.put(KEY_PUSH_IN_ZONES, ids);
    }

    private List<Long> getInZoneIds() {
        return Hawk.get(KEY_PUSH_IN_ZONES);
    }

    private void sendCurrentZones() {
        // Marked unsent first; if the request fails, the flag stays false.
        Hawk.put(KEY_PUSH_GEO_SENT, false);
        // The zone list it sends may be null when no zone has been entered yet.
        repository.localizePush(new LocalizePush(PushManager_.getInstance_(context).getRegistrationId(), settingsManager.getUid(), getInZoneIds(), ClientConfig.getInstance().isBeta()), CacheStrategy.NO_CACHE, new ApiCache.Callback<ResponseBody>() {
            @Override
            public void onDataRetrieved(ResponseBody responseBody, DateTime lastUpdate, boolean updated, Exception cacheException) {
                Hawk.put(KEY_PUSH_GEO_SENT, true);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {

            }
        });
    }

    public void sendCurrentZonesIfNecessary() {
        // Sends only when a zone list is stored and the last report did not succeed; the sent flag
        // defaults to false, so a device that has zones but has never reported sends now.
        if (CollectionUtils.hasItems(Hawk.<List<Zone>>get(KEY_PUSH_ZONES)) && !Hawk.get(KEY_PUSH_GEO_SENT, false)) {
            sendCurrentZones();
        }
    }

    /**
     * True until neverAskAgainForGeoPush stores false; it is kept in Hawk, so the answer holds
     * across instances and runs.
     */
    public static boolean canAskForGeoPush() {
        return Hawk.get(KEY_ASK_GEOPUSH, true);
    }

    public static void neverAskAgainForGeoPush() {
        Hawk.put(KEY_ASK_GEOPUSH, false);
    }
}
