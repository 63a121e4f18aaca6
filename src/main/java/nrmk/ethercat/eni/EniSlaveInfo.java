/*
 * Holds one slave's identity and addresses, written as the Info element inside Slave. The root
 * name Slave given here applies only when this class is marshalled by itself.
 */
package nrmk.ethercat.eni;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Slave")
public class EniSlaveInfo {
	/** Private fields */
	private String _Name;
	/**
	 * Addresses and identity numbers are ints, so JAXB writes them in decimal: a vendor ID parsed
	 * from "0x0002" appears as 2.
	 */
	private int _PhysAddr;
	private int _AutoIncAddr;
	private String _Physics;
	/**
	 * Being signed ints, these fields hold at most 0x7FFFFFFF. ENISavingController fails while
	 * parsing any larger hex value before it reaches here.
	 */
	private int _VendorId;
	private int _ProductCode;
	private int _RevisionNo;
	private int _SerialNo;

	/** Constructors */
	public EniSlaveInfo() {
		// ENISavingController always replaces this default with the device's own physics value.
		_Physics = "YY";
	}

	/** Name */
	@XmlElement(name = "Name")
	public String getName() {
		return _Name;
	}

	public void setName(String value) {
		_Name = value;
	}

	/** Physical Address */
	@XmlElement(name = "PhysAddr")
	public int getPhysAddr() {
		return _PhysAddr;
	}

	public void setPhysAddr(int value) {
		_PhysAddr = value;
	}

	/** Auto inc Address */
	@XmlElement(name = "AutoIncAddr")
	public int getAutoIncAddr() {
		return _AutoIncAddr;
	}

	public void setAutoIncAddr(int value) {
		_AutoIncAddr = value;
	}

	/** Physics */
	@XmlElement(name = "Physics")
	public String getPhysics() {
		return _Physics;
	}

	public void setPhysics(String value) {
		_Physics = value;
	}

	/** Vendor ID */
	@XmlElement(name = "VendorId")
	public int getVendorId() {
		return _VendorId;
	}

	public void setVendorId(int value) {
		_VendorId = value;
	}

	/** Product Code */
	@XmlElement(name = "ProductCode")
	public int getProductCode() {
		return _ProductCode;
	}

	public void setProductCode(int value) {
		_ProductCode = value;
	}

	/** Revision No */
	@XmlElement(name = "RevisionNo")
	public int getRevisionNo() {
		return _RevisionNo;
	}

	public void setRevisionNo(int value) {
		_RevisionNo = value;
	}

	/** Serial No */
	@XmlElement(name = "SerialNo")
	public int getSerialNo() {
		return _SerialNo;
	}

	public void setSerialNo(int value) {
		_SerialNo = value;
	}
}
