package com.tellalix;

/**
 * A request could not be sent to a server or its reply could not be read. In reliability mode 1
 * it carries the operation GUID and the action that recovers the transaction.
 */
public class CardEaseXMLCommunicationException extends Exception {
	private static final long serialVersionUID = 1L;

	private String m_operationGuid;
	private RecoveryAction m_recoveryAction;

	public CardEaseXMLCommunicationException(String message) {
		super(message);
	}

	public CardEaseXMLCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}

	public CardEaseXMLCommunicationException(String message, String operationGuid, RecoveryAction recoveryAction) {
		super(message);
		m_operationGuid = operationGuid;
		m_recoveryAction = recoveryAction;
	}

	/**
	 * @return the GUID of the operation, the CardEaseReference to void it with; null outside
	 *         reliability mode 1
	 */
	public String getOperationGuid() {
		return m_operationGuid;
	}

	/**
	 * @return what recovers the transaction; null where no step had started
	 */
	public RecoveryAction getRecoveryAction() {
		return m_recoveryAction;
	}
}
