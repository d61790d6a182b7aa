package com.tellalix;

import android.util.Log;

import com.tellalix.internal.XMLWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implementation of V2 API classes and access to the CardEase server. <p>
 * The Client class represents the communication between a CardEase server and a client system. A requests
 * representing one of the API operations is sent to the server and the results are returned in the form of a response.
 * <p>
 * This can be achieve in a single call:
 * <pre>   
 * Response response = client.processRequest(request);
 * </pre>
 * Or by separating the function:
 * <pre>   
 * client.processRequest(request);
 * Response response = client.getResponse();
 * </pre>
 * <p>
 * The requests can be generated manually, or using one of the Request subclasses, eg.:
 * <pre>  
 * Request request = new PreAuthRequest();
 * </pre>
 *
 */
public class Client  {
    /**
     * Option names for setConfigOption. Timeouts are in milliseconds. When an option is unset, the
     * head and post timeouts default to 10000, the pull interval to 5000, the reliability and
     * transfer modes to 0, and the operation path to /operation.cex.
     */
    public class ConfigOptions{ 
        public static final String OperationHeadTimeout = "OperationHeadTimeout";
        public static final String OperationPostTimeout = "OperationPostTimeout";
        public static final String OperationPath = "OperationPath";
        public static final String ReliabilityMode = "ReliabilityMode";
        public static final String TransferMode = "TransferMode";
        public static final String TransferModePullIntervalTimeout = "TransferModePullIntervalTimeout";
    }
    
    private static String SDK_NAME = "CardEaseXMLClient-Android";
    private static String SDK_VERSION = "4.1.1";
    
    /**
     * Return the CardEase XML SDK Name.
     * 
     * @return CardEase XML SDK Name
     */
    public static String getCardEaseXMLSDKName() {
        return SDK_NAME;
    }
    
    /**
     * Return the CardEase XML SDK Version.
     * 
     * @return CardEase XML SDK Version
     */
    public static String getCardEaseXMLSDKVersion() {
        return SDK_VERSION;
    }
    
    private List<ServerURL> m_serverURLs = new ArrayList<ServerURL>();
    
    private X509Certificate m_xmlEncryptionCertificate;
    private String m_xmlEncryptionCertificateFile;
    private Request m_request = new Request();
    private Response m_response = null;
    private XMLEncoding m_xmlEncoding = XMLEncoding.UTF_8;
    private KevlarState m_kevlarState = KevlarState.None;
    /**
     * Static, so options set through any Client apply to every instance. Keys are stored
     * lower-cased.
     */
    static HashMap<String,Object> m_configOptions = new HashMap<String, Object>();

    /**
     * Set by each processRequest overload before any server is contacted. getRequestInfo reads it
     * to choose where header fields come from.
     */
    private Boolean usingClientRequest;

    /**
     * Adds a url to the server to the list of servers that will be contacted when the request is sent.
     *
     * @param serverURL      the serverURL to be added
     */
    public void addServerURL(ServerURL serverURL){
        
        //add url to end of list
        if (m_serverURLs == null ){
            // setServerURLs accepts null, so the list is recreated here on demand.
            m_serverURLs = new ArrayList<ServerURL>();
        }
        
        m_serverURLs.add(serverURL);
    }    
    
    /**
     * Adds a url to the server to the list of servers that will be contacted when the request is sent.
     * <p>
     * WaitForReply specifies the maximum number of milliseconds to wait for a reply.
     *
     * @param url            the url string
     * @param waitForReply   the maximum millisecond time to wait for a reply
     * @throws CardEaseXMLCommunicationException  the url is invalid
     */
    public void addServerURL(String url, int waitForReply) throws CardEaseXMLCommunicationException{
        
        //add url to end of list
        if (m_serverURLs == null ){
            m_serverURLs = new ArrayList<ServerURL>();
        }
        
        m_serverURLs.add(new ServerURL(url, waitForReply));
    } 
    
    /**
     * Adds a url to the server to the list of servers that will be contacted when the request is sent.
     * <p>
     * WaitForReply specifies the maximum number of milliseconds to wait for a reply.
     *
     * @param url            the url
     * @param waitForReply   the maximum millisecond time to wait for a reply
     * @throws CardEaseXMLCommunicationException  the url is invalid
     */    
    public void addServerURL(URL url , int waitForReply) throws CardEaseXMLCommunicationException {
        
        //add url to end of list
        if (m_serverURLs == null ){
            m_serverURLs = new ArrayList<ServerURL>();
        }
        
        m_serverURLs.add(new ServerURL(url, waitForReply));
    }    
    
    /**
     * Retrieves the current list of ServerURL objects that specify the URLs for the servers
     * that the client will attempt to contact during the processRequest function.
     *
     * @return List of ServerURL objects
     */
    public List<ServerURL> getServerURLs(){
        // Returns the live list. Changes made by the caller affect later requests.
        return m_serverURLs;
    }
    
    /**
     * Set the Certificate associated with m_xmlEncryptionCertificate
     *
     * @param certificate Certificate to set
     */    
    public void setXmlEncryptionCertificate(X509Certificate certificate) {
        m_xmlEncryptionCertificate = certificate;
    }   
    
    /**
     * Retrieve the Certificate associated with m_xmlEncryptionCertificate
     *
     * @return Certificate
     */    
    public X509Certificate getXmlEncryptionCertificate() {
        return m_xmlEncryptionCertificate;
    }    
    
    /**
     * Set the Certificate associated with m_xmlEncryptionCertificateFile
     *
     * @param fileName Certificate Filename
     */    
    public void setXmlEncryptionCertificateFile(String fileName) {
        m_xmlEncryptionCertificateFile = fileName;
    }      
    
    /**
     * Retrieve the Certificate Filename associated with m_xmlEncryptionCertificate
     *
     * @return string
     */       
    public String getXmlEncryptionCertificateFile() {
        return m_xmlEncryptionCertificateFile;
    }    

    /**
     * Returns the formatted request object if one has been created.
     *
     * @return the formatted request object; otherwise, null
     */
    public Request getRequest(){
        return m_request;
    }

    /**
     * Returns the formatted response object if one has been created.
     *
     * @return the formatted response object; otherwise, null
     */
    public Response getResponse(){
        return m_response;
    }

    /**
     * Returns the XML format encoding.
     *
     * @return the value of XML format encoding
     */
    public XMLEncoding getXMLEncoding(){
        return m_xmlEncoding;
    }

    /**
     * Processes the CardEase request and returns a response object.
     * <p>
     * The given request becomes the current request. Further calls to getResponse() will return the response.
     * The current response object will be cleared on entry and reset on exit.
     *
     * @param request        A request object to be sent to the server.
     * @return A response object with the result of the request.
     * @throws CardEaseXMLCommunicationException
     * @throws CardEaseXMLRequestException
     * @throws CardEaseXMLResponseException
     */
    public Response processRequest(Request request)
            throws CardEaseXMLCommunicationException, CardEaseXMLRequestException,
            CardEaseXMLResponseException {
        m_request = request;
        return processRequest();
    }

    /**
     * Processes the CardEase request and returns a response object.
     *
     * @return A response object with the result of the request.
     * @throws CardEaseXMLCommunicationException
     * @throws CardEaseXMLRequestException
     * @throws CardEaseXMLResponseException
     */
    public Response processRequest() throws CardEaseXMLCommunicationException, CardEaseXMLRequestException,
            CardEaseXMLResponseException {
        // Cleared first so a call that fails before any reply never leaves an earlier response
        // visible.
        m_response = null;
        if (m_request == null){
            throw new CardEaseXMLRequestException("No request to process");
        }

        if (m_serverURLs == null || m_serverURLs.size() == 0){
            throw new CardEaseXMLCommunicationException("No servers to contact");
        }
        
        CardEaseXMLCommunicationException lastCommunicationException = null;
        // Header fields for the head and post steps will be read from m_request rather than parsed
        // from XML.
        usingClientRequest = true;
        // Servers are tried in list order and the first one that answers wins. Only communication
        // failures move on to the next server; request and response failures propagate at once.
        // Null entries are skipped, and if every entry is null the method returns null.
        for (ServerURL serverUrl : m_serverURLs){
            
            if (serverUrl == null){
                continue;
            }

            try {
                // The request XML is regenerated for each server attempt.
                return getResponse(serverUrl, getRequestAsString());
            }
            catch (CardEaseXMLCommunicationException ex){
                lastCommunicationException = ex;
            }
        }
        
        if (lastCommunicationException != null ){
            throw lastCommunicationException;
        }
        return m_response;
    }
    
    /**
     * Takes an encrypted request and processes it, returning a response object.
     * <p>
     * On exit the current response object will be reset.
     *
     * @param xml        A string containing the encrypted xml request.
     * @return A response object with the result of the request.
     * @throws CardEaseXMLRequestException
     * @throws CardEaseXMLResponseException
     * @throws CardEaseXMLCommunicationException
     */
    public Response processRequestFromEncryptedString(String xml)
            throws CardEaseXMLRequestException, CardEaseXMLResponseException,
            CardEaseXMLCommunicationException {
        return processRequest(xml);
    }
    
    /**
     * Takes a client request as a string method and processes it, returning a response object.
     * <p>
     * On exit the current response object will be reset.
     *
     * @param xml        A string containing the xml request
     * @return A response object with the result of the request.
     * @throws CardEaseXMLCommunicationException
     * @throws CardEaseXMLRequestException
     * @throws CardEaseXMLResponseException
     */
    public Response processRequest(String xml)
            throws CardEaseXMLCommunicationException, CardEaseXMLRequestException, CardEaseXMLResponseException {
        m_response = null;
        // Only this entry point resets the Kevlar state. processRequest() carries over whatever
        // state the previous call left.
        m_kevlarState = KevlarState.None;
        if (xml == null){
            throw new CardEaseXMLRequestException("No request to process");
        }

        if (m_serverURLs == null || m_serverURLs.size() == 0){
            throw new CardEaseXMLCommunicationException("No servers to contact");
        }
        
        CardEaseXMLCommunicationException lastCommunicationException = null;
        // Header fields will be parsed out of the supplied XML.
        usingClientRequest = false;        
        for (ServerURL serverUrl : m_serverURLs){
            
            if (serverUrl == null){
                continue;
            }
            
            try {
                return getResponse(serverUrl, xml);
            }
            catch (CardEaseXMLCommunicationException ex){
                lastCommunicationException = ex;
            }
        }
        
        if (lastCommunicationException != null ){
            throw lastCommunicationException;
        }
        return m_response;        
    }

    /**
     * Sends one request to one server. In reliability mode 1 for a tracked message type this is a
     * three-step exchange. A head call to the operation URL obtains an operation token and GUID.
     * The request itself is then sent carrying that token. Finally a post call reports the
     * outcome. In all other cases the request is sent alone.
     */
    private Response getResponse(ServerURL serverUrl, String xml) throws CardEaseXMLCommunicationException, CardEaseXMLRequestException,
        CardEaseXMLResponseException {
        
        RequestInfo requestInfo = getRequestInfo(xml);        
        
        int reliabilityMode = (Integer)getConfigOption(ConfigOptions.ReliabilityMode, 0);
        
        OperationResponse operationResponse = null;
        String operationToken = null;
        // The same condition is tested again after the request, so the head and post steps are
        // always paired.
        if (reliabilityMode == 1 && isKevlarMessageType(requestInfo.requestType)) {
            
            PerformHead operationHead = new PerformHead(
                    getOperationUrl(serverUrl.getURL()), 
                    (Integer)getConfigOption(ConfigOptions.OperationHeadTimeout, 10000),
                    requestInfo, 
                    m_xmlEncoding
                );
            
            
            operationResponse = getResponse(
                    operationHead,
                    (Integer)getConfigOption(ConfigOptions.OperationHeadTimeout, 10000), 
                    requestInfo.requestType, 
                    null,
                    OperationResponse.class
                );

            operationToken = operationResponse.operationToken;
        }
        
        PerformRequest performRequest = new PerformRequest(
                serverUrl,
                xml, 
                m_xmlEncoding,
                (Integer)getConfigOption(ConfigOptions.ReliabilityMode, 0),
                (Integer)getConfigOption(ConfigOptions.TransferMode, 0),
                m_kevlarState,
                requestInfo,
                operationToken,
                getOperationUrl(serverUrl.getURL()),
                (Integer)getConfigOption(ConfigOptions.TransferModePullIntervalTimeout, 5000)
            );
        
        // m_response is set before the post step. If the post fails, both the recovery action and
        // getResponse() see the reply the server already gave.
        m_response = getResponse(
                performRequest, 
                serverUrl.getTimeout(), 
                requestInfo.requestType, 
                operationResponse != null ? operationResponse.operationGuid : null,
                Response.class
            );
        
        if (reliabilityMode == 1 && isKevlarMessageType(requestInfo.requestType)) {
            // Without a token and GUID from the head step the outcome cannot be reported. In that
            // case a reply already received is still raised as a communication failure.
            if (operationResponse == null || operationToken == null || operationToken.length() == 0 ||
                    operationResponse.operationGuid == null || operationResponse.operationGuid.length() == 0){
                throw new CardEaseXMLCommunicationException(
                        "Unable to notify server of response", 
                        operationResponse.operationGuid, 
                        RecoveryAction.getRecoveryAction(requestInfo.requestType, m_response, m_kevlarState)
                    );
            }
            
            
            PerformPost performPost =  new PerformPost(
                    getOperationUrl(serverUrl.getURL()),
                    (Integer)getConfigOption(ConfigOptions.OperationPostTimeout, 10000), 
                    m_xmlEncoding,
                    requestInfo,
                    m_kevlarState,
                    operationToken
            );
            
            
            Boolean postSuccess = getResponse(
                    performPost, 
                    (Integer)getConfigOption(ConfigOptions.OperationPostTimeout, 10000), 
                    requestInfo.requestType, 
                    operationResponse.operationGuid,
                    Boolean.class
            ); 
            
            
            // False means the server answered the post but declined it. The reply stays in
            // m_response.
            if (!postSuccess){
                 throw new CardEaseXMLCommunicationException(
                        "Server rejected notification", 
                        operationResponse.operationGuid, 
                        RecoveryAction.getRecoveryAction(requestInfo.requestType, m_response, m_kevlarState)
                    );
            }
        }

        return m_response;
    }
    
    // Runs the action on a worker thread and waits at most timeout milliseconds for its result
    private <V,T extends CardEaseCallable<V>> V getResponse(T action, int timeout, RequestType requestType, String operationGuid, Class<V> vClass) 
            throws CardEaseXMLCommunicationException, CardEaseXMLRequestException,
        CardEaseXMLResponseException{
        
        // Each step gets its own executor, and the calling thread waits on the worker for at most
        // the given timeout.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<V> future = executor.submit(action);
        // No other task follows, so the worker ends with this one even when the step fails.
        executor.shutdown();
        
        V out = null;
        try {
            out =future.get(timeout, TimeUnit.MILLISECONDS);            
        } catch (TimeoutException ex) {
            // cancel(true) interrupts the worker running the abandoned step. The failure carries
            // the Kevlar state the action had reached, and that state decides the recovery action.
            future.cancel(true);
            throw new CardEaseXMLCommunicationException(
                    "Unable to send request", 
                    operationGuid, 
                    RecoveryAction.getRecoveryAction(requestType, m_response, action.getKevlarState())
                );
            
        } catch (InterruptedException ex) {
            future.cancel(true);
            throw new CardEaseXMLCommunicationException(
                    "Unable to send request", 
                    operationGuid, 
                    RecoveryAction.getRecoveryAction(requestType, m_response, action.getKevlarState())
                );
            
        } catch (ExecutionException ex) {
            future.cancel(true);
            // A communication failure from the worker is rebuilt to add the operation GUID and a
            // recovery action. Request and response failures are rethrown as new exceptions of the
            // same type, without the original message. Any other cause becomes a generic
            // communication failure.
            Throwable rootException = ex.getCause();
            if (rootException != null)
            {
                if (rootException instanceof CardEaseXMLCommunicationException) {

                    throw new CardEaseXMLCommunicationException(
                            rootException.getMessage(), 
                            operationGuid, 
                            RecoveryAction.getRecoveryAction(requestType, m_response, action.getKevlarState())
                        );
                }
                else if (rootException instanceof CardEaseXMLRequestException) {
                    throw new CardEaseXMLRequestException();                    
                }
                else if (rootException instanceof CardEaseXMLResponseException) {
                    throw new CardEaseXMLResponseException();                    
                }
                
            }
            
            throw new CardEaseXMLCommunicationException(
                    "Unable to send request", 
                    operationGuid, 
                    RecoveryAction.getRecoveryAction(requestType, m_response, action.getKevlarState())
                );
        }       

        executor.shutdownNow();
        // The client's Kevlar state advances only when a step finishes in time. On any exception
        // it keeps the value from the previous step.
        m_kevlarState = action.getKevlarState();
        return vClass.cast(out);
    }
    
    static URL getOperationUrl(URL url)
    {
        try {
            return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), 
                (String)getConfigOption(ConfigOptions.OperationPath, "/operation.cex"), url.getQuery(), url.getRef()).toURL();
        } catch (URISyntaxException ex) {
            return null;
        } catch (MalformedURLException ex) {
            return null;
        }
    }
    
    /**
     * Collects the terminal ID, CardEase reference, API key and message type used by the head and
     * post steps. Parse failures are only logged, and any field not found stays null.
     */
    RequestInfo getRequestInfo(String requestXml) throws CardEaseXMLCommunicationException
    {
        RequestInfo requestInfo = new RequestInfo();
        
        if (usingClientRequest)
        {
            requestInfo.terminalId = m_request.getTerminalID();
            requestInfo.cardEaseReference = m_request.getCardEaseReference();
            requestInfo.requestType = m_request.getRequestType();
            requestInfo.apiKey = m_request.getApiKey();
        }
        else if (requestXml != null )
        {
        
            // Maps the client's encoding to a Java charset name. Any other value falls back to
            // UTF-8.
            String xmlEncoding = "UTF-8"; // default;
            if (m_xmlEncoding == XMLEncoding.UTF_8) {
                xmlEncoding = "UTF-8";
            }
            else if (m_xmlEncoding == XMLEncoding.UTF_16) {
                xmlEncoding = "UTF-16";
            }
            else if (m_xmlEncoding == XMLEncoding.US_ASCII) {
                xmlEncoding = "US-ASCII";
            }
                
            
            ByteArrayInputStream requestXmlStream = null;
            try {
                requestXmlStream = new ByteArrayInputStream(requestXml.getBytes(xmlEncoding));
            } catch (IOException ex) {            
                throw new CardEaseXMLCommunicationException(
                    "Unable to send request", ex
                );
            }

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // refuse DOCTYPE declarations so no external entities are resolved
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ex) {
                // feature not supported by this parser
            }
            try {
               
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();                
                Document doc = dBuilder.parse(requestXmlStream);
                NodeList tagList = doc.getElementsByTagName("CardEaseReference");
                if (tagList != null && tagList.getLength() > 0) {
                    // Only the first matching element anywhere in the document is read, and only
                    // the value of its first child node.
                    NodeList tagNodes = tagList.item(0).getChildNodes();
                    if (tagNodes != null && tagNodes.getLength() > 0) {
                        requestInfo.cardEaseReference = tagNodes.item(0).getNodeValue();                
                    }
                }
      
                NodeList terminalIdList = doc.getElementsByTagName("TerminalID");
                if (terminalIdList != null && terminalIdList.getLength() > 0) {                    
                    NodeList terminalIdNodes = terminalIdList.item(0).getChildNodes();
                    if (terminalIdNodes != null && terminalIdNodes.getLength() > 0) {
                        requestInfo.terminalId = terminalIdNodes.item(0).getNodeValue();                
                    }
                }

                NodeList apiKeyList = doc.getElementsByTagName("ApiKey");
                if (apiKeyList != null && apiKeyList.getLength() > 0) {                    
                    NodeList apiKeyNodes = apiKeyList.item(0).getChildNodes();
                    if (apiKeyNodes != null && apiKeyNodes.getLength() > 0) {
                        requestInfo.apiKey = apiKeyNodes.item(0).getNodeValue();                
                    }
                }
                
                NodeList requestTagList = doc.getElementsByTagName("MessageType");
                if (requestTagList != null && requestTagList.getLength() > 0) {
                    NodeList requestTagNodes = requestTagList.item(0).getChildNodes();
                    if (requestTagNodes != null & requestTagNodes.getLength() > 0) {
                        // An unrecognised message type makes valueOf throw, which is caught below
                        // and leaves requestType null. isKevlarMessageType treats null as a
                        // tracked type.
                        requestInfo.requestType = RequestType.valueOf(requestTagNodes.item(0).getNodeValue());                
                    }
                }
                
            } catch (Exception ex) {
                Log.d("CardEaseXMLClient", "Failed to retrieve CardEaseV2 request header information");
            }            
        }
        
        return requestInfo;
    }

    /**
     * Set the URLs for the servers that the client will attempt to contact during the processRequest function.
     *
     * @param serverURLs list of ServerUrls
     */    
    public void setServerURLs(List<ServerURL> serverURLs){
        m_serverURLs = serverURLs;
    }
    
    /**
     * Sets the formatted request object in preparation for use with processRequest().
     *
     * @param request        a formatted request object
     */
    public void setRequest(Request request){
        m_request = request;
    }

    /**
     * Returns an xml representation of the request field.
     *
     * @return a representation of the request field as xml
     * @throws CardEaseXMLRequestException
     */
    public String getRequestAsString() throws CardEaseXMLRequestException {
        return saveRequestAsString(false);
    }
    
    /**
     * Saves an encrypted representation of the current request field to a file.
     *
     * @param fileName       file to save the xml into
     * @throws CardEaseXMLRequestException
     * @throws IOException
     */
    public void saveEncryptedRequestAsFile(String fileName) throws CardEaseXMLRequestException, IOException {
        String xml = saveEncryptedRequestAsString();
        FileOutputStream stream = new FileOutputStream(fileName);
        // The file is always written as UTF-8, whatever the client's XML encoding is.
        stream.write(xml.getBytes("UTF-8"));
        stream.close();
    }

    /**
     * Return an encrypted representation of the request field.
     *
     * @return an encrypted representation of the request field
     * @throws CardEaseXMLRequestException
     */
    public String saveEncryptedRequestAsString() throws CardEaseXMLRequestException {
        return saveRequestAsString(true);
    }

    /**
     * Plain mode writes m_request through XMLWriter. Encrypted mode parses that plain XML, appends
     * an EncryptedXml marker to the root, and encrypts every CardDetails and ExtendedPropertyList
     * element with the client certificate.
     */
    private String saveRequestAsString(boolean encrypt) throws CardEaseXMLRequestException {
        
        if (m_request == null){
            throw new CardEaseXMLRequestException("No request to process");
        }
        
        StringWriter writer = new StringWriter();
        XMLWriter xmlWriter = new XMLWriter(writer, m_xmlEncoding);
        
        if (encrypt) {
            if (!isXmlEncryptionAvailable()) {
                throw new CardEaseXMLRequestException("Certificate not available");
            }
            
            Document document =  XmlUtils.getXmlDocument(getRequestAsString());
                                   
            Element encryptedNode = 
                    document.createElement("EncryptedXml");
            
            encryptedNode.setAttribute("responseEncrypted", "false");
            
            // If the parsed document has no root element, nothing is encrypted and the document is
            // written out as parsed.
            if(document.getDocumentElement() != null)
            {
                document.getDocumentElement().appendChild(encryptedNode);
                
                ArrayList<Element> elementToEncrypt = new ArrayList<Element>();
               
                ArrayList<Element> cardDetails = XmlUtils.getElementsNamed(document, "CardDetails");
                if(cardDetails != null && cardDetails.size() > 0)
                {
                    elementToEncrypt.addAll(cardDetails);
                }
                
                ArrayList<Element> extendedPropertyList = XmlUtils.getElementsNamed(document, "ExtendedPropertyList");
                if(extendedPropertyList != null && extendedPropertyList.size() > 0)
                {
                    elementToEncrypt.addAll(extendedPropertyList);
                }

                try {
                    XmlEncryptor xmlEncryptor = new XmlEncryptor(m_xmlEncryptionCertificate);
                    xmlEncryptor.encryptElements(elementToEncrypt);
                } catch (CardEaseXmlEncryptionException ex) {
                    throw new CardEaseXMLRequestException("Failed to encrypt request", ex);
                }
            }
            
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer;
            try {
                transformer = tf.newTransformer();
                // The encrypted document is serialised by the transformer, so the XMLWriter
                // created above is only used in plain mode.
                transformer.transform(new DOMSource(document), new StreamResult(writer));
            } catch (TransformerConfigurationException ex) {
                throw new CardEaseXMLRequestException("Failed to write encrypted xml", ex);
            } catch (TransformerException ex) {
                throw new CardEaseXMLRequestException("Failed to write encrypted xml", ex);
            }
            
            
        }
        else{
            
            m_request.generateRequestXml(xmlWriter);
        }
        return writer.toString();
    }

    /**
     * Returns true if XML field encryption can be performed; false otherwise. A certificate file, if set,
     * must exist and be loadable; otherwise the XML encryption certificate must be currently valid.
     *
     * @return true or false
     */
    public boolean isXmlEncryptionAvailable(){
        if (m_xmlEncryptionCertificate == null && m_xmlEncryptionCertificateFile == null ) {
            return false;
        }
        
        // A configured file takes precedence over a certificate set directly. The file is read
        // again on every call and replaces m_xmlEncryptionCertificate, and its validity dates are
        // not checked on this path.
        if(m_xmlEncryptionCertificateFile != null){
            File certFile = new File(m_xmlEncryptionCertificateFile);
            if(!certFile.exists())
            {
                return false;
            }                  

            try (FileInputStream fisCert = new FileInputStream(certFile)) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                m_xmlEncryptionCertificate =  (X509Certificate)cf.generateCertificate(fisCert);
                return true;
            } catch (CertificateException ex) {
                return false;
            } catch (IOException ex) {
                return false;
            }
        }
        
        // Only a certificate set directly is checked against the current time.
        try {
            m_xmlEncryptionCertificate.checkValidity();            
        } catch (CertificateNotYetValidException ex) {
           return false;
        } catch (CertificateExpiredException ex) {
            return false;
        }       
        
        return true;    
    
     
    }
    /**
     * Sets the XML format encoding.
     *
     * @param xmlEncoding    the new XML format encoding
     */
    public void setXMLEncoding(XMLEncoding xmlEncoding){
        m_xmlEncoding = xmlEncoding ;
    }
    
    /**
     * Sets a configuration option; option names are case-insensitive and a null value removes the option.
     *
     * @param option         Config Option Name
     * @param o              Config Option Value
     */     
    public static void setConfigOption(final String option, Object o){
        // A null value removes the option, so later lookups return the caller's default.
        String lOption = null;
        if (option != null){
            lOption = option.toLowerCase();
        }
        
        if (o == null){
            m_configOptions.remove(lOption);
        }
        else {
            m_configOptions.put(lOption, o);
        }
    
    }
    
    /**
     * Returns the stored value without conversion. Callers cast the numeric options to Integer, so
     * those options must be stored as Integer values.
     */
    static Object getConfigOption(final String option, Object defaultValue){
        if (option == null){
            return defaultValue;
        }
        
        String lOption = option.toLowerCase();
        if (m_configOptions.containsKey(lOption)){
            return m_configOptions.get(lOption);
        }
        
        return defaultValue;
    }
    
    public Object getConfigOption(final String option){
        return getConfigOption(option, null);
    }
    
   /**
    * Decides whether a message type uses the head and post steps in reliability mode 1. A null
    * type counts as tracked, so requests whose type could not be read still get both steps.
    */
   static Boolean isKevlarMessageType(RequestType req)
    {
        if(req == null)
        {
            return true;
        }
       
        switch(req)
        {
            case Auth:
            case Conf:
            case DeferredAuth:
            case Offline:
            case PartialConfirm:
            case PreAuth:
            case Refund:
            case Update:
            case VoiceReferralNotification:
            case Void:
                return true;
            default: 
                return false;
        }        
    }       
}
