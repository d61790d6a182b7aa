package com.tellalix;

/**
 * Reason of a credential-on-file transaction; Empty is sent as NA.
 */
public enum TransactionReason {
	Empty, Recurring, Installment, Unscheduled
}
