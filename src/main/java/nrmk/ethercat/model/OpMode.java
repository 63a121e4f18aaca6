/*
 * A JAXB-mapped operation mode with a name, a description, an assign-activate hex string, a Sync0
 * cycle time and a Sync0 shift time. Only AssignActivate is held in a JavaFX property, so it is
 * the only value a view can bind to. The copy constructor rebuilds the cycle-time object instead
 * of sharing it.
 */
package nrmk.ethercat.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "OpMode")
public class OpMode {

	private String _Name;
	private String _Desc;
	private CycleTimeSync0 	_CycleTimeSync0;
	private String 			_ShiftTimeSync0;
	
	private StringProperty 				_AssignActivate		;	// Assign Activate HEX Example: #x0000
	
	/**
	 * Constructor for XML
	 */
	public OpMode() {
		
		// The property has to exist here because JAXB builds instances through this constructor
		// and then calls setAssignActivate. All other fields stay null until set.
		_AssignActivate		= new SimpleStringProperty();
		
	}


	/**
	 * Constructor
	 * @param opMode
	 */
	public OpMode(OpMode opMode) {
		
		this();
		
		this.setName(opMode.getName());
		this.setDesc(opMode.getDesc());
		this.setAssignActivate(opMode.getAssignActivate());
		this.setShiftTimeSync0(opMode.getShiftTimeSync0());
		
		// A new CycleTimeSync0 is built from the source's object, so changing it on the copy does
		// not touch the original.
		this._CycleTimeSync0 = new CycleTimeSync0(opMode.getCycleTimeSync0());
	}

	// ---------------------------------------------------------------
	// Getter & Setter
	// ---------------------------------------------------------------
	@XmlElement(name = "Name")
	public String getName() { return _Name; }
	public void setName(String name) { this._Name = name; }
	
	@XmlElement(name = "Desc")
	public String getDesc() { return _Desc; }
	public void setDesc(String desc) { this._Desc = desc; }
	
	@XmlElement(name = "AssignActivate")
	public String getAssignActivate() { return _AssignActivate.get(); }
	/**
	 * The first '#' becomes '0', so "#x0000" is stored as "0x0000". The value must not be null,
	 * and the copy constructor passes whatever the source holds.
	 */
	public void setAssignActivate(String assignActivate) { this._AssignActivate.set(assignActivate.replaceFirst("#", "0")); }
	public StringProperty getAssignActivateProperty() { return this._AssignActivate; }
	
	@XmlElement(name = "CycleTimeSync0")
	public CycleTimeSync0 getCycleTimeSync0() { return _CycleTimeSync0; }
	public void setCycleTimeSync0(CycleTimeSync0 cycle) { this._CycleTimeSync0 = cycle; }
	
	@XmlElement(name = "ShiftTimeSync0")
	public String getShiftTimeSync0() { return _ShiftTimeSync0; }
	public void setShiftTimeSync0(String time) { this._ShiftTimeSync0 = time; }
	
	
}
