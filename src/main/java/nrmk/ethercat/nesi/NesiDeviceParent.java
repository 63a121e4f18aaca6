/*
 * JAXB binding for the DeviceParent element. It names a device by its text content and identifies
 * it through product code, revision, serial number, alias and position attributes. It is embedded
 * both in a saved device, describing that device's parent slave, and in a domain entry, where the
 * loader compares it against loaded slaves.
 */
package nrmk.ethercat.nesi;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "DeviceParent")
public class NesiDeviceParent {
	/*	XML Tags	*/
	private String _Name;
	private String _ProductCode = "0";
	private String _RevisionNo = "0";
	private String _SerialNo = "0";
	private int _Alias = 0;
	private int _Position = 0;
	
	/**
	 * The parent's name is the element's text content, not an attribute or child element.
	 */
	@XmlValue
	public String getValue() {
		return _Name;
	}
	public void setValue(String name) {
		this._Name = name;
	}
	@XmlAttribute(name="ProductCode")
	public String getProductCode() {
		return _ProductCode;
	}
	public void setProductCode(String productCode) {
		this._ProductCode = productCode;
	}
	@XmlAttribute(name="RevisionNo")
	public String getRevisionNo() {
		return _RevisionNo;
	}
	public void setRevisionNo(String revisionNo) {
		this._RevisionNo = revisionNo;
	}
	@XmlAttribute(name="SerialNo")
	public String getSerialNo() {
		return _SerialNo;
	}
	public void setSerialNo(String serialNo) {
		this._SerialNo = serialNo;
	}
	@XmlAttribute(name="Alias")
	public int getAlias() {
		return _Alias;
	}
	public void setAlias(int alias) {
		this._Alias = alias;
	}
	@XmlAttribute(name="Position")
	public int getPosition() {
		return _Position;
	}
	public void setPosition(int position) {
		this._Position = position;
	}
}
