package com.tellalix;

/**
 * Purchase level 2 data: PO number and tax amount.
 */
public class PurchaseLevel2Data {
	private String m_poNumber;
	private String m_taxAmount;

	public String getPONumber() {
		return m_poNumber;
	}

	public void setPONumber(String poNumber) {
		m_poNumber = poNumber;
	}

	public String getTaxAmount() {
		return m_taxAmount;
	}

	public void setTaxAmount(String taxAmount) {
		m_taxAmount = taxAmount;
	}
}
