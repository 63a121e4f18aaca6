/*
 * Models one slave device read from XML by JAXB and shown through JavaFX properties. Mapped
 * elements carry the type, name, Fmmu, Sm, PDO and Dc data; runtime state marked @XmlTransient
 * (enable flags, position, alias, colour, vendor, icon) lives in observable properties that views
 * can bind to. The copy constructor builds a separate working copy: it deep-copies type, Dc, Sm,
 * PDOs and SDOs and points each PDO copy at the new device. copyDevice instead takes over another
 * device's lists and property objects by reference. Several paths build the name as vendor_product
 * from a two-element interface-name list.
 */
package nrmk.ethercat.model;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.image.Image;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "Device")
public class Device {
    private StringProperty _Name;
    private Type _Type;
    private String _Physics;
    private List<String> _Fmmu;
    private List<Sm> _Sm;
    private List<PDO> _RxPdo;
    private List<PDO> _TxPdo;
    private List<Entry> _ReadSdo;
    private List<Entry> _WriteSdo;
    private Dc _Dc;
    private BooleanProperty _Enable;
    private BooleanProperty _Connected;
    /**
     * Plain RGB int; the default 0x333333 is 3355443.
     */
    private int _color;
    private ObjectProperty<Integer> _ArrayIndex;
    private IntegerProperty _Position;
    private IntegerProperty _Alias;
    private int _Origin;
    /**
     * The copy constructor sets this to the copy itself, and copyDevice takes over the source's
     * value.
     */
    private Device _parentSlave;
    private Vendor _Vendor;
    private StringProperty _iconPath;
    private ObjectProperty<Image> _icon;
    /**
     * Created empty, with a capacity of 2 only. Both setInterfaceName overloads call set(0) and
     * set(1), which throw IndexOutOfBoundsException until the copy constructor's add calls have
     * filled both slots.
     */
    private List<String> _interfaceName;
    private BooleanProperty _DCEnable;
    private BooleanProperty _RefClockEnable;

    public Device() {
        _Name = new SimpleStringProperty("");
        _ArrayIndex = new SimpleObjectProperty<>(0);
        _iconPath = new SimpleStringProperty("");
        _icon = new SimpleObjectProperty<>();
        _Fmmu = new ArrayList<>();
        _Sm = new ArrayList<>();
        _RxPdo = new ArrayList<>();
        _TxPdo = new ArrayList<>();
        _ReadSdo = new ArrayList<>();
        _WriteSdo = new ArrayList<>();
        _Enable = new SimpleBooleanProperty(true);
        _Connected = new SimpleBooleanProperty(false);
        _interfaceName = new ArrayList<>(2);
        _color = Integer.parseUnsignedInt("333333", 16);
        _Origin = 0;
        _parentSlave = null;
        _Vendor = null;
        _Position = new SimpleIntegerProperty(0);
        _RefClockEnable = new SimpleBooleanProperty(false);
        _DCEnable = new SimpleBooleanProperty(true);
        _Alias = new SimpleIntegerProperty(0);
    }

    /**
     * Calls this() first, so every list and property exists before the copied values are written
     * into them.
     */
    public Device(Device slave) {
        this();
        _parentSlave = this;
        // A source with no type leaves _Type null, while a missing Dc falls back to a fresh
        // default Dc.
        if (slave.getType() != null)
            _Type = new Type(slave.getType());
        if (slave.getDc() != null)
            _Dc = new Dc(slave.getDc());
        else
            _Dc = new Dc();
        // A null vendor is allowed here; the copy then has an empty vendor name.
        if (slave.getVendor() != null)
            this.setVendor(slave.getVendor());
        this.setPhysics(slave.getPhysics());
        this.setEnable(slave.getEnable());
        this.setConnected(slave.isConnected());
        this.setColor(slave.getColor());
        this.setAlias(slave.getAlias());
        this.setPosition(slave.getPosition());
        this.setOrigin(slave.getOrigin());
        this.setArrayIndex(slave.getArrayIndex());
        this.setDCEnable(slave.getDCEnable());
        this.setRefClockEnable(slave.getRefClockEnable());
        // Slot 0 is the vendor name, or "" when there is no vendor, and slot 1 is the source's
        // name. For vendor "Big" and name "X100", the copy is named "Big_X100" after setName's
        // sanitising.
        this._interfaceName.add(0, slave.getVendor() != null ? slave.getVendor().getName() : "");
        this._interfaceName.add(1, slave.getName());
        this.setName(_interfaceName.get(0) + "_" + _interfaceName.get(1));
        this._Fmmu.clear();
        if (slave.getFmmu() != null) {
            for (String fmmu : slave.getFmmu()) {
                // Fmmu strings are immutable, so sharing each element is enough here.
                this._Fmmu.add(fmmu);
            }
        }
        this._Sm.clear();
        if (slave.getSm() != null) {
            for (Sm sm : slave.getSm()) {
                this._Sm.add(new Sm(sm));
            }
        }
        this._RxPdo.clear();
        if (slave.getRxPdo() != null) {
            for (PDO pdo : slave.getRxPdo()) {
                PDO pdo2 = new PDO(pdo);
                // Each PDO copy is re-pointed at this device, so it does not refer back to the
                // source device.
                pdo2.setDevice(this);
                this._RxPdo.add(pdo2);
            }
        }
        this._TxPdo.clear();
        if (slave.getTxPdo() != null) {
            for (PDO pdo : slave.getTxPdo()) {
                PDO pdo2 = new PDO(pdo);
                pdo2.setDevice(this);
                this._TxPdo.add(pdo2);
            }
        }
        this._ReadSdo.clear();
        // Unlike the lists above, the SDO lists are not checked for null, so the source must have
        // non-null read and write SDO lists.
        for (Entry sdo : slave.getReadSdo()) {
            Entry sdo2 = new Entry(sdo);
            // SDO copies are detached from any PDO because they belong to the device directly.
            sdo2.setPDO(null);
            this._ReadSdo.add(sdo2);
        }
        this._WriteSdo.clear();
        for (Entry sdo : slave.getWriteSdo()) {
            Entry sdo2 = new Entry(sdo);
            sdo2.setPDO(null);
            this._WriteSdo.add(sdo2);
        }
    }

    /**
     * Shallow adoption: the lists, Type, Dc and the name, icon and icon-path property objects
     * become shared with the source, so renaming either device renames both. The DC-enable and
     * reference-clock flags keep their own values. The source's vendor must be non-null, because
     * setVendor calls a method on it.
     */
    public void copyDevice(Device slave) {
        this._parentSlave = slave.getParentSlave();
        this.setType(slave.getType());
        this.setDc(slave.getDc());
        this.setPhysics(slave.getPhysics());
        this.setEnable(slave.getEnable());
        this.setConnected(slave.isConnected());
        this.setColor(slave.getColor());
        this.setAlias(slave.getAlias());
        this.setPosition(slave.getPosition());
        this.setOrigin(slave.getOrigin());
        this.setArrayIndex(slave.getArrayIndex());
        this.setVendor(slave.getVendor());
        this._iconPath = slave.iconPathProperty();
        this._icon = slave.iconProperty();
        this._Name = slave.getNameProperty();
        this._interfaceName = slave.getInterfaceName();
        this.setFmmu(slave.getFmmu());
        this.setSm(slave.getSm());
        this.setTxPdo(slave.getTxPdo());
        this.setRxPdo(slave.getRxPdo());
        this.setReadSdo(slave.getReadSdo());
        this.setWriteSdo(slave.getWriteSdo());
    }

    @XmlAttribute(name = "Physics")
    public String getPhysics() {
        return _Physics;
    }

    public void setPhysics(String physics) {
        _Physics = physics;
    }

    @XmlElement(name = "Type")
    public Type getType() {
        return _Type;
    }

    public void setType(Type t) {
        _Type = t;
    }

    @XmlElement(name = "Name")
    public String getName() {
        return _Name.get();
    }

    /**
     * Every character that is not a letter or digit becomes '_', so "EL-1008 v2" is stored as
     * "EL_1008_v2".
     */
    public void setName(String name) {
        this._Name.set(_verifyString(name));
    }

    public StringProperty getNameProperty() {
        return this._Name;
    }

    @XmlElement(name = "Fmmu")
    public List<String> getFmmu() {
        return _Fmmu;
    }

    public void setFmmu(List<String> fmmu) {
        _Fmmu = fmmu;
    }

    @XmlElement(name = "Sm")
    public List<Sm> getSm() {
        return _Sm;
    }

    public void setSm(List<Sm> sm) {
        _Sm = sm;
    }

    @XmlElement(name = "RxPdo")
    public List<PDO> getRxPdo() {
        return _RxPdo;
    }

    public void setRxPdo(List<PDO> rxPdo) {
        _RxPdo = rxPdo;
    }

    @XmlElement(name = "TxPdo")
    public List<PDO> getTxPdo() {
        return _TxPdo;
    }

    public void setTxPdo(List<PDO> txPdo) {
        _TxPdo = txPdo;
    }

    /**
     * The SDO lists carry no JAXB annotation, unlike the PDO lists.
     */
    public List<Entry> getReadSdo() {
        return _ReadSdo;
    }

    public void setReadSdo(List<Entry> readSdo) {
        _ReadSdo = readSdo;
    }

    public List<Entry> getWriteSdo() {
        return _WriteSdo;
    }

    public void setWriteSdo(List<Entry> writeSdo) {
        _WriteSdo = writeSdo;
    }

    @XmlElement(name = "Dc")
    public Dc getDc() {
        return _Dc;
    }

    public void setDc(Dc dc) {
        _Dc = dc;
    }

    @XmlTransient
    public boolean getEnable() {
        return _Enable.get();
    }

    public void setEnable(boolean enable) {
        this._Enable.set(enable);
    }

    @XmlTransient
    public boolean getDCEnable() {
        return _DCEnable.get();
    }

    public void setDCEnable(boolean active) {
        this._DCEnable.set(active);
    }

    public BooleanProperty getDCEnableProperty() {
        return _DCEnable;
    }

    @XmlTransient
    public boolean getRefClockEnable() {
        return _RefClockEnable.get();
    }

    public void setRefClockEnable(boolean active) {
        this._RefClockEnable.set(active);
    }

    public BooleanProperty getRefClockProperty() {
        return _RefClockEnable;
    }

    @XmlTransient
    public boolean isConnected() {
        return _Connected.get();
    }

    public void setConnected(boolean connected) {
        this._Connected.set(connected);
    }

    @XmlTransient
    public int getColor() {
        return _color;
    }

    public void setColor(int color) {
        this._color = color;
    }

    @XmlTransient
    public int getPosition() {
        return _Position.get();
    }

    public void setPosition(int position) {
        this._Position.set(position);
    }

    public IntegerProperty getPositionProperty() {
        return _Position;
    }

    @XmlTransient
    public int getOrigin() {
        return _Origin;
    }

    public void setOrigin(int origin) {
        this._Origin = origin;
    }

    @XmlTransient
    public int getArrayIndex() {
        return _ArrayIndex.get();
    }

    public void setArrayIndex(int arrayIndex) {
        this._ArrayIndex.set(arrayIndex);
    }

    public ObjectProperty<Integer> getArrayIndexProperty() {
        return this._ArrayIndex;
    }

    @XmlTransient
    public int getAlias() {
        return _Alias.get();
    }

    public void setAlias(int alias) {
        this._Alias.set(alias);
    }

    public IntegerProperty getAliasProperty() {
        return this._Alias;
    }

    @XmlTransient
    public Vendor getVendor() {
        return _Vendor;
    }

    public void setVendor(Vendor vendor) {
        // Passes the vendor's name back through Vendor.setName before storing it; a null vendor
        // throws NullPointerException.
        vendor.setName(vendor.getName());
        _Vendor = vendor;
    }

    @XmlTransient
    public String getIconPath() {
        return _iconPath.get();
    }

    public void setIconPath(String iconPath) {
        this._iconPath.set(iconPath);
    }

    public StringProperty iconPathProperty() {
        return _iconPath;
    }

    @XmlTransient
    public Image getIcon() {
        return _icon.get();
    }

    public void setIcon(Image icon) {
        this._icon.set(icon);
    }

    public ObjectProperty<Image> iconProperty() {
        return _icon;
    }

    /**
     * The two names are stored as given, without sanitising, and then joined with '_' into the
     * display name; the list must hold at least two elements.
     */
    @XmlTransient
    public void setInterfaceName(List<String> names) {
        _interfaceName.set(0, names.get(0));
        _interfaceName.set(1, names.get(1));
        this._Name.setValue(_interfaceName.get(0) + "_" + _interfaceName.get(1));
    }

    public void setInterfaceName(String vendorName, String productName) {
        // The vendor name has its first '#' turned into '0' and is changed to capitalised lower
        // case, then both names are sanitised; an empty vendor name stays empty.
        vendorName = _verifyVendorName(vendorName);
        // Example: vendor "BIG motors" becomes "Big motors" and then "Big_motors"; product "X-100"
        // becomes "X_100", so the name is "Big_motors_X_100".
        _interfaceName.set(0, _verifyString(vendorName));
        _interfaceName.set(1, _verifyString(productName));
        this._Name.setValue(_interfaceName.get(0) + "_" + _interfaceName.get(1));
    }

    public List<String> getInterfaceName() {
        return _interfaceName;
    }

    public Device getParentSlave() {
        return _parentSlave;
    }

    @Override
    public String toString() {
        // When the name is not used, the type is shown as its value and revision number joined by
        // " : ".
        if (this.getName() != "")
            return this.getName();
        else
            return _Type.getValue() + " : " + _Type.getRevisionNo();
    }

    // Replaces every character that is not a letter or digit with '_'.
    private String _verifyString(String name) {
        // Character.isLetterOrDigit checks Unicode letters and digits, so accented letters are
        // kept. An empty input returns an empty string.
        String result = "";
        for (int i = 0; i < name.length(); i++) {
            if (Character.isLetterOrDigit(name.charAt(i))) {
                result += name.charAt(i);
            } else {
                result += '_';
            }
        }
        return result;
    }

    // Turns the first '#' into '0', lowercases the name and capitalizes its first character.
    private String _verifyVendorName(String vendorName) {
        String ret = vendorName.replaceFirst("#", "0").toLowerCase();
        // The early return is needed because charAt(0) would throw on an empty name.
        if (ret.isEmpty()) return ret;
        ret = Character.toUpperCase(ret.charAt(0)) + ret.substring(1, ret.length());
        return ret;
    }
}
