package nrmk.ethercat.eni;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class for the ENI process image Inputs element.
 */
@XmlRootElement(name = "Inputs")
public class EniInputs {
	/** Private fields */
	private int _ByteSize;
	private List<EniVariable> _Variables;

	/** Constructors */
	public EniInputs() {
		// ByteSize is the total bit width of the variables divided by 8, rounded up. Each
		// variable is written as its own repeated Variable element, with no wrapper.
		_ByteSize = 0;
		_Variables = new ArrayList<EniVariable>();
	}

	/** Byte Size */
	@XmlElement(name = "ByteSize")
	public int getByteSize() {
		return _ByteSize;
	}

	public void setByteSize(int value) {
		_ByteSize = value;
	}

	/** Variables */
	@XmlElement(name = "Variable")
	public List<EniVariable> getVariables() {
		return _Variables;
	}

	public void setVariables(List<EniVariable> value) {
		_Variables = value;
	}
}
