/*
 * Holds the master's Info element. The constructor fills every field, so a caller only needs the
 * setters for values that differ.
 */
package nrmk.ethercat.eni;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class for the ENI Master Info element.
 */
@XmlRootElement(name = "Info")
public class EniMasterInfo {
	/** Private fields */
	private String _Name;
	private String _Destination;
	private String _Source;
	private String _EtherType;

	/** Constructors */
	public EniMasterInfo() {
		_Name = "EtherCAT Master";
		// Destination, Source and EtherType are written as plain strings, with the "#x" prefix
		// kept as text.
		_Destination = "#xffffffffffff";
		_Source = "#xffffffffffff";
		_EtherType = "#x88a4";
	}

	/** Name */
	@XmlElement(name = "Name")
	public String getName() {
		return _Name;
	}

	public void setName(String value) {
		_Name = value;
	}

	/** Destination */
	@XmlElement(name = "Destination")
	public String getDestination() {
		return _Destination;
	}

	public void setDestination(String value) {
		_Destination = value;
	}

	/** Source */
	@XmlElement(name = "Source")
	public String getSource() {
		return _Source;
	}

	public void setSource(String value) {
		_Source = value;
	}

	/** EtherType */
	@XmlElement(name = "EtherType")
	public String getEtherType() {
		return _EtherType;
	}

	public void setEtherType(String value) {
		_EtherType = value;
	}
}
