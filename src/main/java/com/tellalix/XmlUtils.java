package com.tellalix;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses XML text and finds elements in it.
 */
class XmlUtils {

    /**
     * Parses a namespace-aware document. DOCTYPE declarations are refused so no external entities
     * are resolved.
     *
     * @throws CardEaseXMLRequestException the text is not well-formed XML
     */
    static Document getXmlDocument(String xml) throws CardEaseXMLRequestException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        dbFactory.setNamespaceAware(true);
        try {
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ex) {
            // feature not supported by this parser
        }
        try {
            return dbFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception ex) {
            throw new CardEaseXMLRequestException("Unable to parse xml", ex);
        }
    }

    /**
     * @return every element with that name, in document order
     */
    static ArrayList<Element> getElementsNamed(Document document, String name) {
        ArrayList<Element> elements = new ArrayList<Element>();
        NodeList nodes = document.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }
}
