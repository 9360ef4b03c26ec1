/*
 * Serializes any object to JSON through one shared Gson instance.
 */
package cn.taldeno.core.util;

import com.google.gson.Gson;

public class JsonUtil {

	private static final Gson GSON = new Gson();

	public static String toJsonString(Object object) {
		return GSON.toJson(object);
	}
}
