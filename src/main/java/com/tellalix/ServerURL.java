package com.tellalix;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A server to send requests to: its https URL and how many milliseconds to wait for its reply.
 */
public class ServerURL {
    private URL m_url;
    private int m_timeout;

    /**
     * @throws CardEaseXMLCommunicationException the url is malformed or not https
     */
    public ServerURL(String url, int waitForReply) throws CardEaseXMLCommunicationException {
        this(toURL(url), waitForReply);
    }

    /**
     * @throws CardEaseXMLCommunicationException the url is not https
     */
    public ServerURL(URL url, int waitForReply) throws CardEaseXMLCommunicationException {
        if (url == null || !"https".equalsIgnoreCase(url.getProtocol())) {
            throw new CardEaseXMLCommunicationException("Server URL must be https: " + url);
        }
        m_url = url;
        m_timeout = waitForReply;
    }

    public URL getURL() {
        return m_url;
    }

    /**
     * @return the maximum number of milliseconds to wait for a reply
     */
    public int getTimeout() {
        return m_timeout;
    }

    private static URL toURL(String url) throws CardEaseXMLCommunicationException {
        try {
            return new URL(url);
        } catch (MalformedURLException ex) {
            throw new CardEaseXMLCommunicationException("Invalid server URL: " + url, ex);
        }
    }
}
