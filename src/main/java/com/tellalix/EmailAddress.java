package com.tellalix;

/**
 * An e-mail address and its type (sent as the type attribute).
 */
public class EmailAddress {
	private String m_address;
	private String m_type;

	public String getAddress() {
		return m_address;
	}

	public void setAddress(String address) {
		m_address = address;
	}

	public String getType() {
		return m_type;
	}

	public void setType(String type) {
		m_type = type;
	}
}
