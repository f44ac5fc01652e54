/*
 * Makes the app passed as a fragment argument the current app id once the views are bound, and
 * shows a message built from that id. Inflation goes through the base fragment so the themeId
 * argument applies. BaseRecyclerViewFragment.setupViews calls afterViews, which in turn calls
 * load.
 */
package fr.zenberel.modules.appswitch.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Makes the chosen app the current one and shows that it is loading it.
 */
@EFragment(R.layout.lp_appswitch_loading)
public class AppSwitchLoadingFragment extends BaseRecyclerViewFragment {

    @FragmentArg
    App app;

    @ViewById
    TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.inflateViewWithTheme(inflater, container, R.layout.lp_appswitch_loading);
    }

    @Override
    protected void afterViews() {
        // The string resource takes the app id as its format argument.
        message.setText(getString(R.string.lp_appswitch_loading, app.getId()));
        load(CacheStrategy.NO_CACHE);
    }

    @Override
    protected void load(@CacheStrategy int cacheStrategy) {
        // Writes the id to Hawk through ConfigLoaderManager, so later getAppId calls return it
        // instead of the build's id; the cache strategy plays no part here.
        ConfigLoaderManager.setAppId(app.getId());
    }
}
