/*
 * Maps one Sm element: its text content goes to value, and its sizes, start address, control byte,
 * enable and watchdog come from attributes. The size, start address and control byte setters keep
 * null as null and otherwise turn the first "#" into "0". Enable and Watchdog are stored
 * unchanged. The copy constructor runs every value through these same setters.
 */
package nrmk.ethercat.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name="Sm")

public class Sm {
	private String		_value;	
	private String		_MinSize;
	private String		_MaxSize;
	private String		_DefaultSize;
	private String		_StartAddress;
	private String		_ControlByte;
	private String		_Enable;
	private String		_Watchdog;
	

	public Sm() {
		
	}
	/**
	 * Sending the copy's values back through the setters leaves a value already rewritten, such as
	 * "0x1000", unchanged, because it no longer contains a "#".
	 */
	public Sm(Sm sm) {
		setValue(sm.getValue());
		setMinSize(sm.getMinSize());
		setMaxSize(sm.getMaxSize());
		setDefaultSize(sm.getDefaultSize());
		setStartAddress(sm.getStartAddress());
		setControlByte(sm.getControlByte());
		setEnable(sm.getEnable());
		setWatchdog(sm.getWatchdog());		
	}
		
	@XmlValue
	public String getValue() {
		return this._value;
	}
	public void setValue(String value) {
		this._value = value;
	}
	
	@XmlAttribute(name="MinSize")
	public String getMinSize() {
		return this._MinSize;
	}
	
	public void setMinSize(String minSize) {
		// Null is kept as null, so a missing attribute does not throw, unlike the setters in Type
		// and Vendor.
		if(minSize == null) {
			this._MinSize = minSize;			
		}else {
			this._MinSize = minSize.replaceFirst("#", "0");
		}
	}
	
	@XmlAttribute(name="MaxSize")
	public String getMaxSize() {
		return this._MaxSize;
	}
	
	public void setMaxSize(String maxSize) {
		if(maxSize == null) {
			this._MaxSize = maxSize;			
		}else {
			this._MaxSize = maxSize.replaceFirst("#", "0");
		}
	}
	
	@XmlAttribute(name="DefaultSize")
	public String getDefaultSize() {
		return this._DefaultSize;
	}
	
	public void setDefaultSize(String defaultSize) {
		if(defaultSize == null) {
			this._DefaultSize = defaultSize;			
		}else {
			this._DefaultSize = defaultSize.replaceFirst("#", "0");
		}
	}
	
	@XmlAttribute(name="StartAddress")
	public String getStartAddress() {
		return this._StartAddress;
	}
	
	public void setStartAddress(String startAddress) {
		if(startAddress == null) {
			this._StartAddress = startAddress;			
		}else {
			this._StartAddress = startAddress.replaceFirst("#", "0");
		}
	}
	
	@XmlAttribute(name="ControlByte")
	public String getControlByte() {
		return this._ControlByte;
	}
	
	public void setControlByte(String controlByte) {
		if(controlByte == null) {
			this._ControlByte = controlByte;			
		}else {
			this._ControlByte = controlByte.replaceFirst("#", "0");
		}
	}
	
	@XmlAttribute(name="Enable")
	public String getEnable() {
		return this._Enable;
	}
	
	public void setEnable(String enable) {
		// Stored verbatim, with no "#" rewrite applied to Enable or Watchdog.
		this._Enable = enable;
	}
	
	@XmlAttribute(name="Watchdog")
	public String getWatchdog() {
		return this._Watchdog;
	}
	
	public void setWatchdog(String watchdog) {
		this._Watchdog = watchdog;
	}
	
	@Override
	public String toString() {
		// Returns the element text, which is null if it was never set.
		return this._value;
	}
}
