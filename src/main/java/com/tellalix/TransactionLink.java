package com.tellalix;

/**
 * A link from a request to another transaction: its GUID and the type of link.
 */
public class TransactionLink {
	private String m_guid;
	private String m_transactionLinkType;

	public String getGuid() {
		return m_guid;
	}

	public void setGuid(String guid) {
		m_guid = guid;
	}

	public String getTransactionLinkType() {
		return m_transactionLinkType;
	}

	public void setTransactionLinkType(String transactionLinkType) {
		m_transactionLinkType = transactionLinkType;
	}
}
