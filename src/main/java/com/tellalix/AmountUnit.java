package com.tellalix;

/**
 * Units of an amount: Minor (the default, no attribute) or Major (unit="major").
 */
public enum AmountUnit {
	Minor, Major
}
