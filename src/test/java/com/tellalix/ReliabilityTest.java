/*
 * Runs Auths in reliability mode 1, where the client sends head, request and post steps, both
 * alone and with polled transfer, and checks the recovery advised when a step fails. The config
 * options are static and shared by every Client, and the server's fault switches stay set between
 * tests, so @After puts all of them back; otherwise later tests would inherit mode 1 or a failing
 * server.
 */
package com.tellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.tellalix.stubs.PaymentServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reliability mode 1 (head, request and post steps) and polled transfer.
 */
@RunWith(RobolectricTestRunner.class)
public class ReliabilityTest extends WithServerStandIn {
    @After
    public void resetOptions() {
        // null removes the option, so the default applies again.
        Client.setConfigOption(Client.ConfigOptions.ReliabilityMode, null);
        Client.setConfigOption(Client.ConfigOptions.TransferMode, null);
        Client.setConfigOption(Client.ConfigOptions.OperationPath, null);
        server.refusePostSteps(false);
        server.holdReplies(0);
    }

    /**
     * The stub is a parameter so the custom-path server can be checked the same way.
     */
    private static void assertApprovedAndReported(PaymentServerStub stub) throws Exception {
        Response response = client(stub, 10000).processRequest(auth("4111111111111111"));
        assertEquals(LocalResult.Approved, response.getLocalResult());
        // the reference is the head step's operation GUID, whose outcome the post step reported
        assertEquals("TranasctionResponseReceived", stub.getOutcome(response.getCardEaseReference()));
    }

    @Test
    public void anAuthGoesThroughHeadRequestAndPostSteps() throws Exception {
        Client.setConfigOption(Client.ConfigOptions.ReliabilityMode, 1);
        assertApprovedAndReported(server);
    }

    @Test
    public void aRefusedPostStepAsksToVoidTheOperation() throws Exception {
        Client.setConfigOption(Client.ConfigOptions.ReliabilityMode, 1);
        // The server now refuses the post step, which follows a request step it approves.
        server.refusePostSteps(true);
        Client client = client(server, 10000);
        try {
            client.processRequest(auth("4111111111111111"));
            fail("post step refused");
        } catch (CardEaseXMLCommunicationException ex) {
            assertEquals("Server rejected notification", ex.getMessage());
            assertEquals(RecoveryAction.Void, ex.getRecoveryAction());
            // The approved response is still kept by the client, and the exception carries the
            // same GUID as that response's reference.
            assertEquals(LocalResult.Approved, client.getResponse().getLocalResult());
            assertEquals(client.getResponse().getCardEaseReference(), ex.getOperationGuid());
        }
    }

    @Test
    public void aRequestStepThatTimesOutAsksToVoidTheOperation() throws Exception {
        Client.setConfigOption(Client.ConfigOptions.ReliabilityMode, 1);
        // Replies are held 3000 ms, past the 1000 ms timeout given below, so the request step
        // times out after the head step has opened an operation; Void is advised and the GUID is
        // set.
        server.holdReplies(3000);
        try {
            client(server, 1000).processRequest(auth("4111111111111111"));
            fail("reply held past the timeout");
        } catch (CardEaseXMLCommunicationException ex) {
            assertEquals(RecoveryAction.Void, ex.getRecoveryAction());
            assertNotNull(ex.getOperationGuid());
        }
    }

    @Test
    public void aPolledTransferFetchesTheReplyFromTheOperationUrl() throws Exception {
        Client.setConfigOption(Client.ConfigOptions.ReliabilityMode, 1);
        Client.setConfigOption(Client.ConfigOptions.TransferMode, 1);
        assertApprovedAndReported(server);
    }

    @Test
    public void aPolledPostAnsweredWithAnErrorFailsWithItsStatus() throws Exception {
        Client.setConfigOption(Client.ConfigOptions.ReliabilityMode, 1);
        Client.setConfigOption(Client.ConfigOptions.TransferMode, 1);
        try {
            // Even when the reply is polled, a 400 from the server surfaces with its status.
            client(server, 10000).processRequest("this is not xml");
            fail("the server answers 400 with a body");
        } catch (CardEaseXMLCommunicationException ex) {
            assertEquals("Unexpected HTTP response: 400", ex.getMessage());
        }
    }

    @Test
    public void theOperationPathOptionIsWhereTheStepsGo() throws Exception {
        PaymentServerStub custom = new PaymentServerStub(0, "/custom.cex");
        try {
            Client.setConfigOption(Client.ConfigOptions.ReliabilityMode, 1);
            Client.setConfigOption(Client.ConfigOptions.TransferMode, 1);
            Client.setConfigOption(Client.ConfigOptions.OperationPath, "/custom.cex");
            assertApprovedAndReported(custom);
        } finally {
            // The extra server is stopped even if the assertion fails.
            custom.stop();
        }
    }

    private static Response response(String localResult) throws Exception {
        Response response = new Response();
        // A response holding only a LocalResult, which is enough for getRecoveryAction to judge.
        response.parseResponseXML("<Response><Result><LocalResult>" + localResult + "</LocalResult></Result></Response>");
        return response;
    }

    @Test
    public void recoveryActionRules() throws Exception {
        KevlarState sent = KevlarState.TransactionRequestSent;
        // As asserted: no response with state None gives Resend; a Declined reply gives None; an
        // approved Refund after sending gives Void; no type and no reply after sending gives Void;
        // a Conf with no reply after sending gives Resend.
        assertEquals(RecoveryAction.Resend, RecoveryAction.getRecoveryAction(RequestType.Auth, null, KevlarState.None));
        assertEquals(RecoveryAction.None, RecoveryAction.getRecoveryAction(RequestType.Auth, response("Declined"), sent));
        assertEquals(RecoveryAction.Void, RecoveryAction.getRecoveryAction(RequestType.Refund, response("Approved"), sent));
        assertEquals(RecoveryAction.Void, RecoveryAction.getRecoveryAction(null, null, sent));
        assertEquals(RecoveryAction.Resend, RecoveryAction.getRecoveryAction(RequestType.Conf, null, sent));
    }
}
