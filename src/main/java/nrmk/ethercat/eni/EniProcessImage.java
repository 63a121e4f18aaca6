/*
 * Pairs the Inputs and Outputs parts of the process image. Either one stays null, and is left out
 * of the XML, when ENISavingController finds no domain with entries of that kind.
 */
package nrmk.ethercat.eni;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class for the ENI ProcessImage element.
 */
@XmlRootElement(name = "ProcessImage")
public class EniProcessImage {
	/** Private fields */
	private EniInputs _Inputs;
	private EniOutputs _Outputs;

	/** Inputs */
	@XmlElement(name = "Inputs")
	public EniInputs getInputs() {
		return _Inputs;
	}

	public void setInputs(EniInputs value) {
		_Inputs = value;
	}

	/** Outputs */
	@XmlElement(name = "Outputs")
	public EniOutputs getOutputs() {
		return _Outputs;
	}

	public void setOutputs(EniOutputs value) {
		_Outputs = value;
	}
}
