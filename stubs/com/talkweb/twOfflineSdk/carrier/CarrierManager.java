/*
 * Stand-in for the offline billing SDK's carrier names, which its maker ships and no registry
 * serves: China Mobile, China Unicom and China Telecom.
 */
package com.talkweb.twOfflineSdk.carrier;

public class CarrierManager {
	public enum CarrierType { CM, CU, CT }
}
