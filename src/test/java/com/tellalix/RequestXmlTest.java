/*
 * Builds Requests, turns each into text with a new Client's getRequestAsString, with no server
 * involved, and reads the result back with XPath to check where each value lands. The parse and
 * evaluate helpers are package-visible, and EncryptionTest uses them too. The tests cover a plain
 * Auth, which card source wins when several are set, when confirm attributes appear, terminal
 * levels, escaping of awkward text and each XML encoding.
 */
package com.tellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/**
 * Building a request and reading its XML.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestXmlTest {

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace-aware, so the namespace-uri() tests in EncryptionTest see the XML Encryption
        // namespace; parsing bytes lets the XML declaration choose the charset.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    static String evaluate(Document document, String expression) throws Exception {
        // Returns the XPath string value: a count() gives "0" or "2", a path gives the first
        // match's text, and no match gives "".
        return XPathFactory.newInstance().newXPath().evaluate(expression, document);
    }

    private static String xmlOf(Request request) throws Exception {
        Client client = new Client();
        client.setRequest(request);
        return client.getRequestAsString();
    }

    private static Document documentOf(Request request) throws Exception {
        return parse(xmlOf(request).getBytes("UTF-8"));
    }

    @Test
    public void newUsersAuthGivesItsValuesWhereTheRequestPutsThem() throws Exception {
        Request request = new Request();
        request.setRequestType(RequestType.Auth);
        request.setTerminalID("99999999");
        request.setPAN("4111111111111111");
        // Expiry is given as yyMM, and the XML says so in the format attribute.
        request.setExpiryDate("3012");
        request.setAmount("1000");
        request.setCurrencyCode("826");
        Name name = new Name();
        name.setFirstName("Ada");
        name.setLastName("Lovelace");
        request.setCardHolderName(name);
        Address delivery = new Address();
        // Address lines become Line elements numbered from 1 in list order.
        delivery.setLines(Arrays.asList("1 High Street", "Flat 2"));
        delivery.setCity("London");
        delivery.setZipCode("N1 1AA");
        request.setDeliveryAddress(delivery);

        Document document = documentOf(request);

        assertEquals("Auth", evaluate(document, "/Request/TransactionDetails/MessageType"));
        assertEquals("1000", evaluate(document, "/Request/TransactionDetails/Amount"));
        assertEquals("826", evaluate(document, "/Request/TransactionDetails/CurrencyCode"));
        assertEquals("99999999", evaluate(document, "/Request/TerminalDetails/TerminalID"));
        assertEquals(Client.getCardEaseXMLSDKName(), evaluate(document, "/Request/TerminalDetails/Component"));
        assertEquals(Client.getCardEaseXMLSDKVersion(), evaluate(document, "/Request/TerminalDetails/Component/@version"));
        assertEquals("4111111111111111", evaluate(document, "/Request/CardDetails/Manual/PAN"));
        assertEquals("3012", evaluate(document, "/Request/CardDetails/Manual/ExpiryDate"));
        assertEquals("yyMM", evaluate(document, "/Request/CardDetails/Manual/ExpiryDate/@format"));
        assertEquals("Ada", evaluate(document, "/Request/CardDetails/Contact/Name/FirstName"));
        assertEquals("Lovelace", evaluate(document, "/Request/CardDetails/Contact/Name/LastName"));
        assertEquals("1 High Street", evaluate(document, "/Request/TransactionDetails/Delivery/Address/Line[@id='1']"));
        assertEquals("Flat 2", evaluate(document, "/Request/TransactionDetails/Delivery/Address/Line[@id='2']"));
        assertEquals("London", evaluate(document, "/Request/TransactionDetails/Delivery/Address/City"));
        assertEquals("N1 1AA", evaluate(document, "/Request/TransactionDetails/Delivery/Address/ZipCode"));
        // Only an address was set for delivery, so no Delivery Contact is written.
        assertEquals("0", evaluate(document, "count(/Request/TransactionDetails/Delivery/Contact)"));
        // toString lists fields as "name: value".
        assertTrue(request.toString().contains("TerminalID: 99999999"));
    }

    @Test
    public void onlyTheFirstCardSourceIsSent() throws Exception {
        Request request = new Request();
        request.setPAN("4111111111111111");
        request.setEncryptedPANKeyEntryData("ENCRYPTED");
        request.setTrack2("4111111111111111=3012");
        ICCTag tag = new ICCTag();
        tag.setID("0x5A");
        tag.setValue("4111111111111111");
        request.addICCTag(tag);

        Document document = documentOf(request);
        // With PAN, encrypted key-entry data, Track2 and an ICC tag all set, the ICC data wins and
        // CardDetails has exactly one child.
        assertEquals("1", evaluate(document, "count(/Request/CardDetails/*)"));
        assertEquals("4111111111111111", evaluate(document, "/Request/CardDetails/ICC[@type='EMV']/ICCTag[@tagid='0x5A']"));

        // Each step removes the current winner: next comes Track2 under CAT, then the encrypted
        // data, then the PAN.
        request.setICCTags(null);
        document = documentOf(request);
        assertEquals("4111111111111111=3012", evaluate(document, "/Request/CardDetails/CAT/Track2"));
        assertEquals("1", evaluate(document, "count(/Request/CardDetails/*)"));

        request.setTrack2(null);
        document = documentOf(request);
        assertEquals("ENCRYPTED", evaluate(document, "/Request/CardDetails/Manual[@type='cnp']/EncryptedData"));
        // The PAN is still set but is not written beside the encrypted data.
        assertEquals("0", evaluate(document, "count(//PAN)"));

        request.setEncryptedPANKeyEntryData(null);
        request.setCardReference("REF");
        document = documentOf(request);
        // A card reference is written together with the PAN in Manual, not instead of it.
        assertEquals("REF", evaluate(document, "/Request/CardDetails/Manual/CardReference"));
        assertEquals("4111111111111111", evaluate(document, "/Request/CardDetails/Manual/PAN"));

        request.setPAN(null);
        request.setCardReference(null);
        // With no card source left, CardDetails is left out entirely.
        assertEquals("0", evaluate(documentOf(request), "count(/Request/CardDetails)"));
    }

    @Test
    public void confirmAttributesDependOnTheRequestType() throws Exception {
        Request request = new Request();
        request.setConfirmAllowMultiple(false);
        for (RequestType type : new RequestType[] { RequestType.DeferredAuth, RequestType.Offline }) {
            request.setRequestType(type);
            // autoconfirm is written as false for DeferredAuth and Offline even though it was
            // never set.
            assertEquals("false", evaluate(documentOf(request), "//MessageType/@autoconfirm"));
        }
        request.setRequestType(RequestType.Auth);
        Document document = documentOf(request);
        // For Auth neither attribute appears.
        assertEquals("0", evaluate(document, "count(//MessageType/@autoconfirm)"));
        assertEquals("0", evaluate(document, "count(//MessageType/@allowMultipleConfirm)"));

        request.setAutoConfirm(true);
        request.setRequestType(RequestType.Offline);
        assertEquals("true", evaluate(documentOf(request), "//MessageType/@autoconfirm"));

        request.setRequestType(RequestType.Conf);
        // allowMultipleConfirm appears only for Conf and only while false; setting it true removes
        // the attribute.
        assertEquals("false", evaluate(documentOf(request), "//MessageType/@allowMultipleConfirm"));
        request.setConfirmAllowMultiple(true);
        assertEquals("0", evaluate(documentOf(request), "count(//MessageType/@allowMultipleConfirm)"));
    }

    @Test
    public void cardholderActivatedTerminalListsTheTrueLevelsInOrder() throws Exception {
        TerminalCapabilities capabilities = new TerminalCapabilities();
        capabilities.terminalCapabilitiesCatLevel = new TerminalCapabilities.CatLevel();
        // Keys are levels and values say whether each holds; the expected "4 2" keeps insertion
        // order and drops "1", whose value is "false".
        capabilities.terminalCapabilitiesCatLevel.catLevelMap.put("4", "true");
        capabilities.terminalCapabilitiesCatLevel.catLevelMap.put("1", "false");
        capabilities.terminalCapabilitiesCatLevel.catLevelMap.put("2", "true");
        Request request = new Request();
        request.setTerminalCapabilities(capabilities);

        assertEquals("4 2", evaluate(documentOf(request),
                "/Request/TerminalDetails/TerminalProperties/TerminalCapabilities/CardholderActivatedTerminal/Level"));
    }

    @Test
    public void textAndAttributeValuesAreEscaped() throws Exception {
        // Holds <, >, &, double and single quotes; reading it back unchanged from element text and
        // from an attribute shows the writer escaped it.
        String awkward = "<a href=\"x\">Tom & 'Jerry'</a>";
        Request request = new Request();
        request.setUserReference(awkward);
        ExtendedProperty property = new ExtendedProperty();
        property.setName(awkward);
        property.setValue("v");
        request.addExtendedProperty(property);
        HashMap<String, String> fields = new HashMap<String, String>();
        // The field named merchant_defined_field_7 is written as Field with id 7.
        fields.put("merchant_defined_field_7", awkward);
        request.setMerchantDefinedFields(fields);

        Document document = documentOf(request);
        assertEquals(awkward, evaluate(document, "/Request/TransactionDetails/Reference"));
        assertEquals(awkward, evaluate(document, "//ExtendedProperty/@id"));
        assertEquals(awkward, evaluate(document, "//MerchantDefinedFields/Field[@id='7']"));
    }

    @Test
    public void eachEncodingsDeclarationNamesItAndParsesInIt() throws Exception {
        // Pairs of enum constant name and charset name.
        String[][] encodings = { { "UTF_8", "UTF-8" }, { "UTF_16", "UTF-16" }, { "US_ASCII", "US-ASCII" } };
        for (String[] encoding : encodings) {
            Client client = new Client();
            client.setXMLEncoding(XMLEncoding.valueOf(encoding[0]));
            // A fresh Client already has a Request to fill in.
            client.getRequest().setTerminalID("T1");
            String xml = client.getRequestAsString();
            assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"" + encoding[1] + "\""));
            // The text is encoded in the charset its declaration names and parsed back, so for
            // UTF-16 the declaration has to match the bytes for TerminalID to be found.
            assertEquals("T1", evaluate(parse(xml.getBytes(encoding[1])), "/Request/TerminalDetails/TerminalID"));
        }
    }
}
