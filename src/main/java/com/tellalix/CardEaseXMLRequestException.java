package com.tellalix;

/**
 * The request is missing or could not be written.
 */
public class CardEaseXMLRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public CardEaseXMLRequestException() {
		super();
	}

	public CardEaseXMLRequestException(String message) {
		super(message);
	}

	public CardEaseXMLRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
