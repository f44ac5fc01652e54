/*
 * Tests the push manager's registration with the local PlatformServer and the notification
 * repository's reads. A registration posts the token, user uid, locale, category ids and an
 * enabled flag; the shared preferences file "GCMPreference" keeps under SEND_DATE the time of the
 * last successful send, stored as 0 after a failure. At start an unchanged token is registered
 * again only once more than 72 hours have passed, and a failed send is retried. With a parent app
 * the favorite app ids are posted too, and the main dashboard is built by the server from the
 * customization it kept for the uid.
 */
package fr.zenberel.modules.notifications.core.push;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import fr.zenberel.modules.PlatformTestCase;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.notifications.core.model.MobileUser;
import fr.zenberel.modules.notifications.core.rest.NotificationRepository;
import fr.zenberel.modules.stubs.PlatformServer;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest extends PlatformTestCase {

    private static final String SEND_DATE = "PREFERENCE_SEND_DATE";

    private final Application application = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = application.getSharedPreferences("GCMPreference", Context.MODE_PRIVATE);

    /**
     * A registration counts as done only when the server has the expected number of posts and a
     * positive send date has been stored, which happens after success.
     */
    private void awaitSent(int registrations) {
        await(() -> received(PlatformServer.REGISTER).size() == registrations && preferences.getLong(SEND_DATE, 0) > 0);
    }

    @Test
    @Config(qualifiers = "fr")
    public void startRegistersTheTokenWithTheUserAndTheCategories() {
        awaitSent(1);
        JsonNode register = received(PlatformServer.REGISTER).get(0);
        assertEquals("ANDROID", register.path("platform").asText());
        assertEquals(PushManager_.getInstance_(application).getRegistrationId(), register.path("deviceUid").asText());
        assertEquals(SettingsManager_.getInstance_(application).getUid(), register.path("uid").asText());
        assertEquals("fr", register.path("locale").asText());
        assertEquals("[1,2]", register.path("registeredCategories").toString());
        assertTrue(register.path("enabled").asBoolean());
        assertFalse(register.path("beta").asBoolean());

        ((ObjectNode) server.data().path("apps").path("5719")).putArray("categories");
        // After the server's category list for app 5719 is emptied, a forced registration is sent
        // with enabled false.
        PushManager_.getInstance_(application).forceSendRegistration(register.path("deviceUid").asText());
        await(() -> received(PlatformServer.REGISTER).size() == 2);
        assertFalse(received(PlatformServer.REGISTER).get(1).path("enabled").asBoolean());
    }

    @Test
    public void anUnchangedTokenIsSentAgainOnlyAfter72Hours() throws InterruptedException {
        awaitSent(1);
        // A restart right after a successful send posts nothing, since the send date is recent.
        application.onCreate();
        await(() -> true);
        // Backdating the send date by 73 hours, 262,800,000 ms, puts it past the 72-hour limit, so
        // the next start registers again.
        preferences.edit().putLong(SEND_DATE, System.currentTimeMillis() - 73 * 3600 * 1000L).commit();
        application.onCreate();
        // Waits for at least two posts, then sleeps so that a third post would show before
        // checking the exact count.
        await(() -> received(PlatformServer.REGISTER).size() >= 2);
        Thread.sleep(300);
        assertEquals(2, received(PlatformServer.REGISTER).size());
    }

    @Test
    public void aFailedSendIsSentAgainAtTheNextStart() {
        awaitSent(1);
        // Clearing the preferences removes the send date, so the next start tries to register.
        preferences.edit().clear().commit();
        server.setFailing(true);
        application.onCreate();
        // The default of 1 means this only passes once a send date of 0 has been stored after the
        // failure.
        await(() -> preferences.contains(SEND_DATE) && preferences.getLong(SEND_DATE, 1) == 0);
        server.setFailing(false);
        application.onCreate();
        awaitSent(2);
    }

    @Test
    public void withAParentAppTheFavoriteAppsAreRegisteredToo() {
        awaitSent(1);
        // ClientConfig is a shared instance, so the parent app id is reset in finally to keep it
        // from leaking into other tests.
        ClientConfig.getInstance().parentAppId = 42;
        try {
            ConfigLoaderManager.setFavoriteAppIds(Collections.singletonList(101));
            // Removing the send date makes the forced registration also post the favorite app ids.
            preferences.edit().remove(SEND_DATE).commit();
            PushManager_.getInstance_(application).forceSendRegistration(PushManager_.getInstance_(application).getRegistrationId());
            awaitSent(2);
            // The favorite app id 101 set above is posted to the push apps route as appIds.
            assertEquals("[101]", received(PlatformServer.REGISTER_APPS).get(0).path("appIds").toString());
        } finally {
            ClientConfig.getInstance().parentAppId = 0;
        }
    }

    @Test
    public void theMainDashboardIsTheSavedTilesOfTheUser() {
        // The server answers the dashboard from the customizations it kept for the uid, so the one
        // posted at start must arrive first.
        await(() -> received(PlatformServer.CUSTOMIZATION).size() == 1);
        // The callback may run on another thread; the AtomicReference carries the user back to the
        // test.
        AtomicReference<MobileUser> user = new AtomicReference<>();
        PushManager_.getInstance_(application).getMainDashboard(new ApiCache.Callback<MobileUser>() {
            @Override
            public void onDataRetrieved(MobileUser data, DateTime lastUpdate, boolean fromCache, Exception e) {
                user.set(data);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                fail(e.getMessage());
            }
        });
        await(() -> user.get() != null);
        assertEquals(SettingsManager_.getInstance_(application).getUid(), user.get().getUid());
        // The tiles come back in the order of the kept customization: news, then agenda.
        assertEquals("news", user.get().getTiles().get(0).id);
        assertEquals("agenda", user.get().getTiles().get(1).id);
    }

    @Test
    public void categoriesAndMessagesComeFromTheServerAndAnUnknownMessageFails() throws Throwable {
        // NO_CACHE makes each call go to the server.
        NotificationRepository repository = new NotificationRepository();
        assertEquals("Events", repository.getPushCategories(CacheStrategy.NO_CACHE).get(1).getName());
        assertEquals(2, repository.getPushMessages(CacheStrategy.NO_CACHE).size());
        assertEquals("Concert", repository.getPushMessage(8, CacheStrategy.NO_CACHE).getTitle());
        try {
            // No message has id 99, so the server answers 404 and the call must throw.
            repository.getPushMessage(99, CacheStrategy.NO_CACHE);
            fail();
        } catch (Exception expected) {
            // 404
        }
    }
}
