package com.tellalix;

/**
 * One ICC tag: its id, the type of its value and the value.
 */
public class ICCTag {
	private String m_id;
	private ICCTagValueType m_type = ICCTagValueType.Hex;
	private String m_value;

	public String getID() {
		return m_id;
	}

	public void setID(String id) {
		m_id = id;
	}

	public ICCTagValueType getType() {
		return m_type;
	}

	public void setType(ICCTagValueType type) {
		m_type = type;
	}

	public String getValue() {
		return m_value;
	}

	public void setValue(String value) {
		m_value = value;
	}
}
