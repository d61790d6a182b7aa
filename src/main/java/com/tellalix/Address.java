/*
 * Holds a postal address as two string lists (recipient and lines) plus city, state, zip code and
 * country. Callers set and read the parts freely, and isEmpty reports whether every one of them is
 * null or empty.
 */
package com.tellalix;

import java.util.ArrayList;
import java.util.List;

/**
 * A postal address. Empty while every part is null or empty.
 */
public class Address {
	/**
	 * Both lists start empty rather than null, but the setters accept null. Lists are stored and
	 * returned as the same object, so a caller's later changes to them show up here.
	 */
	private List<String> m_recipient = new ArrayList<String>();
	private List<String> m_lines = new ArrayList<String>();
	private String m_city;
	private String m_state;
	private String m_zipCode;
	private String m_country;

	public List<String> getRecipient() {
		return m_recipient;
	}

	public void setRecipient(List<String> recipient) {
		m_recipient = recipient;
	}

	public List<String> getLines() {
		return m_lines;
	}

	public void setLines(List<String> lines) {
		m_lines = lines;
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

	/**
	 * Only list size is checked, so a list holding just "" makes the address non-empty. A string
	 * of spaces also counts as non-empty.
	 */
	public boolean isEmpty() {
		return (m_recipient == null || m_recipient.isEmpty()) && (m_lines == null || m_lines.isEmpty()) && isEmpty(m_city)
				&& isEmpty(m_state) && isEmpty(m_zipCode) && isEmpty(m_country);
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
