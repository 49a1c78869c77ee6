/*
 * Stand-in for the offline billing SDK's pay result, which its maker ships and no registry serves.
 */
package com.talkweb.twOfflineSdk.bean;

public class PayResultBean {
	public int code;
	public String msg;
}
