package com.tellalix;

/**
 * The request message types. The constant's name is the MessageType text.
 */
public enum RequestType {
	Auth, Conf, DeferredAuth, Offline, PartialConfirm, PreAuth, Refund, Update, VoiceReferralNotification, Void
}
