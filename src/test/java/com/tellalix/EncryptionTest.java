/*
 * Checks when a Client can encrypt, that saving an encrypted request hides the card details and
 * extended properties inside XML Encryption elements, that the server's readRequest restores them,
 * and that an encrypted request is approved or declined by its real card. encryptingClient gives
 * each test an Auth carrying one extended property, with the certificate from stubs/localhost.crt.
 */
package com.tellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/**
 * Encrypted requests.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptionTest extends WithServerStandIn {
    /**
     * XPath test for the XML Encryption namespace, so only namespaced EncryptedData elements are
     * counted.
     */
    private static final String XENC = "namespace-uri()='http://www.w3.org/2001/04/xmlenc#'";
    private static Client encryptingClient(String pan) throws Exception {
        Client client = client(server, 10000);
        client.setXmlEncryptionCertificateFile("stubs/localhost.crt");
        Request request = auth(pan);
        ExtendedProperty property = new ExtendedProperty();
        property.setName("loyalty");
        // A marker value the test can search for in the saved text.
        property.setValue("SECRET-PROPERTY");
        request.addExtendedProperty(property);
        client.setRequest(request);
        return client;
    }

    @Test
    public void encryptionIsAvailableOnlyWithAUsableCertificate() throws Exception {
        Client client = new Client();
        assertFalse(client.isXmlEncryptionAvailable());
        // A missing certificate file leaves encryption unavailable rather than throwing.
        client.setXmlEncryptionCertificateFile("stubs/missing.crt");
        assertFalse(client.isXmlEncryptionAvailable());
        client.setXmlEncryptionCertificateFile("stubs/localhost.crt");
        assertTrue(client.isXmlEncryptionAvailable());

        Client expired = new Client();
        try (InputStream in = EncryptionTest.class.getResourceAsStream("/expired.crt")) {
            expired.setXmlEncryptionCertificate((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        // An expired certificate is accepted by the setter yet reported unavailable, and saving
        // with it throws.
        assertFalse(expired.isXmlEncryptionAvailable());
        try {
            expired.saveEncryptedRequestAsString();
            fail("expired certificate");
        } catch (CardEaseXMLRequestException ex) {
            assertEquals("Certificate not available", ex.getMessage());
        }
    }

    @Test
    public void cardDetailsAndExtendedPropertiesAreEncrypted() throws Exception {
        String xml = encryptingClient("4111111111111111").saveEncryptedRequestAsString();
        assertFalse(xml.contains("4111111111111111"));
        assertFalse(xml.contains("SECRET-PROPERTY"));

        Document document = RequestXmlTest.parse(xml.getBytes("UTF-8"));
        assertEquals("false", RequestXmlTest.evaluate(document, "/Request/EncryptedXml/@responseEncrypted"));
        assertEquals("0", RequestXmlTest.evaluate(document, "count(//CardDetails | //ExtendedPropertyList)"));
        // One EncryptedData takes the place of CardDetails directly under Request and one that of
        // ExtendedPropertyList under TransactionDetails; the two aes128-cbc methods match the one
        // content key per element that XmlEncryptor makes.
        assertEquals("1", RequestXmlTest.evaluate(document, "count(/Request/*[local-name()='EncryptedData' and " + XENC + "])"));
        assertEquals("2", RequestXmlTest.evaluate(document, "count(//*[local-name()='EncryptionMethod' and @Algorithm='http://www.w3.org/2001/04/xmlenc#aes128-cbc'])"));
        assertEquals("1", RequestXmlTest.evaluate(document, "count(/Request/TransactionDetails/*[local-name()='EncryptedData' and " + XENC + "])"));

        // readRequest gives back the decrypted document, in which the card number and the property
        // are again at their plain paths.
        Document decrypted = server.readRequest(xml.getBytes("UTF-8"));
        assertEquals("4111111111111111", RequestXmlTest.evaluate(decrypted, "/Request/CardDetails/Manual/PAN"));
        assertEquals("SECRET-PROPERTY", RequestXmlTest.evaluate(decrypted, "/Request/TransactionDetails/ExtendedPropertyList/ExtendedProperty[@id='loyalty']"));
    }

    @Test
    public void theEncryptedRequestIsSavedAsAUtf8File() throws Exception {
        File file = File.createTempFile("request", ".xml");
        file.deleteOnExit();
        encryptingClient("4111111111111111").saveEncryptedRequestAsFile(file.getPath());

        // The file's raw bytes go to readRequest with no charset conversion.
        Document decrypted = server.readRequest(Files.readAllBytes(file.toPath()));
        assertEquals("4111111111111111", RequestXmlTest.evaluate(decrypted, "/Request/CardDetails/Manual/PAN"));
    }

    @Test
    public void anEncryptedRequestIsJudgedOnItsRealCard() throws Exception {
        Client good = encryptingClient("4111111111111111");
        // processRequestFromEncryptedString sends the saved text, and the result follows the card
        // inside it: ending in 1 approved, ending in 2 declined.
        assertEquals(LocalResult.Approved, good.processRequestFromEncryptedString(good.saveEncryptedRequestAsString()).getLocalResult());
        Client bad = encryptingClient("4111111111111112");
        assertEquals(LocalResult.Declined, bad.processRequestFromEncryptedString(bad.saveEncryptedRequestAsString()).getLocalResult());
    }
}
