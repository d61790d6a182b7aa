package com.tellalix;

/**
 * The LocalResult of a response.
 */
public enum LocalResult {
	Approved, Declined, Error
}
