/*
 * Holds billing details as eight independent strings: two street lines, city, state, zip code,
 * country, e-mail and telephone. Every field starts null, and each setter stores its value as
 * given, with no check of format or length.
 */
package com.tellalix;

/**
 * Billing address and contact details.
 */
public class BillingInformation {
	/**
	 * Unlike Address, the street is two fixed strings rather than a list, so a third line has no
	 * place here.
	 */
	private String m_line1;
	private String m_line2;
	private String m_city;
	private String m_state;
	private String m_zipCode;
	private String m_country;
	private String m_emailAddress;
	private String m_telephoneNumber;

	public String getLine1() {
		return m_line1;
	}

	public void setLine1(String line1) {
		m_line1 = line1;
	}

	public String getLine2() {
		return m_line2;
	}

	public void setLine2(String line2) {
		m_line2 = line2;
	}

	public String getCity() {
		return m_city;
	}

	public void setCity(String city) {
		m_city = city;
	}

	public String getState() {
		return m_state;
	}

	public void setState(String state) {
		m_state = state;
	}

	public String getZipCode() {
		return m_zipCode;
	}

	public void setZipCode(String zipCode) {
		m_zipCode = zipCode;
	}

	public String getCountry() {
		return m_country;
	}

	public void setCountry(String country) {
		m_country = country;
	}

	public String getEmailAddress() {
		return m_emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		m_emailAddress = emailAddress;
	}

	public String getTelephoneNumber() {
		return m_telephoneNumber;
	}

	public void setTelephoneNumber(String telephoneNumber) {
		m_telephoneNumber = telephoneNumber;
	}
}
