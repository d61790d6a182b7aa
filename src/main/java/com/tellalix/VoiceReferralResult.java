package com.tellalix;

/**
 * Result of a voice referral, sent with a VoiceReferralNotification.
 */
public enum VoiceReferralResult {
	Empty, Authorised, Declined
}
