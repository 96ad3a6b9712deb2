package de.elvevio.storage;

import java.util.Collection;

/**
 * String-keyed storage with untyped values, so callers cast what get returns.
 */
public interface MapStorage
{
    /**
     * key-value storage, stores a value under the given key
     */
    void put(String key, Object value);

    /**
     * key-value storage, returns the value stored under the given key
     */
    Object get(String key);

    void flush();

    Collection<String> getAllKeys();
}
