package com.tellalix;

/**
 * The server's reply is not a readable response.
 */
public class CardEaseXMLResponseException extends Exception {
	private static final long serialVersionUID = 1L;

	public CardEaseXMLResponseException() {
		super();
	}

	public CardEaseXMLResponseException(String message) {
		super(message);
	}
}
