/*
 * Server stand-in, not the real payment server: a small HTTPS server on localhost that answers the
 * client's requests by its own plain rules (Luhn check, expiry date, known references), keeps its
 * transactions and operations in memory, and decrypts encrypted requests with the private key of
 * stubs/localhost.p12. Run it from the project folder: java -cp CLASSPATH
 * stubs/com/tellalix/stubs/PaymentServerStub.java PORT [OPERATION_PATH]
 */
package com.tellalix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.utils.EncryptionConstants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaymentServerStub {
    static {
        org.apache.xml.security.Init.init();
    }

    /** The TLS key and the key that encrypted requests are decrypted with. */
    public static final String KEYSTORE = "stubs/localhost.p12";
    public static final String KEYSTORE_PASSWORD = "changeit";

    private static class Operation {
        final String guid = UUID.randomUUID().toString();
        volatile String reply;
        volatile String outcome;
    }

    private final HttpsServer m_server;
    private final String m_operationPath;
    private final PrivateKey m_privateKey;
    private final SecureRandom m_random = new SecureRandom();
    /** Kept transactions: CardEaseReference to the type of the last request on it. */
    private final Map<String, String> m_transactions = new ConcurrentHashMap<String, String>();
    /** Operations given out by the head step, by token. */
    private final Map<String, Operation> m_operations = new ConcurrentHashMap<String, Operation>();
    private volatile boolean m_refusePostSteps = false;
    private volatile long m_holdRepliesMillis = 0;

    public static void main(String[] args) throws Exception {
        PaymentServerStub server = new PaymentServerStub(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "/operation.cex");
        System.out.println("Payment server stand-in on https://localhost:" + server.getPort() + "/");
    }

    public PaymentServerStub(int port, String operationPath) throws Exception {
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, password);
        }
        m_privateKey = (PrivateKey) keyStore.getKey("localhost", password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        m_operationPath = operationPath;
        m_server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        m_server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        m_server.createContext("/", this::handle);
        m_server.setExecutor(Executors.newCachedThreadPool());
        m_server.start();
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    /** For a test's own call only: answer every post step with 404. */
    public void refusePostSteps(boolean refuse) {
        m_refusePostSteps = refuse;
    }

    /** For a test's own call only: wait this long before answering each request. */
    public void holdReplies(long millis) {
        m_holdRepliesMillis = millis;
    }

    /** @return what the post step reported for the operation with this GUID, or null */
    public String getOutcome(String operationGuid) {
        for (Operation operation : m_operations.values()) {
            if (operation.guid.equals(operationGuid)) {
                return operation.outcome;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String token = exchange.getRequestHeaders().getFirst("CardEaseV2-OperationToken");
            Operation operation = token == null ? null : m_operations.get(token);
            byte[] body = exchange.getRequestBody().readAllBytes();

            if (exchange.getRequestURI().getPath().equals(m_operationPath)) {
                if (method.equals("HEAD")) {
                    String newToken = UUID.randomUUID().toString();
                    Operation newOperation = new Operation();
                    m_operations.put(newToken, newOperation);
                    exchange.getResponseHeaders().set("CardEaseV2-OperationToken", newToken);
                    exchange.getResponseHeaders().set("CardEaseV2-OperationGUID", newOperation.guid);
                    send(exchange, 200, "");
                } else if (operation == null) {
                    send(exchange, 404, "");
                } else if (method.equals("GET")) {
                    send(exchange, 200, operation.reply == null ? "" : operation.reply);
                } else if (method.equals("POST") && !m_refusePostSteps) {
                    operation.outcome = new String(body, StandardCharsets.UTF_8);
                    send(exchange, 200, "");
                } else {
                    send(exchange, 404, "");
                }
            } else if (!method.equals("POST")) {
                send(exchange, 405, "");
            } else if (token != null && operation == null) {
                send(exchange, 403, "");
            } else {
                Document request;
                try {
                    request = readRequest(body);
                } catch (Exception ex) {
                    send(exchange, 400, "Not a readable request");
                    return;
                }
                Thread.sleep(m_holdRepliesMillis);
                String reply = process(request, operation);
                if (operation != null && "polled".equals(exchange.getRequestHeaders().getFirst("CardEaseV2-TransferMode"))) {
                    operation.reply = reply;
                    reply = "";
                }
                send(exchange, 200, reply);
            }
        } catch (Exception ex) {
            send(exchange, 500, "");
        } finally {
            exchange.close();
        }
    }

    /**
     * Parses a request in whatever encoding it declares and decrypts its EncryptedData elements.
     *
     * @throws Exception the body is not a readable Request
     */
    public Document readRequest(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        if (!document.getDocumentElement().getTagName().equals("Request")) {
            throw new IOException("Not a request");
        }
        if (document.getElementsByTagName("EncryptedXml").getLength() > 0) {
            NodeList encrypted = document.getElementsByTagNameNS(EncryptionConstants.EncryptionSpecNS, EncryptionConstants._TAG_ENCRYPTEDDATA);
            while (encrypted.getLength() > 0) {
                XMLCipher cipher = XMLCipher.getInstance();
                cipher.init(XMLCipher.DECRYPT_MODE, null);
                cipher.setKEK(m_privateKey);
                cipher.doFinal(document, (Element) encrypted.item(0));
            }
        }
        return document;
    }

    private String process(Document request, Operation operation) throws Exception {
        XPath xpath = XPathFactory.newInstance().newXPath();
        String type = xpath.evaluate("/Request/TransactionDetails/MessageType", request);
        String reference = operation != null ? operation.guid : UUID.randomUUID().toString();
        if (xpath.evaluate("/Request/TerminalDetails/TerminalID", request).isEmpty()
                && xpath.evaluate("/Request/TerminalDetails/ApiKey", request).isEmpty()) {
            return reply(reference, "Error", null, "No TerminalID or ApiKey");
        }
        switch (type) {
            case "Auth":
            case "PreAuth":
            case "Offline":
            case "DeferredAuth":
            case "Refund":
                if (xpath.evaluate("/Request/TransactionDetails/Amount", request).isEmpty()) {
                    return reply(reference, "Error", null, "No Amount");
                }
                String pan = xpath.evaluate("/Request/CardDetails/Manual/PAN", request);
                if (pan.isEmpty()) {
                    // track 2 up to the separator, or the ICC application PAN, digits only
                    pan = xpath.evaluate("substring-before(concat(/Request/CardDetails/CAT/Track2, '='), '=')", request)
                            + xpath.evaluate("/Request/CardDetails/ICC/ICCTag[translate(@tagid, 'ax', 'AX') = '5A' or translate(@tagid, 'ax', 'AX') = '0X5A']", request);
                    pan = pan.replaceAll("[^0-9]", "");
                }
                String expiryDate = xpath.evaluate("/Request/CardDetails/Manual/ExpiryDate", request);
                if ((!pan.isEmpty() && !passesLuhnCheck(pan)) || (!expiryDate.isEmpty() && hasExpired(expiryDate))) {
                    return reply(reference, "Declined", null, null);
                }
                m_transactions.put(reference, type);
                return reply(reference, "Approved", String.format("%06d", m_random.nextInt(1000000)), null);
            case "Conf":
            case "Void":
            case "Update":
            case "PartialConfirm":
            case "VoiceReferralNotification":
                String known = xpath.evaluate("/Request/TransactionDetails/CardEaseReference", request);
                if (!m_transactions.containsKey(known)) {
                    return reply(reference, "Error", null, "Unknown CardEaseReference");
                }
                m_transactions.put(known, type);
                return reply(known, "Approved", null, null);
            default:
                return reply(reference, "Error", null, "Unknown MessageType");
        }
    }

    private static boolean passesLuhnCheck(String pan) {
        if (!pan.matches("[0-9]{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int digit = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static boolean hasExpired(String expiryDate) {
        try {
            return YearMonth.parse(expiryDate, DateTimeFormatter.ofPattern("yyMM")).isBefore(YearMonth.now());
        } catch (RuntimeException ex) {
            return true;
        }
    }

    private static String reply(String reference, String localResult, String authCode, String error) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response type=\"CardEaseXML\" version=\"1.5.0\">"
                + "<TransactionDetails><CardEaseReference>" + reference + "</CardEaseReference></TransactionDetails>"
                + "<Result><LocalResult>" + localResult + "</LocalResult>"
                + (authCode != null ? "<AuthCode>" + authCode + "</AuthCode>" : "")
                + (error != null ? "<Errors><Error>" + error + "</Error></Errors>" : "")
                + "</Result></Response>";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
