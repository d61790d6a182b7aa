package com.tellalix;

/**
 * What a caller should do after a communication failure: nothing, send the request again, or void
 * the transaction with the operation GUID as its CardEaseReference.
 */
public enum RecoveryAction {
	None, Resend, Void;

	/**
	 * Nothing reached the server: resend. A reply that is not Approved needs nothing. Otherwise a
	 * request that may have created a transaction (or whose type is unknown) is voided, and any
	 * other request is sent again.
	 */
	public static RecoveryAction getRecoveryAction(RequestType requestType, Response response, KevlarState kevlarState) {
		if (kevlarState == KevlarState.None) {
			return Resend;
		}
		if (response != null && response.getLocalResult() != LocalResult.Approved) {
			return None;
		}
		if (requestType == null) {
			return Void;
		}
		switch (requestType) {
			case Auth:
			case PreAuth:
			case Refund:
			case Offline:
			case DeferredAuth:
				return Void;
			default:
				return Resend;
		}
	}
}
