/*
 * Binds a CycleTimeSync0 XML element: the element's text becomes the value and its Factor
 * attribute the factor, both kept as strings. The copy constructor gives an independent copy.
 */
package nrmk.ethercat.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "CycleTimeSync0")
public class CycleTimeSync0 {
    private String _value;
    private String _Factor;

    public CycleTimeSync0() {

    }

    /**
     * A null source leaves both fields null instead of throwing.
     */
    public CycleTimeSync0(CycleTimeSync0 cycleTimeSync0) {
        if (cycleTimeSync0 == null) {
            return;
        }
        this.setValue(cycleTimeSync0.getValue());
        this.setFactor(cycleTimeSync0.getFactor());
    }

    @XmlValue
    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    @XmlAttribute(name = "Factor")
    public String getFactor() {
        return _Factor;
    }

    public void setFactor(String factor) {
        _Factor = factor;
    }

}
