/*
 * Stand-in for the offline billing SDK's login result, which its maker ships and no registry serves.
 */
package com.talkweb.twOfflineSdk.bean;

public class LoginResultBean {
	public int code;
}
