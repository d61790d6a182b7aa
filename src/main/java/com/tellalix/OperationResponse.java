package com.tellalix;

/**
 * What the head step of reliability mode 1 gets: the token the request is sent with and the
 * operation's GUID.
 */
class OperationResponse {
	String operationToken;
	String operationGuid;
}
