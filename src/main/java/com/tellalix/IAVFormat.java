package com.tellalix;

/**
 * Format of the 3-D Secure internal authentication value.
 */
public enum IAVFormat {
	Base64, Hex
}
