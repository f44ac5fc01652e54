/*
 * Tests that the user preference manager posts the user's customization to the local
 * PlatformServer: which tiles and favorites go into the body, and when a send happens or is
 * skipped. A customization is already posted once at application start, so each test first waits
 * for that one. The Hawk flag "CUSTOMIZATION_SAVED" records whether the last post succeeded: an
 * unforced send posts only while it is false, and a forced send always tries.
 */
package fr.zenberel.modules.common.userpreference;

import android.app.Application;

import com.fasterxml.jackson.databind.JsonNode;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.PlatformTestCase;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardCustomization;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.stubs.PlatformServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserPreferenceManagerTest extends PlatformTestCase {

    private final Application application = RuntimeEnvironment.getApplication();
    private final UserPreferenceManager manager = UserPreferenceManager.getInstance();

    /**
     * Waits for at least the given count of customization posts, then sleeps 300 ms so that a late
     * extra post would be counted, and asserts the exact count.
     */
    private void awaitSent(int customizations) throws InterruptedException {
        await(() -> received(PlatformServer.CUSTOMIZATION).size() >= customizations);
        Thread.sleep(300);
        assertEquals(customizations, received(PlatformServer.CUSTOMIZATION).size());
    }

    @Test
    public void startSendsTheVisibleTilesOfEditDashboardsAndTheTypedFavoritesOnce() throws InterruptedException {
        awaitSent(1);
        // One favorite has a type and one has a null type; only the typed one is expected in the
        // posted favorites.
        Hawk.put(FavoriteManager.KEY_FAVORITE_ITEMS, Arrays.asList(new BaseItem(5, new BaseItem.Type("news")), new BaseItem(6, null)));
        // After the successful start post, an unforced send posts nothing even though the
        // favorites changed, so the count stays at one.
        manager.sendCustomization(application);
        awaitSent(1);
        manager.forceCustomizationSend(application);
        awaitSent(2);
        // Index 1 is the forced post; index 0 is the one from application start.
        JsonNode customization = received(PlatformServer.CUSTOMIZATION).get(1);
        assertEquals("5719", customization.path("appId").asText());
        assertEquals("[{\"id\":\"news\",\"position\":0},{\"id\":\"agenda\",\"position\":2}]", customization.path("tiles").toString());
        // The favorite id is sent as the string "5", and item 6 with no type is left out.
        assertEquals("[{\"type\":\"news\",\"id\":\"5\"}]", customization.path("favorites").toString());
        assertFalse(customization.path("beta").asBoolean());
    }

    @Test
    public void aFailedSaveIsSentAgainOnTheNextCall() throws InterruptedException {
        awaitSent(1);
        // While failing, the server answers every request with HTTP 500, so the forced send fails.
        server.setFailing(true);
        manager.forceCustomizationSend(application);
        // The default of true means this only passes once the manager has stored false after the
        // failure.
        await(() -> !Hawk.get("CUSTOMIZATION_SAVED", true));
        server.setFailing(false);
        // Because the flag is false, this unforced call posts again, giving a second
        // customization.
        manager.sendCustomization(application);
        awaitSent(2);
    }

    @Test
    public void withoutAVisibleTileNothingIsSentAndTheFlagStays() throws InterruptedException {
        awaitSent(1);
        // With every dashboard set to no customization, no tile is visible, so the forced send
        // below must post nothing.
        for (Dashboard dashboard : Config.getInstance().getDashboards()) {
            dashboard.getConfiguration().customization = DashboardCustomization.NONE;
        }
        Hawk.put(FavoriteManager.KEY_FAVORITE_ITEMS, Arrays.asList(new BaseItem(5, new BaseItem.Type("news"))));
        manager.forceCustomizationSend(application);
        awaitSent(1);
        // The default of false means this passes only if true is still stored from the start post.
        assertTrue(Hawk.get("CUSTOMIZATION_SAVED", false));
    }
}
