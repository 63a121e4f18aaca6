/*
 * Root of a NESI file, the NeuromekaEcatSystemInfo element. It holds three repeated child lists:
 * EtherCATInfo slave descriptions, saved Device elements and Domain elements. The lists start
 * empty, so the saving controller appends to them through the getters, and the loader iterates
 * them after unmarshalling.
 */
package nrmk.ethercat.nesi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import nrmk.ethercat.model.SlaveInfo;

@XmlRootElement(name = "NeuromekaEcatSystemInfo")
public class NesiRoot {
	
	/*	XML Tags	*/
	private List<SlaveInfo> _ESIes = new ArrayList<SlaveInfo>();
	private List<NesiDevice> _Devices = new ArrayList<NesiDevice>();
	private List<NesiDomain> _Domains = new ArrayList<NesiDomain>();
	
	@XmlElement(name="EtherCATInfo")
	public List<SlaveInfo> getESI() {
		return _ESIes;
	}
	public void setESI(List<SlaveInfo> lists) {
		this._ESIes = lists;
	}
	@XmlElement(name="Device")
	public List<NesiDevice> getDevice() {
		return _Devices;
	}
	public void setDevice(List<NesiDevice> lists) {
		this._Devices = lists;
	}
	@XmlElement(name="Domain")
	public List<NesiDomain> getDomain() {
		return _Domains;
	}
	public void setDomain(List<NesiDomain> lists) {
		this._Domains = lists;
	}
}
