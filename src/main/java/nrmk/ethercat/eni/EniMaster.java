package nrmk.ethercat.eni;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class for the ENI Master element.
 */

@XmlRootElement(name = "Master")
public class EniMaster {
	/** Private fields */
	private EniMasterInfo _Info;

	/** Info */
	@XmlElement(name = "Info")
	public EniMasterInfo getInfo() {
		return _Info;
	}

	public void setInfo(EniMasterInfo value) {
		_Info = value;
	}
}
