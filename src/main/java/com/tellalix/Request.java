/*
 * Collects the settings of one payment request and turns them into an XML document through an
 * XMLWriter. Callers fill the fields with setters and add methods, then call generateRequestXml.
 * It writes a Request root holding TransactionDetails, TerminalDetails, an optional CardDetails
 * and an optional CredentialOnFile section, in that fixed order. Most elements appear only when
 * their field is non-null, non-empty or not an Empty enum value, so unset data drops out of the
 * document. writeTerminalCapabilities and its private predicates fill the capability block inside
 * TerminalDetails, while isCardDetailsNodeNeeded decides whether CardDetails opens at all.
 */
package com.tellalix;

import com.tellalix.internal.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A mutable holder of request values whose setters store what they are given without checks. All
 * the testing for null, emptiness and Empty enum values happens while the XML is written. No
 * member is synchronized, so filling and serializing one instance from several threads at once
 * needs outside coordination.
 */
public class Request {
	/**
	 * The Empty value of this field and of the transaction status below means "not set". The
	 * ThreeDSecure element under CardDetails opens only when at least one of the two differs from
	 * Empty, so an ECI, IAV, XID or version set on its own produces no ThreeDSecure output.
	 */
	private ThreeDSecureCardHolderEnrolled m_3DSecureCardHolderEnrolled = ThreeDSecureCardHolderEnrolled.Empty;
	/**
	 * Both transaction IDs are written only when non-null and non-empty. A non-blank value also
	 * makes isCardDetailsNodeNeeded return true, but without an enrolled or status value the ID
	 * itself is still not emitted.
	 */
	private String m_3DSecureDirectoryServerTransactionId;
	private String m_3DSecureServerTransactionId;
	private String m_3DSecureECI = null;
	private String m_3DSecureIAV = null;
	private String m_3DSecureIAVAlgorithm = null;
	/**
	 * Written as the format attribute of IAV every time an IAV is present, so leaving it at Base64
	 * still produces the attribute. The attribute text comes from the enum's toString.
	 */
	private IAVFormat m_3DSecureIAVFormat = IAVFormat.Base64;
	private ThreeDSecureTransactionStatus m_3DSecureTransactionStatus = ThreeDSecureTransactionStatus.Empty;
	/**
	 * Sent as the version attribute of ThreeDSecure only when non-null and non-empty; it cannot
	 * open that element by itself.
	 */
	private String m_3DSecureVersion;
	private String m_3DSecureXID = null;
	/**
	 * Follows the same rule as the IAV format: the format attribute is always written alongside an
	 * XID and defaults to Ascii.
	 */
	private XIDFormat m_3DSecureXIDFormat = XIDFormat.Ascii;
	private String m_address = null;
	/**
	 * Amounts are kept as text and written verbatim, with no parsing or scaling here, so the
	 * caller supplies them in the unit named by m_amountUnit. The other, fee and tip values become
	 * attributes of the Amount element and appear only when m_amount itself is set.
	 */
	private String m_amount = null;
	private String m_amountOther = null;
	private String m_amountOtherTransactionFee = null;
	private String m_amountTip = null;
	/**
	 * Minor is the default and adds no attribute; only Major adds unit="major". Product and DCC
	 * amounts follow the same rule through their own unit getters.
	 */
	private AmountUnit m_amountUnit = AmountUnit.Minor;
	/**
	 * Unknown suppresses the type attribute of Amount; any other value is written through its
	 * toString.
	 */
	private AmountType m_amountType = AmountType.Unknown;
	private String m_authCode = null;
	/**
	 * When autoConfirm is true, MessageType always gets autoconfirm="true". When it is false,
	 * autoconfirm="false" is added only for DeferredAuth and Offline requests.
	 * allowMultipleConfirms defaults to true and matters only for Conf requests, where false adds
	 * allowMultipleConfirm="false".
	 */
	private boolean m_autoConfirm = false;
	private boolean m_allowMultipleConfirms = true;
	private String m_batchReference = null;
	private String m_cardEaseReference = null;
	private String m_transactionId = null;
	/**
	 * Null by default, so no MerchantDefinedFields element is written until a map is supplied.
	 * Keys are translated through MerchantDefinedFieldsKeys.getXmlId on output.
	 */
	private HashMap<String, String> m_merchantDefinedFields = null;
	private PurchaseLevel2Data m_purchaseLevel2Data = null;
	private BillingInformation m_billingInformation = null;
	/**
	 * Written as the version attribute of the root element. No setter for it exists in this class,
	 * so every document carries this value unless the initializer is changed.
	 */
	private String m_cardEaseXMLVersion = "1.5.0";
	private String m_cardHash = null;
	/**
	 * The address, name and contact-list fields start as empty objects rather than null, so the
	 * add methods and getters can be used at once. Whether each one is written depends on isEmpty
	 * and size checks, not on null tests alone.
	 */
	private Address m_cardHolderAddress = new Address();
	private List<EmailAddress> m_cardHolderEmailAddresses = new ArrayList<EmailAddress>();
	private Name m_cardHolderName = new Name();
	private List<PhoneNumber> m_cardHolderPhoneNumbers = new ArrayList<PhoneNumber>();
	private String m_cardReference = null;
	private boolean m_contactless = false;
	/**
	 * The address, CSC and zip code fill AdditionalVerification inside CardDetails. A non-blank
	 * value in any of them also opens CardDetails.
	 */
	private String m_csc = null;
	private String m_currencyCode = null;
	private boolean m_debtRepayment = false;
	/**
	 * Starts as an empty DCC. The DCC element is written only once its amount is non-null, so an
	 * object without an amount and a null set through setDCC both leave DCC out.
	 */
	private DCC m_dcc = new DCC();
	private Address m_deliveryAddress = new Address();
	private List<EmailAddress> m_deliveryEmailAddresses = new ArrayList<EmailAddress>();
	private Name m_deliveryName = new Name();
	private List<PhoneNumber> m_deliveryPhoneNumbers = new ArrayList<PhoneNumber>();
	private String m_expiryDate = null;
	/**
	 * The expiry, start and offline date formats are sent as the format attribute beside their
	 * value and are never applied to the value here. A null format only drops the attribute.
	 */
	private String m_expiryDateFormat = "yyMM";
	/**
	 * List order is kept in the output: extended properties, feature tokens and ICC tags are
	 * written in list order, and the numbered lists take their ids from their positions.
	 */
	private List<ExtendedProperty> m_extendedProperties = new ArrayList<ExtendedProperty>();
	private List<FeatureToken> m_featureTokens = new ArrayList<FeatureToken>();
	private boolean m_iccFallback = false;
	private List<ICCTag> m_iccTags = new ArrayList<ICCTag>();
	/**
	 * Sent as the type attribute of the ICC element whenever ICC tags are present. EMV is used
	 * until setICCType replaces it.
	 */
	private String m_iccType = "EMV";
	private Address m_invoiceAddress = new Address();
	private List<EmailAddress> m_invoiceEmailAddresses = new ArrayList<EmailAddress>();
	private Name m_invoiceName = new Name();
	private List<PhoneNumber> m_invoicePhoneNumbers = new ArrayList<PhoneNumber>();
	private String m_issueNumber = null;
	private String m_machineReference = null;
	/**
	 * Used as the type attribute of the plain manual-entry branch. The encrypted key-entry branch
	 * writes type="cnp" itself and ignores this field.
	 */
	private String m_manualType = "cnp";
	private String m_offlineDateTime = null;
	/**
	 * Sent as the format attribute of OfflineDateTime. The date text is not checked against it.
	 */
	private String m_offlineDateTimeFormat = "ddMMyy HHmmss";
	private String m_originatingIPAddress = null;
	private String m_pan = null;
	/**
	 * Each product becomes a Product element numbered from 1 in list order.
	 */
	private List<Product> m_products = new ArrayList<Product>();
	/**
	 * Auth unless changed. Its toString becomes the MessageType text, and several outputs depend
	 * on which value it holds: the autoconfirm and allowMultipleConfirm attributes,
	 * VoiceReferralResult and AuthCode.
	 */
	private RequestType m_requestType = RequestType.Auth;
	private String m_softwareName = null;
	private String m_softwareVersion = null;
	private String m_startDate = null;
	private String m_startDateFormat = "yyMM";
	private String m_subType = null;
	private String m_terminalID = null;
	/**
	 * Null by default, so TerminalDetails carries no TerminalProperties block until capabilities
	 * are set.
	 */
	private TerminalCapabilities m_terminalCapabilities = null;
	private String m_track1 = null;
	private String m_track2 = null;
	private String m_track3 = null;
	private String m_transactionKey = null;
	/**
	 * Has no initializer, so it starts null and no TransactionLinks element is written. Any
	 * non-null list, even an empty one, produces the element.
	 */
	private List<TransactionLink> m_transactionLinks;
	private String m_userReference = null;
	/**
	 * Empty means "not set" for both enums. VoidReason is written only when it is not Empty.
	 * VoiceReferralResult, however, is written for every VoiceReferralNotification request
	 * whatever its value.
	 */
	private VoiceReferralResult m_voiceReferralResult = VoiceReferralResult.Empty;
	private VoidReason m_voidReason = VoidReason.Empty;
	private String m_zipCode = null;
	/**
	 * When set, it becomes a POI element with attributes only.
	 */
	private PointOfInteraction m_pointOfInteraction = null;
	private String m_apiKey = null;
	private String m_posGuid = null;
	private String m_applicationId = null;
	/**
	 * Takes priority over PAN and card reference when choosing the manual entry element, but ranks
	 * below ICC tags and track 2.
	 */
	private String m_encryptedPanKeyEntryData = null;
	/**
	 * Null leaves out the CredentialOnFile section. When set, its initiator is written through
	 * toString without a null check, so the initiator has to be present.
	 */
	private CredentialOnFile m_credentialOnFile;
	private String m_laneId = null;
	private String m_merchantProcessorId = null;
	private String m_customerVaultCommand = null;
	private String m_customerVaultId = null;
	/**
	 * Declared as a Boolean object and unboxed when tested during serialization, so it needs a
	 * non-null value before generateRequestXml runs.
	 */
	private Boolean m_omniSale = false;

	public CredentialOnFile getCredentialOnFile() {
		return m_credentialOnFile;
	}

	public void setCredentialOnFile(CredentialOnFile credentialOnFile) {
		this.m_credentialOnFile = credentialOnFile;
	}

	/**
	 * Each add method recreates its list when a setter has replaced it with null, then appends.
	 * Duplicates and null entries are stored as given.
	 */
	public void addCardHolderEmailAddress(EmailAddress emailAddress) {
		if (m_cardHolderEmailAddresses == null) {
			m_cardHolderEmailAddresses = new ArrayList<EmailAddress>();
		}
		m_cardHolderEmailAddresses.add(emailAddress);
	}

	public void addCardHolderPhoneNumber(PhoneNumber phoneNumber) {
		if (m_cardHolderPhoneNumbers == null) {
			m_cardHolderPhoneNumbers = new ArrayList<PhoneNumber>();
		}
		m_cardHolderPhoneNumbers.add(phoneNumber);
	}

	public void addDeliveryEmailAddress(EmailAddress emailAddress) {
		if (m_deliveryEmailAddresses == null) {
			m_deliveryEmailAddresses = new ArrayList<EmailAddress>();
		}
		m_deliveryEmailAddresses.add(emailAddress);
	}

	public void addDeliveryPhoneNumber(PhoneNumber phoneNumber) {
		if (m_deliveryPhoneNumbers == null) {
			m_deliveryPhoneNumbers = new ArrayList<PhoneNumber>();
		}
		m_deliveryPhoneNumbers.add(phoneNumber);
	}

	public void addExtendedProperty(ExtendedProperty extendedProperty) {
		if (m_extendedProperties == null) {
			m_extendedProperties = new ArrayList<ExtendedProperty>();
		}
		m_extendedProperties.add(extendedProperty);
	}

	public void addFeatureToken(FeatureToken featureToken) {
		if (m_featureTokens == null) {
			m_featureTokens = new ArrayList<FeatureToken>();
		}
		m_featureTokens.add(featureToken);
	}

	public void addICCTag(ICCTag iccTag) {
		if (m_iccTags == null) {
			m_iccTags = new ArrayList<ICCTag>();
		}
		m_iccTags.add(iccTag);
	}

	public void addInvoiceEmailAddress(EmailAddress emailAddress) {
		if (m_invoiceEmailAddresses == null) {
			m_invoiceEmailAddresses = new ArrayList<EmailAddress>();
		}
		m_invoiceEmailAddresses.add(emailAddress);
	}

	public void addInvoicePhoneNumber(PhoneNumber phoneNumber) {
		if (m_invoicePhoneNumbers == null) {
			m_invoicePhoneNumbers = new ArrayList<PhoneNumber>();
		}
		m_invoicePhoneNumbers.add(phoneNumber);
	}

	public void addProduct(Product product) {
		if (m_products == null) {
			m_products = new ArrayList<Product>();
		}
		m_products.add(product);
	}

	/**
	 * Writes the whole request to the given writer in one pass and calls close on it at the end,
	 * so one writer serves one document. Elements appear strictly in the order of the statements
	 * below, so moving a block changes the document's element order. An IOException from any write
	 * ends the run as CardEaseXMLRequestException, and elements written before the failure stay
	 * written.
	 */
	protected void generateRequestXml(XMLWriter writer) throws CardEaseXMLRequestException {
		try {
			writer.writeStartDocument(true);
			// The root's type attribute is a fixed literal, and the version attribute comes from
			// m_cardEaseXMLVersion when it is non-null.
			writer.writeStartElement("Request");
			writer.writeAttributeString("type", "CardEaseXML");
			if (m_cardEaseXMLVersion != null) {
				writer.writeAttributeString("version", m_cardEaseXMLVersion);
			}
			writer.writeStartElement("TransactionDetails");
			writer.writeStartElement("MessageType");
			// Example: a DeferredAuth with autoConfirm false gets autoconfirm="false". The same
			// request with autoConfirm true gets only the "true" attribute, because the later test
			// requires autoConfirm to be false. An Auth with autoConfirm false gets no autoconfirm
			// attribute at all.
			if (m_autoConfirm) {
				writer.writeAttributeString("autoconfirm", "true");
			}
			if (m_omniSale) {
				writer.writeAttributeString("omniSale", "true");
			}
			if (m_requestType == RequestType.DeferredAuth || m_requestType == RequestType.Offline) {
				if (m_autoConfirm == false) {
					writer.writeAttributeString("autoconfirm", "false");
				}
			}
			// Only Conf requests carry this flag, and only its false value is sent; true is the
			// default and stays implicit.
			if ((m_requestType == RequestType.Conf) && (m_allowMultipleConfirms == false)) {
				writer.writeAttributeString("allowMultipleConfirm", "false");
			}
			if (m_subType != null) {
				writer.writeAttributeString("subtype", m_subType);
			}
			// The request type's toString is the element text, written after every attribute
			// because attributes have to be set before content.
			writer.writeString(m_requestType.toString());
			writer.writeEndElement();

			// The offline timestamp is sent as text with its format as an attribute. Neither is
			// parsed or checked here.
			if (m_offlineDateTime != null) {
				writer.writeStartElement("OfflineDateTime");
				if (m_offlineDateTimeFormat != null) {
					writer.writeAttributeString("format", m_offlineDateTimeFormat);
				}
				writer.writeString(m_offlineDateTime);
				writer.writeEndElement();
			}
			// The originating IP and user reference are plain text elements, each written only
			// when non-null.
			if (m_originatingIPAddress != null) {
				writer.writeElementString("OriginatingIP", m_originatingIPAddress);
			}
			if (m_userReference != null) {
				writer.writeElementString("Reference", m_userReference);
			}

			// Links with a null guid or a null type are skipped, so a list holding only such
			// entries still yields an empty TransactionLinks element. The size test only guards
			// the loop.
			if (m_transactionLinks != null) {
				writer.writeStartElement("TransactionLinks");

				if (m_transactionLinks.size() > 0) {
					for (int i = 0; i < m_transactionLinks.size(); i++) {
						if ((m_transactionLinks.get(i).getGuid() == null) || (m_transactionLinks.get(i).getTransactionLinkType() == null)) {
							continue;
						}

						writer.writeStartElement("Link");
						writer.writeAttributeString("type", m_transactionLinks.get(i).getTransactionLinkType().toString());
						writer.writeString(m_transactionLinks.get(i).getGuid());
						writer.writeEndElement();
					}
				}

				writer.writeEndElement();
			}

			// Delivery opens when any of its four parts has content. Address and Contact are then
			// tested separately, so Contact appears only when at least one of email, name or phone
			// has data. The Invoice block and the cardholder block under CardDetails follow the
			// same pattern.
			if ((m_deliveryAddress != null && !m_deliveryAddress.isEmpty())
					|| (m_deliveryEmailAddresses != null && m_deliveryEmailAddresses.size() != 0)
					|| (m_deliveryName != null && !m_deliveryName.isEmpty())
					|| (m_deliveryPhoneNumbers != null && m_deliveryPhoneNumbers.size() != 0)) {
				writer.writeStartElement("Delivery");

				if (m_deliveryAddress != null && !m_deliveryAddress.isEmpty()) {
					// Recipient and Line entries get 1-based id attributes that are counted
					// separately. For example, two recipients and three lines yield Recipient ids
					// 1 and 2 and Line ids 1, 2 and 3. A null list skips its loop, and a null
					// city, state, zip code or country is left out.
					writer.writeStartElement("Address");
					writer.writeAttributeString("format", "standard");
					if (m_deliveryAddress.getRecipient() != null) {
						List<String> recipient = m_deliveryAddress.getRecipient();
						for (int i = 0; i < recipient.size(); i++) {
							writer.writeStartElement("Recipient");
							writer.writeAttributeString("id", Integer.toString(i + 1));
							writer.writeString(recipient.get(i).toString());
							writer.writeEndElement();
						}
					}
					if (m_deliveryAddress.getLines() != null) {
						List<String> lines = m_deliveryAddress.getLines();
						for (int i = 0; i < lines.size(); i++) {
							writer.writeStartElement("Line");
							writer.writeAttributeString("id", Integer.toString(i + 1));
							writer.writeString(lines.get(i).toString());
							writer.writeEndElement();
						}
					}
					if (m_deliveryAddress.getCity() != null) {
						writer.writeElementString("City", m_deliveryAddress.getCity());
					}
					if (m_deliveryAddress.getState() != null) {
						writer.writeElementString("State", m_deliveryAddress.getState());
					}
					if (m_deliveryAddress.getZipCode() != null) {
						writer.writeElementString("ZipCode", m_deliveryAddress.getZipCode());
					}
					if (m_deliveryAddress.getCountry() != null) {
						writer.writeElementString("Country", m_deliveryAddress.getCountry());
					}
					writer.writeEndElement();
				}

				if ((m_deliveryEmailAddresses != null && m_deliveryEmailAddresses.size() != 0)
						|| (m_deliveryName != null && !m_deliveryName.isEmpty())
						|| (m_deliveryPhoneNumbers != null && m_deliveryPhoneNumbers.size() != 0)) {
					writer.writeStartElement("Contact");
					if (m_deliveryEmailAddresses != null && m_deliveryEmailAddresses.size() != 0) {
						writer.writeStartElement("EmailAddressList");
						// Each email gets the id i+1 and its type's toString as attributes, so two
						// addresses get ids 1 and 2. The phone numbers below use the same
						// numbering.
						for (int i = 0; i < m_deliveryEmailAddresses.size(); i++) {
							EmailAddress emailAddress = m_deliveryEmailAddresses.get(i);
							writer.writeStartElement("EmailAddress");
							writer.writeAttributeString("id", Integer.toString(i + 1));
							writer.writeAttributeString("type", emailAddress.getType().toString());
							writer.writeString(emailAddress.getAddress());
							writer.writeEndElement();
						}
						writer.writeEndElement();
					}
					// Name is written only when isEmpty reports content. Each of its four parts is
					// then added only if non-null, in the fixed order title, first name, initials,
					// last name.
					if (m_deliveryName != null && !m_deliveryName.isEmpty()) {
						writer.writeStartElement("Name");
						if (m_deliveryName.getTitle() != null) {
							writer.writeElementString("Title", m_deliveryName.getTitle());
						}
						if (m_deliveryName.getFirstName() != null) {
							writer.writeElementString("FirstName", m_deliveryName.getFirstName());
						}
						if (m_deliveryName.getInitials() != null) {
							writer.writeElementString("Initials", m_deliveryName.getInitials());
						}
						if (m_deliveryName.getLastName() != null) {
							writer.writeElementString("LastName", m_deliveryName.getLastName());
						}
						writer.writeEndElement();
					}
					if (m_deliveryPhoneNumbers != null && m_deliveryPhoneNumbers.size() != 0) {
						writer.writeStartElement("PhoneNumberList");
						for (int i = 0; i < m_deliveryPhoneNumbers.size(); i++) {
							PhoneNumber phoneNumber = m_deliveryPhoneNumbers.get(i);
							writer.writeStartElement("PhoneNumber");
							writer.writeAttributeString("id", Integer.toString(i + 1));
							writer.writeAttributeString("type", phoneNumber.getType().toString());
							writer.writeString(phoneNumber.getNumber());
							writer.writeEndElement();
						}
						writer.writeEndElement();
					}
					writer.writeEndElement();
				}

				writer.writeEndElement();
			}

			// Unlike the numbered lists, the id attribute here carries the property name, and the
			// value becomes the element text.
			if (m_extendedProperties != null && m_extendedProperties.size() != 0) {
				writer.writeStartElement("ExtendedPropertyList");
				for (ExtendedProperty extendedProperty : m_extendedProperties) {
					writer.writeStartElement("ExtendedProperty");
					writer.writeAttributeString("id", extendedProperty.getName());
					writer.writeString(extendedProperty.getValue());
					writer.writeEndElement();
				}
				writer.writeEndElement();
			}

			// Entries with null values are skipped, and the id attribute comes from
			// MerchantDefinedFieldsKeys.getXmlId rather than from the key itself. HashMap
			// iteration order is unspecified, so Field elements may come out in any order. A map
			// holding only null values still produces an empty MerchantDefinedFields element.
			if (m_merchantDefinedFields != null && m_merchantDefinedFields.size() > 0) {
				writer.writeStartElement("MerchantDefinedFields");

				for (String fieldKey : m_merchantDefinedFields.keySet()) {
					if (m_merchantDefinedFields.get(fieldKey) == null) {
						continue;
					}

					writer.writeStartElement("Field");
					writer.writeAttributeString("id", MerchantDefinedFieldsKeys.getXmlId(fieldKey));
					writer.writeString(m_merchantDefinedFields.get(fieldKey));
					writer.writeEndElement();
				}

				writer.writeEndElement();
			}

			// Same structure as the Delivery block, reading the invoice address, name and contact
			// lists instead.
			if ((m_invoiceAddress != null && !m_invoiceAddress.isEmpty())
					|| (m_invoiceEmailAddresses != null && m_invoiceEmailAddresses.size() != 0)
					|| (m_invoiceName != null && !m_invoiceName.isEmpty())
					|| (m_invoicePhoneNumbers != null && m_invoicePhoneNumbers.size() != 0)) {
				writer.writeStartElement("Invoice");

				if (m_invoiceAddress != null && !m_invoiceAddress.isEmpty()) {
					writer.writeStartElement("Address");
					writer.writeAttributeString("format", "standard");
					if (m_invoiceAddress.getRecipient() != null) {
						List<String> recipient = m_invoiceAddress.getRecipient();
						for (int i = 0; i < recipient.size(); i++) {
							writer.writeStartElement("Recipient");
							writer.writeAttributeString("id", Integer.toString(i + 1));
							writer.writeString(recipient.get(i).toString());
							writer.writeEndElement();
						}
					}
					if (m_invoiceAddress.getLines() != null) {
						List<String> lines = m_invoiceAddress.getLines();
						for (int i = 0; i < lines.size(); i++) {
							writer.writeStartElement("Line");
							writer.writeAttributeString("id", Integer.toString(i + 1));
							writer.writeString(lines.get(i).toString());
							writer.writeEndElement();
						}
					}
					if (m_invoiceAddress.getCity() != null) {
						writer.writeElementString("City", m_invoiceAddress.getCity());
					}
					if (m_invoiceAddress.getState() != null) {
						writer.writeElementString("State", m_invoiceAddress.getState());
					}
					if (m_invoiceAddress.getZipCode() != null) {
						writer.writeElementString("ZipCode", m_invoiceAddress.getZipCode());
					}
					if (m_invoiceAddress.getCountry() != null) {
						writer.writeElementString("Country", m_invoiceAddress.getCountry());
					}
					writer.writeEndElement();
				}

				if ((m_invoiceEmailAddresses != null && m_invoiceEmailAddresses.size() != 0)
						|| (m_invoiceName != null && !m_invoiceName.isEmpty())
						|| (m_invoicePhoneNumbers != null && m_invoicePhoneNumbers.size() != 0)) {
					writer.writeStartElement("Contact");
					if (m_invoiceEmailAddresses != null && m_invoiceEmailAddresses.size() != 0) {
						writer.writeStartElement("EmailAddressList");
						for (int i = 0; i < m_invoiceEmailAddresses.size(); i++) {
							EmailAddress emailAddress = m_invoiceEmailAddresses.get(i);
							writer.writeStartElement("EmailAddress");
							writer.writeAttributeString("id", Integer.toString(i + 1));
							writer.writeAttributeString("type", emailAddress.getType().toString());
							writer.writeString(emailAddress.getAddress());
							writer.writeEndElement();
						}
						writer.writeEndElement();
					}
					if (m_invoiceName != null && !m_invoiceName.isEmpty()) {
						writer.writeStartElement("Name");
						if (m_invoiceName.getTitle() != null) {
							writer.writeElementString("Title", m_invoiceName.getTitle());
						}
						if (m_invoiceName.getFirstName() != null) {
							writer.writeElementString("FirstName", m_invoiceName.getFirstName());
						}
						if (m_invoiceName.getInitials() != null) {
							writer.writeElementString("Initials", m_invoiceName.getInitials());
						}
						if (m_invoiceName.getLastName() != null) {
							writer.writeElementString("LastName", m_invoiceName.getLastName());
						}
						writer.writeEndElement();
					}
					if (m_invoicePhoneNumbers != null && m_invoicePhoneNumbers.size() != 0) {
						writer.writeStartElement("PhoneNumberList");
						for (int i = 0; i < m_invoicePhoneNumbers.size(); i++) {
							PhoneNumber phoneNumber = m_invoicePhoneNumbers.get(i);
							writer.writeStartElement("PhoneNumber");
							writer.writeAttributeString("id", Integer.toString(i + 1));
							writer.writeAttributeString("type", phoneNumber.getType().toString());
							writer.writeString(phoneNumber.getNumber());
							writer.writeEndElement();
						}
						writer.writeEndElement();
					}
					writer.writeEndElement();
				}

				writer.writeEndElement();
			}

			// Every child of Product is optional, so a product with no fields set still yields an
			// empty Product element carrying its id.
			if (m_products != null && m_products.size() != 0) {
				writer.writeStartElement("ProductList");
				for (int i = 0; i < m_products.size(); i++) {
					writer.writeStartElement("Product");
					writer.writeAttributeString("id", Integer.toString(i + 1));
					Product product = m_products.get(i);
					// Product amounts follow the request-level rule: unit="major" for Major and no
					// attribute for Minor.
					if (product.getAmount() != null) {
						writer.writeStartElement("Amount");
						if (product.getAmountUnit() == AmountUnit.Major) {
							writer.writeAttributeString("unit", "major");
						}
						writer.writeString(product.getAmount());
						writer.writeEndElement();
					}
					if (product.getCategory() != null) {
						writer.writeElementString("Category", product.getCategory());
					}
					if (product.getCode() != null) {
						writer.writeElementString("Code", product.getCode());
					}
					if (product.getDescription() != null) {
						writer.writeElementString("Description", product.getDescription());
					}
					if (product.getCurrencyCode() != null) {
						writer.writeElementString("CurrencyCode", product.getCurrencyCode());
					}
					if (product.getName() != null) {
						writer.writeElementString("Name", product.getName());
					}
					if (product.getQuantity() != null) {
						writer.writeElementString("Quantity", product.getQuantity());
					}
					if (product.getRisk() != null) {
						writer.writeElementString("Risk", product.getRisk().toString());
					}
					if (product.getType() != null) {
						writer.writeElementString("Type", product.getType());
					}
					writer.writeEndElement();
				}
				writer.writeEndElement();
			}

			// The batch and gateway references are copied verbatim when set. They are independent
			// of the request type here.
			if (m_batchReference != null) {
				writer.writeElementString("BatchReference", m_batchReference);
			}

			if (m_cardEaseReference != null) {
				writer.writeElementString("CardEaseReference", m_cardEaseReference);
			}

			// Example: amount "1000", tip "100", unit Minor and type Unknown produce an Amount
			// element with text "1000", a tip attribute of "100" and no unit or type attribute.
			// Setting a tip without an amount sends nothing.
			if (m_amount != null) {
				writer.writeStartElement("Amount");
				if (m_amountUnit == AmountUnit.Major) {
					writer.writeAttributeString("unit", "major");
				}
				if (m_amountType != AmountType.Unknown) {
					writer.writeAttributeString("type", m_amountType.toString());
				}
				if (m_amountOther != null) {
					writer.writeAttributeString("other", m_amountOther);
				}
				if (m_amountOtherTransactionFee != null) {
					writer.writeAttributeString("otherTransactionFee", m_amountOtherTransactionFee);
				}

				if (m_amountTip != null) {
					writer.writeAttributeString("tip", m_amountTip);
				}

				writer.writeString(m_amount);
				writer.writeEndElement();
			}

			// Level2Data is written whenever the object is set, even when both the PO number and
			// the tax amount are null or empty and it ends up with no children.
			if (m_purchaseLevel2Data != null) {
				writer.writeStartElement("Level2Data");
				if (m_purchaseLevel2Data.getPONumber() != null && !m_purchaseLevel2Data.getPONumber().isEmpty()) {
					writer.writeElementString("PONumber", m_purchaseLevel2Data.getPONumber());
				}
				if (m_purchaseLevel2Data.getTaxAmount() != null && !m_purchaseLevel2Data.getTaxAmount().isEmpty()) {
					writer.writeElementString("TaxAmount", m_purchaseLevel2Data.getTaxAmount());
				}

				writer.writeEndElement();
			}

			// The currency code, customer vault command, customer vault id and merchant processor
			// id are each a plain element written only when non-null.
			if (m_currencyCode != null) {
				writer.writeElementString("CurrencyCode", m_currencyCode);
			}

			if (m_customerVaultCommand != null) {
				writer.writeElementString("GwCustomerVault", m_customerVaultCommand);
			}

			if (m_customerVaultId != null) {
				writer.writeElementString("GwCustomerVaultId", m_customerVaultId);
			}

			if (m_merchantProcessorId != null) {
				writer.writeElementString("MerchantProcessorId", m_merchantProcessorId);
			}

			// The block runs only when the flag is true, so the text it writes always reads
			// "true"; false is expressed by leaving the element out.
			if (m_debtRepayment) {
				writer.writeStartElement("DebtRepayment");
				writer.writeString(Boolean.toString(getDebtRepayment()));
				writer.writeEndElement();
			}

			// BillingDetails opens whenever billing information is set, even if none of its
			// children end up written.
			if (m_billingInformation != null) {
				writer.writeStartElement("BillingDetails");

				if (((m_billingInformation.getLine1() != null) && (m_billingInformation.getLine1().isEmpty() == false))
						|| ((m_billingInformation.getLine2() != null) && (m_billingInformation.getLine2().isEmpty() == false))
						|| ((m_billingInformation.getCity() != null) && (m_billingInformation.getCity().isEmpty() == false))
						|| ((m_billingInformation.getState() != null) && (m_billingInformation.getState().isEmpty() == false))
						|| ((m_billingInformation.getZipCode() != null) && (m_billingInformation.getZipCode().isEmpty() == false))
						|| ((m_billingInformation.getCountry() != null) && (m_billingInformation.getCountry().isEmpty() == false))) {
					writer.writeStartElement("Address");

					if (m_billingInformation.getLine1() != null) {
						writer.writeStartElement("Line");
						writer.writeAttributeString("id", Integer.toString(1));
						writer.writeString(m_billingInformation.getLine1());
						writer.writeEndElement();
					}

					if (m_billingInformation.getLine2() != null) {
						writer.writeStartElement("Line");
						writer.writeAttributeString("id", Integer.toString(2));
						writer.writeString(m_billingInformation.getLine2());
						writer.writeEndElement();
					}

					if (m_billingInformation.getCity() != null) {
						writer.writeElementString("City", m_billingInformation.getCity());
					}

					if (m_billingInformation.getState() != null) {
						writer.writeElementString("State", m_billingInformation.getState());
					}

					if (m_billingInformation.getZipCode() != null) {
						writer.writeElementString("ZipCode", m_billingInformation.getZipCode());
					}

					if (m_billingInformation.getCountry() != null) {
						writer.writeElementString("Country", m_billingInformation.getCountry());
					}
					writer.writeEndElement();
				}

				// Email and telephone sit outside Address and are written whenever they are
				// non-null, including empty strings.
				if (m_billingInformation.getEmailAddress() != null) {
					writer.writeElementString("Email", m_billingInformation.getEmailAddress());
				}

				if (m_billingInformation.getTelephoneNumber() != null) {
					writer.writeElementString("TelephoneNumber", m_billingInformation.getTelephoneNumber());
				}

				writer.writeEndElement();
			}

			// Without a DCC amount nothing is written. Once DCC is written, CurrencyCode,
			// ExchangeRate and MarginRate are emitted without null checks, while the amount
			// attributes and CommissionAmount stay optional.
			if (m_dcc != null) {
				if (m_dcc.getAmount() != null) {
					writer.writeStartElement("DCC");
					writer.writeElementString("CurrencyCode", m_dcc.getCurrencyCode());
					writer.writeStartElement("Amount");
					if (m_dcc.getAmountUnit() == AmountUnit.Major) {
						writer.writeAttributeString("unit", "major");
					}
					if (m_dcc.getAmountOther() != null) {
						writer.writeAttributeString("other", m_dcc.getAmountOther());
					}
					if (m_dcc.getAmountOtherTransactionFee() != null) {
						writer.writeAttributeString("otherTransactionFee", m_dcc.getAmountOtherTransactionFee());
					}
					if (m_dcc.getAmountTip() != null) {
						writer.writeAttributeString("tip", m_dcc.getAmountTip());
					}
					writer.writeString(m_dcc.getAmount());
					writer.writeEndElement();
					writer.writeElementString("ExchangeRate", m_dcc.getExchangeRate());
					writer.writeElementString("MarginRate", m_dcc.getMarginRate());

					if (m_dcc.getCommissionAmount() != null) {
						writer.writeStartElement("CommissionAmount");
						if (m_dcc.getCommisssionAmountUnit() == AmountUnit.Major) {
							writer.writeAttributeString("unit", "major");
						}
						writer.writeString(m_dcc.getCommissionAmount());
						writer.writeEndElement();
					}

					writer.writeEndElement();
				}
			}

			// VoiceReferralResult is sent for every VoiceReferralNotification, even when it still
			// holds Empty, and never for any other request type.
			if (m_requestType == RequestType.VoiceReferralNotification) {
				writer.writeElementString("VoiceReferralResult", m_voiceReferralResult.toString());
			}
			// AuthCode is limited to VoiceReferralNotification, Offline and DeferredAuth. An auth
			// code set on any other request type is not sent.
			if ((m_requestType == RequestType.VoiceReferralNotification || m_requestType == RequestType.Offline || m_requestType == RequestType.DeferredAuth)
					&& m_authCode != null) {
				writer.writeElementString("AuthCode", m_authCode);
			}
			if (m_voidReason != VoidReason.Empty) {
				writer.writeElementString("VoidReason", m_voidReason.toString());
			}

			// The gateway transaction id is the last child of TransactionDetails, after the
			// referral and void data.
			if (m_transactionId != null) {
				writer.writeElementString("GwTransactionId", m_transactionId);
			}

			// TerminalDetails, which follows, is always written, even when every optional terminal
			// field is null, because it always contains Component.
			writer.writeEndElement(); // TransactionDetails

			writer.writeStartElement("TerminalDetails");

			if (m_terminalID != null) {
				writer.writeElementString("TerminalID", m_terminalID);
			}
			if (m_transactionKey != null) {
				writer.writeElementString("TransactionKey", m_transactionKey);
			}
			if (m_machineReference != null) {
				writer.writeElementString("MachineReference", m_machineReference);
			}

			// The version becomes an attribute of Software, so a version without a name is not
			// sent.
			if (m_softwareName != null) {
				writer.writeStartElement("Software");
				if (m_softwareVersion != null) {
					writer.writeAttributeString("version", m_softwareVersion);
				}
				writer.writeString(m_softwareName);
				writer.writeEndElement();
			}

			// Tokens become Token elements in list order without ids.
			if (m_featureTokens != null && m_featureTokens.size() != 0) {
				writer.writeStartElement("FeatureTokens");
				for (FeatureToken featureToken : m_featureTokens) {
					writer.writeElementString("Token", featureToken.getValue());
				}
				writer.writeEndElement();
			}

			// POI carries its values only as attributes, with no text or children, and is written
			// even when all five values are null.
			if (m_pointOfInteraction != null) {
				writer.writeStartElement("POI");
				if (m_pointOfInteraction.getMake() != null) {
					writer.writeAttributeString("make", m_pointOfInteraction.getMake());
				}
				if (m_pointOfInteraction.getModel() != null) {
					writer.writeAttributeString("model", m_pointOfInteraction.getModel());
				}
				if (m_pointOfInteraction.getSerialNumber() != null) {
					writer.writeAttributeString("serialNumber", m_pointOfInteraction.getSerialNumber());
				}
				if (m_pointOfInteraction.getFirmwareName() != null) {
					writer.writeAttributeString("firmwareName", m_pointOfInteraction.getFirmwareName());
				}
				if (m_pointOfInteraction.getFirmwareVersion() != null) {
					writer.writeAttributeString("firmwareVersion", m_pointOfInteraction.getFirmwareVersion());
				}
				writer.writeEndElement();
			}

			// The API key, lane id, POS guid and application id are plain elements written only
			// when non-null.
			if (m_apiKey != null) {
				writer.writeElementString("ApiKey", m_apiKey);
			}

			if (m_laneId != null) {
				writer.writeElementString("LaneId", m_laneId);
			}

			if (m_posGuid != null) {
				writer.writeElementString("PosGuid", m_posGuid);
			}

			if (m_applicationId != null) {
				writer.writeElementString("ApplicationId", m_applicationId);
			}

			// Component identifies this library through Client's static version and name getters
			// and is written on every request.
			writer.writeStartElement("Component");
			writer.writeAttributeString("version", Client.getCardEaseXMLSDKVersion());
			writer.writeString(Client.getCardEaseXMLSDKName());
			writer.writeEndElement();

			// Capabilities come last inside TerminalDetails, before it closes. The call writes
			// nothing when no capabilities are set.
			writeTerminalCapabilities(writer);

			writer.writeEndElement(); // TerminalDetails

			// isCardDetailsNodeNeeded checks a wider set of fields than the branches below use, so
			// CardDetails can open with no entry-mode child. For example, contactless true with no
			// tags and no track 2 yields CardDetails without ICC or CAT.
			if (isCardDetailsNodeNeeded()) {
				writer.writeStartElement("CardDetails");

				// The entry mode is chosen in priority order and only one is written: ICC when
				// tags exist, else CAT when track 2 is set, else encrypted manual data, else a
				// plain manual entry when a PAN or card reference is present. For example, a
				// request with both ICC tags and a PAN sends only ICC, so the PAN, expiry and
				// start date are not sent.
				if ((m_iccTags != null) && (m_iccTags.size() != 0)) {
					writer.writeStartElement("ICC");

					if (m_contactless) {
						writer.writeAttributeString("contactless", "true");
					}

					writer.writeAttributeString("type", m_iccType);
					for (ICCTag iccTag : m_iccTags) {
						// Null entries in the tag list are skipped rather than written.
						if (iccTag == null) {
							continue;
						}

						writer.writeStartElement("ICCTag");
						writer.writeAttributeString("tagid", iccTag.getID());
						// Only the String value type adds type="string"; other value types send no
						// type attribute.
						if (iccTag.getType() == ICCTagValueType.String) {
							writer.writeAttributeString("type", "string");
						}
						writer.writeString(iccTag.getValue());
						writer.writeEndElement();
					}

					writer.writeEndElement(); // ICC
				} else if (m_track2 != null) {
					writer.writeStartElement("CAT");

					if (m_contactless) {
						writer.writeAttributeString("contactless", "true");
					}

					if (m_iccFallback) {
						writer.writeAttributeString("fallback", "true");
					}

					if (m_track1 != null) {
						writer.writeElementString("Track1", m_track1);
					}

					if (m_track2 != null) {
						writer.writeElementString("Track2", m_track2);
					}

					if (m_track3 != null) {
						writer.writeElementString("Track3", m_track3);
					}

					writer.writeEndElement(); // CAT
				}

				// Encrypted key entry data
				else if (m_encryptedPanKeyEntryData != null) {
					// In this branch only the EncryptedData element is sent; the card reference,
					// hash, expiry, start date and issue number are not included.
					writer.writeStartElement("Manual");

					writer.writeAttributeString("type", "cnp");
					writer.writeElementString("EncryptedData", m_encryptedPanKeyEntryData);
					writer.writeEndElement(); // Manual
				}
				// Manual entry
				else if ((m_pan != null) || (m_cardReference != null)) {
					// A card hash, expiry or issue number alone does not select this branch; a PAN
					// or a card reference is required. After that, each other detail is added when
					// non-null.
					writer.writeStartElement("Manual");
					if (m_manualType != null) {
						writer.writeAttributeString("type", m_manualType);
					}
					if (m_cardReference != null) {
						writer.writeElementString("CardReference", m_cardReference);
					}
					if (m_cardHash != null) {
						writer.writeElementString("CardHash", m_cardHash);
					}
					if (m_pan != null) {
						writer.writeElementString("PAN", m_pan);
					}
					if (m_expiryDate != null) {
						writer.writeStartElement("ExpiryDate");
						if (m_expiryDateFormat != null) {
							writer.writeAttributeString("format", m_expiryDateFormat);
						}
						writer.writeString(m_expiryDate);
						writer.writeEndElement(); // ExpiryDate
					}
					if (m_startDate != null) {
						writer.writeStartElement("StartDate");
						if (m_startDateFormat != null) {
							writer.writeAttributeString("format", m_startDateFormat);
						}
						writer.writeString(m_startDate);
						writer.writeEndElement(); // StartDate
					}
					if (m_issueNumber != null) {
						writer.writeElementString("IssueNumber", m_issueNumber);
					}

					writer.writeEndElement(); // Manual
				}

				// Verification data is sent after whichever entry mode was chosen, and also when
				// none was, as long as CardDetails opened.
				if ((m_address != null) || (m_csc != null) || (m_zipCode != null)) {
					writer.writeStartElement("AdditionalVerification"); // AdditionalVerification

					if (m_address != null) {
						writer.writeElementString("Address", m_address);
					}
					if (m_csc != null) {
						writer.writeElementString("CSC", m_csc);
					}
					if (m_zipCode != null) {
						writer.writeElementString("Zip", m_zipCode);
					}
					writer.writeEndElement(); // AdditionalVerification
				}

				// The cardholder address and contact use the same layout and id numbering as the
				// Delivery and Invoice blocks, but sit inside CardDetails.
				if (m_cardHolderAddress != null && !m_cardHolderAddress.isEmpty()) {
					writer.writeStartElement("Address");
					writer.writeAttributeString("format", "standard");
					if (m_cardHolderAddress.getRecipient() != null) {
						List<String> recipient = m_cardHolderAddress.getRecipient();
						for (int i = 0; i < recipient.size(); i++) {
							writer.writeStartElement("Recipient");
							writer.writeAttributeString("id", Integer.toString(i + 1));
							writer.writeString(recipient.get(i).toString());
							writer.writeEndElement();
						}
					}
					if (m_cardHolderAddress.getLines() != null) {
						List<String> lines = m_cardHolderAddress.getLines();
						for (int i = 0; i < lines.size(); i++) {
							writer.writeStartElement("Line");
							writer.writeAttributeString("id", Integer.toString(i + 1));
							writer.writeString(lines.get(i).toString());
							writer.writeEndElement();
						}
					}
					if (m_cardHolderAddress.getCity() != null) {
						writer.writeElementString("City", m_cardHolderAddress.getCity());
					}
					if (m_cardHolderAddress.getState() != null) {
						writer.writeElementString("State", m_cardHolderAddress.getState());
					}
					if (m_cardHolderAddress.getZipCode() != null) {
						writer.writeElementString("ZipCode", m_cardHolderAddress.getZipCode());
					}
					if (m_cardHolderAddress.getCountry() != null) {
						writer.writeElementString("Country", m_cardHolderAddress.getCountry());
					}
					writer.writeEndElement();
				}

				if ((m_cardHolderEmailAddresses != null && m_cardHolderEmailAddresses.size() != 0)
						|| (m_cardHolderName != null && !m_cardHolderName.isEmpty())
						|| (m_cardHolderPhoneNumbers != null && m_cardHolderPhoneNumbers.size() != 0)) {
					writer.writeStartElement("Contact");
					if (m_cardHolderEmailAddresses != null && m_cardHolderEmailAddresses.size() != 0) {
						writer.writeStartElement("EmailAddressList");
						for (int i = 0; i < m_cardHolderEmailAddresses.size(); i++) {
							EmailAddress emailAddress = m_cardHolderEmailAddresses.get(i);
							writer.writeStartElement("EmailAddress");
							writer.writeAttributeString("id", Integer.toString(i + 1));
							writer.writeAttributeString("type", emailAddress.getType().toString());
							writer.writeString(emailAddress.getAddress());
							writer.writeEndElement();
						}
						writer.writeEndElement();
					}
					if (m_cardHolderName != null && !m_cardHolderName.isEmpty()) {
						writer.writeStartElement("Name");
						if (m_cardHolderName.getTitle() != null) {
							writer.writeElementString("Title", m_cardHolderName.getTitle());
						}
						if (m_cardHolderName.getFirstName() != null) {
							writer.writeElementString("FirstName", m_cardHolderName.getFirstName());
						}
						if (m_cardHolderName.getInitials() != null) {
							writer.writeElementString("Initials", m_cardHolderName.getInitials());
						}
						if (m_cardHolderName.getLastName() != null) {
							writer.writeElementString("LastName", m_cardHolderName.getLastName());
						}
						writer.writeEndElement();
					}
					if (m_cardHolderPhoneNumbers != null && m_cardHolderPhoneNumbers.size() != 0) {
						writer.writeStartElement("PhoneNumberList");
						for (int i = 0; i < m_cardHolderPhoneNumbers.size(); i++) {
							PhoneNumber phoneNumber = m_cardHolderPhoneNumbers.get(i);
							writer.writeStartElement("PhoneNumber");
							writer.writeAttributeString("id", Integer.toString(i + 1));
							writer.writeAttributeString("type", phoneNumber.getType().toString());
							writer.writeString(phoneNumber.getNumber());
							writer.writeEndElement();
						}
						writer.writeEndElement();
					}
					writer.writeEndElement();
				}

				// Inside ThreeDSecure, the version and the two transaction IDs need a non-empty
				// value, while ECI, IAV and XID need only a non-null one.
				if ((m_3DSecureCardHolderEnrolled != ThreeDSecureCardHolderEnrolled.Empty)
						|| (m_3DSecureTransactionStatus != ThreeDSecureTransactionStatus.Empty)) {
					writer.writeStartElement("ThreeDSecure");

					if (m_3DSecureVersion != null && !m_3DSecureVersion.isEmpty()) {
						writer.writeAttributeString("version", m_3DSecureVersion);
					}

					if (m_3DSecureCardHolderEnrolled != ThreeDSecureCardHolderEnrolled.Empty) {
						writer.writeElementString("CardHolderEnrolled", m_3DSecureCardHolderEnrolled.toString());
					}

					if (m_3DSecureDirectoryServerTransactionId != null && !m_3DSecureDirectoryServerTransactionId.isEmpty()) {
						writer.writeElementString("DirectoryServerTransactionID", m_3DSecureDirectoryServerTransactionId);
					}

					if (m_3DSecureServerTransactionId != null && !m_3DSecureServerTransactionId.isEmpty()) {
						writer.writeElementString("ThreeDSecureServerTransactionID", m_3DSecureServerTransactionId);
					}

					if (m_3DSecureECI != null) {
						writer.writeElementString("ECI", m_3DSecureECI);
					}

					if (m_3DSecureIAV != null) {
						writer.writeStartElement("IAV");
						if (m_3DSecureIAVAlgorithm != null) {
							writer.writeAttributeString("algorithm", m_3DSecureIAVAlgorithm);
						}
						// The format attribute is written for every IAV, while the algorithm
						// attribute is optional.
						writer.writeAttributeString("format", m_3DSecureIAVFormat.toString());
						writer.writeString(m_3DSecureIAV);
						writer.writeEndElement();
					}

					if (m_3DSecureTransactionStatus != ThreeDSecureTransactionStatus.Empty) {
						writer.writeElementString("TransactionStatus", m_3DSecureTransactionStatus.toString());
					}

					if (m_3DSecureXID != null) {
						writer.writeStartElement("XID");
						writer.writeAttributeString("format", m_3DSecureXIDFormat.toString());
						writer.writeString(m_3DSecureXID);
						writer.writeEndElement();
					}

					writer.writeEndElement(); // ThreeDSecure
				}

				writer.writeEndElement(); // CardDetails
			}

			// initiatedBy is always written. The reason is written only for Merchant or CardHolder
			// initiators, the cardEaseReference attribute only for a non-empty value, and
			// firstStore only for True or False.
			if (m_credentialOnFile != null) {
				writer.writeStartElement("CredentialOnFile");

				writer.writeAttributeString("initiatedBy", m_credentialOnFile.getInitiatedBy().toString());

				// Example: a merchant-initiated entry whose reason is Empty gets reason="NA". An
				// initiator other than these two gets no reason attribute even when a reason is
				// set.
				if ((m_credentialOnFile.getInitiatedBy() == TransactionInitiatedBy.Merchant) || (m_credentialOnFile.getInitiatedBy() == TransactionInitiatedBy.CardHolder)) {
					if (m_credentialOnFile.getReason() == TransactionReason.Empty) {
						writer.writeAttributeString("reason", "NA");
					} else {
						writer.writeAttributeString("reason", m_credentialOnFile.getReason().toString());
					}
				}

				if ((m_credentialOnFile.getCardEaseReference() != null) && (m_credentialOnFile.getCardEaseReference().length() > 0)) {
					writer.writeAttributeString("cardEaseReference", m_credentialOnFile.getCardEaseReference());
				}

				// Any firstStore value other than True and False leaves the attribute out.
				if (m_credentialOnFile.getFirstStore() == TransactionFirstStore.True) {
					writer.writeAttributeString("firstStore", "True");
				} else if (m_credentialOnFile.getFirstStore() == TransactionFirstStore.False) {
					writer.writeAttributeString("firstStore", "False");
				}

				writer.writeEndElement(); // CredentialOnFile
			}

			// Closes the Request root, ends the document and calls close on the writer, so nothing
			// can be appended after this point.
			writer.writeEndElement();
			writer.writeEndDocument();
			writer.close();
		} catch (IOException e) {
			// The IOException is kept as the cause, so the writer's original failure stays
			// available to the caller.
			throw new CardEaseXMLRequestException("Unable to generate XML for request", e);
		}

	}

	/**
	 * Package-private and called from generateRequestXml inside TerminalDetails. It writes
	 * TerminalProperties wrapping TerminalCapabilities only when capabilities are set. Each
	 * sub-group is optional, and each leaf is written only when its string is non-null, copied as
	 * element text. The two wrappers are closed together at the end, so a new sub-group belongs
	 * before those two end calls.
	 */
	void writeTerminalCapabilities(XMLWriter writer) throws CardEaseXMLRequestException {
		try {
			if (m_terminalCapabilities != null) {
				writer.writeStartElement("TerminalProperties");
				writer.writeStartElement("TerminalCapabilities");

				// AttendedType, DeviceType, MobilePos and Premises are passed through as given.
				// Like most leaves here, they are not checked against "true" or "false".
				if (m_terminalCapabilities.terminalCapabilitiesGeneric != null) {
					if (m_terminalCapabilities.terminalCapabilitiesGeneric.attendedType != null) {
						writer.writeStartElement("AttendedType");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesGeneric.attendedType);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesGeneric.deviceType != null) {
						writer.writeStartElement("DeviceType");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesGeneric.deviceType);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesGeneric.mobilePos != null) {
						writer.writeStartElement("MobilePos");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesGeneric.mobilePos);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesGeneric.premises != null) {
						writer.writeStartElement("Premises");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesGeneric.premises);
						writer.writeEndElement();
					}

				}

				// The level list is built by the helper from the map. An IOException from the
				// helper is caught below together with the rest.
				if (m_terminalCapabilities.terminalCapabilitiesCatLevel != null) {
					addCatLevelsToXML(writer);
				}

				// CardInput, CardholderAuthentication, ContactEmv, Contactless and Features each
				// open whenever their object is set, even if no leaf inside is non-null, which
				// leaves an empty element.
				if (m_terminalCapabilities.terminalCapabilitiesCardInput != null) {
					writer.writeStartElement("CardInput");

					if (m_terminalCapabilities.terminalCapabilitiesCardInput.keyed != null) {
						writer.writeStartElement("Keyed");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesCardInput.keyed);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesCardInput.magstripe != null) {
						writer.writeStartElement("Magstripe");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesCardInput.magstripe);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesCardInput.contactEMV != null) {
						writer.writeStartElement("ContactEMV");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesCardInput.contactEMV);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesCardInput.contactlessEMV != null) {
						writer.writeStartElement("ContactlessEMV");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesCardInput.contactlessEMV);
						writer.writeEndElement();
					}

					writer.writeEndElement();
				}

				if (m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication != null) {
					writer.writeStartElement("CardholderAuthentication");

					if (m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.signature != null) {
						writer.writeStartElement("Signature");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.signature);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.onlinePin != null) {
						writer.writeStartElement("OnlinePin");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.onlinePin);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.pinRetry != null) {
						writer.writeStartElement("PinRetry");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.pinRetry);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.offlinePin != null) {
						writer.writeStartElement("OfflinePin");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.offlinePin);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.pinBypass != null) {
						writer.writeStartElement("PinBypass");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.pinBypass);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.cdcvm != null) {
						writer.writeStartElement("Cdcvm");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesCardholderAuthentication.cdcvm);
						writer.writeEndElement();
					}

					writer.writeEndElement();
				}

				if (m_terminalCapabilities.terminalCapabilitiesContactEmv != null) {
					writer.writeStartElement("ContactEmv");

					if (m_terminalCapabilities.terminalCapabilitiesContactEmv.fallBack != null) {
						writer.writeStartElement("FallBack");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesContactEmv.fallBack);
						writer.writeEndElement();
					}

					writer.writeEndElement();
				}

				if (m_terminalCapabilities.terminalCapabilitiesContactless != null) {
					writer.writeStartElement("Contactless");

					if (m_terminalCapabilities.terminalCapabilitiesContactless.fallForward != null) {
						writer.writeStartElement("FallForward");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesContactless.fallForward);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesContactless.singleTap != null) {
						writer.writeStartElement("SingleTap");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesContactless.singleTap);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesContactless.magstripe != null) {
						writer.writeStartElement("Magstripe");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesContactless.magstripe);
						writer.writeEndElement();
					}

					writer.writeEndElement();
				}
				// EcomCnp opens when e-commerce data is set or when the 3-D Secure section has a
				// flag equal to "true", so it can hold only a ThreeDSecure child.
				// isThreeDSecureNodeNeeded tests for a null 3-D Secure section before any of its
				// flags are read.
				if (m_terminalCapabilities.terminalCapabilitiesEcomCnp != null || isThreeDSecureNodeNeeded()) {
					writer.writeStartElement("EcomCnp");

					if (isThreeDSecureNodeNeeded()) {
						writer.writeStartElement("ThreeDSecure");

						// Example: version1 "true", version2 "false" and one scheme flag "true"
						// produce VersionsSupported with a single Version "1" and SchemeSupported
						// with a single Scheme. Flags are compared with equals("true"), so "TRUE"
						// or "yes" count as off.
						if (isVersionSupportedNodeNeeded()) {
							writer.writeStartElement("VersionsSupported");

							if (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion1 != null
									&& m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion1.equals("true")) {
								writer.writeStartElement("Version");
								writer.writeString("1");
								writer.writeEndElement();
							}

							if (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion2 != null
									&& m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion2.equals("true")) {
								writer.writeStartElement("Version");
								writer.writeString("2");
								writer.writeEndElement();
							}

							writer.writeEndElement();
						}

						if (isSchemeSupportedNodeNeeded()) {
							writer.writeStartElement("SchemeSupported");

							// Each scheme flag adds one Scheme element with a fixed name, always
							// in the same order regardless of how the flags were set.
							if (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.visa != null && m_terminalCapabilities.terminalCapabilitiesThreeDSecure.visa.equals("true")) {
								writer.writeStartElement("Scheme");
								writer.writeString("Visa");
								writer.writeEndElement();
							}

							if (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.mastercard != null
									&& m_terminalCapabilities.terminalCapabilitiesThreeDSecure.mastercard.equals("true")) {
								writer.writeStartElement("Scheme");
								writer.writeString("Mastercard");
								writer.writeEndElement();
							}

							if (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.amex != null && m_terminalCapabilities.terminalCapabilitiesThreeDSecure.amex.equals("true")) {
								writer.writeStartElement("Scheme");
								writer.writeString("Amex");
								writer.writeEndElement();
							}

							writer.writeEndElement();
						}

						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesEcomCnp != null) {
						if (m_terminalCapabilities.terminalCapabilitiesEcomCnp.avs != null) {
							writer.writeStartElement("Avs");
							writer.writeString(m_terminalCapabilities.terminalCapabilitiesEcomCnp.avs);
							writer.writeEndElement();
						}

						if (m_terminalCapabilities.terminalCapabilitiesEcomCnp.csc != null) {
							writer.writeStartElement("Csc");
							writer.writeString(m_terminalCapabilities.terminalCapabilitiesEcomCnp.csc);
							writer.writeEndElement();
						}

						if (m_terminalCapabilities.terminalCapabilitiesEcomCnp.ecomUrl != null) {
							writer.writeStartElement("EcomUrl");
							writer.writeString(m_terminalCapabilities.terminalCapabilitiesEcomCnp.ecomUrl);
							writer.writeEndElement();
						}
					}

					writer.writeEndElement();
				}

				// Every Features leaf is copied verbatim, in the fixed order of the checks below.
				if (m_terminalCapabilities.terminalCapabilitiesFeatures != null) {
					writer.writeStartElement("Features");

					if (m_terminalCapabilities.terminalCapabilitiesFeatures.cardCapture != null) {
						writer.writeStartElement("CardCapture");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.cardCapture);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesFeatures.dcc != null) {
						writer.writeStartElement("Dcc");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.dcc);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesFeatures.multiCurrency != null) {
						writer.writeStartElement("MultiCurrency");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.multiCurrency);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesFeatures.partialAuth != null) {
						writer.writeStartElement("PartialAuth");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.partialAuth);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesFeatures.partialReversal != null) {
						writer.writeStartElement("PartialReversal");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.partialReversal);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesFeatures.voiceReferral != null) {
						writer.writeStartElement("VoiceReferral");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.voiceReferral);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesFeatures.onDeviceTipping != null) {
						writer.writeStartElement("OnDeviceTipping");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.onDeviceTipping);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesFeatures.endOfDayTipping != null) {
						writer.writeStartElement("EndOfDayTipping");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.endOfDayTipping);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesFeatures.digitalSignature != null) {
						writer.writeStartElement("DigitalSignature");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.digitalSignature);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesFeatures.screen != null) {
						writer.writeStartElement("Screen");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.screen);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesFeatures.printer != null) {
						writer.writeStartElement("Printer");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.printer);
						writer.writeEndElement();
					}

					if (m_terminalCapabilities.terminalCapabilitiesFeatures.receipt != null) {
						writer.writeStartElement("Receipt");
						writer.writeString(m_terminalCapabilities.terminalCapabilitiesFeatures.receipt);
						writer.writeEndElement();
					}

					writer.writeEndElement();
				}

				// These two end calls close TerminalCapabilities and then TerminalProperties.
				writer.writeEndElement();
				writer.writeEndElement();
			}

		} catch (IOException e) {
			throw new CardEaseXMLRequestException("Unable to generate XML for request", e);
		}
	}

	public String getCustomerVaultCommand() {
		return m_customerVaultCommand;
	}

	public String getCustomerVaultId() {
		return m_customerVaultId;
	}

	public String getLaneId() {
		return m_laneId;
	}

	public String getMerchantProcessorId() {
		return m_merchantProcessorId;
	}

	public Boolean getOmniSale() {
		return m_omniSale;
	}

	/**
	 * Return the 3D-Secure card holder enrolled state.
	 * 
	 * @return 3D-Secure card holder enrolled
	 */
	public ThreeDSecureCardHolderEnrolled getThreeDSecureCardHolderEnrolled() {
		return m_3DSecureCardHolderEnrolled;
	}

	/**
	 * @return 3D-Secure directory server transaction ID.
	 */
	public String getThreeDSecureDirectoryServerTransactionId() {
		return m_3DSecureDirectoryServerTransactionId;
	}

	/**
	 * Return the 3D-Secure electronic commerce indicator.
	 * 
	 * @return 3D-Secure electronic commerce indicator
	 */
	public String getThreeDSecureECI() {
		return m_3DSecureECI;
	}

	/**
	 * Return the 3D-Secure internal authentication value. Its format is set via
	 * {@link #setThreeDSecureIAVFormat(com.tellalix.IAVFormat)}.
	 * 
	 * @return 3D-Secure internal authentication value
	 */
	public String getThreeDSecureIAV() {
		return m_3DSecureIAV;
	}

	/**
	 * Return the 3-D Secure internal authentication value algorithm.
	 * 
	 * @return 3D-Secure internal authentication value algorithm
	 */
	public String getThreeDSecureIAVAlgorithm() {
		return m_3DSecureIAVAlgorithm;
	}

	/**
	 * Return the 3D-Secure internal authentication value format.
	 * 
	 * @return 3D-Secure internal authentication value format
	 */
	public IAVFormat getThreeDSecureIAVFormat() {
		return m_3DSecureIAVFormat;
	}

	/**
	 * @return 3D-Secure server transaction ID.
	 */
	public String getThreeDSecureServerTransactionId() {
		return m_3DSecureServerTransactionId;
	}

	/**
	 * Return the 3D-Secure transaction status.
	 * 
	 * @return 3D-Secure transaction status
	 */
	public ThreeDSecureTransactionStatus getThreeDSecureTransactionStatus() {
		return m_3DSecureTransactionStatus;
	}

	/**
	 * @return 3D-Secure version.
	 */
	public String getThreeDSecureVersion() {
		return m_3DSecureVersion;
	}

	/**
	 * @return Return the 3D-Secure XID. Its format is set via
	 *         {@link #setThreeDSecureXIDFormat(com.tellalix.XIDFormat)}.
	 */
	public String getThreeDSecureXID() {
		return m_3DSecureXID;
	}

	/**
	 * @return 3D-Secure XID format.
	 * 
	 */
	public XIDFormat getThreeDSecureXIDFormat() {
		return m_3DSecureXIDFormat;
	}

	public String getAddress() {
		return m_address;
	}

	public String getAmount() {
		return m_amount;
	}

	public String getAmountOther() {
		return m_amountOther;
	}

	public String getAmountOtherTransactionFee() {
		return m_amountOtherTransactionFee;
	}

	public String getAmountTip() {
		return m_amountTip;
	}

	public AmountUnit getAmountUnit() {
		return m_amountUnit;
	}

	public AmountType getAmountType() {
		return m_amountType;
	}

	public String getAuthCode() {
		return m_authCode;
	}

	public boolean getAutoConfirm() {
		return m_autoConfirm;
	}

	public String getBatchReference() {
		return m_batchReference;
	}

	public String getCardEaseReference() {
		return m_cardEaseReference;
	}

	public String getTransactionId() {
		return m_transactionId;
	}

	/**
	 * Returns the stored map itself, so changes made through it alter what generateRequestXml
	 * writes. The list, address and name getters below likewise return the stored objects.
	 */
	public HashMap<String, String> getMerchantDefinedFields() {
		return m_merchantDefinedFields;
	}

	public PurchaseLevel2Data getPurchaseLevel2Data() {
		return m_purchaseLevel2Data;
	}

	public BillingInformation getBillingInformation() {
		return m_billingInformation;
	}

	public TerminalCapabilities getTerminalCapabilities() {
		return m_terminalCapabilities;
	}

	public String getCardEaseXMLVersion() {
		return m_cardEaseXMLVersion;
	}

	public String getCardHash() {
		return m_cardHash;
	}

	public Address getCardHolderAddress() {
		return m_cardHolderAddress;
	}

	public List<EmailAddress> getCardHolderEmailAddresses() {
		return m_cardHolderEmailAddresses;
	}

	public Name getCardHolderName() {
		return m_cardHolderName;
	}

	public List<PhoneNumber> getCardHolderPhoneNumbers() {
		return m_cardHolderPhoneNumbers;
	}

	public String getCardReference() {
		return m_cardReference;
	}

	public boolean getContactless() {
		return m_contactless;
	}

	public String getCSC() {
		return m_csc;
	}

	public String getCurrencyCode() {
		return m_currencyCode;
	}

	/**
	 * Also read by generateRequestXml to fill the DebtRepayment text.
	 */
	public boolean getDebtRepayment() {
		return m_debtRepayment;
	}

	public DCC getDCC() {
		return m_dcc;
	}

	public Address getDeliveryAddress() {
		return m_deliveryAddress;
	}

	public List<EmailAddress> getDeliveryEmailAddresses() {
		return m_deliveryEmailAddresses;
	}

	public Name getDeliveryName() {
		return m_deliveryName;
	}

	public List<PhoneNumber> getDeliveryPhoneNumbers() {
		return m_deliveryPhoneNumbers;
	}

	public String getExpiryDate() {
		return m_expiryDate;
	}

	public String getExpiryDateFormat() {
		return m_expiryDateFormat;
	}

	public List<ExtendedProperty> getExtendedProperties() {
		return m_extendedProperties;
	}

	public List<FeatureToken> getFeatureTokens() {
		return m_featureTokens;
	}

	public boolean getICCFallback() {
		return m_iccFallback;
	}

	public List<ICCTag> getICCTags() {
		return m_iccTags;
	}

	public String getICCType() {
		return m_iccType;
	}

	public Address getInvoiceAddress() {
		return m_invoiceAddress;
	}

	public List<EmailAddress> getInvoiceEmailAddresses() {
		return m_invoiceEmailAddresses;
	}

	public Name getInvoiceName() {
		return m_invoiceName;
	}

	public List<PhoneNumber> getInvoicePhoneNumbers() {
		return m_invoicePhoneNumbers;
	}

	public String getIssueNumber() {
		return m_issueNumber;
	}

	public String getMachineReference() {
		return m_machineReference;
	}

	public String getManualType() {
		return m_manualType;
	}

	public String getOfflineDateTime() {
		return m_offlineDateTime;
	}

	public String getOfflineDateTimeFormat() {
		return m_offlineDateTimeFormat;
	}

	public String getOriginatingIPAddress() {
		return m_originatingIPAddress;
	}

	public String getPAN() {
		return m_pan;
	}

	public List<Product> getProducts() {
		return m_products;
	}

	public RequestType getRequestType() {
		return m_requestType;
	}

	public String getSoftwareName() {
		return m_softwareName;
	}

	public String getSoftwareVersion() {
		return m_softwareVersion;
	}

	public String getStartDate() {
		return m_startDate;
	}

	public String getStartDateFormat() {
		return m_startDateFormat;
	}

	public String getSubType() {
		return m_subType;
	}

	public String getTerminalID() {
		return m_terminalID;
	}

	public String getTrack1() {
		return m_track1;
	}

	public String getTrack2() {
		return m_track2;
	}

	public String getTrack3() {
		return m_track3;
	}

	public String getTransactionKey() {
		return m_transactionKey;
	}

	public List<TransactionLink> getTransactionLinks() {
		return m_transactionLinks;
	}

	public String getUserReference() {
		return m_userReference;
	}

	public VoiceReferralResult getVoiceReferralResult() {
		return m_voiceReferralResult;
	}

	public VoidReason getVoidReason() {
		return m_voidReason;
	}

	public String getZipCode() {
		return m_zipCode;
	}

	public PointOfInteraction getPointOfInteraction() {
		return m_pointOfInteraction;
	}

	public String getApiKey() {
		return m_apiKey;
	}

	public String getPosGuid() {
		return m_posGuid;
	}

	public String getApplicationId() {
		return m_applicationId;
	}

	public String getEncryptedPANKeyEntryData() {
		return m_encryptedPanKeyEntryData;
	}

	public void setCustomerVaultCommand(String m_customerVaultCommand) {
		this.m_customerVaultCommand = m_customerVaultCommand;
	}

	public void setCustomerVaultId(String m_customerVaultId) {
		this.m_customerVaultId = m_customerVaultId;
	}

	public void setMerchantProcessorId(String m_merchantProcessorId) {
		this.m_merchantProcessorId = m_merchantProcessorId;
	}

	public void setLaneId(String m_laneId) {
		this.m_laneId = m_laneId;
	}

	public void setOmniSale(Boolean m_omniSale) {
		this.m_omniSale = m_omniSale;
	}

	/**
	 * Set the 3D-Secure card holder enrolled value.
	 * 
	 * @param threeDSecureCardHolderEnrolled
	 *            3D-Secure card holder enrolled value
	 */
	public void setThreeDSecureCardHolderEnrolled(ThreeDSecureCardHolderEnrolled threeDSecureCardHolderEnrolled) {
		m_3DSecureCardHolderEnrolled = threeDSecureCardHolderEnrolled;
	}

	/**
	 * @param threeDSecureDirectoryServerTransactionId
	 *            3D-Secure directory server transaction ID.
	 */
	public void setThreeDSecureDirectoryServerTransactionId(String threeDSecureDirectoryServerTransactionId) {
		m_3DSecureDirectoryServerTransactionId = threeDSecureDirectoryServerTransactionId;
	}

	/**
	 * @param eci
	 *            3D-Secure electronic commerce indicator.
	 */
	public void setThreeDSecureECI(String eci) {
		m_3DSecureECI = eci;
	}

	/**
	 * Set the 3D-Secure internal authentication value. Its format is set via {@link #setThreeDSecureIAVFormat(IAVFormat)}.
	 * 
	 * @param iav
	 *            3D-Secure internal authentication value
	 */
	public void setThreeDSecureIAV(String iav) {
		m_3DSecureIAV = iav;
	}

	/**
	 * Set the 3-D Secure internal authentication value algorithm.
	 * 
	 * @param iavAlgorithm
	 *            3-D Secure internal authentication value algorithm
	 * 
	 */
	public void setThreeDSecureIAVAlgorithm(String iavAlgorithm) {
		m_3DSecureIAVAlgorithm = iavAlgorithm;
	}

	/**
	 * Set the 3D-Secure internal authentication value format.
	 * 
	 * @param format
	 *            3D-Secure internal authentication value format
	 */
	public void setThreeDSecureIAVFormat(IAVFormat format) {
		m_3DSecureIAVFormat = format;
	}

	/**
	 * @param threeDSecureServerTransactionId
	 *            3D-Secure server transaction ID.
	 */
	public void setThreeDSecureServerTransactionId(String threeDSecureServerTransactionId) {
		m_3DSecureServerTransactionId = threeDSecureServerTransactionId;
	}

	/**
	 * Set the 3D-Secure transaction status.
	 * 
	 * @param status
	 *            3D-Secure transaction status
	 */
	public void setThreeDSecureTransactionStatus(ThreeDSecureTransactionStatus status) {
		m_3DSecureTransactionStatus = status;
	}

	/**
	 * @param version
	 *            3D-Secure version.
	 */
	public void setThreeDSecureVersion(String version) {
		m_3DSecureVersion = version;
	}

	/**
	 * @param xid
	 *            3D-Secure XID. Its format is set via {@link #setThreeDSecureXIDFormat(XIDFormat)}.
	 */
	public void setThreeDSecureXID(String xid) {
		m_3DSecureXID = xid;
	}

	/**
	 * @param format
	 *            3D-Secure XID format.
	 */
	public void setThreeDSecureXIDFormat(XIDFormat format) {
		m_3DSecureXIDFormat = format;
	}

	public void setAddress(String address) {
		m_address = address;
	}

	/**
	 * The amount is stored as given. Whether it is minor or major units is declared separately
	 * through setAmountUnit.
	 */
	public void setAmount(String amount) {
		m_amount = amount;
	}

	public void setAmountOther(String amountOther) {
		m_amountOther = amountOther;
	}

	public void setAmountOtherTransactionFee(String value) {
		m_amountOtherTransactionFee = value;
	}

	public void setAmountTip(String value) {
		m_amountTip = value;
	}

	public void setAmountUnit(AmountUnit amountUnit) {
		m_amountUnit = amountUnit;
	}

	public void setAmountType(AmountType amountType) {
		m_amountType = amountType;
	}

	public void setAuthCode(String authCode) {
		m_authCode = authCode;
	}

	public void setAutoConfirm(boolean autoConfirm) {
		m_autoConfirm = autoConfirm;
	}

	public void setBatchReference(String batchRef) {
		m_batchReference = batchRef;
	}

	public void setCardEaseReference(String ref) {
		m_cardEaseReference = ref;
	}

	public void setTransactionId(String id) {
		m_transactionId = id;
	}

	/**
	 * Keeps the caller's map without copying, so later changes by the caller show up in the
	 * output. The list setters below share this behaviour.
	 */
	public void setMerchantDefinedFields(HashMap<String, String> fields) {
		m_merchantDefinedFields = fields;
	}

	public void setPurchaseLevel2Data(PurchaseLevel2Data data) {
		m_purchaseLevel2Data = data;
	}

	public void setBillingInformation(BillingInformation info) {
		m_billingInformation = info;
	}

	public void setTerminalCapabilities(TerminalCapabilities terminalCapabilities) {
		m_terminalCapabilities = terminalCapabilities;
	}

	public void setCardHash(String cardHash) {
		m_cardHash = cardHash;
	}

	public void setCardHolderAddress(Address address) {
		m_cardHolderAddress = address;
	}

	public void setCardHolderEmailAddresses(List<EmailAddress> emailAddresses) {
		m_cardHolderEmailAddresses = emailAddresses;
	}

	public void setCardHolderName(Name name) {
		m_cardHolderName = name;
	}

	public void setCardHolderPhoneNumbers(List<PhoneNumber> phoneNumbers) {
		m_cardHolderPhoneNumbers = phoneNumbers;
	}

	public void setCardReference(String ref) {
		m_cardReference = ref;
	}

	public void setContactless(boolean value) {
		m_contactless = value;
	}

	public void setCSC(String csc) {
		m_csc = csc;
	}

	public void setCurrencyCode(String currency) {
		m_currencyCode = currency;
	}

	public void setDebtRepayment(boolean value) {
		m_debtRepayment = value;
	}

	/**
	 * Passing null leaves DCC out, in the same way as a DCC without an amount.
	 */
	public void setDCC(DCC dcc) {
		m_dcc = dcc;
	}

	public void setDeliveryAddress(Address address) {
		m_deliveryAddress = address;
	}

	public void setDeliveryEmailAddresses(List<EmailAddress> emailAddresses) {
		m_deliveryEmailAddresses = emailAddresses;
	}

	public void setDeliveryName(Name name) {
		m_deliveryName = name;
	}

	public void setDeliveryPhoneNumbers(List<PhoneNumber> phoneNumbers) {
		m_deliveryPhoneNumbers = phoneNumbers;
	}

	public void setExpiryDate(String date) {
		m_expiryDate = date;
	}

	public void setExpiryDateFormat(String format) {
		m_expiryDateFormat = format;
	}

	public void setExtendedProperties(List<ExtendedProperty> properties) {
		m_extendedProperties = properties;
	}

	public void setFeatureTokens(List<FeatureToken> tokens) {
		m_featureTokens = tokens;
	}

	public void setICCFallback(boolean value) {
		m_iccFallback = value;
	}

	/**
	 * An empty or null list removes the ICC branch, so card entry falls through to track 2,
	 * encrypted data or manual entry.
	 */
	public void setICCTags(List<ICCTag> tags) {
		m_iccTags = tags;
	}

	public void setICCType(String type) {
		m_iccType = type;
	}

	public void setInvoiceAddress(Address address) {
		m_invoiceAddress = address;
	}

	public void setInvoiceEmailAddresses(List<EmailAddress> emailAddresses) {
		m_invoiceEmailAddresses = emailAddresses;
	}

	public void setInvoiceName(Name name) {
		m_invoiceName = name;
	}

	public void setInvoicePhoneNumbers(List<PhoneNumber> phoneNumbers) {
		m_invoicePhoneNumbers = phoneNumbers;
	}

	public void setIssueNumber(String number) {
		m_issueNumber = number;
	}

	public void setMachineReference(String ref) {
		m_machineReference = ref;
	}

	public void setManualType(String type) {
		m_manualType = type;
	}

	public void setOfflineDateTime(String offlineDateTime) {
		m_offlineDateTime = offlineDateTime;
	}

	public void setOfflineDateTimeFormat(String format) {
		m_offlineDateTimeFormat = format;
	}

	public void setOriginatingIPAddress(String originatingIPAddress) {
		m_originatingIPAddress = originatingIPAddress;
	}

	/**
	 * A PAN is sent only when no ICC tags, track 2 or encrypted key-entry data are present.
	 */
	public void setPAN(String pan) {
		m_pan = pan;
	}

	public void setProducts(List<Product> products) {
		m_products = products;
	}

	public void setRequestType(RequestType type) {
		m_requestType = type;
	}

	public void setSoftwareName(String name) {
		m_softwareName = name;
	}

	public void setSoftwareVersion(String version) {
		m_softwareVersion = version;
	}

	public void setStartDate(String date) {
		m_startDate = date;
	}

	public void setStartDateFormat(String format) {
		m_startDateFormat = format;
	}

	public void setSubType(String type) {
		m_subType = type;
	}

	public void setTerminalID(String id) {
		m_terminalID = id;
	}

	public void setTrack1(String track) {
		m_track1 = track;
	}

	/**
	 * A non-null track 2 selects the CAT entry mode whenever no ICC tags are set, even if it is
	 * blank.
	 */
	public void setTrack2(String track) {
		m_track2 = track;
	}

	public void setTrack3(String track) {
		m_track3 = track;
	}

	public void setTransactionKey(String key) {
		m_transactionKey = key;
	}

	public void setTransactionLinks(List<TransactionLink> linkList) {
		m_transactionLinks = linkList;
	}

	public void setUserReference(String ref) {
		m_userReference = ref;
	}

	public void setVoiceReferralResult(VoiceReferralResult result) {
		m_voiceReferralResult = result;
	}

	public void setVoidReason(VoidReason reason) {
		m_voidReason = reason;
	}

	public void setZipCode(String zip) {
		m_zipCode = zip;
	}

	public void setPointOfInteraction(PointOfInteraction pointOfInteraction) {
		m_pointOfInteraction = pointOfInteraction;
	}

	/**
	 * Read only for Conf requests. false sends allowMultipleConfirm="false", and true sends
	 * nothing.
	 */
	public void setConfirmAllowMultiple(boolean allowMultipleConfirms) {
		m_allowMultipleConfirms = allowMultipleConfirms;
	}

	public void setApiKey(String apiKey) {
		m_apiKey = apiKey;
	}

	public void setPosGuid(String posGuid) {
		m_posGuid = posGuid;
	}

	public void setApplicationId(String applicationKey) {
		m_applicationId = applicationKey;
	}

	/**
	 * A non-blank value opens CardDetails. It is sent only when neither ICC tags nor track 2 are
	 * set.
	 */
	public void setEncryptedPANKeyEntryData(String encryptedPanKeyEntryData) {
		m_encryptedPanKeyEntryData = encryptedPanKeyEntryData;
	}

	/**
	 * Returns true when any card-related field has content. String fields count only when
	 * non-blank after trim, lists when non-empty, and the two 3-D Secure enums when neither null
	 * nor Empty. Because && binds tighter than ||, each null test pairs with its own emptiness
	 * test. The contactless and ICC fallback flags count on their own.
	 */
	private boolean isCardDetailsNodeNeeded() {
		return (m_iccTags != null) && (m_iccTags.size() != 0) || (m_contactless)
				|| (m_iccFallback)
				|| (m_track1 != null) && (!m_track1.trim().isEmpty())
				|| (m_track2 != null) && (!m_track2.trim().isEmpty())
				|| (m_track3 != null) && (!m_track3.trim().isEmpty()) || (m_pan != null) && (!m_pan.trim().isEmpty())
				|| (m_cardReference != null) && (!m_cardReference.trim().isEmpty())
				|| (m_cardHash != null) && (!m_cardHash.trim().isEmpty())
				|| (m_expiryDate != null) && (!m_expiryDate.trim().isEmpty())
				|| (m_startDate != null) && (!m_startDate.trim().isEmpty())
				|| (m_issueNumber != null) && (!m_issueNumber.trim().isEmpty())
				|| (m_address != null) && (!m_address.trim().isEmpty()) || (m_csc != null) && (!m_csc.trim().isEmpty())
				|| (m_zipCode != null) && (!m_zipCode.trim().isEmpty())
				|| (m_cardHolderAddress != null) && (!m_cardHolderAddress.isEmpty())
				|| (m_cardHolderEmailAddresses != null) && (m_cardHolderEmailAddresses.size() != 0)
				|| (m_cardHolderName != null) && (!m_cardHolderName.isEmpty()) || (m_cardHolderPhoneNumbers != null) && (m_cardHolderPhoneNumbers.size() != 0)
				|| ((m_3DSecureCardHolderEnrolled != null) && (m_3DSecureCardHolderEnrolled != ThreeDSecureCardHolderEnrolled.Empty))
				|| ((m_3DSecureTransactionStatus != null) && (m_3DSecureTransactionStatus != ThreeDSecureTransactionStatus.Empty))
				|| (m_3DSecureVersion != null) && (!m_3DSecureVersion.trim().isEmpty())
				|| (m_3DSecureDirectoryServerTransactionId != null) && (!m_3DSecureDirectoryServerTransactionId.trim().isEmpty())
				|| (m_3DSecureServerTransactionId != null) && (!m_3DSecureServerTransactionId.trim().isEmpty())
				|| (m_3DSecureECI != null) && (!m_3DSecureECI.trim().isEmpty()) || (m_3DSecureIAV != null) && (!m_3DSecureIAV.trim().isEmpty())
				|| (m_3DSecureXID != null) && (!m_3DSecureXID.trim().isEmpty())
				|| (m_encryptedPanKeyEntryData != null) && (!m_encryptedPanKeyEntryData.trim().isEmpty());

	}

	/**
	 * Expects m_terminalCapabilities to be non-null; it is called only inside
	 * writeTerminalCapabilities after that check. It returns false when the 3-D Secure section is
	 * absent. The version and scheme helpers read that section, so they are reached only once it
	 * is known to exist.
	 */
	private boolean isThreeDSecureNodeNeeded() {
		if (m_terminalCapabilities.terminalCapabilitiesThreeDSecure == null)
			return false;
		// Example: a section that is present but whose five flags are all something other than
		// "true" returns false, so no ThreeDSecure element is written and EcomCnp then depends
		// only on e-commerce data.
		return isVersionSupportedNodeNeeded() || isSchemeSupportedNodeNeeded();

	}

	/**
	 * True when either version flag equals "true" exactly. Case and whitespace matter, so " true"
	 * counts as off.
	 */
	private boolean isVersionSupportedNodeNeeded() {
		return ((m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion1 != null && m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion1
				.equals("true")) || (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion2 != null && m_terminalCapabilities.terminalCapabilitiesThreeDSecure.threeDSecureVersion2
				.equals("true")));
	}

	/**
	 * Applies the same exact "true" comparison to the three scheme flags and is true when at least
	 * one matches.
	 */
	private boolean isSchemeSupportedNodeNeeded() {
		return ((m_terminalCapabilities.terminalCapabilitiesThreeDSecure.visa != null && m_terminalCapabilities.terminalCapabilitiesThreeDSecure.visa.equals("true"))
				|| (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.mastercard != null && m_terminalCapabilities.terminalCapabilitiesThreeDSecure.mastercard
						.equals("true")) || (m_terminalCapabilities.terminalCapabilitiesThreeDSecure.amex != null && m_terminalCapabilities.terminalCapabilitiesThreeDSecure.amex
						.equals("true")));
	}

	/**
	 * Writes at most one CardholderActivatedTerminal element whose Level text lists every key with
	 * the value "true", separated by single spaces. Example: "1" to "true", "2" to "false", "3" to
	 * "true" gives "1 3", in the map's iteration order. With no true value nothing is written.
	 * Values are compared by calling equals on them, so none may be null.
	 */
	private void addCatLevelsToXML(XMLWriter writer) throws IOException {

		for (String catLevelValue : m_terminalCapabilities.terminalCapabilitiesCatLevel.catLevelMap.values()) {
			// The outer loop only finds whether any value is true. The return after writing stops
			// it from repeating the element for later true values.
			if (catLevelValue.equals("true")) {
				writer.writeStartElement("CardholderActivatedTerminal");
				writer.writeStartElement("Level");
				StringBuilder sb = new StringBuilder();
				for (String key : m_terminalCapabilities.terminalCapabilitiesCatLevel.catLevelMap.keySet()) {
					if (m_terminalCapabilities.terminalCapabilitiesCatLevel.catLevelMap.get(key).equals("true")) {
						sb.append(key);
						sb.append(" ");
					}
				}
				// Drops the trailing space. The builder is never empty here because the outer loop
				// has already found a true value.
				sb.deleteCharAt(sb.length() - 1);
				writer.writeString(sb.toString());
				writer.writeEndElement();
				writer.writeEndElement();
				return;
			}
		}
	}

	/**
	 * Builds one "Name: value" line per listed field using the platform line separator, with null
	 * printed as "null". Only part of the state appears: DCC, billing, merchant fields, lane id
	 * and the 3-D Secure version are among those left out. Card data such as the PAN, CSC and
	 * tracks is printed as held.
	 */
	@Override
	public String toString() {
		String eol = System.getProperty("line.separator");
		String sep = ": ";
		StringBuilder str = new StringBuilder();
		str.append("REQUEST:");
		str.append(eol);
		str.append("Address");
		str.append(sep);
		str.append(m_address);
		str.append(eol);
		str.append("Amount");
		str.append(sep);
		str.append(m_amount);
		str.append(eol);
		str.append("AmountUnit");
		str.append(sep);
		str.append(m_amountUnit);
		str.append(eol);
		str.append("AuthCode");
		str.append(sep);
		str.append(m_authCode);
		str.append(eol);
		str.append("AutoConfirm");
		str.append(sep);
		str.append(m_autoConfirm);
		str.append(eol);
		str.append("BatchReference");
		str.append(sep);
		str.append(m_batchReference);
		str.append(eol);
		str.append("CardEaseReference");
		str.append(sep);
		str.append(m_cardEaseReference);
		str.append(eol);
		str.append("GwTransactionId");
		str.append(sep);
		str.append(m_transactionId);
		str.append(eol);
		str.append("CardHash");
		str.append(sep);
		str.append(m_cardHash);
		str.append(eol);
		str.append("CardHolderAddress");
		str.append(sep);
		str.append(m_cardHolderAddress);
		str.append(eol);
		str.append("CardHolderEmailAddress");
		str.append(sep);
		str.append(m_cardHolderEmailAddresses);
		str.append(eol);
		str.append("CardHolderName");
		str.append(sep);
		str.append(m_cardHolderName);
		str.append(eol);
		str.append("CardHolderPhoneNumbers");
		str.append(sep);
		str.append(m_cardHolderPhoneNumbers);
		str.append(eol);
		str.append("CardReference");
		str.append(sep);
		str.append(m_cardReference);
		str.append(eol);
		str.append("Contacless");
		str.append(sep);
		str.append(m_contactless);
		str.append(eol);
		str.append("CSC");
		str.append(sep);
		str.append(m_csc);
		str.append(eol);
		str.append("CurrencyCode");
		str.append(sep);
		str.append(m_currencyCode);
		str.append(eol);
		str.append("DeliveryAddress");
		str.append(sep);
		str.append(m_deliveryAddress);
		str.append(eol);
		str.append("DeliveryEmailAddress");
		str.append(sep);
		str.append(m_deliveryEmailAddresses);
		str.append(eol);
		str.append("DeliveryName");
		str.append(sep);
		str.append(m_deliveryName);
		str.append(eol);
		str.append("DeliveryPhoneNumbers");
		str.append(sep);
		str.append(m_deliveryPhoneNumbers);
		str.append(eol);
		str.append("ExpiryDate");
		str.append(sep);
		str.append(m_expiryDate);
		str.append(eol);
		str.append("ExpiryDateFormat");
		str.append(sep);
		str.append(m_expiryDateFormat);
		str.append(eol);
		str.append("ExtendedProperties");
		str.append(sep);
		str.append(m_extendedProperties);
		str.append(eol);
		str.append("FeatureTokens");
		str.append(sep);
		str.append(m_featureTokens);
		str.append(eol);
		str.append("ICCFallback");
		str.append(sep);
		str.append(m_iccFallback);
		str.append(eol);
		str.append("ICCTags");
		str.append(sep);
		str.append(m_iccTags);
		str.append(eol);
		str.append("ICCType");
		str.append(sep);
		str.append(m_iccType);
		str.append(eol);
		str.append("InvoiceAddress");
		str.append(sep);
		str.append(m_invoiceAddress);
		str.append(eol);
		str.append("InvoiceEmailAddress");
		str.append(sep);
		str.append(m_invoiceEmailAddresses);
		str.append(eol);
		str.append("InvoiceName");
		str.append(sep);
		str.append(m_invoiceName);
		str.append(eol);
		str.append("InvoicePhoneNumbers");
		str.append(sep);
		str.append(m_invoicePhoneNumbers);
		str.append(eol);
		str.append("IssueNumber");
		str.append(sep);
		str.append(m_issueNumber);
		str.append(eol);
		str.append("MachineReference");
		str.append(sep);
		str.append(m_machineReference);
		str.append(eol);
		str.append("ManualType");
		str.append(sep);
		str.append(m_manualType);
		str.append(eol);
		str.append("OfflineDateTime");
		str.append(sep);
		str.append(m_offlineDateTime);
		str.append(eol);
		str.append("OfflineDateTimeFormat");
		str.append(sep);
		str.append(m_offlineDateTimeFormat);
		str.append(eol);
		str.append("OriginatingIPAddress");
		str.append(sep);
		str.append(m_originatingIPAddress);
		str.append(eol);
		str.append("PAN");
		str.append(sep);
		str.append(m_pan);
		str.append(eol);
		str.append("Products");
		str.append(sep);
		str.append(m_products);
		str.append(eol);
		str.append("RequestType");
		str.append(sep);
		str.append(m_requestType);
		str.append(eol);
		str.append("SoftwareName");
		str.append(sep);
		str.append(m_softwareName);
		str.append(eol);
		str.append("SoftwareVersion");
		str.append(sep);
		str.append(m_softwareVersion);
		str.append(eol);
		str.append("StartDate");
		str.append(sep);
		str.append(m_startDate);
		str.append(eol);
		str.append("StartDateFormat");
		str.append(sep);
		str.append(m_startDateFormat);
		str.append(eol);
		str.append("SubType");
		str.append(sep);
		str.append(m_subType);
		str.append(eol);
		str.append("TerminalID");
		str.append(sep);
		str.append(m_terminalID);
		str.append(eol);
		str.append("ThreeDSecureCardHolderEnrolled");
		str.append(sep);
		str.append(m_3DSecureCardHolderEnrolled);
		str.append(eol);
		str.append("ThreeDSecureECI");
		str.append(sep);
		str.append(m_3DSecureECI);
		str.append(eol);
		str.append("ThreeDSecureIAV");
		str.append(sep);
		str.append(m_3DSecureIAV);
		str.append(eol);
		str.append("ThreeDSecureIAVAlgorithm");
		str.append(sep);
		str.append(m_3DSecureIAVAlgorithm);
		str.append(eol);
		str.append("ThreeDSecureIAVFormat");
		str.append(sep);
		str.append(m_3DSecureIAVFormat);
		str.append(eol);
		str.append("ThreeDSecureTransactionStatus");
		str.append(sep);
		str.append(m_3DSecureTransactionStatus);
		str.append(eol);
		str.append("ThreeDSecureXID");
		str.append(sep);
		str.append(m_3DSecureXID);
		str.append(eol);
		str.append("ThreeDSecureXIDFormat");
		str.append(sep);
		str.append(m_3DSecureXIDFormat);
		str.append(eol);
		str.append("Track1");
		str.append(sep);
		str.append(m_track1);
		str.append(eol);
		str.append("Track2");
		str.append(sep);
		str.append(m_track2);
		str.append(eol);
		str.append("Track3");
		str.append(sep);
		str.append(m_track3);
		str.append(eol);
		str.append("TransactionKey");
		str.append(sep);
		str.append(m_transactionKey);
		str.append(eol);
		str.append("UserReference");
		str.append(sep);
		str.append(m_userReference);
		str.append(eol);
		str.append("VoiceReferralResult");
		str.append(sep);
		str.append(m_voiceReferralResult);
		str.append(eol);
		str.append("VoidReason");
		str.append(sep);
		str.append(m_voidReason);
		str.append(eol);
		str.append("ZipCode");
		str.append(sep);
		str.append(m_zipCode);
		str.append(eol);
		str.append("ApiKey");
		str.append(sep);
		str.append(m_apiKey);
		str.append(eol);
		str.append("PosGuid");
		str.append(sep);
		str.append(m_posGuid);
		str.append(eol);
		str.append("CredentialOnFile");
		str.append(sep);
		str.append(m_credentialOnFile);
		str.append(eol);
		str.append("PointOfInteraction");
		str.append(sep);
		str.append(m_pointOfInteraction);
		str.append(eol);
		str.append("TerminalCapabilities");
		str.append(sep);
		str.append(m_terminalCapabilities);
		str.append(eol);
		return str.toString();
	}
}
