/*
 * The launcher activity with one content container. On first creation it finds the configured
 * app-switch source and adds an app-switch fragment for it in the customer's mode. Fragments push
 * new screens onto the back stack through openFragment. The back key goes first to the current
 * list fragment, which may consume it.
 */
package fr.zenberel.modules.supermodule;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.appswitch.ui.AppSwitchFragment_;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;

/**
 * Launcher: shows the app switch of the configuration's source.
 */
public class MainActivity extends FragmentActivity implements BaseRecyclerViewFragment.Host {

    public static final String SOURCE_TYPE_APPSWITCH = "APPSWITCH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the fragment already added, so a second
        // one is added only on a fresh start.
        if (savedInstanceState == null) {
            int sourceId = 0;
            for (Config.Source source : Config.getInstance().getSources()) {
                if (SOURCE_TYPE_APPSWITCH.equals(source.getType())) {
                    // The last matching source wins, and with none the id stays 0.
                    sourceId = source.getId();
                }
            }
            getSupportFragmentManager().beginTransaction().add(R.id.content, AppSwitchFragment_.builder()
                    .sourceId(sourceId)
                    .mode(Mode.valueOf(BuildConfig.CUSTOMER_TYPE))
                    .themeId(R.style.LpTheme)
                    .build()).commit();
        }
    }

    @Override
    public void openFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content);
        // A true result means the fragment handled back itself, so the activity does not pop or
        // finish.
        if (current instanceof BaseRecyclerViewFragment && ((BaseRecyclerViewFragment) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
