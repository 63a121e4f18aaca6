/*
 * Holds one receive PDO. Its sync manager number is the Sm attribute, and its index, name,
 * excluded PDOs and entries are child elements.
 */
package nrmk.ethercat.eni;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class for the ENI RxPdo element.
 */
@XmlRootElement(name = "RxPdo")
public class EniRxPdo {
	/** Private fields */
	private String _Sm;
	private String _Index;
	private String _Name;
	/**
	 * Starts empty, and ENISavingController adds nothing to it, so no Exclude elements are written
	 * for the PDOs it builds.
	 */
	private List<String> _Excludes;
	private List<EniEntry> _Entries;

	/** Constructors */
	public EniRxPdo() {
		_Excludes = new ArrayList<String>();
		_Entries = new ArrayList<EniEntry>();
	}

	/** Sm */
	@XmlAttribute(name = "Sm")
	public String getSm() {
		return _Sm;
	}

	public void setSm(String value) {
		_Sm = value;
	}

	/** Index */
	@XmlElement(name = "Index")
	public String getIndex() {
		return _Index;
	}

	public void setIndex(String value) {
		// Like EniEntry, swaps the first '0' for '#', so "0x1600" is stored as "#x1600".
		_Index = value.replaceFirst("0", "#");
	}

	/** Name */
	@XmlElement(name = "Name")
	public String getName() {
		return _Name;
	}

	public void setName(String value) {
		_Name = value;
	}

	/** Excludes */
	@XmlElement(name = "Exclude")
	public List<String> getExcludes() {
		return _Excludes;
	}

	public void setExcludes(List<String> value) {
		_Excludes = value;
	}

	/** Entries */
	@XmlElement(name = "Entry")
	public List<EniEntry> getEntries() {
		return _Entries;
	}

	public void setEntries(List<EniEntry> value) {
		_Entries = value;
	}
}
