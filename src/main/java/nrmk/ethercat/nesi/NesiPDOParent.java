/*
 * JAXB binding naming the PDO that owns a domain entry. The loader requires both name and index to
 * equal a model PDO's values before searching its entries.
 */
package nrmk.ethercat.nesi;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PDOParent")
public class NesiPDOParent {
	
	/*	XML Tags	*/
	private String _Name;
	private String _Index;
	
	@XmlElement(name="Name")
	public String getName() {
		return _Name;
	}
	public void setName(String name) {
		this._Name = name;
	}
	@XmlElement(name="Index")
	public String getIndex() {
		return _Index;
	}
	public void setIndex(String index) {
		this._Index = index;
	}
}
