/*
 * Holds a person's name as four optional strings. isEmpty is true only while all four are null or
 * empty.
 */
package com.tellalix;

/**
 * A person's name. Empty while every part is null or empty.
 */
public class Name {
	private String m_title;
	private String m_firstName;
	private String m_initials;
	private String m_lastName;

	public String getTitle() {
		return m_title;
	}

	public void setTitle(String title) {
		m_title = title;
	}

	public String getFirstName() {
		return m_firstName;
	}

	public void setFirstName(String firstName) {
		m_firstName = firstName;
	}

	public String getInitials() {
		return m_initials;
	}

	public void setInitials(String initials) {
		m_initials = initials;
	}

	public String getLastName() {
		return m_lastName;
	}

	public void setLastName(String lastName) {
		m_lastName = lastName;
	}

	/**
	 * A single-space first name makes the name non-empty, because only null and the zero-length
	 * string count as empty.
	 */
	public boolean isEmpty() {
		return isEmpty(m_title) && isEmpty(m_firstName) && isEmpty(m_initials) && isEmpty(m_lastName);
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
