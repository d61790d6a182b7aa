package com.tellalix;

/**
 * Format of the 3-D Secure XID.
 */
public enum XIDFormat {
	Ascii, Base64, Hex
}
