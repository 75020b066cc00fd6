/*
 * Stand-in for com.salesforce.marketingcloud.sfmcsdk.InitializationStatus of the Salesforce
 * Marketing Cloud SDK (sfmcsdk layer), which no registry serves. getStatus() is SUCCESS (1) or
 * FAILURE (-1), as in the SDK.
 */
package com.salesforce.marketingcloud.sfmcsdk;

public final class InitializationStatus {

	public static final int SUCCESS = 1;
	public static final int FAILURE = -1;

	private final int status;
	private final Throwable cause;

	InitializationStatus(int status, Throwable cause) {
		this.status = status;
		this.cause = cause;
	}

	public int getStatus() {
		return status;
	}

	public Throwable getCause() {
		return cause;
	}

	@Override
	public String toString() {
		return "InitializationStatus(status=" + status + (cause != null ? ", cause=" + cause : "") + ")";
	}
}
