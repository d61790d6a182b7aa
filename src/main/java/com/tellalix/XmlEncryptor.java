/*
 * Replaces each given element, in list order, with a W3C XML Encryption EncryptedData. Every
 * element gets its own fresh AES-128 key, which is wrapped with the certificate's RSA public key
 * by RSA-OAEP and stored in that EncryptedData's KeyInfo. Elements are changed in place in their
 * own documents, so any encrypted before a failure stay encrypted when the exception is thrown.
 */
package com.tellalix;

import java.security.cert.X509Certificate;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.keys.KeyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Encrypts elements by W3C XML Encryption: each becomes an EncryptedData (AES-128-CBC) whose key,
 * wrapped with the certificate's RSA public key (RSA-OAEP), is in its KeyInfo.
 */
class XmlEncryptor {
    static {
        // Santuario has to be initialised before any XMLCipher.getInstance call; the static block
        // does this once, when the class loads.
        org.apache.xml.security.Init.init();
    }

    private X509Certificate m_certificate;

    XmlEncryptor(X509Certificate certificate) {
        m_certificate = certificate;
    }

    void encryptElements(List<Element> elements) throws CardEaseXmlEncryptionException {
        try {
            for (Element element : elements) {
                Document document = element.getOwnerDocument();
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                keyGenerator.init(128);
                SecretKey key = keyGenerator.generateKey();

                XMLCipher keyCipher = XMLCipher.getInstance(XMLCipher.RSA_OAEP);
                keyCipher.init(XMLCipher.WRAP_MODE, m_certificate.getPublicKey());
                EncryptedKey encryptedKey = keyCipher.encryptKey(document, key);

                XMLCipher cipher = XMLCipher.getInstance(XMLCipher.AES_128);
                cipher.init(XMLCipher.ENCRYPT_MODE, key);
                // This is the EncryptedData object that doFinal fills in, so the KeyInfo set on it
                // here ends up in the output.
                EncryptedData encryptedData = cipher.getEncryptedData();
                KeyInfo keyInfo = new KeyInfo(document);
                keyInfo.add(encryptedKey);
                encryptedData.setKeyInfo(keyInfo);
                // false encrypts the whole element, tag included, so the element itself is
                // replaced by the EncryptedData.
                cipher.doFinal(document, element, false);
            }
        } catch (Exception ex) {
            throw new CardEaseXmlEncryptionException("Unable to encrypt xml", ex);
        }
    }
}
