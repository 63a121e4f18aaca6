/*
 * Holds the repeated Device elements of a Devices XML element through JAXB, starting from an empty
 * list.
 */
package nrmk.ethercat.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Devices")
public class Devices {
    private List<Device> _devices;

    public Devices() {
        _devices = new ArrayList<>();
    }

    @XmlElement(name = "Device")
    public List<Device> getDevices() {
        return _devices;
    }

    /**
     * Swaps in the given list by reference; it is not copied.
     */
    public void setDevices(List<Device> devices) {
        _devices = devices;
    }

}
