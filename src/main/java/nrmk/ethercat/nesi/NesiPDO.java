/*
 * JAXB binding for the saved settings of one PDO: the sync manager as an attribute, and the name,
 * index, enable flag and color as child elements. It appears only inside a device's RxPDO or TxPDO
 * lists.
 */
package nrmk.ethercat.nesi;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class NesiPDO {
	
	/*	XML Tags	*/
	private String _Sm; 
	private String _Name;  
	private String _Index; 
	/**
	 * The enable flag is written as 1 for enabled and 0 otherwise, and on load only 1 counts as
	 * enabled.
	 */
	private int _Enable;  
	private int _Color;  
	
	@XmlAttribute(name = "Sm")
	public String getSm() {
		return _Sm;
	}
	public void setSm(String sm) {
		this._Sm = sm;
	}
	@XmlElement(name = "Name")
	public String getName() {
		return _Name;
	}
	public void setName(String name) {
		this._Name = name;
	}
	@XmlElement(name = "Index")
	public String getIndex() {
		return _Index;
	}
	public void setIndex(String index) {
		this._Index = index;
	}
	@XmlElement(name = "Enable")
	public int getEnable() {
		return _Enable;
	}
	public void setEnable(int enable) {
		this._Enable = enable;
	}
	@XmlElement(name = "Color")
	public int getColor() {
		return _Color;
	}
	public void setColor(int color) {
		this._Color = color;
	}
}
