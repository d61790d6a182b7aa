/*
 * Groups the credential-on-file data of a request: who initiated it, the reason, a
 * CardEaseReference and whether this stores the credential first. The setters store values as
 * given.
 */
package com.tellalix;

/**
 * Credential-on-file details: who initiated the transaction, why, the stored reference and whether this stores the credential first.
 */
public class CredentialOnFile {
	/**
	 * The three enum fields default to Empty rather than null, so their getters return a non-null
	 * value unless a caller sets null. The reference string starts null.
	 */
	private TransactionInitiatedBy m_initiatedBy = TransactionInitiatedBy.Empty;
	private TransactionReason m_reason = TransactionReason.Empty;
	private String m_cardEaseReference;
	private TransactionFirstStore m_firstStore = TransactionFirstStore.Empty;

	public TransactionInitiatedBy getInitiatedBy() {
		return m_initiatedBy;
	}

	public void setInitiatedBy(TransactionInitiatedBy initiatedBy) {
		m_initiatedBy = initiatedBy;
	}

	public TransactionReason getReason() {
		return m_reason;
	}

	public void setReason(TransactionReason reason) {
		m_reason = reason;
	}

	public String getCardEaseReference() {
		return m_cardEaseReference;
	}

	public void setCardEaseReference(String cardEaseReference) {
		m_cardEaseReference = cardEaseReference;
	}

	public TransactionFirstStore getFirstStore() {
		return m_firstStore;
	}

	public void setFirstStore(TransactionFirstStore firstStore) {
		m_firstStore = firstStore;
	}
}
