/*
 * Drives Client against the shared payment server that the base class starts, using its
 * client(server, timeout) and auth(pan) helpers. The tests cover an approved Auth with its
 * follow-ups, server-side declines and errors, trying several server URLs in turn, failures raised
 * before any reply, sending raw XML text, non-default encodings and the static config options.
 */
package com.tellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sending requests and XML text, with config options and encodings, to the server stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientTest extends WithServerStandIn {
    /**
     * The timeout is in milliseconds, as the silent-server test shows by passing 1000 and checking
     * that at least 1000 ms passed.
     */
    private static Client client() throws Exception {
        return client(server, 10000);
    }

    /**
     * A follow-up carries only its type, terminal and reference, so the server has to find the
     * original transaction by that reference.
     */
    private static Request followUp(RequestType type, String cardEaseReference) {
        Request request = new Request();
        request.setRequestType(type);
        request.setTerminalID("99999999");
        request.setCardEaseReference(cardEaseReference);
        return request;
    }

    @Test
    public void anAuthIsApprovedAndItsReferenceConfirmed() throws Exception {
        Client client = client();
        Response response = client.processRequest(auth("4111111111111111"));

        assertEquals(LocalResult.Approved, response.getLocalResult());
        assertTrue(response.getAuthCode(), response.getAuthCode().matches("[0-9]{6}"));
        // getResponse returns the reply of the last processRequest.
        assertEquals(response, client.getResponse());
        Response conf = client.processRequest(followUp(RequestType.Conf, response.getCardEaseReference()));
        assertEquals(LocalResult.Approved, conf.getLocalResult());
        assertEquals(response.getCardEaseReference(), conf.getCardEaseReference());
        assertEquals(LocalResult.Approved, client.processRequest(followUp(RequestType.Void, response.getCardEaseReference())).getLocalResult());
    }

    @Test
    public void theServerDeclinesAndRefusesWhatItShould() throws Exception {
        Client client = client();
        // With this server a card ending in 2 is declined and one ending in 1 is approved.
        assertEquals(LocalResult.Declined, client.processRequest(auth("4111111111111112")).getLocalResult());

        Request anonymous = auth("4111111111111111");
        anonymous.setTerminalID(null);
        Response error = client.processRequest(anonymous);
        assertEquals(LocalResult.Error, error.getLocalResult());
        // A missing TerminalID comes back as an error response, not an exception, with the
        // server's message first in getErrors.
        assertEquals("No TerminalID or ApiKey", error.getErrors().get(0));
        assertNull(error.getAuthCode());

        Response unknown = client.processRequest(followUp(RequestType.Conf, "00000000-0000-0000-0000-000000000000"));
        assertEquals(LocalResult.Error, unknown.getLocalResult());
    }

    @Test
    public void serversAreTriedInOrderUntilOneAnswers() throws Exception {
        // Binding and then closing a socket yields a loopback port with nothing listening, so the
        // first URL is refused and the client goes on to the second.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        Client client = new Client();
        client.addServerURL(new ServerURL("https://localhost:" + closed.getLocalPort() + "/", 5000));
        client.addServerURL("https://localhost:" + server.getPort() + "/", 10000);

        assertEquals(LocalResult.Approved, client.processRequest(auth("4111111111111111")).getLocalResult());
        // The refused URL stays in the list.
        assertEquals(2, client.getServerURLs().size());
    }

    @Test
    public void failuresBeforeAnyReplyAreReportedByKind() throws Exception {
        Client client = new Client();
        try {
            client.processRequest(auth("4111111111111111"));
            fail("no servers");
        } catch (CardEaseXMLCommunicationException ex) {
            assertEquals("No servers to contact", ex.getMessage());
        }
        try {
            // ServerURL rejects a plain http URL as soon as it is built.
            new ServerURL("http://localhost/", 1000);
            fail("not https");
        } catch (CardEaseXMLCommunicationException expected) {
        }
        client = client();
        // With no request set, processRequest() fails with a request exception rather than a
        // communication one.
        client.setRequest(null);
        try {
            client.processRequest();
            fail("no request");
        } catch (CardEaseXMLRequestException expected) {
        }
    }

    @Test
    public void aServerThatNeverAnswersTimesOutWithResend() throws Exception {
        // The socket is bound but never accepts or answers, so the client waits out the 1000 ms
        // timeout; with no reply, Resend is the advised recovery and getResponse stays null.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Client client = new Client();
            client.addServerURL("https://localhost:" + silent.getLocalPort() + "/", 1000);
            long start = System.currentTimeMillis();
            try {
                client.processRequest(auth("4111111111111111"));
                fail("no answer");
            } catch (CardEaseXMLCommunicationException ex) {
                assertEquals(RecoveryAction.Resend, ex.getRecoveryAction());
                assertTrue(System.currentTimeMillis() - start >= 1000);
                assertNull(client.getResponse());
            }
        }
    }

    @Test
    public void requestTextIsSentAsItIs() throws Exception {
        Client client = client();
        client.setRequest(auth("4111111111111111"));
        String xml = client.getRequestAsString();
        // Clearing the request shows that processRequest(String) sends the given text and needs no
        // Request object.
        client.setRequest(null);
        assertEquals(LocalResult.Approved, client.processRequest(xml).getLocalResult());

        try {
            // Text that is not XML still reaches the server, which answers HTTP 400.
            client.processRequest("this is not xml");
            fail("the server answers 400");
        } catch (CardEaseXMLCommunicationException ex) {
            assertEquals("Unexpected HTTP response: 400", ex.getMessage());
        }
    }

    @Test
    public void everyEncodingReachesTheServer() throws Exception {
        for (XMLEncoding encoding : new XMLEncoding[] { XMLEncoding.UTF_16, XMLEncoding.US_ASCII }) {
            Client client = client();
            client.setXMLEncoding(encoding);
            // The encoding name is the assertion message, naming the case that failed.
            assertEquals(encoding.name(), LocalResult.Approved, client.processRequest(auth("4111111111111111")).getLocalResult());
        }
    }

    @Test
    public void configOptionNamesIgnoreCaseAndNullRemoves() {
        Client client = new Client();
        // setConfigOption is static, so it changes the option for every Client, including one made
        // before the call; names match ignoring case, and null removes the option.
        Client.setConfigOption("operationpath", "/other.cex");
        assertEquals("/other.cex", client.getConfigOption(Client.ConfigOptions.OperationPath));
        Client.setConfigOption("OPERATIONPATH", null);
        assertNull(client.getConfigOption(Client.ConfigOptions.OperationPath));
    }
}
