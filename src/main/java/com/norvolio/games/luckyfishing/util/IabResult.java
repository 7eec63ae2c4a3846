package com.norvolio.games.luckyfishing.util;

/**
 * The result of an in-app billing operation: the response code and a message.
 */
public class IabResult {
	private int		response;
	private String	message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message + " (response: " + response + ")";
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + message;
	}
}
