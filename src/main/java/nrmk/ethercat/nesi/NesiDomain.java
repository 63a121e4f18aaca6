/*
 * JAXB binding for one Domain element: a name plus one repeated Entry element per entry connected
 * to the domain. The saving controller builds it, and the loader matches each entry back to a
 * device entry.
 */
package nrmk.ethercat.nesi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Domain")
public class NesiDomain {
	
	/*	XML Tags	*/
	private String _Name;
	private List<NesiEntry> _Entries = new ArrayList<NesiEntry>();
	
	@XmlElement(name="Name")
	public String getName() {
		return _Name;
	}
	public void setName(String name) {
		this._Name = name;
	}
	@XmlElement(name="Entry")
	public List<NesiEntry> getEntry() {
		return _Entries;
	}
	public void setEntry(List<NesiEntry> lists) {
		this._Entries = lists;
	}
}
