package com.solsabex.framework.imageloader.base;

/**
 * Where a loaded bitmap came from.
 */
public enum LoadedFrom {
    NETWORK, DISC_CACHE, MEMORY_CACHE
}
