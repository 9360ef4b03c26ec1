package cn.taldeno.core.util.store;

/**
 * Stands in when no folder can hold the cache: keeps nothing.
 */
public class NullDiskCache implements DiskCache {

	@Override
	public boolean available() {
		return false;
	}

	@Override
	public void put(String key, String value) {
	}

	@Override
	public String get(String key) {
		return null;
	}

	@Override
	public void remove(String key) {
	}
}
