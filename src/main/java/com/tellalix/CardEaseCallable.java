package com.tellalix;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

/**
 * One step of an exchange with a server, run by Client on a worker thread. The step's Kevlar state
 * tells how far it got.
 */
abstract class CardEaseCallable<V> implements Callable<V> {

    protected XMLEncoding m_xmlEncoding;
    protected RequestInfo m_requestInfo;
    protected KevlarState m_kevlarState = KevlarState.None;

    CardEaseCallable(XMLEncoding xmlEncoding, RequestInfo requestInfo) {
        m_xmlEncoding = xmlEncoding;
        m_requestInfo = requestInfo;
    }

    KevlarState getKevlarState() {
        return m_kevlarState;
    }

    /**
     * Opens a connection with the given connect and read timeout in milliseconds, carrying the
     * request's terminal and transaction headers.
     */
    protected HttpsURLConnection getHttpsURLConnection(URL url, int timeout, Boolean doOutput) throws CardEaseXMLCommunicationException {
        HttpsURLConnection httpConn;
        try {
            httpConn = (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            throw new CardEaseXMLCommunicationException("Unable to connect to host", e);
        }
        httpConn.setConnectTimeout(timeout);
        httpConn.setReadTimeout(timeout);
        httpConn.setDoOutput(doOutput);
        if (this.m_requestInfo != null) {
	        // The terminal id takes precedence. The API key is sent under the same header only
	        // when the terminal id is null or empty.
	        if ((this.m_requestInfo.terminalId != null) && (this.m_requestInfo.terminalId.length() > 0)) {
	            httpConn.setRequestProperty("CardEaseV2-TerminalID", this.m_requestInfo.terminalId);
        	} else if ((this.m_requestInfo.apiKey != null) && (this.m_requestInfo.apiKey.length() > 0)) {
	            httpConn.setRequestProperty("CardEaseV2-TerminalID", this.m_requestInfo.apiKey);
			}
	        if ((this.m_requestInfo.cardEaseReference != null) && (this.m_requestInfo.cardEaseReference.length() > 0)) {
                httpConn.setRequestProperty("CardEaseV2-TransactionGUID", this.m_requestInfo.cardEaseReference);
	        }
        }
        return httpConn;
    }
}
