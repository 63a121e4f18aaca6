/*
 * Entry models one PDO entry. Its values sit in JavaFX properties so views can bind to them, and
 * JAXB maps only Index, SubIndex, BitLen, Name and DataType to XML elements; every other getter is
 * marked transient. Setters normalize what they receive, so stored text can differ from the input.
 * The copy constructor copies values but keeps a reference to the same PDO. The slave alias and
 * position properties can be swapped for another object's properties (Domain passes the device's),
 * after which both share one value.
 */
package nrmk.ethercat.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "Entry")
public class Entry {
	
	private StringProperty	_Index;		// Example: x1234, 1234, #x1234
	private StringProperty	_SubIndex;	// Example: 4, 2, #x02, x04
	private StringProperty 	_BitLen;	// Example: 8, 16, 32 ...
	private StringProperty 	_Name;		// Entry Name
	private StringProperty 	_DataType;	// Example: UINT8, UINT16, BIT8 ...
	private BooleanProperty _Enable;	// Enable/Disable
	private IntegerProperty _colorProperty;	// Color
	
	private StringProperty _InitValue;
	
	
	private PDO		_PDO;	// The PDO that this Entry belongs to
	
	private int _PDOMode;
	
	/**
	 * The range of the PDO
	 */
	private int 			_ArrayIndex;
	
	/**
	 * Index of the Entry within the Domain
	 */
	private int 			_DomainIndex;
	
	private IntegerProperty _SlavePosition;
	private IntegerProperty _SlaveAlias;
	
	/**
	 * Constructor for XML
	 */
	public Entry() {
		
		_Index 			= new SimpleStringProperty();
		_SubIndex 		= new SimpleStringProperty();
		_BitLen 		= new SimpleStringProperty();
		_Name 			= new SimpleStringProperty();
		_DataType 		= new SimpleStringProperty();
		_Enable 		= new SimpleBooleanProperty(true);
		// The default color is the integer parsed from the hex text "333333".
		_colorProperty 	= new SimpleIntegerProperty(Integer.parseUnsignedInt("333333",16));
		// Null means no initial value, and initValueProperty then returns null too.
		_InitValue		= null;
		
		_PDOMode = EtherCAT.NONE;
		
		_ArrayIndex 	= 0;
		_DomainIndex 	= 0;
		
		_SlavePosition 	= new SimpleIntegerProperty(0);
		_SlaveAlias 	= new SimpleIntegerProperty(0);
	}
	
	/**
	 * Constructor
	 * @param entry
	 */
	public Entry(Entry entry) {
		
		// The no-arg constructor runs first so every property exists before the setters below
		// write into it.
		this();
		
		// Values pass through the normalizing setters, so the copy holds normalized text. setIndex
		// needs a non-null index because it calls replaceFirst.
		this.setIndex(entry.getIndex());
		this.setSubIndex(entry.getSubIndex());
		this.setBitLen(entry.getBitLen());
		this.setName(entry.getName());
		this.setDataType(entry.getDataType());
		this.setEnable(entry.getEnable());
		this.setPDOMode(entry.getPDOMode());
		// Only the reference is copied, so the copy and the source point to the same PDO object.
		this.setPDO(entry.getPDO());
		
		this.setArrayIndex(entry.getArrayIndex());
		this.setDomainIndex(entry.getDomainIndex());
		this.setColor(entry.getColor());
		
		// These write into the copy's own new properties. Callers such as Domain replace them
		// afterwards with shared ones through setAliasProperty and setPositionProperty.
		this.setSlavePosition(entry.getSlavePosition());
		this.setSlaveAlias(entry.getSlaveAlias());
		
		// Init Value
		this.setInitValue(entry.getInitValue());
	}

	// -----------------------------------------------------
	// XML Getter & Setter
	// -----------------------------------------------------
	@XmlElement(name = "Index")
	public String getIndex() { return this._Index.get(); }
	/**
	 * The first '#' becomes '0', so "#x1234" is stored as "0x1234".
	 */
	public void setIndex(String index) { this._Index.set(index.replaceFirst("#", "0")); }
	public StringProperty getIndexProperty() { return this._Index; }
	
	@XmlElement(name = "SubIndex")
	public String getSubIndex() { return this._SubIndex.get(); }
	public void setSubIndex(String subIndex) {

		// A missing sub-index counts as 0.
		if(subIndex == null) subIndex = "0";


		// Hex text is parsed from the character after the first 'x' and stored as a decimal
		// string. For example "#x0A" becomes "0x0A", then "0A" is parsed to 10 and stored as "10",
		// while "4" stays "4". Text that is not a number throws NumberFormatException.
		subIndex = subIndex.replaceFirst("#", "0");

		int idxSub = subIndex.indexOf('x');	// Find "x"
		int num = 0;
		
		if(idxSub != -1) {
			num = Integer.parseInt(subIndex.substring(++idxSub), 16);
		}
		else	num = Integer.parseInt(subIndex);
		
		this._SubIndex.set(num + "");
	}
	public StringProperty getSubIndexProperty() { return this._SubIndex; }
	
	@XmlElement(name = "BitLen")
	public String getBitLen() { return this._BitLen.get(); }
	public void setBitLen(String bitLen) { this._BitLen.set(bitLen); }
	public StringProperty getBitLenProperty() { return this._BitLen; }
	
	@XmlElement(name = "Name")
	public String getName() { return this._Name.get(); }
	public void setName(String name) {
		
		if(name == null) {
			this._Name.set(name);
			return;
		}
		
		String newName = "";
		
		// Only letters and digits are kept. A letter at index 0, or one that follows a space in
		// the input, is upper-cased, and a digit at index 0 is dropped. For example "status word
		// 1" becomes "StatusWord1", and "1st" becomes "st".
		for(int i = 0; i < name.length(); i++) {
			
			char c = name.charAt(i);
			
			if(Character.isAlphabetic(c)) {
				
				if(i == 0 || name.charAt(i - 1) == ' ') newName += Character.toUpperCase(c);
				else									newName += c;
			} else if(i > 0 && Character.isDigit(c)) newName += c;
		}
		
		this._Name.set(newName);
	}
	public StringProperty getNameProperty() { return this._Name; }
	
	@XmlElement(name = "DataType")
	public String getDataType() { return this._DataType.get(); }
	public void setDataType(String dataType) {

		// A null data type, "BOOL" and "bool" are all stored as "UINT8".
		if(dataType != null && !dataType.equals("BOOL") && !dataType.equals("bool"))
			this._DataType.set(dataType);
		else 
			this._DataType.set("UINT8");
	}
	public StringProperty getDataTypeProperty() { return this._DataType; }
	
	@XmlTransient
	public boolean getEnable() { return this._Enable.get(); }
	public void setEnable(boolean enable) {

		this._Enable.set(enable);
	}
	public BooleanProperty enableProperty() { return this._Enable; }
	
	@XmlTransient
	public int getColor() { return this._colorProperty.get(); }
	public void setColor(int color) { this._colorProperty.set(color); }
	public IntegerProperty colorProperty() { return this._colorProperty; }
	
	@XmlTransient
	public String getInitValue() {
		if(this._InitValue == null) return null;
		return this._InitValue.get();
	}
	/**
	 * Passing null drops the property object itself, so a view bound to the old property no longer
	 * sees changes. A later non-null value creates a fresh property.
	 */
	public void setInitValue(String value) {
		
		if(value == null)
			_InitValue = null;
		else {
			if(_InitValue == null) _InitValue = new SimpleStringProperty();
			_InitValue.set(value);
		}
	}
	/**
	 * This returns null while no initial value is set; Domain checks for that null before applying
	 * its default.
	 */
	public StringProperty initValueProperty() { return this._InitValue; }
	
	@XmlTransient
	public PDO getPDO() { return this._PDO; }
	public void setPDO(PDO pdo) { this._PDO = pdo; }
	
	/**
	 * Get the PDO mode Enum
	 * @return the type of enum PDO
	 */
	@XmlTransient
	public int getPDOMode() { 
		
		return this._PDOMode;
	}
	
	/**
	 * Set the PDO mode Enum
	 * @param mode: EtherCAT.NONE, TxPDO, RxPDO
	 */
	public void setPDOMode(int mode) { 
		
		this._PDOMode = mode; 
	}
	
	@XmlTransient
	public int getArrayIndex() { return this._ArrayIndex; }
	public void setArrayIndex(int idx) { this._ArrayIndex = idx; }
	
	@XmlTransient
	public int getSlavePosition() { return _SlavePosition.get(); }
	public void setSlavePosition(int pos) { this._SlavePosition.set(pos); }
	@XmlTransient
	public IntegerProperty getPositionProperty() { return this._SlavePosition; }
	/**
	 * This replaces the property object rather than copying its value, so later reads and writes
	 * of the slave position go through the given property.
	 */
	public void setPositionProperty(IntegerProperty position) { 
		this._SlavePosition = position; 
		}
	
	@XmlTransient
	public int getSlaveAlias() { return this._SlaveAlias.get(); }
	public void setSlaveAlias(int alias) { this._SlaveAlias.set(alias); }
	@XmlTransient
	public IntegerProperty getAliasProperty() { return this._SlaveAlias; }
	/**
	 * As with the position, the alias property is shared with the caller, not copied.
	 */
	public void setAliasProperty(IntegerProperty alias) { this._SlaveAlias = alias; }
	
	@XmlTransient
	public int getDomainIndex() { return this._DomainIndex; }
	public void setDomainIndex(int idx) { this._DomainIndex = idx; }
	
	@Override
	public String toString() {
		
		// For example, index "0x6040" with name "ControlWord" prints as "0x6040 -- ControlWord".
		return this.getIndex() + " -- " + this.getName();
	}
}
