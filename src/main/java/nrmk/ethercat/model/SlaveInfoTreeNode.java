/*
 * Represents one node of a tree built from slave information, with a name, a display value and
 * optionally a Device. The constructor chosen fixes whether the node is a device node: only the
 * Device constructor sets IsDevice and derives the value from the device's type. Nodes also carry
 * an ordered list of key/value attribute pairs. toString gives the node's label.
 */
package nrmk.ethercat.model;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javafx.util.Pair;

public class SlaveInfoTreeNode {
	private String			_name;
	private String			_value;
	private Device			_device;
	
	private boolean 		_IsDevice = false;
	
	private PDO				_rxpdo;
	private PDO				_txpdo;
	private List<Pair<String,String>> _attributes = new ArrayList<Pair<String,String>>();
	
	public SlaveInfoTreeNode() {
		
	}
	
	public SlaveInfoTreeNode(String name, String value) {
		_name = name;
		_value = value;
		_device = null;
		_IsDevice = false;
	}
	
	public SlaveInfoTreeNode(String name, Device device) {
		_name = name;
		_device = device;
		// device and its Type must be non-null. For example, product code "0x1234" and revision
		// "0x0002" give the value "0x1234 : 0x0002".
		_value = device.getType().getProductCode()+ " : "+device.getType().getRevisionNo();
		_IsDevice = true;
	}
	
	public SlaveInfoTreeNode(String name) {
		_name = name;
		_value = "";
		_device = null;
		_IsDevice = false;
	}
	
	public boolean IsDevice() {
		return _IsDevice;
	}
	
	public Device getDevice() {
		return _device;
	}
	
	public String getValue() {
		return this._value;
	}
	public void setValue(String value) {
		_value = value;
	}
	
	public String getName() {
		return this._name;
	}
	public void setName(String name) {
		_name = name;
	}
	@Override
	public String toString() {
		// An empty value, as set by the name-only constructor, shows only the name. A null value
		// falls to the else branch and prints "name -- null".
		if("".equals(_value)) {
			return _name;
		}else {
			return _name + " -- " + _value;
		}
	}

	/**
	 * Duplicate keys are allowed; setAttribute only ever changes the first match.
	 */
	public void addAttribute(String key, String value) {
		_attributes.add(new Pair<String,String>(key,value));
	}
	public void setAttribute(String key, String value) {
		// When no attribute has the key, nothing is added and the list is unchanged. The matched
		// pair is replaced with a new Pair because javafx.util.Pair has no setters.
		for (ListIterator<Pair<String,String>> iterator = _attributes.listIterator(); iterator.hasNext();) {
			Pair<String,String> attribute = iterator.next();
			if (attribute.getKey().equals(key)) {
				iterator.set(new Pair<String,String>(key,value));
				return;
			}
		}
	}
	
	public List<Pair<String,String>> getAttributes(){
		return _attributes;
	}
	public PDO getRxPDO() {
		return _rxpdo;
	}
	public PDO getTxPDO() {
		return _txpdo;
	}
}
