package com.tellalix;

/**
 * A feature token of the terminal.
 */
public class FeatureToken {
	private String m_value;

	public String getValue() {
		return m_value;
	}

	public void setValue(String value) {
		m_value = value;
	}
}
