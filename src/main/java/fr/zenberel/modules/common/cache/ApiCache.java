package fr.zenberel.modules.common.cache;

import org.joda.time.DateTime;

import java.util.HashMap;
import java.util.Map;

/**
 * Copies of the answers kept by a repository, by request.
 */
public class ApiCache {

    public static final long MAX_AGE = 5 * 60 * 1000;

    public interface Callback<T> {
        void onDataRetrieved(T data, DateTime lastUpdate, boolean fromCache, Exception e);

        void onDataNotRetrieved(Exception e);
    }

    private final Map<String, Object> data = new HashMap<>();
    private final Map<String, DateTime> dates = new HashMap<>();

    public synchronized void put(String key, Object value) {
        data.put(key, value);
        dates.put(key, DateTime.now());
    }

    /**
     * @return the date of the copy kept for the key, null if none
     */
    public synchronized DateTime getDate(String key) {
        return dates.get(key);
    }

    public synchronized boolean isFresh(String key) {
        DateTime date = dates.get(key);
        return date != null && date.plus(MAX_AGE).isAfterNow();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        return (T) data.get(key);
    }
}
