package com.tellalix;

/**
 * The encodings a request is written and sent in; the XML declaration names each as UTF-8, UTF-16 or US-ASCII.
 */
public enum XMLEncoding {
	UTF_8, UTF_16, US_ASCII
}
