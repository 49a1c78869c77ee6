/*
 * Stand-in for the offline billing SDK's init result, which its maker ships and no registry serves.
 */
package com.talkweb.twOfflineSdk.bean;

public class InitResultBean {
	public int code;
}
