/*
 * Holds the Config element: one Master, the slaves written as repeated Slave elements with no
 * wrapper, and the ProcessImage. The slave list starts empty, while Master and ProcessImage stay
 * null, and are left out of the XML, until set.
 */
package nrmk.ethercat.eni;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class for the ENI Config element.
 */
@XmlRootElement(name = "Config")
public class EniConfig {
	/** Private fields */
	private EniMaster _Master;
	private List<EniSlave> _Slaves;
	private EniProcessImage _ProcessImage;

	/** Constructors */
	public EniConfig() {
		_Slaves = new ArrayList<EniSlave>();
	}

	/** Master */
	@XmlElement(name = "Master")
	public EniMaster getMaster() {
		return _Master;
	}

	public void setMaster(EniMaster value) {
		_Master = value;
	}

	/** Slaves */
	@XmlElement(name = "Slave")
	public List<EniSlave> getSlaves() {
		return _Slaves;
	}

	public void setSlaves(List<EniSlave> value) {
		// Stores the given list itself rather than a copy, so later changes to that list show up
		// in the output.
		_Slaves = value;
	}

	/** Process image */
	@XmlElement(name = "ProcessImage")
	public EniProcessImage getProcessImage() {
		return _ProcessImage;
	}

	public void setProcessImage(EniProcessImage value) {
		_ProcessImage = value;
	}
}
