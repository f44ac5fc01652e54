/*
 * Robolectric tests of the app-switch screen that MainActivity opens, run against the test server
 * of PlatformTestCase, whose source 12 lists Lyon, Saint-Chamond and Saint-Étienne by default. A
 * test may add apps or make the server fail, then builds the activity, usually through start. It
 * drives the screen with text, clicks, back presses and permission results. It then checks rows
 * through the adapter, favorites through ConfigLoaderManager and registration bodies through
 * received, awaiting every asynchronous load.
 */
package fr.zenberel.modules.appswitch.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.PlatformTestCase;
import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.stubs.PlatformServer;
import fr.zenberel.modules.supermodule.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSwitchFragmentTest extends PlatformTestCase {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list loads asynchronously, so this blocks until the data view shows; a failing
        // server makes start time out after await's ten seconds.
        await(() -> activity.findViewById(R.id.data).getVisibility() == View.VISIBLE);
        return activity;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * The adapter holds the rows after filtering and sorting, so names gives the order a user
     * sees, including rows not laid out.
     */
    private AppVersionAdapter adapter() {
        return (AppVersionAdapter) ((RecyclerView) view(R.id.recyclerView)).getAdapter();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter().getItemCount(); i++) {
            names.add(adapter().getItem(i).getName());
        }
        return names;
    }

    /**
     * Rows exist as views only once laid out, so this waits for the holder at the name's position;
     * an unknown name gives position -1, no holder ever appears, and the wait times out.
     */
    private View row(String name) {
        int position = names().indexOf(name);
        await(() -> ((RecyclerView) view(R.id.recyclerView)).findViewHolderForAdapterPosition(position) != null);
        return ((RecyclerView) view(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Appends an app with coordinates to the server's source 12; call it before start, since the
     * list is fetched when the screen loads.
     */
    private void addApp(int id, String name, double latitude, double longitude) {
        ((ArrayNode) server.data().path("sources").path("12")).addObject().put("id", id).put("name", name).put("latitude", latitude).put("longitude", longitude);
    }

    @Test
    public void browseShowsAtMostFortyRowsAToZAndThePromptUntilASearch() {
        // i runs from 10 to 51, adding 42 towns, which with the three default apps makes 45, above
        // the 40 rows shown.
        for (int i = 10; i < 52; i++) {
            addApp(i, "Town " + i, 45, 4);
        }
        start();
        assertEquals(40, adapter().getItemCount());
        // Sorting ignores case and accents, so the order is lyon, saint-chamond, saint-etienne,
        // then town 10, because c precedes e and s precedes t.
        assertEquals(Arrays.asList("Lyon", "Saint-Chamond", "Saint-Étienne", "Town 10"), names().subList(0, 4));
        // The location prompt shows while browsing and hides once the search has text.
        assertEquals(View.VISIBLE, view(R.id.permissions).getVisibility());
        ((EditText) view(R.id.search)).setText("town");
        assertEquals(View.GONE, view(R.id.permissions).getVisibility());
    }

    @Test
    public void modeSetsTheTexts() {
        start();
        // The first screen takes its mode from BuildConfig.CUSTOMER_TYPE and shows the city texts.
        assertEquals(context.getString(R.string.lp_appswitch_city_title), ((TextView) view(R.id.title)).getText().toString());
        assertEquals(context.getString(R.string.lp_appswitch_city_search_hint), ((EditText) view(R.id.search)).getHint().toString());
        activity.openFragment(AppSwitchFragment_.builder().sourceId(12).mode(Mode.MOUNTAIN).themeId(fr.zenberel.modules.supermodule.R.style.LpTheme).build());
        // The title check waits for the new fragment's view and makes sure it is the mountain
        // screen before its other texts are read.
        await(() -> current().getView() != null && ((TextView) view(R.id.title)).getText().toString().equals(context.getString(R.string.lp_appswitch_mountain_title)));
        assertEquals(context.getString(R.string.lp_appswitch_mountain_search_label), ((TextView) view(R.id.searchLabel)).getText().toString());
        assertEquals(context.getString(R.string.lp_appswitch_mountain_search_hint), ((EditText) view(R.id.search)).getHint().toString());
        assertEquals(context.getString(R.string.lp_appswitch_mountain_geolocation_message), ((TextView) view(R.id.geolocationMessage)).getHint().toString());
    }

    @Test
    public void loadingThenDataOrAnErrorWhenTheServerFails() {
        synchronized (server) {
            // The server answers once the lock is released
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // While the lock is held the first load cannot finish, so the loading view and the
            // prompt are both visible.
            assertEquals(View.VISIBLE, view(R.id.loading).getVisibility());
            assertEquals(View.VISIBLE, view(R.id.permissions).getVisibility());
        }
        await(() -> view(R.id.data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.loading).getVisibility());
        assertEquals(View.GONE, view(R.id.permissions).getVisibility());

        // Every later server call fails, so a new activity ends on the error view with the generic
        // text; the server is reset after the test.
        server.setFailing(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> view(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.lp_common_error), ((TextView) view(R.id.error)).getText().toString());
        assertEquals(View.GONE, view(R.id.data).getVisibility());
    }

    @Test
    public void searchFiltersByStandardNameOrZipCodeAndBackClearsItFirst() {
        start();
        EditText search = view(R.id.search);
        // Matching uses standardized text, so both "etienne" and "ÉTIENNE" find Saint-Étienne.
        search.setText("etienne");
        assertEquals(Collections.singletonList("Saint-Étienne"), names());
        search.setText("ÉTIENNE");
        assertEquals(Collections.singletonList("Saint-Étienne"), names());
        // The query also matches zip codes: 42 keeps Saint-Chamond and Saint-Étienne in A to Z
        // order and drops Lyon.
        search.setText("42");
        assertEquals(Arrays.asList("Saint-Chamond", "Saint-Étienne"), names());
        search.setText("");
        assertEquals(3, names().size());

        search.setText("lyon");
        // The fragment takes the first back press to clear the non-empty search, so the activity
        // stays; the second reaches the activity, whose back stack is empty, so it finishes.
        activity.onBackPressed();
        assertEquals("", search.getText().toString());
        assertEquals(3, names().size());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantingLocationOrdersRowsByDistance() {
        // Andrézieux lies about 220 meters from the position set below, yet before the grant the
        // list stays A to Z, with Andrézieux first by name.
        addApp(104, "Andrézieux", 45.4397, 4.3872);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.44);
        here.setLongitude(4.39);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        start();
        assertEquals(Arrays.asList("Andrézieux", "Lyon", "Saint-Chamond", "Saint-Étienne"), names());

        view(R.id.activateLocation).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.activateLocation).getVisibility());

        // The platform takes one request at a time: the next one comes from a new screen
        start();
        view(R.id.activateLocation).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        // Robolectric's permission checks read the shadow application, so the grant is set there
        // as well as in the result array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.activateLocation).getVisibility());
        // Nearest first from 45.44, 4.39, with Lyon the farthest.
        assertEquals(Arrays.asList("Andrézieux", "Saint-Étienne", "Saint-Chamond", "Lyon"), names());
    }

    @Test
    public void grantingLocationWithoutASourceOnlyHidesThePrompt() {
        // With the loaded sources emptied, MainActivity passes source id 0; the test checks only
        // that granting hides the prompt and waits for no data.
        Config.getInstance().getSources().clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view(R.id.activateLocation).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, view(R.id.activateLocation).getVisibility());
    }

    @Test
    public void choosingAnAppFavoritesItOnceOpensItAndRegistersAgain() {
        start();
        // The first registration is sent at startup; received keeps only bodies carrying this
        // test's uid, so calls left from earlier tests are not counted.
        await(() -> received(PlatformServer.REGISTER).size() == 1);
        // Choosing Saint-Étienne, app id 101, saves it as the only favorite, makes it the current
        // app, opens the loading screen naming the id, logs the choice and registers again.
        row("Saint-Étienne").performClick();
        await(() -> current() instanceof AppSwitchLoadingFragment && current().getView() != null);
        assertEquals(Collections.singletonList(101), ConfigLoaderManager.getFavoriteAppIds());
        assertEquals(101, ConfigLoaderManager.getAppId());
        assertTrue(((TextView) view(R.id.message)).getText().toString().contains("101"));
        assertTrue(ShadowLog.getLogsForTag("Zenberel").stream().anyMatch(log -> log.msg.contains("app loading: Saint-Étienne")));
        await(() -> received(PlatformServer.REGISTER).size() == 2);

        activity.onBackPressed();
        // Back returns to the switch, and tapping the favorite in the menu reopens the app while
        // the favorites still hold 101 only once.
        await(() -> current() instanceof AppSwitchFragment && view(R.id.data).getVisibility() == View.VISIBLE);
        ((ViewGroup) view(R.id.menuItems)).getChildAt(0).performClick();
        await(() -> current() instanceof AppSwitchLoadingFragment);
        assertEquals(Collections.singletonList(101), ConfigLoaderManager.getFavoriteAppIds());
        await(() -> received(PlatformServer.REGISTER).size() == 3);
    }

    @Test
    public void starAndMenuAddAndRemoveFavorites() {
        start();
        await(() -> received(PlatformServer.REGISTER).size() == 1);
        assertEquals(View.GONE, view(R.id.horizontalMenuContainer).getVisibility());
        // The star favorites Lyon without leaving the screen, and the menu appears with that
        // single entry.
        row("Lyon").findViewById(R.id.favorite).performClick();
        assertTrue(current() instanceof AppSwitchFragment);
        assertEquals(View.VISIBLE, view(R.id.horizontalMenuContainer).getVisibility());
        ViewGroup menu = view(R.id.menuItems);
        assertEquals(1, menu.getChildCount());
        assertEquals("Lyon", ((TextView) menu.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // The star's selected state updates asynchronously, so it is awaited.
        await(() -> row("Lyon").findViewById(R.id.favorite).isSelected());
        assertFalse(row("Saint-Chamond").findViewById(R.id.favorite).isSelected());

        // Removing from the menu empties the favorites, hides the menu, clears the star and sends
        // a new registration.
        menu.getChildAt(0).findViewById(R.id.remove).performClick();
        assertTrue(ConfigLoaderManager.getFavoriteAppIds().isEmpty());
        assertEquals(View.GONE, view(R.id.horizontalMenuContainer).getVisibility());
        await(() -> !row("Lyon").findViewById(R.id.favorite).isSelected());
        await(() -> received(PlatformServer.REGISTER).size() == 2);
    }

    @Test
    public void favoritesOfVanishedAppsAreDroppedAndTheRestKeptAcrossARestart() {
        // 999 is not an app on the server, so loading drops it and keeps 102.
        ConfigLoaderManager.setFavoriteAppIds(Arrays.asList(999, 102));
        start();
        assertEquals(Collections.singletonList(102), ConfigLoaderManager.getFavoriteAppIds());
        // Rebuilding Hawk starts again from what it stored, so this check shows the pruned list
        // was saved.
        Hawk.init(context).build();
        assertEquals(Collections.singletonList(102), ConfigLoaderManager.getFavoriteAppIds());
    }
}
