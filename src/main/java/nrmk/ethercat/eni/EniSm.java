/*
 * Binds one sync-manager entry of a JAXB-mapped XML document, pairing each getter's @XmlElement
 * name with a plain setter that stores the value unchanged; the sizes, start address, control byte
 * and watchdog are bound as ints, while type and enable stay strings.
 */
package nrmk.ethercat.eni;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class EniSm {
    private String _Type;
    private int _MinSize;
    private int _MaxSize;
    private int _DefaultSize;
    private int _StartAddress;
    private int _ControlByte;
    private String _Enable;
    private int _Watchdog;
    /**
     * Starts empty rather than null, so a sync manager with no Pdo elements still yields an empty
     * list.
     */
    private List<Integer> _Pdos = new ArrayList<>();

    @XmlElement(name = "Type")
    public String getType() {
        return _Type;
    }

    public void setType(String type) {
        _Type = type;
    }

    @XmlElement(name = "MinSize")
    public int getMinSize() {
        return _MinSize;
    }

    public void setMinSize(int minSize) {
        _MinSize = minSize;
    }

    @XmlElement(name = "MaxSize")
    public int getMaxSize() {
        return _MaxSize;
    }

    public void setMaxSize(int maxSize) {
        _MaxSize = maxSize;
    }

    @XmlElement(name = "DefaultSize")
    public int getDefaultSize() {
        return _DefaultSize;
    }

    public void setDefaultSize(int defaultSize) {
        _DefaultSize = defaultSize;
    }

    @XmlElement(name = "StartAddress")
    public int getStartAddress() {
        return _StartAddress;
    }

    public void setStartAddress(int startAddress) {
        _StartAddress = startAddress;
    }

    @XmlElement(name = "ControlByte")
    public int getControlByte() {
        return _ControlByte;
    }

    public void setControlByte(int controlByte) {
        _ControlByte = controlByte;
    }

    @XmlElement(name = "Enable")
    public String getEnable() {
        return _Enable;
    }

    public void setEnable(String enable) {
        _Enable = enable;
    }

    @XmlElement(name = "Watchdog")
    public int getWatchdog() {
        return _Watchdog;
    }

    public void setWatchdog(int watchdog) {
        _Watchdog = watchdog;
    }

    /**
     * Each repeated Pdo element becomes one Integer here, and the stored list itself is returned,
     * so callers that change it change this object's state.
     */
    @XmlElement(name = "Pdo")
    public List<Integer> getPdos() {
        return _Pdos;
    }

    /**
     * Replaces the list reference outright; nothing copies the argument or checks it for null.
     */
    public void setPdos(List<Integer> pdos) {
        _Pdos = pdos;
    }

}
