/*
 * Maps the Type element: its text content plus the ProductCode, RevisionNo, SerialNo and UseLrdLwr
 * attributes. The no-arg constructor seeds ProductCode, RevisionNo and SerialNo with "0", and
 * their setters turn the first "#" into "0" and require non-null input.
 */
package nrmk.ethercat.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "Type")

public class Type {
	private String _value;
	private String _ProductCode;
	private String _RevisionNo;
	private String _UseLrdLwr;
	private String _SerialNo;
	
	public Type() {
		_ProductCode="0";
		_RevisionNo="0";
		_SerialNo="0";
	}
	public Type(Type type) {
		// Sets no "0" defaults itself and relies on the source's values instead. These are
		// non-null for product code, revision and serial number, since those setters reject null.
		setValue(type.getValue());
		setProductCode(type.getProductCode());
		setRevisionNo(type.getRevisionNo());
		setUseLrdLwr(type.getUseLrdLwr());
		setSerialNo(type.getSerialNo());
	}
	
	@XmlValue
	public String getValue() {
		return _value;
	}
	
	public void setValue(String value) {
		_value = value;
	}
	
	@XmlAttribute(name = "ProductCode")
	public String getProductCode() {
		return _ProductCode;
	}
	
	public void setProductCode(String productCode) {
		_ProductCode = productCode.replaceFirst("#", "0");
	}
	
	@XmlAttribute(name = "RevisionNo")
	public String getRevisionNo() {
		return _RevisionNo;
	}
	
	public void setRevisionNo(String revisionNo) {
		_RevisionNo = revisionNo.replaceFirst("#", "0");
	}
	
	@XmlAttribute(name = "SerialNo")
	public String getSerialNo() {
		return _SerialNo;
	}
	
	public void setSerialNo(String serialNo) {
		_SerialNo = serialNo.replaceFirst("#", "0");
	}
	
	@XmlAttribute(name = "UseLrdLwr")
	public String getUseLrdLwr() {
		return _UseLrdLwr;
	}
	
	public void setUseLrdLwr(String useLrdLwr) {
		// Stored as given, with no "#" rewrite.
		_UseLrdLwr = useLrdLwr;
	}
}
