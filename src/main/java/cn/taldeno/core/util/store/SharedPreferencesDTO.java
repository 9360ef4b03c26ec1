package cn.taldeno.core.util.store;

import java.io.Serializable;

/**
 * A stored record. isSame tells whether two records stand for the same thing, which is how
 * CacheDBService finds an item in a stored list.
 */
public abstract class SharedPreferencesDTO<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract boolean isSame(T data);
}
