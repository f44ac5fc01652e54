/*
 * Sets up one Retrofit instance per builder on the root URL ClientConfig gives at construction
 * time, with a single static OkHttpClient shared by every builder. Async callbacks are posted to
 * the main looper, and bodies are parsed with the mapper from getObjectMapper, which
 * ConfigLoaderManager also uses to read the configuration asset.
 */
package fr.zenberel.modules.common.rest.service;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.modules.common.config.ClientConfig;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds the Retrofit services on the API root URL of ClientConfig.
 */
public class ApiServiceBuilder {

    /**
     * Static so every builder reuses the same OkHttp connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Retrofit retrofit;

    public ApiServiceBuilder() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit runs enqueue callbacks on the given executor, here a post to the main looper,
        // so they arrive on the main thread.
        retrofit = new Retrofit.Builder()
                .baseUrl(ClientConfig.getInstance().getRootUrl())
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(JacksonConverterFactory.create(getObjectMapper()))
                .build();
    }

    /**
     * Reads and writes the fields, whatever their getters, and ignores unknown properties.
     */
    public static ObjectMapper getObjectMapper() {
        return new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    }

    public <S> S create(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
