/*
 * Appends byte ranges in call order and returns them joined as one new array.
 */
package com.tellalix.internal;

import java.io.ByteArrayOutputStream;

/**
 * A growing list of bytes.
 */
public class ByteList {
	private final ByteArrayOutputStream m_bytes = new ByteArrayOutputStream();

	public void add(byte[] bytes, int offset, int count) {
		m_bytes.write(bytes, offset, count);
	}

	public byte[] toArray() {
		return m_bytes.toByteArray();
	}
}
