package com.tellalix;

/**
 * How far a reliability mode 1 exchange got: nothing sent, request sent, or response received.
 */
enum KevlarState {
	None, TransactionRequestSent, TranasctionResponseReceived
}
