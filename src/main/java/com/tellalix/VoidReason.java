package com.tellalix;

/**
 * Reason for a Void; Empty is not sent.
 */
public enum VoidReason {
	Empty, CustomerCancelled, MerchantCancelled
}
