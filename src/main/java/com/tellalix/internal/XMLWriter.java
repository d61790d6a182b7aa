/*
 * Writes XML straight to the Writer as each call arrives. A stack of open element names tells
 * writeEndElement which tag to close, and a flag keeps the newest start tag unfinished so
 * attributes can follow. The first text or child finishes that tag with ">", while ending the
 * element at once writes "/>". Calls must come in order: start element, its attributes, then
 * content, then end.
 */
package com.tellalix.internal;

import com.tellalix.XMLEncoding;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes an XML document element by element. Text and attribute values are escaped, and a null
 * value writes nothing.
 */
public class XMLWriter {
    private final Writer m_writer;
    private final XMLEncoding m_encoding;
    private final Deque<String> m_openElements = new ArrayDeque<String>();
    // True while the last start tag still takes attributes.
    private boolean m_startTagOpen = false;

    public XMLWriter(Writer writer, XMLEncoding encoding) {
        m_writer = writer;
        m_encoding = encoding;
    }

    /**
     * Writes the XML declaration naming the encoding: UTF-8, UTF-16 or US-ASCII.
     */
    public void writeStartDocument(boolean standalone) throws IOException {
        // The constant name with '_' turned into '-', so UTF_16 gives encoding="UTF-16"; the
        // Writer itself must encode in that charset.
        m_writer.write("<?xml version=\"1.0\" encoding=\"" + m_encoding.name().replace('_', '-') + "\"");
        m_writer.write(standalone ? " standalone=\"yes\"?>" : "?>");
    }

    public void writeStartElement(String name) throws IOException {
        closeStartTag();
        m_writer.write("<" + name);
        m_openElements.push(name);
        m_startTagOpen = true;
    }

    public void writeAttributeString(String name, String value) throws IOException {
        if (value == null) {
            return;
        }
        // Double quotes are escaped only here, since they delimit the attribute value.
        m_writer.write(" " + name + "=\"" + escape(value).replace("\"", "&quot;") + "\"");
    }

    public void writeString(String text) throws IOException {
        if (text == null) {
            return;
        }
        closeStartTag();
        m_writer.write(escape(text));
    }

    public void writeElementString(String name, String value) throws IOException {
        if (value == null) {
            return;
        }
        writeStartElement(name);
        writeString(value);
        writeEndElement();
    }

    public void writeEndElement() throws IOException {
        String name = m_openElements.pop();
        // Nothing written since the start tag means an empty element, written as <A/>.
        // writeString("") still closes the tag, which gives <A></A>.
        if (m_startTagOpen) {
            m_writer.write("/>");
            m_startTagOpen = false;
        } else {
            m_writer.write("</" + name + ">");
        }
    }

    /**
     * Closes every element still open.
     */
    public void writeEndDocument() throws IOException {
        // Ends each open element, innermost first; writeEndElement on an empty stack throws
        // NoSuchElementException from pop.
        while (!m_openElements.isEmpty()) {
            writeEndElement();
        }
    }

    public void close() throws IOException {
        m_writer.close();
    }

    private void closeStartTag() throws IOException {
        if (m_startTagOpen) {
            m_writer.write(">");
            m_startTagOpen = false;
        }
    }

    private static String escape(String text) {
        // & must be replaced first, or the & of &lt; and &gt; would be escaped again; "a<b&c"
        // becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
