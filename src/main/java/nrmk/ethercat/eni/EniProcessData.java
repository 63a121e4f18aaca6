/*
 * Holds a slave's ProcessData: up to four sync manager slots, each written as its own Sm0 to Sm3
 * element, and the receive and transmit PDOs, written as repeated RxPdo and TxPdo elements with no
 * wrapper.
 */
package nrmk.ethercat.eni;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ProcessData")
public class EniProcessData {
	/** Private fields */
	private EniSm _Sm0;
	private EniSm _Sm1;
	private EniSm _Sm2;
	private EniSm _Sm3;
	private List<EniRxPdo> _RxPdos;
	private List<EniTxPdo> _TxPdos;

	/** Constructors */
	public EniProcessData() {
		// Both PDO lists start empty so callers can add to them through the getters without
		// creating them first.
		_RxPdos = new ArrayList<EniRxPdo>();
		_TxPdos = new ArrayList<EniTxPdo>();
	}

	/** SM- 0 */
	@XmlElement(name = "Sm0")
	public EniSm getSm0() {
		return _Sm0;
	}

	public void setSm0(EniSm value) {
		_Sm0 = value;
	}

	/** SM- 1 */
	@XmlElement(name = "Sm1")
	public EniSm getSm1() {
		return _Sm1;
	}

	public void setSm1(EniSm value) {
		_Sm1 = value;
	}

	/** SM- 2 */
	@XmlElement(name = "Sm2")
	public EniSm getSm2() {
		return _Sm2;
	}

	public void setSm2(EniSm value) {
		_Sm2 = value;
	}

	/** SM- 3 */
	@XmlElement(name = "Sm3")
	public EniSm getSm3() {
		return _Sm3;
	}

	public void setSm3(EniSm value) {
		_Sm3 = value;
	}

	/** Rx Pdo */
	@XmlElement(name = "RxPdo")
	public List<EniRxPdo> getRxPdos() {
		return _RxPdos;
	}

	public void setRxPdos(List<EniRxPdo> value) {
		_RxPdos = value;
	}

	/** Tx Pdo */
	@XmlElement(name = "TxPdo")
	public List<EniTxPdo> getTxPdos() {
		return _TxPdos;
	}

	public void setTxPdos(List<EniTxPdo> value) {
		_TxPdos = value;
	}
}
