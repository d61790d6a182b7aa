package com.tellalix;

/**
 * 3-D Secure card holder enrolment; Empty is not sent.
 */
public enum ThreeDSecureCardHolderEnrolled {
	Empty, Yes, No, Unknown
}
