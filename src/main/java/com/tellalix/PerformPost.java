package com.tellalix;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * The post step of reliability mode 1: tells the operation URL how far the exchange got, as the
 * Kevlar state's name.
 */
class PerformPost extends CardEaseCallable<Boolean> {

    private URL operationUrl;
    private int timeout;
    private String operationToken;

    PerformPost(URL operationUrl, int timeout, XMLEncoding xmlEncoding, RequestInfo requestInfo, KevlarState kevlarState,
            String operationToken) {
        super(xmlEncoding, requestInfo);
        this.operationUrl = operationUrl;
        this.timeout = timeout;
        this.m_kevlarState = kevlarState;
        this.operationToken = operationToken;
    }

    /**
     * @return true when the server accepted the notification, false for any other HTTP status
     */
    @Override
    public Boolean call() throws CardEaseXMLCommunicationException {
        HttpsURLConnection httpConn = getHttpsURLConnection(operationUrl, timeout, true);
        try {
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("CardEaseV2-OperationToken", operationToken);
            OutputStream out = httpConn.getOutputStream();
            out.write(m_kevlarState.name().getBytes("UTF-8"));
            out.close();
            return httpConn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            throw new CardEaseXMLCommunicationException("Unable to notify server of response", e);
        } finally {
            httpConn.disconnect();
        }
    }
}
