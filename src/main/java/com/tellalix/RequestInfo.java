package com.tellalix;

/**
 * The header fields of one request: they go with each step as HTTP headers.
 */
class RequestInfo {
	String terminalId;
	String cardEaseReference;
	String apiKey;
	RequestType requestType;
}
