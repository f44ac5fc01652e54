/*
 * Holds one selectable app entry: its id, name, zip code, coordinates, logo URL and version list.
 * It also builds a search filter over entries. Callers must run generateStandardName before
 * filtering, because the filter matches against the standardized name. Equality depends on the id
 * alone.
 */
package fr.zenberel.modules.appswitch.core.model;

import com.google.common.base.Predicate;

import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class AppVersion implements Serializable, CollectionUtils.LocalizedObject, CollectionUtils.AlphaSortable {

    private int id;
    private double latitude;
    private double longitude;
    private String logoURL;
    private String name;
    private String standardName;
    private String zipCode;
    private List<Integer> versions;

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public String getZipCode() {
        return zipCode;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public String getStandardName() {
        return standardName;
    }

    public List<Integer> getVersions() {
        return versions;
    }

    /**
     * Must run before this entry goes through a search predicate. Until then standardName is null,
     * so only a zip-code prefix can match.
     */
    public void generateStandardName() {
        standardName = StringUtils.standardize(name);
    }

    /**
     * A null search gives a predicate that accepts every entry. Otherwise an entry passes when it
     * is null, when its standardized name contains the search, or when its zip code starts with
     * it. For example, "74" matches zip "74000" but not "17400". The fragment standardizes the
     * typed text before passing it here.
     */
    public static Predicate<AppVersion> getSearchPredicate(final String search) {
        return search == null ? new Predicate<AppVersion>() {
            @Override
            public boolean apply(AppVersion version) {
                return true;
            }
        } : new Predicate<AppVersion>() {
            @Override
            public boolean apply(AppVersion version) {
                return version == null || (version.getStandardName() != null && version.getStandardName().contains(search)) ||
                        (version.getZipCode() != null && version.getZipCode().startsWith(search));
            }
        };
    }

    /**
     * Only the id is compared, so list lookups find an entry by id even when its other fields
     * differ.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AppVersion) {
            return ((AppVersion) o).id == id;
        }
        return false;
    }
}
