/*
 * Pairs a slave's Info with its ProcessData. ENISavingController creates one per device and sets
 * both before adding it to the config's slave list.
 */
package nrmk.ethercat.eni;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class for the ENI Slave element.
 */

@XmlRootElement(name = "Slave")
public class EniSlave {
	/** Private fields */
	private EniSlaveInfo _Info;
	private EniProcessData _ProcessData;

	/** Info */
	@XmlElement(name = "Info")
	public EniSlaveInfo getInfo() {
		return _Info;
	}

	public void setInfo(EniSlaveInfo value) {
		_Info = value;
	}

	/** Process Data */
	@XmlElement(name = "ProcessData")
	public EniProcessData getProcessData() {
		return _ProcessData;
	}

	public void setProcessData(EniProcessData value) {
		_ProcessData = value;
	}
}
