package fr.zenberel.modules.common.cache;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * How a repository call uses the kept copies of ApiCache.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({CacheStrategy.ASYNC_IF_NEEDED, CacheStrategy.NO_CACHE})
public @interface CacheStrategy {
    /**
     * Answers from a kept copy younger than ApiCache.MAX_AGE, else from the network; a failed
     * network call falls back to a kept copy.
     */
    int ASYNC_IF_NEEDED = 0;
    /**
     * Always asks the network and keeps nothing.
     */
    int NO_CACHE = 1;
}
