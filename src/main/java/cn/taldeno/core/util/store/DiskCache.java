package cn.taldeno.core.util.store;

/**
 * A key to text store on disk.
 */
public interface DiskCache {

	/** Whether the cache can store anything. */
	boolean available();

	void put(String key, String value);

	/** The stored value, or null. */
	String get(String key);

	void remove(String key);
}
