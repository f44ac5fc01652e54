/*
 * The AndroidAnnotations subclass injects the fragment args and views, then calls setupViews,
 * which builds the state delegate and top bar before handing over to the subclass's afterViews.
 * Subclasses inflate through inflateViewWithTheme, implement load, and get the location permission
 * answer through onRequestLocationPermissionResult. openFragment needs the hosting activity to
 * implement Host.
 */
package fr.zenberel.modules.common.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.cache.CacheStrategy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Base of the list screens: theme, top bar, loading states, location permission and navigation
 * through the activity.
 */
@EFragment
public abstract class BaseRecyclerViewFragment extends Fragment {

    /**
     * Lets onRequestPermissionsResult tell the location request apart from other requests.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    /**
     * The activity that shows the fragments.
     */
    public interface Host {
        void openFragment(Fragment fragment);
    }

    @FragmentArg
    protected int themeId;
    @FragmentArg
    protected int sourceId;

    @ViewById
    protected RecyclerView recyclerView;

    protected int themeReference;
    protected TopBarConfig topBarConfig;
    protected UIStateDelegate stateDelegate;

    protected View inflateViewWithTheme(LayoutInflater inflater, ViewGroup container, int layout) {
        // The themeId argument becomes themeReference, and the inflater is cloned with a theme
        // wrapper so only this fragment's views take that theme.
        themeReference = themeId;
        return inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), themeReference)).inflate(layout, container, false);
    }

    protected void setupTopBarConfig(Context context) {
        topBarConfig = new TopBarConfig();
    }

    @AfterViews
    protected void setupViews() {
        // Order matters: topBarConfig is null until setupTopBarConfig runs, and afterViews comes
        // last so subclasses find the delegate and top bar ready.
        stateDelegate = new UIStateDelegate(getView());
        setupTopBarConfig(requireContext());
        topBarConfig.apply(requireActivity());
        afterViews();
    }

    protected abstract void afterViews();

    protected abstract void load(@CacheStrategy int cacheStrategy);

    protected boolean checkLocationPermission() {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    protected void requestLocationPermission() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty grantResults, as when the request is interrupted, counts as a refusal.
            onRequestLocationPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    protected void onRequestLocationPermissionResult(boolean success) {
    }

    /**
     * The cast throws ClassCastException when the activity does not implement Host.
     */
    protected void openFragment(Fragment fragment) {
        ((Host) requireActivity()).openFragment(fragment);
    }

    /**
     * @return true when the back press was consumed
     */
    public boolean onBackPressed() {
        // Returning false leaves the back press to the activity.
        return false;
    }
}
