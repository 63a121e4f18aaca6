/*
 * Pairs a brand display name with its SlaveInfo. The SlaveInfo stays null until setSlaveInfo is
 * called, and toString returns only the name, so JavaFX lists and combo boxes show the name
 * directly.
 */
package nrmk.ethercat.model;

public class EtherCATSlaveBrand {

	private String _name;
	private SlaveInfo _slaveInfo;
	
	/**
	 * Constructor
	 * @param name
	 */
	public EtherCATSlaveBrand(String name) {
		super();
		_name = name;
	}
	
	// ----------------------------------
	// Getter & Setter
	// ----------------------------------
	public void setName(String name) { this._name = name; }
	public String getName() { return this._name; }
	
	public void setSlaveInfo(SlaveInfo slaveInfo) { this._slaveInfo = slaveInfo; }
	public SlaveInfo getSlaveInfo() { return this._slaveInfo; }
	// ----------------------------------------------------
	
	public String toString() { return this._name; }
}
