package com.tellalix;

/**
 * A phone number and its type (sent as the type attribute).
 */
public class PhoneNumber {
	private String m_number;
	private String m_type;

	public String getNumber() {
		return m_number;
	}

	public void setNumber(String number) {
		m_number = number;
	}

	public String getType() {
		return m_type;
	}

	public void setType(String type) {
		m_type = type;
	}
}
