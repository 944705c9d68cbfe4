/*
 * Carries the outcome of a state request: the verification state and a minor flag that stays false
 * unless set, as the service does when is_adult is 0.
 */
package com.syvitia.sdk.realname.bean;

public class IGGRealNameVerificationResult {
	private IGGRealNameVerificationState state;
	private boolean minor;
	
	public IGGRealNameVerificationState getState() {
		return state;
	}
	public void setState(IGGRealNameVerificationState state) {
		this.state = state;
	}
	public boolean isMinor() {
		return minor;
	}
	public void setMinor(boolean minor) {
		this.minor = minor;
	}
	@Override
	public String toString() {
		return super.toString() + 
				"state:" + state + "," +
				"isMinor:" + minor + ")";
	}
}
