/*
 * Sends an XML request to the server as an HTTPS POST and returns it parsed into a Response.
 * call() encodes the request text with the charset matching m_xmlEncoding, opens each connection
 * through getUrlConnection (which adds the token and transfer-mode headers), and reads bodies with
 * getResponse. With reliabilityMode 1, transferMode 1 and a Kevlar message type it uses polled
 * transfer: after the POST it repeatedly GETs pullUrl until a non-empty body arrives or
 * url.getTimeout() ms pass. In that reliability case the inherited m_kevlarState moves to a sent
 * state before sending and to a received state only after a successful parse.
 */
package com.tellalix;

import android.util.Log;

import com.tellalix.internal.ByteList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Performs a blocking request with the CardEase server see {@link Response} for
 * the results of the request <br>
 * See {@link PerformRequest#call } which is used to execute the request.
 */
class PerformRequest extends CardEaseCallable<Response> {

    private ServerURL url;
    private String xmlRequest;
    /**
     * A value of 1 turns on Kevlar state tracking; it must not be null, because every comparison
     * with 1 unboxes it.
     */
    private Integer reliabilityMode = 0;
    private String operationToken;
    /**
     * A value of 1 selects polled transfer, but only together with reliabilityMode 1; like
     * reliabilityMode it must not be null.
     */
    private Integer transferMode = 0;
    /**
     * Milliseconds used as the read timeout in polled mode, as the minimum gap between GETs, and
     * as a header value.
     */
    private int pullIntervalTimeout;
    private URL pullUrl;

    PerformRequest(ServerURL url, String xmlRequest, XMLEncoding xmlEncoding, Integer reliabilityMode, Integer transferMode,
            KevlarState kevlarState, RequestInfo requestInfo, String operationToken, URL pullUrl, int pullIntervalTimeout) {
        super(xmlEncoding, requestInfo);
        this.url = url;
        this.xmlRequest = xmlRequest;
        this.reliabilityMode = reliabilityMode;
        this.m_kevlarState = kevlarState;
        this.operationToken = operationToken;
        this.transferMode = transferMode;
        this.pullIntervalTimeout = pullIntervalTimeout;
        this.pullUrl = pullUrl;

    }


    // Description: Sends the request
    // Returns: Parsed server response
    // Exceptions: Standard communication errors
    @Override
    public Response call() throws CardEaseXMLCommunicationException, CardEaseXMLRequestException, CardEaseXMLResponseException {
        InputStream in = null;

        // Rejects a missing request before any connection is opened.
        if (this.xmlRequest == null)
            throw new CardEaseXMLRequestException();

        HttpsURLConnection httpConn = getUrlConnection(url.getURL(), url.getTimeout(), true);

        try {
            httpConn.setRequestMethod("POST");
        } catch (ProtocolException e) {
            throw new CardEaseXMLCommunicationException("Unable to specify communication protocol", e);
        }

        // Any other encoding value, including null, falls back to UTF-8.
        String encoding = "UTF-8";
        if (this.m_xmlEncoding == XMLEncoding.UTF_8) {
            encoding = "UTF-8";
        } else if (this.m_xmlEncoding == XMLEncoding.UTF_16) {
            encoding = "UTF-16";
        } else if (this.m_xmlEncoding == XMLEncoding.US_ASCII) {
            encoding = "US-ASCII";
        }

        // Set before any bytes are sent, so a failure from here on leaves the state at
        // TransactionRequestSent.
        if ((reliabilityMode == 1) && (Client.isKevlarMessageType(this.m_requestInfo.requestType))) {
            m_kevlarState = KevlarState.TransactionRequestSent;
        }

        String responseXML = null;
        int httpResponse = -1;
        if ((reliabilityMode == 1) && (transferMode == 1) && (Client.isKevlarMessageType(this.m_requestInfo.requestType))) {
            // polled transfer mode
            try {
	            in = null;

                // Bounds the wait for the POST's own answer to one pull interval.
                httpConn.setReadTimeout(pullIntervalTimeout);

                try {
                    OutputStream out = httpConn.getOutputStream();
					if (this.xmlRequest == null)
						throw new CardEaseXMLRequestException();

					out.write(this.xmlRequest.getBytes(encoding));

                    httpResponse = httpConn.getResponseCode();
                    if (httpResponse != HttpURLConnection.HTTP_OK)
                        throw new CardEaseXMLCommunicationException("Unexpected HTTP response: " + httpResponse);
                    in = httpConn.getInputStream();

				} catch (CardEaseXMLCommunicationException e) {
					// Only a non-200 status aborts here; any other failure, such as a read
					// timeout, is logged and the code goes on to polling.
					throw e;
				} catch (Exception e) {
					if (in != null) {
						Log.d("CardEaseXML", "Exception on post: " + httpResponse + ", " + in.available());
					} else {
						Log.d("CardEaseXML", "Exception on post: " + httpResponse);
					}
				}

				// The deadline is counted from the end of the POST, not from the start of call().
				long endMillis = System.currentTimeMillis() + url.getTimeout();
				long nextGetTime = 0;
				int pullResponseSize = -1;
				Exception ex = null;
				if (httpConn != null) {
						// If the POST already returned a body with a known positive length, the
						// loop is skipped and that stream is read directly.
						pullResponseSize = httpConn.getContentLength();
				}

                // Polls pullUrl until a body with a positive content length arrives or
                // url.getTimeout() ms have passed since the POST finished, or until the thread is
                // interrupted while waiting. getContentLength() gives -1 when the length is
                // unknown, so that counts as no reply yet.
                while (((System.currentTimeMillis() < endMillis) && (pullResponseSize < 1))) {
                    // nextGetTime starts at 0, so the first GET is immediate; later ones wait out
                    // the interval. For example, with a 2000 ms interval, a previous GET ending at
                    // t=10000 and now t=10500, it sleeps 1500 ms.
                    if (System.currentTimeMillis() < nextGetTime + pullIntervalTimeout) {
						try {
                            Thread.sleep((nextGetTime + pullIntervalTimeout) - System.currentTimeMillis());
                        } catch (InterruptedException ex1) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    try {
                        ex = null;
                        httpConn = getUrlConnection(pullUrl, pullIntervalTimeout, false);
                        httpConn.setRequestMethod("GET");
                        httpResponse = httpConn.getResponseCode();
                        in = httpConn.getInputStream();
                        if (in != null) {
                        	pullResponseSize = httpConn.getContentLength();
                        }
                        // A 200 with a zero or unknown length keeps polling; a non-200 status ends
                        // the loop and leads to the exception below, with no cause attached.
                        if ((httpResponse != HttpURLConnection.HTTP_OK) || (in == null) || (pullResponseSize > 0)) {
                            break;
                        }
                    } catch (Exception e) {
                        // Kept as the cause if the deadline passes, but cleared again by the next
                        // attempt; the short sleep avoids a tight retry loop.
                        ex = e;
                        try {
							Thread.sleep(10);
						} catch (InterruptedException ex1) {
							Log.d("CardEaseXML", "Interrupted when waiting to resending GET");
							Thread.currentThread().interrupt();
							break;
						}

                    } finally {
                        nextGetTime = System.currentTimeMillis();
                        // The stream and connection stay open only when a body arrived, because
                        // they are read after the loop.
                        if (pullResponseSize < 1) {
	                        if (in != null) in.close();
	                    	httpConn.disconnect();
	                	}
                    }
                }

                if ((ex != null) || (pullResponseSize < 1))
					throw new CardEaseXMLCommunicationException("Unable to read HTTP response", ex);

                responseXML = getResponse(in);

                httpConn.disconnect();

            } catch (IOException ex) {
                // Catches failures from closing a pull stream or reading the final body.
                throw new CardEaseXMLCommunicationException("Unable to retrieve HTTP response code", ex);
            }
        } else {
            /* Send request */
            try {
                OutputStream out = httpConn.getOutputStream();
                if (this.xmlRequest == null)
                    throw new CardEaseXMLRequestException();

                out.write(this.xmlRequest.getBytes(encoding));

            } catch (UnknownHostException e) {
                // Only in reliability mode does the exception keep the UnknownHostException as its
                // cause.
                if (reliabilityMode == 1) 
                    throw new CardEaseXMLCommunicationException("Unable to send request", e);
                else
                    throw new CardEaseXMLCommunicationException("Unable to connect to host");
            } catch (IOException e) {
                throw new CardEaseXMLCommunicationException("Unable to send request", e);
            } 

            /* Get response code */
            try {
                int responseCode = httpConn.getResponseCode();

                if (responseCode != HttpURLConnection.HTTP_OK)
                    throw new CardEaseXMLCommunicationException("Unexpected HTTP response: " + responseCode);

            } catch (IOException e) {
                throw new CardEaseXMLCommunicationException("Unable to retrieve HTTP response code", e);
            }

            /* Get response */
            try {
                InputStream inStream = httpConn.getInputStream();
                responseXML = getResponse(inStream);
            } catch (IOException e) {
                throw new CardEaseXMLCommunicationException("Unable to read HTTP response", e);
            }

            httpConn.disconnect();
        }

        // An empty body counts as a communication failure, not a parse error.
        if ((responseXML == null) || (responseXML.length() == 0))
            throw new CardEaseXMLCommunicationException("Unable to retrieve server response");

        /* Build response object */
        Response response = null;
        try {
            response = new Response();
            response.parseResponseXML(responseXML);
        } catch (CardEaseXMLResponseException ex) {
	        throw ex;
	    }

        if ((reliabilityMode == 1) && (Client.isKevlarMessageType(this.m_requestInfo.requestType))) {
            // Reached only after parseResponseXML succeeded, so a parse failure leaves the state
            // at TransactionRequestSent.
            this.m_kevlarState = KevlarState.TranasctionResponseReceived;
        }

        return response;

    }

    /**
     * Reads in 1024-byte chunks until read returns 0 or -1, so a 2500-byte body arrives as 1024,
     * 1024 and 452 bytes. It closes the stream and decodes the bytes with the platform default
     * charset.
     */
    private String getResponse(InputStream inStream) throws CardEaseXMLCommunicationException, IOException {

		int read = 0;
		byte[] buffer = new byte[1024];
		ByteList byteList = new ByteList();

		while ((read = inStream.read(buffer, 0, buffer.length)) > 0) {
			byteList.add(buffer, 0, read);
		}
		inStream.close();

		return new String(byteList.toArray());
	}


    /**
     * The token header is added only when the token is non-empty. In polled mode the transfer-mode
     * headers are added and the read timeout is replaced by pullIntervalTimeout whatever timeout
     * was passed, even for non-Kevlar requests that are sent directly.
     */
    private HttpsURLConnection getUrlConnection(URL url, int timeout, Boolean doOutput) throws CardEaseXMLCommunicationException {
        HttpsURLConnection httpConn;
        // Opens the connection with the terminal and transaction headers.
        httpConn = getHttpsURLConnection(url, timeout, doOutput);

        if ((operationToken != null) && (operationToken.length() > 0)) {
            httpConn.setRequestProperty("CardEaseV2-OperationToken", operationToken);
        }

        if ((reliabilityMode == 1) && (transferMode == 1)) {
            httpConn.setRequestProperty("CardEaseV2-TransferMode", "polled");
            httpConn.setRequestProperty("CardEaseV2-TransferModePullIntervalTimeout", Integer.toString(pullIntervalTimeout));
            httpConn.setReadTimeout(pullIntervalTimeout);
        }

		return httpConn;
    }


}
