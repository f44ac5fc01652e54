/*
 * Shows a searchable list of app entries for a mode, sorted by distance, with a horizontal menu of
 * favorite entries above it. afterViews wires the menu, adapter and search field, then load asks
 * the manager for the configuration. The result arrives in onDataRetrieved, which stores it,
 * standardizes the names and calls refreshDisplay. refreshDisplay recomputes favorites, filters,
 * sorts and caps the list, and sets the visibility of the location prompts; text edits and
 * favorite changes all end by calling it. Favorite ids persist through ConfigLoaderManager, and
 * item clicks and removals also resend the push registration.
 */
package fr.zenberel.modules.appswitch.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.collect.Collections2;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.AppSwitchManager;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.common.analytics.AnalyticsHelper;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.notifications.core.push.PushManager;
import fr.zenberel.modules.notifications.core.push.PushManager_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EFragment(R.layout.lp_appswitch)
public class AppSwitchFragment extends BaseRecyclerViewFragment implements
        ApiCache.Callback<List<AppVersion>>, ArrayListRecyclerAdapter.OnClickListener<AppVersion> {

    private final static int MAX_APP_FORCE_DISPLAY = 40;
    /**
     * Caps how many entries reach the adapter. It is also the list size above which the permission
     * prompt stays shown unless search text is typed.
     */
    private final static int LIMIT_APP_NUMBER = 40;

    @ViewById
    View data, permissions, activateLocation;
    @ViewById
    TextView title, searchLabel, geolocationMessage;
    @ViewById
    ViewGroup horizontalMenuContainer;
    @ViewById
    EditText search;

    @Bean
    LocationManager locationManager;

    @FragmentArg
    Mode mode = Mode.CITY;

    private final AppSwitchManager manager = new AppSwitchManager();

    private AppVersionAdapter adapter;
    /**
     * apps stays null until the first successful load. selectedApps starts empty, so
     * refreshDisplay can hide the menu before data arrives.
     */
    private List<AppVersion> apps, selectedApps = new ArrayList<>();

    private AppSwitchMenu menuDelegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.inflateViewWithTheme(inflater, container, R.layout.lp_appswitch);
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);

        // Status bar color
        int[] attributeId = {R.attr.zenberel_color_primary};
        // Reads the primary color from the fragment's theme, with transparent as the fallback when
        // the attribute is missing. The TypedArray is recycled right after reading.
        TypedArray ta = context.getTheme().obtainStyledAttributes(themeReference, attributeId);
        int color = ta.getColor(0, Color.TRANSPARENT);
        ta.recycle();
        topBarConfig.setStatusBarBackgroundColor(color);

        topBarConfig.setHasDarkStatusBarTexts(false);
        topBarConfig.setVisible(false);
    }

    @Override
    protected void afterViews() {
        // Setting up menu module
        menuDelegate = new AppSwitchMenu(horizontalMenuContainer);

        // Without a source for sourceId, setup stops after the menu is created; the adapter is
        // never created and nothing loads.
        if (Config.getInstance().getSource(sourceId) == null)
            return;

        menuDelegate.setRemoveItemCallback(itemRemoveCallback);
        menuDelegate.setClickItemCallback(clickItemCallback);
        menuDelegate.setMode(mode);

        horizontalMenuContainer.addView(menuDelegate.itemView);

        adapter = new AppVersionAdapter(requireContext());

        UiUtils.addGrayDivider(recyclerView);

        manager.setSourceId(sourceId);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(this);
        adapter.setMode(mode);
        adapter.setFavoriteCallback(favoriteCallback);

        // The adapter gets the user location here only when permission is already held. Otherwise
        // onRequestLocationPermissionResult supplies it later.
        if (checkLocationPermission())
            adapter.setUserLocation(locationManager.getLastKnownLocation());

        // Each text change re-filters the loaded list through refreshDisplay; the other two
        // callbacks do nothing.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshDisplay();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setupMode();
        // Results come back through onDataRetrieved or onDataNotRetrieved.
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    private void setupMode() {
        title.setText(mode == Mode.CITY ? R.string.lp_appswitch_city_title : R.string.lp_appswitch_mountain_title);
        searchLabel.setText(mode == Mode.CITY ? R.string.lp_appswitch_city_search_label : R.string.lp_appswitch_mountain_search_label);
        search.setHint(mode == Mode.CITY ? R.string.lp_appswitch_city_search_hint : R.string.lp_appswitch_mountain_search_hint);
        // The message is set as a hint, which a TextView shows only while its text is empty.
        geolocationMessage.setHint(mode == Mode.CITY ? R.string.lp_appswitch_city_geolocation_message : R.string.lp_appswitch_mountain_geolocation_message);
    }

    @Override
    protected void load(@CacheStrategy int cacheStrategy) {

        // The loading state appears only over an empty list, so reloading over displayed data
        // keeps the current rows visible.
        if (adapter.getItemCount() == 0) {
            stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        }

        manager.getConfiguration(cacheStrategy, this);
    }

    @Override
    public void onDataRetrieved(List<AppVersion> versions, DateTime lastUpdate, boolean fromCache, Exception e) {

        // The received list replaces apps. Favorites are synced with it, and every name is
        // standardized before refreshDisplay filters by search.
        apps = versions;
        manager.updateFavoriteAppIds(apps);

        for (AppVersion version : apps) {
            version.generateStandardName();
        }

        refreshDisplay();
        stateDelegate.setState(UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        stateDelegate.error(e);
    }

    @Override
    protected void onRequestLocationPermissionResult(boolean success) {
        // The adapter gets a location only when permission was granted and a source created it,
        // but the display refreshes either way so the prompts update.
        if (success && adapter != null)
            adapter.setUserLocation(locationManager.getLastKnownLocation());
        refreshDisplay();
    }

    @Click
    void activateLocation() {
        requestLocationPermission();
    }

    /**
     * Rebuilds the view from apps and the search text; before data arrives, only the prompts and
     * the menu visibility change. With data, favorites are recomputed and the list is filtered
     * when text exists. It is then sorted by distance from the last known location, with
     * alphabetical order breaking ties, and cut to LIMIT_APP_NUMBER. For example, 55 entries and
     * no search give 40 rows and keep the permission prompt visible when permission is missing.
     */
    private void refreshDisplay() {

        boolean hasSearch = false;
        boolean showTooMuchError = false;

        if (apps != null) {

            // Once data exists, hasSearch starts true, which hides the permission prompt unless
            // the size check below resets it.
            hasSearch = true;

            selectedApps = manager.getFavoriteApps(apps);

            List<AppVersion> filteredApps = apps;

            if (StringUtils.hasLength(search.getText().toString())) {
                showTooMuchError = true;
                // Without search text, filteredApps is apps itself, so the sort below reorders the
                // stored list in place. With text, the filtered view is first copied into an
                // ArrayList, which the sort then reorders.
                filteredApps = new ArrayList<>(Collections2.filter(apps, AppVersion.getSearchPredicate(StringUtils.standardize(search.getText().toString()))));
            }

            Collections.sort(filteredApps, CollectionUtils.getDistanceComparator(locationManager.getLastKnownLocation()).compound(CollectionUtils.getOrderingByAlpha()));
            // A view over the sorted list: 12 matches give 12 rows, and 90 give the first 40.
            List<AppVersion> filteredLimitedApps = filteredApps.subList(0, Math.min(filteredApps.size(), LIMIT_APP_NUMBER));

            adapter.replaceAll(filteredLimitedApps);

            // With too many apps, the location prompt stays visible unless a search is active
            if (apps.size() > LIMIT_APP_NUMBER) {
                hasSearch = showTooMuchError;
            }
        }

        // The permission prompt hides when permission is held or hasSearch is true, while the
        // activate-location button depends only on permission.
        permissions.setVisibility(hasSearch || checkLocationPermission() ? View.GONE : View.VISIBLE);
        activateLocation.setVisibility(checkLocationPermission() ? View.GONE : View.VISIBLE);

        horizontalMenuContainer.setVisibility(CollectionUtils.hasItems(selectedApps) ? View.VISIBLE : View.GONE);

        // Apply refresh on menu
        menuDelegate.setSelectedApps(selectedApps);
    }

    /**
     * Selecting an entry adds it to favorites if absent and opens the loading fragment for its id
     * with the current theme. It logs an analytics event when the entry has a name, resends the
     * push registration, and refreshes so the menu shows the entry. The menu calls this with
     * position -1, which the method never reads.
     */
    @Override
    public void onItemClick(int position, AppVersion version) {

        //Ajout des applications aux favoris
        List<Integer> favoriteIds = ConfigLoaderManager.getFavoriteAppIds();

        // The id is appended only when missing, so repeated selections do not duplicate it, and
        // the list is saved only when it changed.
        if (!favoriteIds.contains(version.getId())) {
            favoriteIds.add(version.getId());
            ConfigLoaderManager.setFavoriteAppIds(favoriteIds);
        }

        AppSwitchLoadingFragment fragment = AppSwitchLoadingFragment_.builder()
                .themeId(themeId)
                .app(new App(version.getId()))
                .build();

        openFragment(fragment);

        if (version.getName() != null) {
            AnalyticsHelper.getInstance().appLoading(version.getName(), null);
        }

        //Update push registration
        PushManager pushManager = PushManager_.getInstance_(getContext());
        pushManager.forceSendRegistration(pushManager.getRegistrationId());

        //Update book mark menu
        refreshDisplay();
    }

    /**
     * Called from the adapter's star. Unlike removal, adding does not resend the push
     * registration.
     */
    private void addToFavorite (int id) {
        List<Integer> favoriteIds = ConfigLoaderManager.getFavoriteAppIds();

        if (!favoriteIds.contains(id)) {
            favoriteIds.add(id);
            ConfigLoaderManager.setFavoriteAppIds(favoriteIds);
        }

        refreshDisplay();
    }

    private void removeFromFavorite (int id) {

        List<Integer> favoriteIds = ConfigLoaderManager.getFavoriteAppIds();

        // Integer.valueOf makes this List.remove(Object), so the id is removed by value rather
        // than used as an index. An absent id leaves the list unchanged, yet it is still saved.
        favoriteIds.remove(Integer.valueOf(id));

        ConfigLoaderManager.setFavoriteAppIds(favoriteIds);

        // When user remove app from shortcut we have to resend device registration to server.
        PushManager pushManager = PushManager_.getInstance_(getContext());
        pushManager.forceSendRegistration(pushManager.getRegistrationId());

        // We have to refresh the app list in order to update star icon
        refreshDisplay();
    }

    /**
     * Removing an entry from the menu unfavorites it.
     */
    private final AppSwitchMenu.RemoveItemCallback itemRemoveCallback = new AppSwitchMenu.RemoveItemCallback() {
        @Override
        public void onItemRemoved(int itemId) {

            removeFromFavorite(itemId);
        }
    };

    private final AppSwitchMenu.ClickItemCallback clickItemCallback = new AppSwitchMenu.ClickItemCallback() {

        @Override
        public void onClick(AppVersion version) {
            // The position is unused, so -1 marks a click that came from the menu rather than the
            // list.
            onItemClick(-1, version);
        }

    };

    /**
     * Back first clears a non-empty search and consumes the event; clearing refreshes the full
     * list through the TextWatcher. With an empty search, the base class handles back.
     */
    @Override
    public boolean onBackPressed() {
        if (StringUtils.hasLength(search.getText().toString())){
            search.setText("");
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Forwards star toggles to the fragment's private methods. AppSwitchFragment.this is needed
     * because this class's own methods have the same names.
     */
    private final AppVersionAdapter.FavoriteCallback favoriteCallback = new AppVersionAdapter.FavoriteCallback() {

        @Override
        public void addToFavorite(int id) {
            AppSwitchFragment.this.addToFavorite(id);
        }

        @Override
        public void removeFromFavorite(int id) {
            AppSwitchFragment.this.removeFromFavorite(id);
        }

    };
}
