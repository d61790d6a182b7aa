package com.tellalix;

/**
 * XML elements could not be encrypted.
 */
public class CardEaseXmlEncryptionException extends Exception {
	private static final long serialVersionUID = 1L;

	public CardEaseXmlEncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
