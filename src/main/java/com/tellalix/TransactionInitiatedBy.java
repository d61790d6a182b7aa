package com.tellalix;

/**
 * Who initiated a credential-on-file transaction.
 */
public enum TransactionInitiatedBy {
	Empty, Merchant, CardHolder
}
