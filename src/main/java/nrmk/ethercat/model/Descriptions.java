/*
 * Root of a device-description XML document, holding one Devices child through JAXB.
 */
package nrmk.ethercat.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Descriptions")
public class Descriptions {
    private Devices _devices;

    @XmlElement(name = "Devices")
    public Devices getDevices() {
        return _devices;
    }

    public void setDevices(Devices _devices) {
        this._devices = _devices;
    }
}
