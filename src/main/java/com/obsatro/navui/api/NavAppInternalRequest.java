/*
 * Maps integer codes to request constants; getInternalRequest scans values() and returns null for
 * a code with no match, such as 2.
 */
package com.obsatro.navui.api;

public enum NavAppInternalRequest {
	
	N_A(1);
	
	private final int mValue;
	private NavAppInternalRequest(int value) {
		mValue = value;
	}
	
	public int getValue() {
		return mValue;
	}
	
	public static NavAppInternalRequest getInternalRequest(int value) {
		for (NavAppInternalRequest request : NavAppInternalRequest.values()) {
			if (request.getValue() == value) {
				return request;
			}
		}
		return null;
	}
	
}
