/*
 * Starts MainActivity and checks that the launcher list shows three app names, in the asserted
 * order.
 */
package fr.zenberel.modules.supermodule;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.PlatformTestCase;
import fr.zenberel.modules.appswitch.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PlatformTestCase {

    /**
     * From the start, the launcher shows the apps of the configured source, A to Z.
     */
    @Test
    public void launcherShowsTheAppsOfTheSource() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The apps arrive asynchronously, so the test waits until three rows are laid out.
        await(() -> list.getChildCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's name is read in display order, so the assertion also checks sorting.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        // The title and names are printed only for the test output; the assertion below decides
        // the result.
        System.out.println(((TextView) activity.findViewById(R.id.title)).getText() + ": " + names);
        assertEquals(Arrays.asList("Lyon", "Saint-Chamond", "Saint-Étienne"), names);
    }
}
