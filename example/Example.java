/*
 * Example: sends an Auth to the server given as the first argument and, when it is approved, a Conf
 * for its CardEaseReference. Arguments: SERVER_URL TERMINAL_ID PAN EXPIRY_yyMM AMOUNT CURRENCY_CODE.
 * -DReliabilityMode=1 and -DTransferMode=1 set those options; -DcertificateFile=FILE sends the Auth
 * encrypted with that certificate.
 */
import com.tellalix.Client;
import com.tellalix.LocalResult;
import com.tellalix.Request;
import com.tellalix.RequestType;
import com.tellalix.Response;

public class Example {
    public static void main(String[] args) throws Exception {
        // Only options given as -D system properties are passed on, and each value goes through
        // Integer.valueOf, so a value such as "yes" throws NumberFormatException before any
        // request is made.
        for (String option : new String[] { Client.ConfigOptions.ReliabilityMode, Client.ConfigOptions.TransferMode }) {
            if (System.getProperty(option) != null) {
                Client.setConfigOption(option, Integer.valueOf(System.getProperty(option)));
            }
        }
        Client client = new Client();
        // The second argument is the reply wait in milliseconds, so 30000 gives each exchange with
        // this server up to 30 seconds.
        client.addServerURL(args[0], 30000);

        // Arguments are read by position with no count check, so fewer than six arguments throw
        // ArrayIndexOutOfBoundsException.
        Request auth = new Request();
        auth.setRequestType(RequestType.Auth);
        auth.setTerminalID(args[1]);
        auth.setPAN(args[2]);
        auth.setExpiryDate(args[3]);
        auth.setAmount(args[4]);
        auth.setCurrencyCode(args[5]);
        Response response;
        // With a certificate file the Auth goes through the client's stored request instead.
        // setRequest must come before saveEncryptedRequestAsString, and the string it returns is
        // what processRequestFromEncryptedString sends.
        if (System.getProperty("certificateFile") != null) {
            client.setXmlEncryptionCertificateFile(System.getProperty("certificateFile"));
            client.setRequest(auth);
            response = client.processRequestFromEncryptedString(client.saveEncryptedRequestAsString());
        } else {
            response = client.processRequest(auth);
        }
        print("Auth", response);

        // The Conf is sent only for Approved. Declined, Error or a null LocalResult end the
        // program after the Auth line. The Conf carries only the terminal id and the Auth's
        // CardEaseReference.
        if (response.getLocalResult() == LocalResult.Approved) {
            Request conf = new Request();
            conf.setRequestType(RequestType.Conf);
            conf.setTerminalID(args[1]);
            conf.setCardEaseReference(response.getCardEaseReference());
            print("Conf", client.processRequest(conf));
        }
    }

    /**
     * The AuthCode part is left out when it is null, and the errors part when the list is empty.
     */
    private static void print(String type, Response response) {
        System.out.println(type + ": " + response.getLocalResult() + ", CardEaseReference " + response.getCardEaseReference()
                + (response.getAuthCode() != null ? ", AuthCode " + response.getAuthCode() : "")
                + (response.getErrors().isEmpty() ? "" : ", errors " + response.getErrors()));
    }
}
