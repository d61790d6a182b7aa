/*
 * Holds dynamic currency conversion values. Amounts, rates and the currency code are kept as
 * strings exactly as set, with no parsing or range check. Two separate unit fields describe the
 * main amount and the commission amount.
 */
package com.tellalix;

/**
 * Dynamic currency conversion data; sent only when it has an amount.
 */
public class DCC {
	private String m_amount;
	private String m_currencyCode;
	/**
	 * Both unit fields default to Minor. A caller passing amounts in major units must set the
	 * matching unit itself, because nothing is inferred from the amount text.
	 */
	private AmountUnit m_amountUnit = AmountUnit.Minor;
	private String m_amountOther;
	private String m_amountOtherTransactionFee;
	private String m_amountTip;
	/**
	 * The exchange and margin rates are stored verbatim, so their decimal format is whatever the
	 * caller supplies.
	 */
	private String m_exchangeRate;
	private String m_marginRate;
	private String m_commissionAmount;
	/**
	 * This unit is independent of m_amountUnit. Setting one leaves the other at its own value.
	 */
	private AmountUnit m_commisssionAmountUnit = AmountUnit.Minor;

	public String getAmount() {
		return m_amount;
	}

	public void setAmount(String amount) {
		m_amount = amount;
	}

	public String getCurrencyCode() {
		return m_currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		m_currencyCode = currencyCode;
	}

	public AmountUnit getAmountUnit() {
		return m_amountUnit;
	}

	public void setAmountUnit(AmountUnit amountUnit) {
		m_amountUnit = amountUnit;
	}

	public String getAmountOther() {
		return m_amountOther;
	}

	public void setAmountOther(String amountOther) {
		m_amountOther = amountOther;
	}

	public String getAmountOtherTransactionFee() {
		return m_amountOtherTransactionFee;
	}

	public void setAmountOtherTransactionFee(String amountOtherTransactionFee) {
		m_amountOtherTransactionFee = amountOtherTransactionFee;
	}

	public String getAmountTip() {
		return m_amountTip;
	}

	public void setAmountTip(String amountTip) {
		m_amountTip = amountTip;
	}

	public String getExchangeRate() {
		return m_exchangeRate;
	}

	public void setExchangeRate(String exchangeRate) {
		m_exchangeRate = exchangeRate;
	}

	public String getMarginRate() {
		return m_marginRate;
	}

	public void setMarginRate(String marginRate) {
		m_marginRate = marginRate;
	}

	public String getCommissionAmount() {
		return m_commissionAmount;
	}

	public void setCommissionAmount(String commissionAmount) {
		m_commissionAmount = commissionAmount;
	}

	public AmountUnit getCommisssionAmountUnit() {
		return m_commisssionAmountUnit;
	}

	public void setCommisssionAmountUnit(AmountUnit commisssionAmountUnit) {
		m_commisssionAmountUnit = commisssionAmountUnit;
	}
}
