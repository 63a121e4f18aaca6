/*
 * Holds one slave's identity as decoded by ServiceSocketComm: alias, position, vendor ID and
 * product code, plus the revision and serial numbers that only verbose replies carry and that
 * otherwise stay 0.
 */
package nrmk.ethercat.socketcomm;

public class ServiceCommData {

	/**
	 * The wire values are kept as signed Java types, so an alias above 32767 reads as negative.
	 */
	private short _Alias;
	private short _Position;
	
	private int _VendorID;
	private int _ProdCode;
	private int _RevisionNo;
	private int _SerialNo;
	
	public void setAlias(short val) {
		_Alias = val;
	}
	
	public short getAlias() {
		return _Alias;
	}
	
	public void setPosition(short val) {
		_Position = val;
	}
	
	public short getPosition() {
		return _Position;
	}
	
	public void setVendorID(int val) {
		_VendorID = val;
	}
	
	public int getVendorID() {
		return _VendorID;
	}
	
	public void setProdCode(int val) {
		_ProdCode = val;
	}
	
	public int getProdCode() {
		return _ProdCode;
	}
	
	public void setRevisionNo(int val) {
		_RevisionNo = val;
	}
	
	public int getRevisionNo() {
		return _RevisionNo;
	}
	
	public void setSerialNo(int val) {
		_SerialNo = val;
	}
	
	public int getSerialNo() {
		return _SerialNo;
	}
}
