/*
 * Stand-in for the offline billing SDK's exit result, which its maker ships and no registry serves.
 */
package com.talkweb.twOfflineSdk.bean;

public class ExitResultBean {
	public int code;
}
