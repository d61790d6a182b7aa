/*
 * Holds one product line as strings: amount, category, code, description, currency code, name,
 * quantity, risk and type. The amount unit defaults to Minor. No value is parsed or validated
 * here.
 */
package com.tellalix;

/**
 * One product of a ProductList.
 */
public class Product {
	/**
	 * The amount is text read in the units of m_amountUnit. For example, "1050" with Minor and
	 * "10.50" with Major can mean the same sum, but nothing here converts between them.
	 */
	private String m_amount;
	private AmountUnit m_amountUnit = AmountUnit.Minor;
	private String m_category;
	private String m_code;
	private String m_description;
	private String m_currencyCode;
	private String m_name;
	/**
	 * The quantity is kept as text, so it is not multiplied into the amount or checked to be
	 * positive.
	 */
	private String m_quantity;
	private String m_risk;
	private String m_type;

	public String getAmount() {
		return m_amount;
	}

	public void setAmount(String amount) {
		m_amount = amount;
	}

	public AmountUnit getAmountUnit() {
		return m_amountUnit;
	}

	public void setAmountUnit(AmountUnit amountUnit) {
		m_amountUnit = amountUnit;
	}

	public String getCategory() {
		return m_category;
	}

	public void setCategory(String category) {
		m_category = category;
	}

	public String getCode() {
		return m_code;
	}

	public void setCode(String code) {
		m_code = code;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		m_description = description;
	}

	public String getCurrencyCode() {
		return m_currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		m_currencyCode = currencyCode;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getQuantity() {
		return m_quantity;
	}

	public void setQuantity(String quantity) {
		m_quantity = quantity;
	}

	public String getRisk() {
		return m_risk;
	}

	public void setRisk(String risk) {
		m_risk = risk;
	}

	public String getType() {
		return m_type;
	}

	public void setType(String type) {
		m_type = type;
	}
}
