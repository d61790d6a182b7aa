package com.tellalix;

/**
 * Keys of Request.setMerchantDefinedFields: merchant_defined_field_N is sent as Field id N.
 */
public class MerchantDefinedFieldsKeys {
	private static final String PREFIX = "merchant_defined_field_";

	/**
	 * @return N for a key merchant_defined_field_N; any other key is its own id
	 */
	public static String getXmlId(String key) {
		if (key != null && key.startsWith(PREFIX)) {
			return key.substring(PREFIX.length());
		}
		return key;
	}
}
