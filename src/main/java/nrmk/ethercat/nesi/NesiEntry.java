/*
 * JAXB binding for one domain Entry. It holds the index and subindex of a PDO entry, its bit
 * length, its offset in the domain, the slave alias and position, a name, a data type and an
 * initial value. DeviceParent and PDOParent elements identify where the entry lives. The loader
 * finds the matching model entry by device identity, alias and position, then by PDO index and
 * name, then by entry index and subindex, and copies the remaining fields onto it.
 */
package nrmk.ethercat.nesi;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Entry")
public class NesiEntry {

	/*	XML Tags	*/
	private String _Index;
	private String _SubIndex;
	/**
	 * Bit length is kept as an int here, although the model keeps it as a string. The controllers
	 * convert with Integer.parseInt on save and by string concatenation on load, so "16" becomes
	 * 16 and then "16" again.
	 */
	private int _BitLen; 
	private int _Offset;
	private int _SlaveAlias;
	private int _SlavePosition;
	private String _Name;
	private String _DataType; 
	private String _InitValue;
	
	private NesiDeviceParent _DeviceParent;
	private NesiPDOParent _PDOParent;
	
	@XmlElement(name="Index")
	public String getIndex() {
		return _Index;
	}
	public void setIndex(String index) {
		this._Index = index;
	}
	@XmlElement(name="SubIndex")
	public String getSubIndex() {
		return _SubIndex;
	}
	public void setSubIndex(String subIndex) {
		this._SubIndex = subIndex;
	}
	@XmlElement(name="Name")
	public String getName() {
		return _Name;
	}
	public void setName(String name) {
		this._Name = name;
	}
	@XmlElement(name="DataType")
	public String getDataType() {
		return _DataType;
	}
	public void setDataType(String dataType) {
		this._DataType = dataType;
	}
	@XmlElement(name="InitValue")
	public String getInitValue() {
		return _InitValue;
	}
	public void setInitValue(String initValue) {
		this._InitValue = initValue;
	}
	@XmlElement(name="BitLen")
	public int getBitLen() {
		return _BitLen;
	}
	public void setBitLen(int bitLen) {
		this._BitLen = bitLen;
	}
	@XmlElement(name="Offset")
	public int getOffset() {
		return _Offset;
	}
	public void setOffset(int offset) {
		this._Offset = offset;
	}
	@XmlElement(name="SlaveAlias")
	public int getSlaveAlias() {
		return _SlaveAlias;
	}
	public void setSlaveAlias(int slaveAlias) {
		this._SlaveAlias = slaveAlias;
	}
	@XmlElement(name="SlavePosition")
	public int getSlavePosition() {
		return _SlavePosition;
	}
	public void setSlavePosition(int slavePosition) {
		this._SlavePosition = slavePosition;
	}
	@XmlElement(name="DeviceParent")
	public NesiDeviceParent getDeviceParent() {
		return _DeviceParent;
	}
	public void setDeviceParent(NesiDeviceParent parent) {
		this._DeviceParent = parent;
	}
	@XmlElement(name="PDOParent")
	public NesiPDOParent getPDOParent() {
		return _PDOParent;
	}
	public void setPDOParent(NesiPDOParent parent) {
		this._PDOParent = parent;
	}
}
