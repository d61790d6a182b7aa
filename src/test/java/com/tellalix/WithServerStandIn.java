package com.tellalix;

import com.tellalix.stubs.PaymentServerStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the server stand-in in stubs/ in-process, on a free port, for each test class.
 */
public abstract class WithServerStandIn {
    /**
     * Static, so every test in a class shares one server; each new test class replaces it in
     * startServer.
     */
    static PaymentServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which client() reads back through getPort.
        server = new PaymentServerStub(0, "/operation.cex");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static Client client(PaymentServerStub stub, int timeout) throws Exception {
        Client client = new Client();
        client.addServerURL("https://localhost:" + stub.getPort() + "/", timeout);
        return client;
    }

    /**
     * Each call builds a fresh request with fixed terminal, expiry, amount and currency, so the
     * PAN is the one value a test varies.
     */
    static Request auth(String pan) {
        Request request = new Request();
        request.setRequestType(RequestType.Auth);
        request.setTerminalID("99999999");
        request.setPAN(pan);
        request.setExpiryDate("3012");
        request.setAmount("1000");
        request.setCurrencyCode("826");
        return request;
    }
}
