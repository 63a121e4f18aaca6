package nrmk.ethercat.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Holds the slaves, their connected PDO entries and the per-parent device counts of one domain.
 * The entry list is kept ordered by slave alias, then position, after every change made through
 * this class.
 */
public class Domain {

	/**
	 * Domain Name
	 */
	private StringProperty _name;
	
	/**
	 * List of connecting Slave to this Domain
	 */
	private List<Device> _listSlave;
	
	/**
	 * List of Connected Entries to this Domain
	 */
	private ObservableList<Entry> _listConnectedEntry;
	
	/**
	 * Type {2: Output}, {1: Input}, {0: None}
	 */
	private IntegerProperty _type;
	
	/**
	 * List of the connected Number of Devices to the Domain
	 */
	private List< Pair<Integer, Device> > _listNumDevices;
	
	/**
	 * Constructor
	 */
	public Domain() {
		
		_name					= new SimpleStringProperty("New Domain");
		_listSlave				= new ArrayList<Device>();
		_listNumDevices 		= new ArrayList< Pair<Integer, Device> >();
		_listConnectedEntry 	= FXCollections.observableArrayList();
		_type 					= new SimpleIntegerProperty(EtherCAT.DOMAIN_OUTPUT);
		
		// Sorting the still-empty entry list does nothing here; entries are sorted again on every
		// add and remove.
		_sortEntriesList();
	}


	/**
	 * Constructor
	 * @param name
	 */
	public Domain(String name) {
		
		_name 					= new SimpleStringProperty(name);
		_listSlave 				= new ArrayList<Device>();
		_listNumDevices 		= new ArrayList< Pair<Integer, Device> >();
		_listConnectedEntry 	= FXCollections.observableArrayList();
		_type 					= new SimpleIntegerProperty(EtherCAT.DOMAIN_OUTPUT);
		
		_sortEntriesList();
	}
	
	/**
	 * Add a Device
	 * @param device
	 */
	public void addDevice(Device device) {
		
		_listSlave.add(device);
	}
	
	/**
	 * Add devices
	 * @param list
	 */
	public void addDevices(List<Device> list) {
		
		for(Device dev : list) {
			
			this.addDevice(dev);
		}
	}
	
	/**
	 * Remove the Device
	 * This Device and its entries to this Domain are removed.
	 * @param device
	 */
	public void removeDevice(Device device) {
		
		// The device is dropped from the list first, but removeConnectedEntries may also remove
		// the device of the first entry it gets, so a device with several PDOs may take several
		// passes.
		_listSlave.remove(device);
		
		// Remove all of the Entries
		for(PDO pdo : device.getRxPdo())
			removeConnectedEntries(pdo.getEntry());
		
		for(PDO pdo : device.getTxPdo())
			removeConnectedEntries(pdo.getEntry());
	}
	
	/**
	 * Remove the Device
	 * This Device and its entries to this Domain are removed.
	 * @param idx
	 */
	public void removeDevice(int idx) {
		
		// The device is read by index once, before any removal, because removing its entries may
		// already drop it from the list and shift the index onto the next device.
		Device device = _listSlave.get(idx);
		
		// Remove all of the Entries
		for(PDO pdo : device.getRxPdo())
			removeConnectedEntries(pdo.getEntry());
		
		for(PDO pdo : device.getTxPdo())
			removeConnectedEntries(pdo.getEntry());
			
		// Remove Device from list
		_listSlave.remove(device);
	}
	
	/**
	 * Clear all of the datas
	 */
	public void clear() {
		
		_listSlave.clear();
		_listConnectedEntry.clear();
		_listNumDevices.clear();
	}
	
	/**
	 * Get connected Device to the Domain
	 * @return list of Device
	 */
	public List<Device> getDevices() {
		return _listSlave;
	}
	
	/**
	 * Get list of the connected Number of Devices to the Domain
	 * This list is built by sortDevices()
	 * @return list of the << Number of Devices, Device >>
	 */
	public List< Pair<Integer, Device> > getNumDevices() {
		
		return _listNumDevices;
	}
	
	/**
	 * Sort devices list by vendor id, revision number and parent slave name,
	 * then count the consecutive devices of each parent slave
	 */
	public void sortDevices() {
		
		// Without this guard, get(0) below would throw on an empty list.
		if(_listSlave.size() == 0) return;

		// Now sort the array
		ArrayList<Device> arr = new ArrayList<Device>(_listSlave);
		
		// Order: vendor id, then revision number of the parent slave, then parent slave name.
		// Devices with the same parent end up next to each other only when the parent names
		// differ, so the grouping below relies on names being unique per parent.
		Collections.sort(arr, new Comparator<Device>() {
			@Override
			public int compare(Device o1, Device o2) {
				
				if(o1.getVendor().getId().compareTo(o2.getVendor().getId()) == 0) {
					if(o1.getParentSlave().getType().getRevisionNo().compareTo(o2.getParentSlave().getType().getRevisionNo()) == 0) 
						return o1.getParentSlave().getName().compareTo(o2.getParentSlave().getName());
					else 
						return o1.getParentSlave().getType().getRevisionNo().compareTo(o2.getParentSlave().getType().getRevisionNo());
				} else {
					
					return o1.getVendor().getId().compareTo(o2.getVendor().getId());
				}
			}
		});
		
		
		// The list object is refilled rather than replaced, so callers holding the list from
		// getDevices see the new order.
		_listSlave.clear();
		_listSlave.addAll(arr);
		
		// ------------------------------------------------
		int cnt = 0;
		_listNumDevices.clear();
		
		// Counts runs of consecutive devices sharing the same parent slave object (compared by
		// reference). Example: parents A, A, B gives pairs (2, A) and (1, B).
		Device runParent = _listSlave.get(0).getParentSlave();
		
		for(Device dev : _listSlave) {
			if(runParent == dev.getParentSlave()) {
				cnt++;
			} else {
				
				_listNumDevices.add(new Pair<Integer, Device>(cnt, runParent));
				
				runParent = dev.getParentSlave();
				cnt = 1;
			}
		}
		// The last run is never closed inside the loop, so it is added here.
		_listNumDevices.add(new Pair<Integer, Device>(cnt, runParent));
		// ------------------------------------------------
	}
	
	// ----------------------------------
	// Getter & Setter
	// ----------------------------------
	public void setName(String name) { this._name.set(name); }
	public String getName() { return this._name.get(); }
	public StringProperty getNameProperty() { return this._name; }
	
	public void setType(int type) { _type.set(type); }
	public int getType() { return _type.get(); }
	public IntegerProperty getTypeProperty() { return _type; }
	
	/**
	 * Check if the Entry is already existed
	 * @param entry
	 * @return true or false
	 */
	private boolean _isEntryExisted(Entry entry) {
		
		for(Entry ety : _listConnectedEntry) {
			
			// Duplicates are matched by name, alias and position only; index and subindex are not
			// compared.
			if(ety.getName().equals(entry.getName()) && ety.getSlaveAlias() == entry.getSlaveAlias() && ety.getSlavePosition() == entry.getSlavePosition())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Get List of connected Entries to the Domain
	 * @return Observable List of Entry
	 */
	public ObservableList<Entry> getConnectedEntries() { 

		return _listConnectedEntry; 
	}
	
	/**
	 * Adds list of Entry to the Domain
	 * This method replace all list of Entries
	 * @param entries
	 */
	public void resetConnectedEntries(List<Entry> entries) {
		
		_listConnectedEntry.clear();
		// The given entries are added as they are, with no copying and no duplicate check.
		_listConnectedEntry.addAll(entries);
		
		this._sortEntriesList();
	}

	/**
	 * Add list of Entries to the Domain
	 * @param device
	 * @param entries
	 */
	public void addConnectedEntries(Device device, List<Entry> entries) {
		
		// Lookup uses Device.equals through indexOf.
		if(_listSlave.indexOf(device) == -1)
			addDevice(device);
		
		int cnt = 0;
		for(Entry entry : entries) {
			
			// Skipped entries do not advance cnt, so domain indexes stay consecutive among the
			// named entries.
			if(entry.getName() == null) continue; // Skip entries without a name
			
			// The copy shares the device's alias and position properties, so renumbering the
			// device moves its entries too and re-sorting uses the live values.
			Entry domainEntry = new Entry(entry);
			domainEntry.setDomainIndex(cnt);
			domainEntry.setAliasProperty(device.getAliasProperty());
			domainEntry.setPositionProperty(device.getPositionProperty());
			
			// Auto set Init Value of 0x6072 (hex or decimal index)
			if(domainEntry.initValueProperty() == null) {
				// The index is matched both as hex text and as its decimal form, because
				// Entry.setIndex only rewrites a leading '#' and does not convert between bases.
				// 0x6072 is 24690 in decimal.
				if(domainEntry.getIndex().indexOf("x6072") != -1 || domainEntry.getIndex().indexOf("24690") != -1) {
					
					domainEntry.setInitValue("1000");
				}
			}
			
			// cnt still advances for a duplicate that is not added, so later domain indexes can
			// skip a number.
			if(_isEntryExisted(domainEntry) == false) 
				this._listConnectedEntry.add(domainEntry);
			
			cnt++;
		}
		
		// Second sort for the Entries
		this._sortEntriesList();
	}
	
	/**
	 * Add Entry to Domain
	 * @param device
	 * @param entry
	 */
	public void addConnectedEntry(Device device, Entry entry) {
		
		// Unlike addConnectedEntries, this adds no duplicate check and sets no domain index.
		if(_listSlave.indexOf(device) == -1)
			_listSlave.add(device);
		
		if(entry.getName() != null) {
			
			Entry domainEntry = new Entry(entry);
			domainEntry.setAliasProperty(device.getAliasProperty());
			domainEntry.setPositionProperty(device.getPositionProperty());
			
			this._listConnectedEntry.add(domainEntry);
		}
		
		// Second sort for the Entries
		this._sortEntriesList();
	}
	
	/**
	 * Remove the Entries from the Domain
	 * The Device will be also removed if not it has no Entry in the Domain
	 * @param entry
	 */
	public void removeConnectedEntry(Entry entry) {
		
		// The device is read before removal, because it is needed after the entry is gone.
		Device dev = entry.getPDO().getDevice();
		
		_listConnectedEntry.remove(entry);
		this._sortEntriesList();
		
		for(Entry ety : _listConnectedEntry) {
			
			// The device stays in the domain while any remaining entry belongs to it.
			if(ety.getPDO().getDevice() == dev)
				return;
		}
		
		this._listSlave.remove(dev);
	}
	
	/**
	 * Remove the Entries from the Domain
	 * The Device will be also removed if not it has no Entry in the Domain
	 * @param entries
	 */
	public void removeConnectedEntries(List<Entry> entries) {
		
		// The device is taken from the first entry only, so every entry in the list is assumed to
		// come from the same device. An empty list removes nothing.
		if(entries.isEmpty()) return;
		Device dev = entries.get(0).getPDO().getDevice();
		
		_listConnectedEntry.removeAll(entries);
		this._sortEntriesList();
		
		for(Entry ety : _listConnectedEntry) {
			
			if(ety.getPDO().getDevice() == dev)
				return;
		}
		
		this._listSlave.remove(dev);
	}
	
	/**
	 * Remove all of the entries of the PDO was selected
	 * The Device will be also removed if not it has no Entry in the Domain
	 * @param pdo
	 */
	public void removeConnectedEntries(PDO pdo) {
		
		// Unlike the entry-based overloads, this compares parent slaves, so every device under the
		// same parent is removed together.
		Device dev = pdo.getDevice().getParentSlave();
		
		List<Entry> listRemove = new ArrayList<Entry>();
		for(Entry ety : _listConnectedEntry) {
			
			if(ety.getPDO() == pdo)
				listRemove.add(ety);
		}
		_listConnectedEntry.removeAll(listRemove);
		this._sortEntriesList();
		
		for(Entry ety : _listConnectedEntry) {
			
			if(ety.getPDO().getDevice().getParentSlave() == dev)
				return;
		}
		
		List<Device> listRemoveDev = new ArrayList<Device>();
		
		// Remove Device from Domain list
		for(Device d : _listSlave) {
			
			if(d.getParentSlave() == dev)
				listRemoveDev.add(d);
		}
		this._listSlave.removeAll(listRemoveDev);
	}
	
	/**
	 * Remove all of the entry of the pdo of the device was selected
	 * The Device will be also removed if not it has no Entry in the Domain
	 * @param dev
	 * @param pdo
	 */
	public void removeConnectedEntries(Device dev, PDO pdo) {
		
		List<Entry> listRemove = new ArrayList<Entry>();
		for(Entry ety : _listConnectedEntry) {
			
			// Entries are matched by PDO reference plus the device's current alias and position.
			if(ety.getPDO() == pdo && ety.getSlaveAlias() == dev.getAlias() && ety.getSlavePosition() == dev.getPosition())
				listRemove.add(ety);
		}
		_listConnectedEntry.removeAll(listRemove);
		this._sortEntriesList();
		
		for(Entry ety : _listConnectedEntry) {
			
			if(ety.getPDO().getDevice().getParentSlave() == dev.getParentSlave())
				return;
		}
		
		List<Device> listRemoveDev = new ArrayList<Device>();
		
		// Remove Device from Domain list
		for(Device d : _listSlave) {
			
			if(d.getParentSlave() == dev.getParentSlave())
				listRemoveDev.add(d);
		}
		this._listSlave.removeAll(listRemoveDev);
	}
	
	/**
	 * Find index of the Entry from the array
	 * @param entry
	 * @return index of the Entry
	 */
	public int indexOf(Entry entry) {
		
		int idx = 0;
		
		for(Entry connectedEntry : _listConnectedEntry) {
			
			// Returns the first match by index, subindex and PDO reference, or -1 when nothing
			// matches.
			if(connectedEntry.getIndex().equals(entry.getIndex()) && connectedEntry.getSubIndex().equals(entry.getSubIndex()) && connectedEntry.getPDO() == entry.getPDO())
				break;
			
			idx++;
		}
		
		if(idx == _listConnectedEntry.size())
			idx = -1;
		
		return idx;
	}
	
	/**
	 * Sort the array automatically as each of the slave ascending.
	 */
	private void _sortEntriesList() {
		
		// Collections.sort is stable, so entries of the same slave keep the order they were added
		// in.
		Collections.sort(_listConnectedEntry, new Comparator<Entry>() {
				@Override
				public int compare(Entry o1, Entry o2) {
					
					if(o1.getSlaveAlias() != o2.getSlaveAlias())
						return Integer.compare(o1.getSlaveAlias(), o2.getSlaveAlias());
					else
						return Integer.compare(o1.getSlavePosition(), o2.getSlavePosition());
				}
		});
	}
	
	/**
	 * Set the Initial Value of the Entry
	 * @param entry
	 * @param value
	 */
	public void setEntryInitValue(Entry entry, String value) {
		
		for(Entry ety : _listConnectedEntry) {
			
			// Every matching entry is updated, not only the first one.
			if(ety.getIndex().equals(entry.getIndex()) && ety.getSubIndex().equals(entry.getSubIndex()) && ety.getPDO() == entry.getPDO())
				ety.setInitValue(value);
		}
	}
	
}
