/*
 * Holds the result of one request. parseResponseXML fills it from the server's XML: the root must
 * be Response, LocalResult must name a constant, and CardEaseReference, AuthCode and every Error
 * text are then read. The getters expose the parsed values, with null for any element that was
 * absent.
 */
package com.tellalix;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The server's answer to one request: its CardEaseReference, LocalResult, AuthCode and errors.
 */
public class Response {
	/**
	 * All fields stay null until parseResponseXML succeeds, except the error list, which is never
	 * null.
	 */
	private String m_cardEaseReference = null;
	private LocalResult m_localResult = null;
	private String m_authCode = null;
	private List<String> m_errors = new ArrayList<String>();

	/**
	 * Reads a Response document.
	 *
	 * @throws CardEaseXMLResponseException the text is not a Response or has no known LocalResult
	 */
	void parseResponseXML(String xml) throws CardEaseXMLResponseException {
		Document document;
		try {
			document = XmlUtils.getXmlDocument(xml);
		} catch (CardEaseXMLRequestException ex) {
			// The parse error arrives as the request exception type and is rethrown as a response
			// exception, so callers see a single failure type for unreadable replies.
			throw new CardEaseXMLResponseException("Unable to parse response");
		}
		// getNodeName returns the qualified name, so a prefixed root such as x:Response is
		// rejected.
		if (!"Response".equals(document.getDocumentElement().getNodeName())) {
			throw new CardEaseXMLResponseException("Not a response: " + document.getDocumentElement().getNodeName());
		}
		// LocalResult is checked before the other fields are read, so on failure the reference and
		// AuthCode stay null. A missing element gives null, and valueOf(null) throws
		// NullPointerException, which is caught and reported as "Unknown LocalResult: null".
		// Matching is case-sensitive, so "approved" fails.
		String localResult = getText(document, "LocalResult");
		try {
			m_localResult = LocalResult.valueOf(localResult);
		} catch (RuntimeException ex) {
			throw new CardEaseXMLResponseException("Unknown LocalResult: " + localResult);
		}
		m_cardEaseReference = getText(document, "CardEaseReference");
		m_authCode = getText(document, "AuthCode");
		for (Element error : XmlUtils.getElementsNamed(document, "Error")) {
			m_errors.add(error.getTextContent());
		}
	}

	/**
	 * When several elements share the name, only the first one returned counts.
	 */
	private static String getText(Document document, String name) {
		List<Element> elements = XmlUtils.getElementsNamed(document, name);
		return elements.isEmpty() ? null : elements.get(0).getTextContent();
	}

	public String getCardEaseReference() {
		return m_cardEaseReference;
	}

	public LocalResult getLocalResult() {
		return m_localResult;
	}

	public String getAuthCode() {
		return m_authCode;
	}

	/**
	 * The list itself is returned, so changes a caller makes to it change this response.
	 */
	public List<String> getErrors() {
		return m_errors;
	}
}
