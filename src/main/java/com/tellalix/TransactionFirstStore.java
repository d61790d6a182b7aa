package com.tellalix;

/**
 * Whether a credential-on-file transaction stores the credential first.
 */
public enum TransactionFirstStore {
	Empty, True, False
}
