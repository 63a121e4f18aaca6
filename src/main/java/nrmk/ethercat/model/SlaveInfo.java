/*
 * JAXB root for the EtherCATInfo document. The Version attribute and the Vendor and Descriptions
 * child elements are filled through the setters after the no-arg constructor runs, and nothing
 * here checks them or gives them defaults.
 */
package nrmk.ethercat.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "EtherCATInfo")
public class SlaveInfo {
	private String _version;
	private Vendor _vendor;
	private Descriptions _descriptions;
		
	public SlaveInfo() {
		
	}
		
	@XmlAttribute(name = "Version")
	public String getVersion() {
		return _version;
	}
	public void setVersion(String version) {
		_version = version;
	}
	
	@XmlElement(name = "Vendor")
	public Vendor getVendor() {
		return _vendor;
	}
	public void setVendor(Vendor vendor) {
		this._vendor = vendor;
	}
	
	@XmlElement(name = "Descriptions")
	public Descriptions getDescriptions() {
		return _descriptions;
	}
	public void setDescriptions(Descriptions descriptions) {
		this._descriptions = descriptions;
	}
}
