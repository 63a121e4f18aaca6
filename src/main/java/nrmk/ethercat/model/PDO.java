/*
 * Holds one PDO description bound from XML by JAXB. Fixed and Sm are attributes, and Name, Index,
 * Exclude and Entry are child elements. The enable flag, color, SmID, array and entry indexes,
 * interface name and owning device are marked @XmlTransient and exist only at run time. Most
 * values sit in JavaFX properties so views can bind to them through the *Property accessors, while
 * the plain getters and setters serve JAXB. Index and Exclude values have their first "#" turned
 * into "0" as they are stored, and the copy constructor gives the copy its own Entry list whose
 * entries point back to the copy.
 */
package nrmk.ethercat.model;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class PDO {
	
	private String	_Fixed;			
	/**
	 * Starts as "-1" rather than null, so a PDO whose Sm is never set still returns a non-null
	 * getSm().
	 */
	private StringProperty	_Sm = new SimpleStringProperty("-1");
	private StringProperty	_Name = new SimpleStringProperty();	
	private StringProperty	_Index = new SimpleStringProperty();
	private List<String>	_Exclude = new ArrayList<>();
	private List<Entry>		_Entry = new ArrayList<Entry>();
	private BooleanProperty		_Enable = new SimpleBooleanProperty(false);
	
	/**
	 * The default color is the text read as a base-16 number into an int; parseUnsignedInt reads
	 * it without a sign.
	 */
	private IntegerProperty _colorProperty = new SimpleIntegerProperty(Integer.parseUnsignedInt("333333",16));	
	private StringProperty	_SmID = new SimpleStringProperty();
	private int		_ArrayIndex;
	private int		_EntryIndex;
	private String	_InterfaceName;
	private Device	_slave= null;
	
	public PDO() {}
	
	/**
	 * Copies values field by field through the setters, so the Device reference is shared rather
	 * than copied. setIndex requires the source index to be non-null.
	 */
	public PDO(PDO pdo) {
		setFixed(pdo.getFixed());	
		setSm(pdo.getSm());
		setSmID(pdo.getSmID());
		setName(pdo.getName());
		setIndex(pdo.getIndex());
		setEnable(pdo.getEnable());
		setColor(pdo.getColor());
		setArrayIndex(pdo.getArrayIndex());
		setEntryIndex(pdo.getEntryIndex());
		setInterfaceName(pdo.getInterfaceName());
		setDevice(pdo.getDevice());
		_Exclude.clear();
		for (String string: pdo.getExclude()) {
			// Applies the same "#" to "0" rewrite as setExclude, e.g. "#x1A00" becomes "0x1A00".
			_Exclude.add(string.replaceFirst("#","0"));
		}
			
		_Entry.clear();
		for(Entry entry: pdo.getEntry()) {
			// Each entry is copied and pointed at this PDO, so the copy's entries do not report
			// the source PDO as their owner.
			Entry entryCopy = new Entry(entry);
			entryCopy.setPDO(this);
			_Entry.add(entryCopy);
		}
	}
		
	@XmlAttribute(name="Fixed")
	public String getFixed() {
		return _Fixed;
	}


	public void setFixed(String fixed) {
		this._Fixed = fixed;
	}


	@XmlAttribute(name="Sm")
	public String getSm() {
		return _Sm.get();
	}


	public void setSm(String sm) {
		this._Sm.set(sm);
	}
	
	public StringProperty getSmProperty() {
		return _Sm;
	}

	@XmlElement(name="Name")
	public String getName() {
		return _Name.get();
	}


	public void setName(String name) {
		this._Name.set(name);
	}

	public StringProperty nameProperty() {
		return _Name;
	}
	
	@XmlElement(name ="Index")
	public String getIndex() {
		return _Index.get();
	}


	public void setIndex(String index) {
		// Only the first "#" is replaced, and a null index makes replaceFirst throw
		// NullPointerException.
		this._Index.set(index.replaceFirst("#", "0"));
	}

	public StringProperty indexProperty() {
		return _Index;
	}

	@XmlElement(name="Exclude")
	public List<String> getExclude() {
		return _Exclude;
	}


	public void setExclude(List<String> exclude) {
		// Appends to the existing list rather than replacing it, so calling it twice keeps both
		// sets of values.
		for(String string: exclude)
			_Exclude.add(string.replaceFirst("#","0"));
	}


	@XmlElement(name="Entry")
	public List<Entry> getEntry() {
		return _Entry;
	}


	public void setEntry(List<Entry> entry) {
		// Stores the caller's list itself, so later changes to that list show up in this PDO, and
		// entries are not pointed at this PDO here.
		this._Entry = entry;
	}

	@XmlTransient
	public boolean getEnable() {
		return _Enable.get();
	}

	public void setEnable(boolean enable) {
		this._Enable.set(enable);
	}
	
	public BooleanProperty enableProperty() {
		return _Enable;
	}

	@XmlTransient
	public int getArrayIndex() {
		return _ArrayIndex;
	}


	public void setArrayIndex(int pdoIndex) {
		this._ArrayIndex = pdoIndex;
	}

	@XmlTransient
	public int getEntryIndex() {
		return _EntryIndex;
	}


	public void setEntryIndex(int entryIndex) {
		this._EntryIndex = entryIndex;
	}

	@XmlTransient
	public String getInterfaceName() {
		return _InterfaceName;
	}


	public void setInterfaceName(String interfaceName) {
		this._InterfaceName = interfaceName;
	}

	@Override
	public String toString() {
		return getIndex()+ " -- "+getName();
	}

	@XmlTransient
	public int getColor() {
		return _colorProperty.get();
	}

	public void setColor(int color) {
		_colorProperty.set(color);
	}
	
	public ObjectProperty<Integer> colorProperty() {
		// asObject() returns an Integer-typed ObjectProperty bidirectionally bound to the int
		// property, for views that need an object property.
		return _colorProperty.asObject();
	}
	
	@XmlTransient
	public void setDevice(Device device) {
		this._slave = device;
	}
	
	public Device getDevice() {
		return _slave;
	}
	
	@XmlTransient
	public String getSmID() {
		return _SmID.get();
	}

	public void setSmID(String smID) {
		this._SmID.set(smID);
	}
	
	public StringProperty getSmIDProperty() {
		return _SmID;
	}
}
