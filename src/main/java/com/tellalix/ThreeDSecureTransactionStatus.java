package com.tellalix;

/**
 * 3-D Secure transaction status; Empty is not sent.
 */
public enum ThreeDSecureTransactionStatus {
	Empty, Successful, Failed, Attempted, Unknown
}
