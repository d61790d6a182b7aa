/*
 * Runs as a Callable. It opens an HTTPS connection to the operation URL with the request's
 * headers, sends HEAD, and on HTTP 200 copies the operation token and GUID response headers into
 * an OperationResponse. The connection is disconnected in every case. The inherited Kevlar state
 * is left at None.
 */
package com.tellalix;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * The head step of reliability mode 1: asks the operation URL for an operation token and GUID.
 */
class PerformHead extends CardEaseCallable<OperationResponse> {

    /**
     * The URL and the wait are fixed at construction, and call uses the same timeout for both
     * connecting and reading.
     */
    private URL operationUrl;
    private int timeout;

    PerformHead(URL operationUrl, int timeout, RequestInfo requestInfo, XMLEncoding xmlEncoding) {
        super(xmlEncoding, requestInfo);
        this.operationUrl = operationUrl;
        this.timeout = timeout;
    }

    @Override
    public OperationResponse call() throws CardEaseXMLCommunicationException {
        // Output is off because HEAD sends no body. The terminal id or API key header and the
        // transaction GUID header are added by getHttpsURLConnection.
        HttpsURLConnection httpConn = getHttpsURLConnection(operationUrl, timeout, false);
        OperationResponse operationResponse = new OperationResponse();
        try {
            httpConn.setRequestMethod("HEAD");
            int responseCode = httpConn.getResponseCode();
            // Any status other than 200, such as 204, fails here. The exception is not an
            // IOException, so it passes the catch below unchanged.
            if (responseCode != HttpURLConnection.HTTP_OK)
                throw new CardEaseXMLCommunicationException("Unexpected HTTP response: " + responseCode);
            // A missing header gives null, and it is returned without a check.
            operationResponse.operationToken = httpConn.getHeaderField("CardEaseV2-OperationToken");
            operationResponse.operationGuid = httpConn.getHeaderField("CardEaseV2-OperationGUID");
        } catch (IOException e) {
            // A connect or read that exceeds the timeout raises SocketTimeoutException, which is
            // an IOException and so also ends up here.
            throw new CardEaseXMLCommunicationException("Unable to retrieve operation token", e);
        } finally {
            httpConn.disconnect();
        }
        return operationResponse;
    }
}
