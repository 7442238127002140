package com.ralnetra.android.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * Extension of {@code LinkedHashMap} that limits the number of elements in
 * the map to a given capacity. Once the map is full, adding a new key/value
 * pair causes the oldest inserted pair to be removed.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class LRUMap<K, V> extends LinkedHashMap<K, V> {

	// The default capacity to use for the map
	private static final int CAPACITY = 10;

	// The default initial capacity to use for the map
	private static final int DEFAULT_CAPACITY = 50;

	// The default load factor to use for the map
	private static final float LOAD_FACTOR = 0.75f;

	// The maximum size of the map
	private final int maxCapacity;

	/**
	 * Creates a LRU map with a default capacity of 10.
	 */
	public LRUMap() {
		this(CAPACITY);
	}

	/**
	 * Creates an LRU  map with a given maximum capacity.
	 *
	 * @param capacity the maximum size of the map; values less than 1 fall
	 *          back to the default capacity
	 */
	public LRUMap(int capacity) {
		// The two-argument constructor keeps insertion order, so get() does not refresh an entry
		// and eviction follows insertion, not access. The initial table size of 50 is separate
		// from maxCapacity.
		super(DEFAULT_CAPACITY, LOAD_FACTOR);
		maxCapacity = (capacity > 0) ? capacity : CAPACITY;
	}

	/**
	 * Invoked by {@code put} and {@code putAll} after a new entry is inserted
	 * into the map. If the map size is greater than its maximum, the oldest
	 * element is removed.
	 *
	 * @param eldest The least recently inserted entry in the map, or, if this
	 *          is an access-ordered map, the least recently accessed entry.
	 */
	@Override
	protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
		// Returning true makes LinkedHashMap drop the eldest entry right after an insert. Each put
		// adds at most one entry, so the size never stays above maxCapacity. With capacity 10, the
		// eleventh distinct key evicts the first.
		return (size() > maxCapacity);
	}
}
