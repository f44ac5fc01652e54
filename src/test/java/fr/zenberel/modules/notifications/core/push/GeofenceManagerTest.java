/*
 * Tests the geofence manager: it stores the current app's zones from the server in Hawk under
 * "push.zones", keeps the ids of zones the device is in under "push.in.zones", posts the entry or
 * exit message of a zone as a notification, and reports the in-zone ids with the device token to
 * the localize route. Transitions are simulated by broadcasting to GeofenceBroadcastReceiver the
 * extras Google Play services would send, or by calling enter and exit directly. The Hawk flag
 * "push.geo.sent" marks whether the last report succeeded; a failed report is retried at the next
 * application start.
 */
package fr.zenberel.modules.notifications.core.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.location.Geofence;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.PlatformTestCase;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.notifications.core.model.Zone;
import fr.zenberel.modules.stubs.PlatformServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeofenceManagerTest extends PlatformTestCase {

    private final Application application = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The shadow gives access to the notifications that were posted, looked up by id.
     */
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);

    /**
     * Only the request id varies between geofences; it carries the zone id as a string, which is
     * how a transition is tied to a zone.
     */
    private static Geofence geofence(long zoneId) {
        return new Geofence.Builder().setRequestId(String.valueOf(zoneId)).setCircularRegion(45, 4, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
    }

    /**
     * Sends the intent that Google Play services sends on a transition.
     */
    private void transition(int transition, long zoneId) {
        // The geofence is written to a parcel and marshalled to bytes, since the geofence list
        // extra holds one byte array per geofence; the parcel is recycled once its bytes are
        // taken.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence(zoneId)).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>(Collections.singletonList(parcel.marshall()));
        parcel.recycle();
        application.sendBroadcast(new Intent(application, GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences));
    }

    /**
     * Waits for exactly the given number of localize posts and checks the zones of the latest one;
     * for reports 3 that is the body at index 2.
     */
    private void awaitLocalized(int reports, String zones) {
        await(() -> received(PlatformServer.LOCALIZE).size() == reports);
        assertEquals(zones, received(PlatformServer.LOCALIZE).get(reports - 1).path("zones").toString());
    }

    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * Zones are stored during application start; waiting for them ensures a transition can find
     * its zone.
     */
    private void awaitZonesStored() {
        await(() -> Hawk.get("push.zones") != null);
    }

    @Test
    public void startStoresTheZonesOfTheCurrentAppAndDropsVanishedInZoneIds() {
        ((ObjectNode) server.data().path("apps")).putObject("6000").putArray("zones").addObject().put("id", 41).put("radius", 100);
        // Waits for the first start to store app 5719's zones, so the restart below is what stores
        // app 6000's single zone 41.
        awaitZonesStored();
        ConfigLoaderManager.setAppId(6000);
        // Seeds two in-zone ids; after the restart only 41 is still a zone of app 6000, so 31 must
        // be dropped.
        Hawk.put("push.in.zones", Arrays.asList(31L, 41L));
        application.onCreate();
        await(() -> Hawk.<List<Zone>>get("push.zones").size() == 1);
        assertEquals(41, Hawk.<List<Zone>>get("push.zones").get(0).getId());
        assertEquals(Collections.singletonList(41L), Hawk.get("push.in.zones"));
        // Google Play services is absent: the geofence request fails and is logged
        await(() -> ShadowLog.getLogsForTag("Zenberel").stream().anyMatch(log -> log.type == android.util.Log.WARN));
    }

    @Test
    public void enteringAndLeavingAZonePostItsMessagesOnceAndReportTheZones() {
        awaitZonesStored();
        // The push token is read so it can be compared with the deviceUid of the report.
        String token = PushManager_.getInstance_(application).getRegistrationId();
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, 31);
        awaitLocalized(1, "[31]");
        assertEquals(token, received(PlatformServer.LOCALIZE).get(0).path("deviceUid").asText());
        // The notification is posted under the zone id, 31, with the zone's entry message.
        assertEquals("Welcome to the town centre", text(notifications.getNotification(31)));
        // Cancelling all notifications lets the next checks see whether anything new is posted.
        notificationManager.cancelAll();
        // A repeated entry into the same zone is reported again but posts no second notification.
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, 31);
        awaitLocalized(2, "[31]");
        assertEquals(0, notifications.size());

        transition(Geofence.GEOFENCE_TRANSITION_EXIT, 31);
        // Leaving the zone reports an empty list and posts the exit message under the same id.
        awaitLocalized(3, "[]");
        assertEquals("See you soon in the town centre", text(notifications.getNotification(31)));
        notificationManager.cancelAll();
        // A repeated exit and then an entry into zone 32 are both reported, yet the size check
        // below shows neither posted a notification.
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, 31);
        awaitLocalized(4, "[]");
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, 32);
        awaitLocalized(5, "[32]");
        assertEquals(0, notifications.size());
    }

    @Test
    public void aChangedZoneListOnlyRegistersTheZonesAgain() {
        awaitZonesStored();
        ((ObjectNode) server.data().path("apps").path("5719").path("zones").get(0)).put("entryMessage", "New");
        // The server's first zone of app 5719 now has a new entry message, so the zone list the
        // transition brings differs from the stored one.
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, 31);
        await(() -> "New".equals(Hawk.<List<Zone>>get("push.zones").get(0).getEntryMessage()));
        // Because the zone list changed, the transition only re-registers the zones: no
        // notification, no stored in-zone ids and no report.
        assertEquals(0, notifications.size());
        assertNull(Hawk.get("push.in.zones"));
        assertTrue(received(PlatformServer.LOCALIZE).isEmpty());
    }

    @Test
    public void aFailedReportIsSentAgainAtTheNextStartOnly() throws InterruptedException {
        awaitZonesStored();
        // The manager is called directly here instead of through a broadcast.
        GeofenceManager manager = GeofenceManager_.getInstance_(application);
        manager.enter(Collections.singletonList(geofence(31)));
        awaitLocalized(1, "[31]");
        // After a successful report the sent flag is stored as true.
        await(() -> Hawk.get("push.geo.sent", false));
        server.setFailing(true);
        // The zones come from the kept copy: only the report fails
        manager.exit(Collections.singletonList(geofence(31)));
        // The sleep gives the failing exit report time to complete before the flag is checked.
        Thread.sleep(500);
        await(() -> true);
        // The default of true means this passes only once false has been stored after the failed
        // report.
        assertFalse(Hawk.get("push.geo.sent", true));
        server.setFailing(false);
        // The restart resends the pending report, now with the empty zone list left by the exit.
        application.onCreate();
        awaitLocalized(2, "[]");
        await(() -> Hawk.get("push.geo.sent", false));
        // A further restart after a successful report must not send again, so the count stays at
        // two.
        application.onCreate();
        Thread.sleep(300);
        assertEquals(2, received(PlatformServer.LOCALIZE).size());
    }

    @Test
    public void askingForGeoPushStopsOnceAskedNeverAgain() {
        assertTrue(GeofenceManager.canAskForGeoPush());
        GeofenceManager.neverAskAgainForGeoPush();
        // Rebuilding Hawk shows that the never-ask choice was stored, not just held in memory.
        Hawk.init(application).build();
        assertFalse(GeofenceManager.canAskForGeoPush());
    }
}
