/*
 * Holds optional device details (make, model, serial number, firmware name and version) as
 * strings. All of them start null, and each setter stores its value unchecked.
 */
package com.tellalix;

/**
 * The device the transaction is taken on; each non-null part is a POI attribute.
 */
public class PointOfInteraction {
	private String m_make;
	private String m_model;
	private String m_serialNumber;
	private String m_firmwareName;
	private String m_firmwareVersion;

	public String getMake() {
		return m_make;
	}

	public void setMake(String make) {
		m_make = make;
	}

	public String getModel() {
		return m_model;
	}

	public void setModel(String model) {
		m_model = model;
	}

	public String getSerialNumber() {
		return m_serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		m_serialNumber = serialNumber;
	}

	public String getFirmwareName() {
		return m_firmwareName;
	}

	public void setFirmwareName(String firmwareName) {
		m_firmwareName = firmwareName;
	}

	public String getFirmwareVersion() {
		return m_firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		m_firmwareVersion = firmwareVersion;
	}
}
