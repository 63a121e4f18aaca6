/*
 * Maps the Vendor element with Id and Name children. Id defaults to "0", and both setters turn the
 * first "#" into "0" and require non-null input.
 */
package nrmk.ethercat.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Vendor")
public class Vendor {
	private String _id;
	private String _name;
	public Vendor() {
		_id="0";
	}
	
	
	@XmlElement(name = "Id")
	public String getId() {
		return _id;
	}
	public void setId(String id) {
		_id = id.replaceFirst("#", "0");
	}
	
	@XmlElement(name = "Name")
	public String getName() {
		return _name;
	}
	/**
	 * Stores the name in lower case with its first letter capitalized.
	 */
	public void setName(String name) {
		name = name.replaceFirst("#", "0");
		name = name.toLowerCase();
		// An empty name makes charAt(0) throw StringIndexOutOfBoundsException. For example, "#abc
		// TECH" becomes "0abc tech", and upper-casing leaves the leading "0" as it is.
		char first = name.charAt(0);
		_name = Character.toUpperCase(first) + name.substring(1, name.length());
		
	}
}
