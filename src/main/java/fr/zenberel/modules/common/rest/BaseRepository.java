/*
 * Wraps a Retrofit service and routes its calls through this repository's ApiCache, keyed by HTTP
 * method and URL. makeCall and makeSyncCallWithResultDTOResponse follow the same rule: with
 * ASYNC_IF_NEEDED a fresh copy answers without the network, a success is stored, and a failure
 * falls back to any stored copy whatever its age; with NO_CACHE only the network answers.
 * makeCallWithResultDTOResponse unwraps the envelope on top of makeCall.
 */
package fr.zenberel.modules.common.rest;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder;

import java.io.IOException;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Runs the calls of a Retrofit service through ApiCache. Async answers arrive on the main thread.
 */
public class BaseRepository<S> {

    public final S service;
    /**
     * Each repository has its own cache, so two repositories never share copies even for the same
     * URL.
     */
    private final ApiCache cache = new ApiCache();

    public BaseRepository(Class<S> serviceClass, ApiServiceBuilder builder) {
        service = builder.create(serviceClass);
    }

    public <T> void makeCall(Call<T> call, @CacheStrategy final int cacheStrategy, final ApiCache.Callback<T> callback) {
        final String key = key(call);
        // A fresh copy answers synchronously on the caller's thread and the call is never
        // enqueued.
        if (cacheStrategy == CacheStrategy.ASYNC_IF_NEEDED && cache.isFresh(key)) {
            callback.onDataRetrieved(cache.<T>get(key), cache.getDate(key), true, null);
            return;
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    if (cacheStrategy == CacheStrategy.ASYNC_IF_NEEDED) {
                        // Only ASYNC_IF_NEEDED stores the body, so NO_CACHE answers never refresh
                        // the copy later calls use.
                        cache.put(key, response.body());
                    }
                    callback.onDataRetrieved(response.body(), DateTime.now(), false, null);
                } else {
                    // A non-2xx answer goes through the failure path, so it too can fall back to a
                    // stored copy.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Throwables that are not Exceptions are wrapped, since the callback takes an
                // Exception.
                Exception e = t instanceof Exception ? (Exception) t : new Exception(t);
                // The stored copy is handed over with fromCache true and the error attached, so
                // the caller can show data and still report the failure.
                if (cacheStrategy == CacheStrategy.ASYNC_IF_NEEDED && cache.getDate(key) != null) {
                    callback.onDataRetrieved(cache.<T>get(key), cache.getDate(key), true, e);
                } else {
                    callback.onDataNotRetrieved(e);
                }
            }
        });
    }

    /**
     * Hands on the data of the answer.
     */
    public <T> void makeCallWithResultDTOResponse(Call<ResultDTO<T>> call, @CacheStrategy int cacheStrategy, final ApiCache.Callback<T> callback) {
        makeCall(call, cacheStrategy, new ApiCache.Callback<ResultDTO<T>>() {
            @Override
            public void onDataRetrieved(ResultDTO<T> dto, DateTime lastUpdate, boolean fromCache, Exception e) {
                // The stored object is the whole ResultDTO, so fresh and cached answers are both
                // unwrapped here.
                callback.onDataRetrieved(dto.data, lastUpdate, fromCache, e);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                callback.onDataNotRetrieved(e);
            }
        });
    }

    /**
     * Blocks until the answer is there.
     *
     * @throws IOException when the call fails and no copy is kept
     */
    public <T> ResultDTO<T> makeSyncCallWithResultDTOResponse(Call<ResultDTO<T>> call, @CacheStrategy int cacheStrategy) throws IOException {
        String key = key(call);
        if (cacheStrategy == CacheStrategy.ASYNC_IF_NEEDED && cache.isFresh(key)) {
            return cache.get(key);
        }
        try {
            Response<ResultDTO<T>> response = call.execute();
            if (!response.isSuccessful()) {
                throw new HttpException(response);
            }
            if (cacheStrategy == CacheStrategy.ASYNC_IF_NEEDED) {
                cache.put(key, response.body());
            }
            return response.body();
        } catch (IOException | HttpException e) {
            if (cacheStrategy == CacheStrategy.ASYNC_IF_NEEDED && cache.getDate(key) != null) {
                return cache.get(key);
            }
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    private static String key(Call<?> call) {
        // The key is the method, a space, then the full URL with its query, e.g. GET followed by
        // the URL ending in sources/3/apps for source 3.
        return call.request().method() + " " + call.request().url();
    }
}
