package com.tellalix;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the terminal can do, sent as TerminalProperties. Each section is sent when it is set, and
 * each of its values when it is not null.
 */
public class TerminalCapabilities {
	public Generic terminalCapabilitiesGeneric;
	public CatLevel terminalCapabilitiesCatLevel;
	public CardInput terminalCapabilitiesCardInput;
	public CardholderAuthentication terminalCapabilitiesCardholderAuthentication;
	public ContactEmv terminalCapabilitiesContactEmv;
	public Contactless terminalCapabilitiesContactless;
	public EcomCnp terminalCapabilitiesEcomCnp;
	public ThreeDSecure terminalCapabilitiesThreeDSecure;
	public Features terminalCapabilitiesFeatures;

	public static class Generic {
		public String attendedType;
		public String deviceType;
		public String mobilePos;
		public String premises;
	}

	/**
	 * Cardholder activated terminal levels: each level whose value is "true" is listed, in the
	 * order the levels were put.
	 */
	public static class CatLevel {
		public Map<String, String> catLevelMap = new LinkedHashMap<String, String>();
	}

	public static class CardInput {
		public String keyed;
		public String magstripe;
		public String contactEMV;
		public String contactlessEMV;
	}

	public static class CardholderAuthentication {
		public String signature;
		public String onlinePin;
		public String pinRetry;
		public String offlinePin;
		public String pinBypass;
		public String cdcvm;
	}

	public static class ContactEmv {
		public String fallBack;
	}

	public static class Contactless {
		public String fallForward;
		public String singleTap;
		public String magstripe;
	}

	public static class EcomCnp {
		public String avs;
		public String csc;
		public String ecomUrl;
	}

	/**
	 * Supported 3-D Secure versions and schemes; each counts when it is exactly "true".
	 */
	public static class ThreeDSecure {
		public String threeDSecureVersion1;
		public String threeDSecureVersion2;
		public String visa;
		public String mastercard;
		public String amex;
	}

	public static class Features {
		public String cardCapture;
		public String dcc;
		public String multiCurrency;
		public String partialAuth;
		public String partialReversal;
		public String voiceReferral;
		public String onDeviceTipping;
		public String endOfDayTipping;
		public String digitalSignature;
		public String screen;
		public String printer;
		public String receipt;
	}
}
