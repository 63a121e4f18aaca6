/*
 * Holds one slave's data as JavaFX properties so that views can bind to it: reported state
 * (displayed mode, status, actual position, velocity and torque) next to command values (mode,
 * targets and motion limits). ClientSocketComm fills the reported fields from each reply and sends
 * modeOp, the plain _TarVal, MaxVel, MaxAcc and MaxJerk. Several properties can be replaced
 * through setXxxProperty; their getters and setters check for null, returning 0 or ignoring the
 * write.
 */
package nrmk.ethercat.socketcomm;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class MotionCommData {

	/**
	 * The getters unbox the stored object, so a null written through the exposed property makes
	 * them throw NullPointerException.
	 */
	private ObjectProperty<Integer> _Index = new SimpleObjectProperty<Integer>(0);
	private ObjectProperty<String> _Name = new SimpleObjectProperty<String>("");
	private ObjectProperty<Byte> _ModeOpDisp = new SimpleObjectProperty<Byte>((byte)0);
	private ObjectProperty<Short> _Status = new SimpleObjectProperty<Short>((short)0);
	private ObjectProperty<Integer> _ActPos = new SimpleObjectProperty<Integer>(0);
	private ObjectProperty<Integer> _ActVel = new SimpleObjectProperty<Integer>(0);
	/**
	 * This is stored as Integer, while replies carry torque as a 16-bit value.
	 */
	private ObjectProperty<Integer> _ActTor = new SimpleObjectProperty<Integer>(0);
	
	private ObjectProperty<Byte> _ModeOp = new SimpleObjectProperty<Byte>((byte)0);
	
	private ObjectProperty<Float> _TarPos = new SimpleObjectProperty<Float>(0.0f);
	private ObjectProperty<Float> _TarVel = new SimpleObjectProperty<Float>(0.0f);
	private ObjectProperty<Float> _TarTor = new SimpleObjectProperty<Float>(0.0f);
	
	/**
	 * These defaults are sent for any slave that has never received a command, together with mode
	 * 0 and target 0.
	 */
	private ObjectProperty<Float> _MaxVel = new SimpleObjectProperty<Float>(10000.0f);
	private ObjectProperty<Float> _MaxAcc = new SimpleObjectProperty<Float>(5000.0f);
	/**
	 * Deceleration is not part of the frame ClientSocketComm writes.
	 */
	private ObjectProperty<Float> _MaxDec = new SimpleObjectProperty<Float>(5000.0f);
	private ObjectProperty<Float> _MaxJerk = new SimpleObjectProperty<Float>(0.0f);

	private ObjectProperty<Integer> _TarData = new SimpleObjectProperty<Integer>(0);
	
	/**
	 * This is a plain field with no listeners; ClientSocketComm sends it as the single target
	 * value, whatever the mode.
	 */
	private float _TarVal;	//data for socket communication
	
	public void setName(String val) {
		_Name.set(val);
	}
	
	public String getName() {
		return _Name.get();
	}
	
	public ObjectProperty<String> nameProperty() {
		return _Name;
	}
	
	public void setModeOpDisp(byte val) {
		_ModeOpDisp.set(val);
	}
	
	public byte getModeOpDisp() {
		return _ModeOpDisp.get();
	}
	
	public ObjectProperty<Byte> modeOpDispProperty() {
		return _ModeOpDisp;
	}
	
	public void setModeOp(byte val) {
		_ModeOp.set(val);
	}
	
	public byte getModeOp() {
		return _ModeOp.get();
	}
	
	public ObjectProperty<Byte> modeOpProperty() {
		return _ModeOp;
	}
	
	public void setStatus(short val) {
		_Status.set(val);
	}
	
	public short getStatus() {
		return _Status.get();
	}
	
	public ObjectProperty<Short> statusProperty() {
		return _Status;
	}
	
	/**
	 * After setActPosProperty(null), writes are ignored and getActPos returns 0.
	 */
	public void setActPos(int val) {
		if(_ActPos != null)
			_ActPos.set(val);
	}
	
	public int getActPos() {
		
		if(_ActPos == null)
			return 0;
		else
			return _ActPos.get();
	}
	
	public ObjectProperty<Integer> actPosProperty() {
		return _ActPos;
	}
	
	/**
	 * Replacing the object means anyone still holding the previous one from actPosProperty() stops
	 * seeing updates.
	 */
	public void setActPosProperty(ObjectProperty<Integer> actPos) {
		_ActPos = actPos;
	}
	
	public void setActVel(int val) {
		if(_ActVel != null)
			_ActVel.set(val);
	}
	
	public int getActVel() {

		if(_ActVel == null)
			return 0;
		else
			return _ActVel.get();
	}
	
	public ObjectProperty<Integer> actVelProperty() {
		return _ActVel;
	}

	public void setActVelProperty(ObjectProperty<Integer> actVel) {
		_ActVel = actVel;
	}
	
	public void setActTor(int val) {
		if(_ActTor != null)
			_ActTor.set(val);
	}
	
	public int getActTor() {
		
		if(_ActTor == null)
			return 0;
		else
			return _ActTor.get();
	}
	
	public ObjectProperty<Integer> actTorProperty() {
		return _ActTor;
	}

	public void setActTorProperty(ObjectProperty<Integer> actTor) {
		_ActTor = actTor;
	}

	/**
	 * Like the other replaceable properties, a null _TarData makes the setter do nothing and the
	 * getter return 0.
	 */
	public void setTarData(int data) {
		if(_TarData != null)
			_TarData.set(data);
	}

	public int getTarData() {
		if(_TarData == null)
			return 0;
		else
			return _TarData.get();
	}

	public ObjectProperty<Integer> tarDataProperty() {
		return _TarData;
	}

	public void setTarDataProperty(ObjectProperty<Integer> tarData) {
		_TarData = tarData;
	}

	
	/**
	 * This is kept separate from _TarPos, _TarVel and _TarTor; setting one does not change the
	 * others.
	 */
	public void setTarVal(float val) {
		_TarVal = val;
	}
	
	public float getTarVal() {
		return _TarVal;
	}
	
	public void setIndex(int index) {
		_Index.set(index);
	}
	
	public int getIndex() {
		return _Index.get();
	}
	
	public ObjectProperty<Integer> indexProperty() {
		return _Index;
	}

	public void setTarPos(float val) {
		if(_TarPos != null)
			_TarPos.set(val);
	}
	
	public float getTarPos() {
		
		if(_TarPos == null)
			return 0.0f;
		else
			return _TarPos.get();
	}
	
	public ObjectProperty<Float> tarPosProperty() {
		return _TarPos;
	}
	
	public void setTarPosProperty(ObjectProperty<Float> tarPos) {
		_TarPos = tarPos;
	}
	
	/**
	 * There is no null check here because _MaxVel cannot be replaced.
	 */
	public void setMaxVel(float val) {
		_MaxVel.set(val);
	}
	
	public float getMaxVel() {
		return _MaxVel.get();
	}
	
	public ObjectProperty<Float> maxVelProperty() {
		return _MaxVel;
	}
	
	public void setMaxAcc(float val) {
		_MaxAcc.set(val);
	}
	
	public float getMaxAcc() {
		return _MaxAcc.get();
	}
	
	public ObjectProperty<Float> maxAccProperty() {
		return _MaxAcc;
	}

	public void setMaxDec(float val) {
		_MaxDec.set(val);
	}
	
	public float getMaxDec() {
		return _MaxDec.get();
	}
	
	public ObjectProperty<Float> maxDecProperty() {
		return _MaxDec;
	}
	
	public void setMaxJerk(float val) {
		_MaxJerk.set(val);
	}
	
	public float getMaxJerk() {
		return _MaxJerk.get();
	}
	
	public ObjectProperty<Float> maxJerkProperty() {
		return _MaxJerk;
	}
	
	public void setTarVel(float val) {
		if(_TarVel != null)
			_TarVel.set(val);
	}
	
	public float getTarVel() {

		if(_TarVel == null)
			return 0.0f;
		else
			return _TarVel.get();
	}
	
	public ObjectProperty<Float> tarVelProperty() {
		return _TarVel;
	}

	public void setTarVelProperty(ObjectProperty<Float> tarVel) {
		_TarVel = tarVel;
	}
	
	public void setTarTor(float val) {
		if(_TarTor != null)
			_TarTor.set(val);
	}
	
	public float getTarTor() {

		if(_TarTor == null)
			return 0.0f;
		else
			return _TarTor.get();
	}
	
	public ObjectProperty<Float> tarTorProperty() {
		return _TarTor;
	}

	public void setTarTorProperty(ObjectProperty<Float> tarTor) {
		_TarTor = tarTor;
	}
}
