/*
 * Stand-in for the offline billing SDK's callback, which its maker ships and no registry serves.
 * The result is the SDK's answer as a JSON string.
 */
package com.talkweb.twOfflineSdk.callback;

public interface TwOfflineCallback {
	void onResponse(int eventCode, String result);
}
