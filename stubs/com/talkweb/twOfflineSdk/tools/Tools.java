/*
 * Stand-in for the offline billing SDK's helpers, which its maker ships and no registry serves.
 * Gson turns an answer's JSON into the bean that the caller names.
 */
package com.talkweb.twOfflineSdk.tools;

import com.google.gson.Gson;

public class Tools {
	public static Object ToObject(String json, Class<?> type) {
		return new Gson().fromJson(json, type);
	}
}
