package com.tellalix;

/**
 * Kind of the main amount; Unknown leaves the type attribute out.
 */
public enum AmountType {
	Unknown, Actual, Estimated
}
