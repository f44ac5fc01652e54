/*
 * Holds a null-safe emptiness check and two Guava orderings, one by distance from a location for
 * items exposing coordinates and one A to Z for items exposing a name. Items implement
 * LocalizedObject or AlphaSortable to be sorted by them.
 */
package fr.zenberel.modules.common.utils;

import android.location.Location;

import com.google.common.collect.Ordering;

import java.util.Collection;

public class CollectionUtils {

    public interface LocalizedObject {
        double getLatitude();

        double getLongitude();
    }

    public interface AlphaSortable {
        String getName();
    }

    public static boolean hasItems(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * Nearest first; without a location all objects rank alike.
     */
    public static Ordering<LocalizedObject> getDistanceComparator(final Location location) {
        return new Ordering<LocalizedObject>() {
            @Override
            public int compare(LocalizedObject left, LocalizedObject right) {
                // With a null location every pair compares equal, so a stable sort leaves the list
                // as it was; distances are recomputed at each comparison.
                return location == null ? 0 : Float.compare(distance(left), distance(right));
            }

            private float distance(LocalizedObject object) {
                float[] results = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), object.getLatitude(), object.getLongitude(), results);
                return results[0];
            }
        };
    }

    /**
     * A to Z by name, case and accents ignored; no name comes last.
     */
    public static Ordering<AlphaSortable> getOrderingByAlpha() {
        return new Ordering<AlphaSortable>() {
            @Override
            public int compare(AlphaSortable left, AlphaSortable right) {
                // Both names are standardized first, so "Étienne" and "etienne" compare equal; a
                // null name stays null and nullsLast puts it after every named item.
                return Ordering.<String>natural().nullsLast().compare(StringUtils.standardize(left.getName()), StringUtils.standardize(right.getName()));
            }
        };
    }
}
