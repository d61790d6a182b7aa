package com.tellalix;

/**
 * Type of an ICC tag value; String adds type="string".
 */
public enum ICCTagValueType {
	Hex, String
}
