/*
 * JAXB binding for one saved slave device in a NESI file. Product code, revision and serial number
 * are written as attributes of the Device element; everything else is written as child elements,
 * including a DeviceParent and repeated RxPDO and TxPDO elements. NesiSavingController fills it
 * from a model device, and NesiLoadingController reads it back to rebuild that device.
 */
package nrmk.ethercat.nesi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Device")
public class NesiDevice {
	
	/*	XML Tags	*/
	private String _VendorName;
	private String _Name;
	/**
	 * The identity strings default to "0", so a device that never has them set still yields
	 * non-null values for the string comparisons done while loading.
	 */
	private String _ProductCode = "0";
	private String _RevisionNo = "0";
	private String _SerialNo = "0";
	private int _Alias = 0;
	private int _Position = 0;
	private int _Origin = 0;
	private int _Color;
	private NesiDeviceParent _Parent;
	private String _IconPath;
	/**
	 * The PDO lists start empty rather than null, so the saving controller can append to them
	 * through getRxPDO and getTxPDO without calling a setter.
	 */
	private List<NesiPDO> _RxPDOs = new ArrayList<NesiPDO>();
	private List<NesiPDO> _TxPDOs = new ArrayList<NesiPDO>();
	
	@XmlAttribute(name="ProductCode")
	public String getProductCode() {
		return _ProductCode;
	}
	public void setProductCode(String productCode) {
		this._ProductCode = productCode;
	}
	@XmlAttribute(name="RevisionNo")
	public String getRevisionNo() {
		return _RevisionNo;
	}
	public void setRevisionNo(String revisionNo) {
		this._RevisionNo = revisionNo;
	}
	@XmlAttribute(name="SerialNo")
	public String getSerialNo() {
		return _SerialNo;
	}
	public void setSerialNo(String serialNo) {
		this._SerialNo = serialNo;
	}
	@XmlElement(name="VendorName")
	public String getVendorName() {
		return _VendorName;
	}
	public void setVendorName(String vendorName) {
		this._VendorName = vendorName;
	}
	@XmlElement(name="Name")
	public String getName() {
		return _Name;
	}
	public void setName(String name) {
		this._Name = name;
	}
	@XmlElement(name="DeviceParent")
	public NesiDeviceParent getDeviceParent() {
		return _Parent;
	}
	public void setDeviceParent(NesiDeviceParent parent) {
		this._Parent = parent;
	}
	@XmlElement(name="Alias")
	public int getAlias() {
		return _Alias;
	}
	public void setAlias(int alias) {
		this._Alias = alias;
	}
	@XmlElement(name="Position")
	public int getPosition() {
		return _Position;
	}
	public void setPosition(int position) {
		this._Position = position;
	}
	@XmlElement(name="Origin")
	public int getOrigin() {
		return _Origin;
	}
	public void setOrigin(int origin) {
		this._Origin = origin;
	}
	@XmlElement(name="Color")
	public int getColor() {
		return _Color;
	}
	public void setColor(int color) {
		this._Color = color;
	}
	@XmlElement(name="IconPath")
	public String getIconPath() {
		return _IconPath;
	}
	public void setIconPath(String iconPath) {
		this._IconPath = iconPath;
	}
	/**
	 * Each NesiPDO in the list becomes its own repeated RxPDO element. The getter hands out the
	 * live list, so additions through it change this device.
	 */
	@XmlElement(name="RxPDO")
	public List<NesiPDO> getRxPDO() {
		return _RxPDOs;
	}
	public void setRxPDO(List<NesiPDO> lists) {
		this._RxPDOs = lists;
	}
	@XmlElement(name="TxPDO")
	public List<NesiPDO> getTxPDO() {
		return _TxPDOs;
	}
	public void setTxPDO(List<NesiPDO> lists) {
		this._TxPDOs = lists;
	}
}
