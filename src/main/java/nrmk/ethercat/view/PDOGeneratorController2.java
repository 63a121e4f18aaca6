/*
 * Generates C and C++ source text for an EtherCAT master setup from the domains and slave devices
 * handed in through addSlave, addDomain and addDomainList, shows it in four FXML text areas, and
 * on export writes it to header and source files. Both entry points, _generatePDOConfiguration and
 * _exportConfiguration, reset the accumulated slave declarations and config list and clear the
 * text areas. They then run _generateSlaveInterface, then _generatePDOInterface for each device
 * pair of each domain, then _generateDomainInterface2. The order matters:
 * _generateSlaveConfiguration, reached from _generateSlaveInterface, stores array and entry
 * offsets on the PDO and Entry model objects that the PDO structs print afterwards, and it fills
 * _slaveDeclaration and _slaveConfigList, which the system class and the file export consume. The
 * walks over the workspace group slaves by the name of their parent slave, after sorting a copy of
 * the list by that name.
 */
package nrmk.ethercat.view;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Pair;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.model.Device;
import nrmk.ethercat.model.Domain;
import nrmk.ethercat.model.Entry;
import nrmk.ethercat.model.EtherCAT;
import nrmk.ethercat.model.PDO;
import nrmk.ethercat.model.Sm;

/**
 * Generated text lives in the four text areas and in _slaveDeclaration and _slaveConfigList; each
 * generation pass resets these before writing, while _systemName and _exportDir carry over between
 * passes.
 */
public class PDOGeneratorController2 {
	
	/**
	 * Receives, through _addText, the ecrt.h arrays (PDO entries, PDOs and sync managers) of each
	 * slave group; the export writes the same text from _slaveConfigList rather than from this
	 * area.
	 */
	@FXML
	private TextArea _pdoContent;
	/**
	 * Receives the per-domain PDO struct definitions from _generatePDOInterface and is exported as
	 * the first block of the system header.
	 */
	@FXML
	private TextArea _pdoInterfaceContent;
	/**
	 * Receives the system class built by _generateDomainInterface2 and its helpers; it is exported
	 * last inside the namespace, after the structs and slave classes it refers to.
	 */
	@FXML
	private TextArea _domainInterfaceContent;
	/**
	 * Receives one Slave_ class per parent slave group from _generateSlaveInterface and is
	 * exported between the PDO structs and the system class.
	 */
	@FXML
	private TextArea _slaveInterfaceContent;
	
	/**
	 * Domains in insertion order; every generator walks them in this order, so it fixes the order
	 * of enum values, nested domain classes and setup steps in the output.
	 */
	private List<Domain> _domainList;
	/**
	 * Devices placed in the workspace. No method reads them in this order, since each walk first
	 * sorts a copy by parent slave name. The walks read element 0, so generation needs at least
	 * one device here.
	 */
	private List<Device> _workspaceSlaveList;
	/**
	 * One pair per parent slave group: the underscored slave name, used as a file base name, and
	 * the full C text of its three arrays, which _exportToFiles writes to <name>_PDO.c.
	 */
	private List<Pair<String, String>> _slaveConfigList;
	/**
	 * Used both as the generated C++ class name and as the base of the exported header names; it
	 * is changed by the rename dialog on OK or by the name of the file chosen for export.
	 */
	private String _systemName = "EtherCAT_Domain_Interface";
	/**
	 * Private member declarations of the system class, one slave array per line. Each pass resets
	 * it to the heading line and _generateSlaveInterface appends to it, so that pass must run
	 * before _generateDomainInterface2 writes it out.
	 */
	private String _slaveDeclaration = "			// Slaves \n";
	/**
	 * Prefix put in front of every exported file name; _exportConfiguration replaces it with the
	 * chosen file's directory, including its trailing separator, before any file is written.
	 */
	private String _exportDir;
	
	/**
	 * Owner window for the rename dialog and the save dialog, set through setStage.
	 */
	private Stage _stage;
	
	@FXML
	private void initialize() {
		_domainList = new ArrayList<Domain>();
		_workspaceSlaveList = new ArrayList<Device>();
		_slaveConfigList = new ArrayList<Pair<String, String>>();
		
		_exportDir = ".";
	}

	/**
	 * Opens the rename dialog modally over _stage, prefilled with the current system name, and
	 * blocks in showAndWait until it closes. Only an OK result replaces _systemName; a cancelled
	 * dialog keeps the old name, and so does a failed FXML load, after printing the stack trace.
	 */
	private void _setSystemInterface() {
		try {
			// Load system rename dialog.
	        FXMLLoader loader = new FXMLLoader();
	        // Relative to MainApp's package, so this resolves to
	        // nrmk/ethercat/view/SystemRenameView.fxml on the classpath.
	        loader.setLocation(MainApp.class.getResource("view/SystemRenameView.fxml"));
	        AnchorPane page = loader.load();

	        // Create the dialog Stage.
	        Scene scene = new Scene(page);
	        Stage dialogStage = new Stage();
	        dialogStage.setTitle("System Setting");
	        // WINDOW_MODAL blocks input only to the owner window set on the next line, not to
	        // other application windows.
	        dialogStage.initModality(Modality.WINDOW_MODAL);
	        dialogStage.initOwner(_stage);
	        dialogStage.setScene(scene);

	        // Pass the current system name to the controller.
	        SystemRenameController controller = loader.getController();
	        // The stage and name must be handed over before showAndWait, since that call blocks
	        // until the dialog closes.
	        controller.setStage(dialogStage);
	        controller.setName(_systemName);
	        
	        // Show the dialog and wait until the user closes it
	        dialogStage.showAndWait();
	        
			if (controller.isOKClicked()) {
				_systemName = controller.getName();
			}
		} catch (IOException e) {
			e.printStackTrace();
	    }
	}
	
	/**
	 * Sorts the list in place by PDO mode value, then by the compareTo of the PDO's index, so the
	 * Rx and Tx PDO lists later collected from the sorted entries come out grouped by mode and
	 * ordered by index. Collections.sort is a stable merge sort, which the tie comment below
	 * relies on.
	 */
	private void _shortEntryList(List<Entry> entries) {
		Collections.sort(entries, new Comparator<Entry>() {
			public int compare(Entry e1, Entry e2) {
				// Modes are compared first; the index comparison only runs for entries of the same
				// mode.
				if (Integer.compare(e1.getPDOMode(), e2.getPDOMode()) == 0) {
					// Entries that share a PDO compare equal, so the stable sort keeps their order.
					return e1.getPDO().getIndex().compareTo(e2.getPDO().getIndex());
				} else {
					return Integer.compare(e1.getPDOMode(), e2.getPDOMode());
				}
			}
		});
	}
	
	/**
	 * Emits, for one device of one domain, a C++ struct for each Rx PDO and then each Tx PDO of
	 * that device that holds at least one of the domain's connected entries. Each struct declares
	 * one field per distinct entry index and a constructor that points its EcatPDOBase at the
	 * device's ecrt.h arrays and registers every entry. It prints getEntryIndex, getArrayIndex and
	 * the entries' array index, which _generateSlaveConfiguration sets, so it must run after that
	 * method. Nothing is appended when no PDO of the device matched.
	 */
	private void _generatePDOInterface(Domain domain, Device device) {
		// Spaces become underscores so the names can be pasted into identifiers; e.g. domain "Rx
		// Domain" with PDO "Outputs" gives the struct Rx_Domain_Outputs.
		String domainName = domain.getName().replaceAll(" ", "_");
		String deviceName = device.getName().replaceAll(" ", "_");
		String header = "";
		// Set once any PDO of this device gets an entry; it gates the single append at the end.
		boolean entryAdded = false;
		
		for (PDO rxPDO : device.getRxPdo()) {
			String name = domainName + "_" + rxPDO.getName();
			String dataEntry = "";
			String registerIndex = "";
			boolean pdoentryAdded = false;
			int numObject = 0;
			// Reset per PDO, so the same entry index may appear once in each PDO's struct.
			List<String> indexAdded = new ArrayList<String>();

			for (Entry entry : domain.getConnectedEntries()) {
				// A second connected entry whose index is already taken for this PDO is skipped;
				// e.g. two entries with the same index give a count of 1 and one field.
				if (indexAdded.indexOf(entry.getIndex()) == -1) {
					// PDO identity is checked with ==, so the entry must refer to the very PDO
					// object held in the device's Rx list.
					if (entry.getPDOMode() == EtherCAT.MODE_RxPDO && entry.getPDO() == rxPDO) {
						numObject++;
						indexAdded.add(entry.getIndex());
						pdoentryAdded = true;
						entryAdded = true;
						
						// An entry without a name still gets a field, named noname, so the field
						// count matches NUM_OBJECTS.
						if (entry.getName() == null) {
							dataEntry += "		" + entry.getDataType() + " noname; \n"; 
						} else {
							// Spaces are removed here, not replaced by underscores, so an entry
							// named "Status Word" gives the field StatusWord.
							dataEntry += "		" + entry.getDataType() + " " + entry.getName().replaceAll(" ", "") + "; \n";
						}
						// Registers the entry with its domain index and its position inside its
						// PDO, the latter set by _generateSlaveConfiguration.
						registerIndex += "			registerIndex(" + entry.getDomainIndex() + ", " + entry.getArrayIndex() + ");\n";
					} 
				}
			}
			
			// The define and struct head are built before the empty check and simply dropped when
			// the PDO has no matching entry.
			String content = "	#define NUM_OBJECTS_" + name + " " + numObject + "\n";
			content += "	struct " + name + " : public EcatPDOBase<NUM_OBJECTS_" + name + "> \n";
			content += "	{ \n";
			
			// A PDO with no connected entry in this domain gets no struct at all.
			if (pdoentryAdded == false) {
				continue;
			} else {
				content += dataEntry + "\n\n";
			}
			
			// The base constructor gets pointers into the device's arrays: the PDO's first entry
			// in <device>_pdo_entries and its own slot in <device>_pdos. E.g. a PDO whose entries
			// start at offset 3 and that was the second PDO emitted yields "_pdo_entries + 3" and
			// "_pdos + 1".
			content += "		inline " + name + "() : EcatPDOBase<NUM_OBJECTS_" + name + ">(" + deviceName + "_pdo_entries + " + rxPDO.getEntryIndex() + ", " + deviceName + "_pdos + " + rxPDO.getArrayIndex() + ") \n";
			content += "		{ \n";
			content += registerIndex;
			content += "		}\n";
			content += "	};";
			
			header += content + "\n\n";
		}
		
		// Same walk for Tx PDOs, matching entries in Tx mode; the Tx structs follow all Rx structs
		// of the device.
		for (PDO txPDO : device.getTxPdo()) {
			String name = domainName + "_" + txPDO.getName();
			String dataEntry = "";
			String registerIndex = "";
			boolean pdoentryAdded = false;
			int numObject = 0;
			List<String> indexAdded = new ArrayList<String>();

			for (Entry entry : domain.getConnectedEntries()) {
				if (indexAdded.indexOf(entry.getIndex()) == -1) {
					if (entry.getPDOMode() == EtherCAT.MODE_TxPDO && entry.getPDO() == txPDO) {
						numObject++;
						indexAdded.add(entry.getIndex());
						pdoentryAdded = true;
						entryAdded = true;
						
						if (entry.getName() == null) {
							dataEntry += "		" + entry.getDataType() + " noname; \n"; 
						} else {
							dataEntry += "		" + entry.getDataType() + " " + entry.getName().replaceAll(" ", "") + "; \n";
						}
						registerIndex += "			registerIndex(" + entry.getDomainIndex() + ", " + entry.getArrayIndex() + ");\n";
					} 
				}
			}
			
			String content = "	#define NUM_OBJECTS_" + name + " " + numObject + "\n";
			content += "	struct " + name + " : public EcatPDOBase<NUM_OBJECTS_" + name + "> \n";
			content += "	{ \n";
			
			if (pdoentryAdded == false) {
				continue;
			} else {
				content += dataEntry + "\n\n";
			}
			
			content += "		inline " + name + "() : EcatPDOBase<NUM_OBJECTS_" + name + ">(" + deviceName + "_pdo_entries + " + txPDO.getEntryIndex() + ", " + deviceName + "_pdos + " + txPDO.getArrayIndex() + ") \n";
			content += "		{ \n";
			content += registerIndex;
			content += "		}\n";
			content += "	};";
			
			header += content + "\n\n";
		}
		
		// Writes all structs of the device in one append, or nothing.
		if (entryAdded) {
			_addPDOInterfaceText(header);
		}
	}
	
	/**
	 * Emits one Slave_ class per distinct parent slave name, writes that parent's ecrt.h arrays
	 * through _generateSlaveConfiguration, and appends one slave array member for it to
	 * _slaveDeclaration. The copy is sorted by parent name so equal names sit together; a group is
	 * written when the walk meets a different name, and the last group after the loop. E.g.
	 * parents A, A, B: the third device triggers group A, and B is written after the loop.
	 */
	private void _generateSlaveInterface() {
		List<Device> slaves = new ArrayList<Device>(_workspaceSlaveList);
		Collections.sort(slaves, new Comparator<Device>() {
			public int compare(Device o1, Device o2) {
				return o1.getParentSlave().getName().compareTo(o2.getParentSlave().getName());
			}
		});
		
		// Precondition: the workspace list is not empty, since get(0) throws otherwise.
		Device comparator = slaves.get(0).getParentSlave();
		int count = 0;
		
		for (Device slave : slaves) {
			if (!slave.getParentSlave().getName().equals(comparator.getName())) {
				String vendorName;
				// The vendor macro is the vendor name up to its first space, e.g. "Foo Bar"
				// becomes Foo; _generateSlaveConfigHeaderFile makes the same cut for its #define,
				// so both agree.
				if (comparator.getVendor().getName().indexOf(' ') != -1) {
					vendorName = comparator.getVendor().getName().substring(0, comparator.getVendor().getName().indexOf(' '));
				} else {
					vendorName = comparator.getVendor().getName();
				}
				String slaveName = comparator.getName().replaceAll(" ", "_");
				
				_addSlaveInterfaceText("	class Slave_" + slaveName + " : public EcatSlaveBase \n");
				_addSlaveInterfaceText("	{ \n");
				_addSlaveInterfaceText("		public: \n");
				_addSlaveInterfaceText("			inline Slave_" + slaveName + "() : EcatSlaveBase() \n");						
				_addSlaveInterfaceText("			{ \n");
				// Both arguments are macro names defined in the group's exported _PDO.h: the
				// vendor ID under the vendor name and the product code under the slave name.
				_addSlaveInterfaceText("				setVendorProduct(" + vendorName + ", " + slaveName + "); \n");
				_addSlaveInterfaceText("				setSyncManagers(" + slaveName + "_syncs); \n");
				_addSlaveInterfaceText("			} \n");
				_addSlaveInterfaceText("	}; \n");
				// Passes the parent device, whose PDOs and sync managers become the arrays; this
				// also stores the offsets later printed by _generatePDOInterface.
				_generateSlaveConfiguration(comparator);
				// Advances only after the previous group is fully written, so everything above
				// used the group that just ended.
				comparator = slave.getParentSlave();
				// The member name is the slave name with a leading underscore and a lowercased
				// first letter, e.g. "Drive_X" gives _drive_X_slaves[NUM_DRIVE_X_SLAVES]; an empty
				// name would make charAt(0) throw.
				String dev = Character.toLowerCase(slaveName.charAt(0)) + ""; 
				_slaveDeclaration += "			Slave_" + slaveName + " _" + dev + slaveName.substring(1) + "_slaves[NUM_" + slaveName.toUpperCase() + "_SLAVES]; \n";
			} 
		}
		
		// Writes the final group, which the loop never closes because no later name differs from
		// it.
		String vendorName;
		if (comparator.getVendor().getName().indexOf(' ') != -1) {
			vendorName = comparator.getVendor().getName().substring(0, comparator.getVendor().getName().indexOf(' '));
		} else {
			vendorName = comparator.getVendor().getName();
		}
		String slaveName = comparator.getName().replaceAll(" ", "_");
		
		_addSlaveInterfaceText("	class Slave_" + slaveName + " : public EcatSlaveBase \n");
		_addSlaveInterfaceText("	{ \n");
		_addSlaveInterfaceText("		public: \n");
		_addSlaveInterfaceText("			inline Slave_" + slaveName + "() : EcatSlaveBase() \n");						
		_addSlaveInterfaceText("			{ \n");
		_addSlaveInterfaceText("				setVendorProduct(" + vendorName + ", " + slaveName + "); \n");
		_addSlaveInterfaceText("				setSyncManagers(" + slaveName + "_syncs); \n");
		_addSlaveInterfaceText("			} \n");
		_addSlaveInterfaceText("	}; \n");
		_generateSlaveConfiguration(comparator);
		String dev = Character.toLowerCase(slaveName.charAt(0)) + ""; 
		_slaveDeclaration += "			Slave_" + slaveName + " _" + dev + slaveName.substring(1) + "_slaves[NUM_" + slaveName.toUpperCase() + "_SLAVES]; \n";
	}
	
	/**
	 * Public entry that asks for a system name first and then regenerates all four text areas in
	 * the same order as the export path, without writing files.
	 */
	public void _generatePDOConfiguration() {
		_setSystemInterface();
		// Generation only appends to these two, so an earlier pass is dropped first.
		_slaveDeclaration = "			// Slaves \n";
		_slaveConfigList = new ArrayList<Pair<String, String>>();
		// Cleared before generation because every generator only appends to the text areas.
		_clearText();
		// Must precede the PDO structs: it sets the PDO and entry offsets they print and fills
		// _slaveDeclaration for the system class.
		_generateSlaveInterface();
		for (Domain domain : _domainList) {
			// Each domain is sorted before getNumDevices is read; each pair's value is the device
			// whose structs are emitted.
			domain.sortDevices();
			for (Pair<Integer, Device> numDev : domain.getNumDevices()) {
				_generatePDOInterface(domain, numDev.getValue());
			}
		}
		// Built last, since it appends _slaveDeclaration, which the slave pass has just filled.
		_generateDomainInterface2();
	}
	
	/**
	 * Builds the three ecrt.h arrays of one device: its PDO entries, its PDOs and its sync
	 * managers, named <device>_pdo_entries, <device>_pdos and <device>_syncs. It walks the sync
	 * managers in order; under each, the enabled Rx PDOs assigned to it come first and then the
	 * enabled Tx PDOs, so the PDO array is grouped by sync manager. Along the way it stores on
	 * every emitted PDO its slot in the PDO array, its first entry offset and an interface name,
	 * and on every entry its position in its PDO. The text goes to _pdoContent and, paired with
	 * the device name, to _slaveConfigList.
	 */
	private void _generateSlaveConfiguration(Device device) {
		String deviceName = device.getName().replaceAll(" ", "_");
		String pdoName = deviceName + "_pdos";
		String pdoEntriesName = deviceName + "_pdo_entries";
		String syncName = deviceName + "_syncs";
		String sync = "ec_sync_info_t " + syncName + "[] = \n{ \n";
		String pdo = "ec_pdo_info_t " + pdoName + "[] = \n{ \n";
		String pdoEntries = "ec_pdo_entry_info_t " + pdoEntriesName + "[] = \n{ \n";

		// By default even sync managers are outputs and odd ones inputs, picked below with smCount
		// % 2. The tab in the input string only pads it to line up the generated columns.
		String[] directions = {"EC_DIR_OUTPUT", "EC_DIR_INPUT	"};
		
		// A device with no Rx PDOs gets inputs on every sync manager; otherwise one with no Tx
		// PDOs gets outputs on all. With neither kind, only the first branch applies and all are
		// inputs.
		if (device.getRxPdo().size() == 0) {
			directions[0] = "EC_DIR_INPUT	";
		} else if (device.getTxPdo().size() == 0) {
			directions[1] = "EC_DIR_OUTPUT";
		}
		
		// smCount is the sync manager number, pdoCount the PDOs emitted before the current sync
		// manager, numOfEntries the running offset into the entries array, and pdoIndex the
		// running slot in the PDO array.
		int smCount = 0;
		int pdoCount = 0;
		int numOfEntries = 0;
		int pdoIndex = 0;
		
		for (Sm sm : device.getSm()) {
			// A PDO belongs here when its sync manager string equals this decimal counter, e.g.
			// "2" for the third sync manager.
			String smNum = smCount + "";
			int numOfPDO = 0;
			String enable;
			
			// Only the exact string "1" enables the watchdog; any other value disables it.
			if (sm.getEnable().equals("1")) {
				enable = "EC_WD_ENABLE";
			} else {
				enable = "EC_WD_DISABLE";
			}
						
			for (PDO rxPDO : device.getRxPdo()) {
				// Disabled PDOs and those of other sync managers are left out of every array and
				// get no new offsets.
				if (!rxPDO.getEnable() || !rxPDO.getSm().equals(smNum)) {
					continue;
				} else {
					numOfPDO += 1;
				}
				
				
				String name = rxPDO.getName();
				// Each PDO line holds its index, its entry count and a pointer to its first entry;
				// e.g. a first PDO with 3 entries points at + 0 and the next one at + 3.
				pdo += "	{" + rxPDO.getIndex() + ",	" + rxPDO.getEntry().size() + ",	" + pdoEntriesName + " + " + numOfEntries + "},	/* RxPDO " + name + " */\n";
				
				// These stored values are what _generatePDOInterface prints as _pdos + arrayIndex
				// and _pdo_entries + entryIndex.
				rxPDO.setArrayIndex(pdoIndex);
				rxPDO.setEntryIndex(numOfEntries);
				rxPDO.setInterfaceName(deviceName + "_" + rxPDO.getIndex());
				int entryIndex = 0;
				
				for (Entry entry : rxPDO.getEntry()) {
					pdoEntries += "	{" + entry.getIndex() + ",	" + entry.getSubIndex() + ",	" + entry.getBitLen() + "},	/* " + entry.getName() + " */\n";
					// Position within this PDO, restarting at 0 for each PDO, later printed by
					// registerIndex.
					entry.setArrayIndex(entryIndex);
					entryIndex += 1;
					numOfEntries += 1;
				}
				
				pdoIndex += 1;
			}
			
			// Tx PDOs of the same sync manager follow the Rx ones and share the same counters.
			for (PDO txPDO : device.getTxPdo()) {
				if (!txPDO.getEnable()||!txPDO.getSm().equals(smNum)) {
					continue;
				} else {
					numOfPDO += 1;
				}

				
				String name = txPDO.getName();
				pdo += "	{" + txPDO.getIndex() + ",	" + txPDO.getEntry().size() + ",	" + pdoEntriesName + " + " + numOfEntries +"},	/* TxPDO " + name + " */\n";
				
				txPDO.setArrayIndex(pdoIndex);
				txPDO.setEntryIndex(numOfEntries);
				txPDO.setInterfaceName(deviceName + "_" + txPDO.getIndex());
				int entryIndex = 0;
				
				for (Entry entry : txPDO.getEntry()) {
					pdoEntries += "	{" + entry.getIndex() + ",	" + entry.getSubIndex() + ",	" + entry.getBitLen() + "},	/* " + entry.getName() + " */\n";
					entry.setArrayIndex(entryIndex);
					entryIndex += 1;
					numOfEntries += 1;
				}
				
				pdoIndex += 1;
			}
			
			// Each sync line is {number, direction, PDO count, pointer to its first PDO or NULL,
			// watchdog}. E.g. for a device with both kinds, one Rx PDO on sync manager 2 and two
			// Tx PDOs on 3 give sync 2 a count of 1 and _pdos + 0, sync 3 a count of 2 and _pdos +
			// 1, and syncs 0 and 1 a count of 0 and NULL.
			sync += "	{" + smCount + ", " + directions[smCount % 2] + ", " + numOfPDO + ", ";
			if (numOfPDO > 0) {
				sync += deviceName + "_pdos + " + pdoCount + ", ";
			} else {
				sync += "NULL, ";
			}
			sync += enable + "}, \n";
			// pdoCount advances by this sync manager's PDOs so the next one points just past them.
			pdoCount += numOfPDO;
			smCount += 1;
		}
		
		pdoEntries += "};\n\n";
		pdo += "};\n\n";
		// The sync array ends with the 0xff entry that marks the end of the list for ecrt.h.
		sync += "	{0xff} \n };\n\n";
		
		// Entries, then PDOs, then syncs, since each array points into the one written before it.
		_addText(pdoEntries);
		_addText(pdo);
		_addText(sync);
		
		// The key is the underscored device name, used for the _PDO.c and _PDO.h file names and
		// include lines.
		Pair<String, String> pair = new Pair<String, String>(deviceName, pdoEntries + pdo + sync);
		_slaveConfigList.add(pair);
	}

	/**
	 * Emits the enum values of one domain: its device count, its connected entry count, and for
	 * each device pair a NUM_<DOMAIN>_<DEVICE>_SLAVES value taken from the pair's count. For each
	 * pair it also appends to _slaveDeclaration a slave array member named after both domain and
	 * device. _generateDomainInterface calls it; _generateDomainInterface2 writes the first two
	 * values itself.
	 */
	private void _generateDomainSpecs(Domain domain) {
		_addDomainInterfaceText("				NUM_" + domain.getName().replaceAll(" ", "_").toUpperCase() + "_SLAVES = " + domain.getDevices().size() + ",\n");
		_addDomainInterfaceText("				NUM_" + domain.getName().replaceAll(" ", "_").toUpperCase() + "_ENTRIES = " + domain.getConnectedEntries().size() + ",\n");
		domain.sortDevices();
		for (Pair<Integer, Device> numDev : domain.getNumDevices()) {
			String deviceName = numDev.getValue().getName().replaceAll(" ", "_");
			String domainName = domain.getName().replaceAll(" ", "_");
			// The member prefix takes the domain name's first letter in lower case, e.g. domain
			// "Rx_Domain" with device "Drive" gives _rx_Domain_Drive_slaves.
			String dev = Character.toLowerCase(domainName.charAt(0)) + ""; 
			_addDomainInterfaceText("				NUM_" + domainName.toUpperCase() + "_" + deviceName.toUpperCase() + "_SLAVES = " + numDev.getKey() + ",\n");
			_slaveDeclaration += "			Slave_" + deviceName + " _" + dev + domainName.substring(1) + "_" + deviceName + "_slaves[NUM_" + domainName.toUpperCase() + "_" + deviceName.toUpperCase() + "_SLAVES]; \n";
		}
	}
	
	/**
	 * Emits setSlavePosition() for per-domain slave arrays, giving each device's array element its
	 * alias and position. The element index counts up while consecutive devices share the same
	 * parent object (== identity) and restarts when it changes, e.g. parents P, P, Q give [0],
	 * [1], then [0]. The first device of each domain seeds the comparison, so each domain needs at
	 * least one device. _generateDomainInterface uses this version.
	 */
	private void _generateSetSlavePositionFunction() {
		_addDomainInterfaceText("			inline void setSlavePosition() \n");
		_addDomainInterfaceText("			{ \n");
		
		for (Domain domain : _domainList) {
			String domainName = domain.getName().replaceAll(" ", "_");
			String dev = Character.toLowerCase(domainName.charAt(0)) + "";
			domain.sortDevices();
			
			Device comparator = domain.getDevices().get(0).getParentSlave();
			int count = 0;
			
			for (Device slave : domain.getDevices()) {
				if (comparator == slave.getParentSlave()) {
					_addDomainInterfaceText("				 _" + dev + domainName.substring(1) + "_" + slave.getName() + "_slaves[" + count + "].setAliasPosition(" + slave.getAlias() + ", " + slave.getPosition() + "); \n");
					count += 1;
				} else {
					_addDomainInterfaceText("				 _" + dev + domainName.substring(1) + "_" + slave.getName() + "_slaves[" + 0 + "].setAliasPosition(" + slave.getAlias() + ", " + slave.getPosition() + "); \n");
					count = 1;
					comparator = slave.getParentSlave();
				}
			}
		}
		
		_addDomainInterfaceText("			} \n");
	}

	/**
	 * Same as above but over all workspace devices, sorted by parent name and compared by name
	 * rather than identity, with arrays named after the device itself, e.g. "Drive" gives
	 * _drive_slaves. Parents A, A, B give indexes 0, 1, 0. _generateDomainInterface2 uses this
	 * version.
	 */
	private void _generateSetSlavePositionFunction2() {
		List<Device> slaves = new ArrayList<Device>(_workspaceSlaveList);
		Collections.sort(slaves, new Comparator<Device>() {
			public int compare(Device o1, Device o2) {
				return o1.getParentSlave().getName().compareTo(o2.getParentSlave().getName());
			}
		});
		
		_addDomainInterfaceText("			inline void setSlavePosition() \n");
		_addDomainInterfaceText("			{ \n");
		
		// Seeds the comparison with the first device's parent, so the first device lands in the
		// equal branch and gets index 0.
		Device comparator = slaves.get(0).getParentSlave();
		int count = 0;
		
		for (Device slave : slaves) {
			if (slave.getParentSlave().getName().equals(comparator.getName())) {
				String deviceName = slave.getName().replaceAll(" ", "_");
				String dev = Character.toLowerCase(deviceName.charAt(0)) + "";
				_addDomainInterfaceText("				 _" + dev + deviceName.substring(1) + "_slaves[" + count + "].setAliasPosition(" + slave.getAlias() + ", " + slave.getPosition() + "); \n");
				count += 1;
			} else {
				String deviceName = slave.getName().replaceAll(" ", "_");
				String dev = Character.toLowerCase(deviceName.charAt(0)) + "";
				_addDomainInterfaceText("				 _" + dev + deviceName.substring(1) + "_slaves[" + 0 + "].setAliasPosition(" + slave.getAlias() + ", " + slave.getPosition() + "); \n");
				count = 1;
				comparator = slave.getParentSlave();
			}
		}
		
		_addDomainInterfaceText("			} \n");
	}
	
	/**
	 * Emits setup() for per-domain, per-device slave arrays. The generated function sets up each
	 * slave and checks its state, adds the PDO registrations of each domain, begins registration
	 * on each domain, finishes it on each, activates the master, fetches each domain's data
	 * pointer and checks all states, returning -1 at the first failure and 0 at the end. Each
	 * phase is a separate loop over _domainList, so in the output every domain finishes one phase
	 * before any domain starts the next.
	 */
	private void _generateSetUpFunction() {
		_addDomainInterfaceText("			inline int setup() \n");
		_addDomainInterfaceText("			{ \n");
		_addDomainInterfaceText("				// Setup slaves \n");
		_addDomainInterfaceText("				printf(\"Now trying to setup slaves...\\n\"); \n");
		
		for (Domain domain : _domainList) {
			String domainName = domain.getName().replaceAll(" ", "_");
			String dev = Character.toLowerCase(domainName.charAt(0)) + "";
			String domainString = "_" + dev + domainName.substring(1);
			domain.sortDevices();
			
			for (Pair<Integer, Device> numDev : domain.getNumDevices()) {
				String deviceName = numDev.getValue().getName().replaceAll(" ", "_");
				String deviceString = "_" + dev + domainName.substring(1) + "_" + deviceName + "_slaves";
				String numDevString = "NUM_" + domainName.toUpperCase() + "_" + deviceName.toUpperCase() + "_SLAVES";
	
				// One C loop per device pair, bounded by the pair's NUM_<DOMAIN>_<DEVICE>_SLAVES
				// constant.
				_addDomainInterfaceText("				for (int k=0; k < " + numDevString + "; k++ ) \n");
				_addDomainInterfaceText("				{ \n");
				_addDomainInterfaceText("					if (" + deviceString + "[k].setup(_master) == -1) \n");
				_addDomainInterfaceText("					{ \n");
				_addDomainInterfaceText("						printf(\"Setting " + deviceString + "[%d] failed...\\n\", k); \n");
				_addDomainInterfaceText("						return -1; \n");
				_addDomainInterfaceText("					} \n");
				_addDomainInterfaceText("					else \n");
				_addDomainInterfaceText("						" + deviceString + "[k].checkState(); \n");
				_addDomainInterfaceText("				} \n\n");
			}
		}
		
		_addDomainInterfaceText("				// Setup domain registration list \n");
		
		for (Domain domain : _domainList) {
			String domainName = domain.getName().replaceAll(" ", "_");
			String dev = Character.toLowerCase(domainName.charAt(0)) + "";
			String domainString = "_" + dev + domainName.substring(1);

			_addDomainInterfaceText("				printf(\"Now trying to register " + domainString + "...\\n\"); \n");
			domain.sortDevices();
			
			for (Pair<Integer, Device> numDev : domain.getNumDevices()) {
				Device deviceObj = numDev.getValue();
				String deviceName = numDev.getValue().getName().replaceAll(" ", "_");
				String deviceString = "_" + dev + domainName.substring(1) + "_" + deviceName + "_slaves";
				String numDevString = "NUM_" + domainName.toUpperCase() + "_" + deviceName.toUpperCase() + "_SLAVES";
	
				_addDomainInterfaceText("				for (int k=0; k < " + numDevString + "; k++ ) \n");
				_addDomainInterfaceText("				{ \n");
	
				// Distinct PDOs that carry connected entries, in the mode-then-index order of the
				// sorted copy; indexOf keeps each PDO once.
				List<PDO> rxPDOs = new ArrayList<PDO>();
				List<PDO> txPDOs = new ArrayList<PDO>();
	
				List<Entry> entries = new ArrayList<Entry>(domain.getConnectedEntries());
				this._shortEntryList(entries);
				
				for (Entry entry : entries) {
					// Entries with a mode other than Rx or Tx match no case and add no PDO.
					switch (entry.getPDOMode()) {
						case EtherCAT.MODE_TxPDO:
							if (txPDOs.indexOf(entry.getPDO()) == -1) {
								txPDOs.add(entry.getPDO());
							}
							break;
						case EtherCAT.MODE_RxPDO:
							if (rxPDOs.indexOf(entry.getPDO()) == -1) {
								rxPDOs.add(entry.getPDO());
							}
							break;
					}
				}
	
				for (PDO pdo : rxPDOs) {
					// Only PDOs found in this device's own Rx list are registered for it, so PDOs
					// of other devices in the same domain are skipped.
					if (deviceObj.getRxPdo().indexOf(pdo) != -1) {
						String name = domainName + "_" + pdo.getName();
						// Pairs slave k with element k of the PDO struct array declared by the
						// system class.
						_addDomainInterfaceText("					" + domainString + ".setPDOEntryReg(" + deviceString + "[k], _rxPDO_" + name + "[k]); \n");
					}
				}
	
				for (PDO pdo : txPDOs) {
					if (deviceObj.getTxPdo().indexOf(pdo) != -1) {
						String name = domainName + "_" + pdo.getName();
						_addDomainInterfaceText("					" + domainString + ".setPDOEntryReg(" + deviceString + "[k], _txPDO_" + name + "[k]); \n");
					}
				}
				_addDomainInterfaceText("				} \n\n");
			}
		}
		
		// All begin calls are emitted before any finish call below, in domain order.
		for (Domain domain : _domainList) {
			String domainName = domain.getName().replaceAll(" ", "_");
			String dev = Character.toLowerCase(domainName.charAt(0)) + "";
			String domainString = "_" + dev + domainName.substring(1);
			
			_addDomainInterfaceText("				// Create domain \n");
			_addDomainInterfaceText("				if (" + domainString + ".beginPDOEntryReg(_master) == -1) \n");
			_addDomainInterfaceText("				{ \n");
			_addDomainInterfaceText("					printf(\"Creating " + domainString + " failed... \\n\"); \n");
			_addDomainInterfaceText("					return -1; \n");
			_addDomainInterfaceText("				} \n\n");
		}
		
		_addDomainInterfaceText("				// Then, finalize registration \n");
		_addDomainInterfaceText("				// Every domain must be created before any registration \n");
		
		for (Domain domain : _domainList) {
			String domainName = domain.getName().replaceAll(" ", "_");
			String dev = Character.toLowerCase(domainName.charAt(0)) + "";
			String domainString = "_" + dev + domainName.substring(1);
			
			_addDomainInterfaceText("				if (" + domainString + ".finishPDOEntryReg() == -1) \n");
			_addDomainInterfaceText("				{ \n");
			_addDomainInterfaceText("					printf(\"Registering " + domainString + " failed... \\n\"); \n");
			_addDomainInterfaceText("					return -1; \n");
			_addDomainInterfaceText("				} \n\n");
		}
		
		// Activation is emitted after every domain's registration and before the data pointers are
		// fetched.
		_addDomainInterfaceText("				// Master should be activated. \n");
		_addDomainInterfaceText("				// Then no configuration can change. \n");
		_addDomainInterfaceText("				if (_master.activate() == -1) \n");
		_addDomainInterfaceText("					return -1; \n\n");
		_addDomainInterfaceText("				// Now, acquire the pointer to the domain data... \n");
		_addDomainInterfaceText("				printf(\"Now trying to get the domain pointers...\\n\"); \n");
		
		for (Domain domain : _domainList) {
			String domainName = domain.getName().replaceAll(" ", "_");
			String dev = Character.toLowerCase(domainName.charAt(0)) + "";
			String domainString = "_" + dev + domainName.substring(1);
			
			_addDomainInterfaceText("				if (" + domainString + ".acquireDomainDataPtr() == -1) \n");
			_addDomainInterfaceText("					return -1; \n\n");
		}
		
		_addDomainInterfaceText("				// Finally check the states. \n");
		_addDomainInterfaceText("				_master.checkState(); \n");
		
		for (Domain domain : _domainList) {
			String domainName = domain.getName().replaceAll(" ", "_");
			String dev = Character.toLowerCase(domainName.charAt(0)) + "";
			String domainString = "_" + dev + domainName.substring(1);
			
			_addDomainInterfaceText("				" + domainString + ".checkState(); \n");
		}
		
		_addDomainInterfaceText("				return 0; \n");
		_addDomainInterfaceText("			} \n");
	}
	
	/**
	 * The setup() used by both system class builders. Slave setup loops run per parent slave group
	 * over NUM_<SLAVE>_SLAVES, found with the same sorted group walk as _generateSlaveInterface;
	 * the registration, domain and activation phases follow _generateSetUpFunction, except that
	 * the slave arrays are named after the device alone.
	 */
	private void _generateSetUpFunction2() {
		_addDomainInterfaceText("			inline int setup() \n");
		_addDomainInterfaceText("			{ \n");
		_addDomainInterfaceText("				// Setup slaves \n");
		_addDomainInterfaceText("				printf(\"Now trying to setup slaves...\\n\"); \n");
		
		List<Device> slaves = new ArrayList<Device>(_workspaceSlaveList);
		Collections.sort(slaves, new Comparator<Device>() {
			public int compare(Device o1, Device o2) {
				return o1.getParentSlave().getName().compareTo(o2.getParentSlave().getName());
			}
		});
		
		// Needs a non-empty workspace list, as get(0) is read here.
		Device comparator = slaves.get(0).getParentSlave();
		int count = 0;
		
		for (Device slave : slaves) {
			// A loop for the previous group is written when the name changes; count is updated but
			// never printed.
			if (!slave.getParentSlave().getName().equals(comparator.getName())) {
				String deviceName = comparator.getName().replaceAll(" ", "_");
				String dev = Character.toLowerCase(deviceName.charAt(0)) + "";
				String numDevString = "NUM_" + deviceName.toUpperCase() + "_SLAVES";
				String deviceString = "_" + dev + deviceName.substring(1) + "_slaves";
				
				_addDomainInterfaceText("				for (int k=0; k < " + numDevString + "; k++ ) \n");
				_addDomainInterfaceText("				{ \n");
				_addDomainInterfaceText("					if (" + deviceString + "[k].setup(_master) == -1) \n");
				_addDomainInterfaceText("					{ \n");
				_addDomainInterfaceText("						printf(\"Setting " + deviceString + "[%d] failed...\\n\", k); \n");
				_addDomainInterfaceText("						return -1; \n");
				_addDomainInterfaceText("					} \n");
				_addDomainInterfaceText("					else \n");
				_addDomainInterfaceText("						" + deviceString + "[k].checkState(); \n");
				_addDomainInterfaceText("				} \n\n");
				
				comparator = slave.getParentSlave();
				count = 1;
			} else {
				count += 1;
			}
		}
		
		// Add last slave.
		
		String deviceName = comparator.getName().replaceAll(" ", "_");
		// Writes the loop for the last group, which the walk never closes.
		String lastDev = Character.toLowerCase(deviceName.charAt(0)) + "";
		String numDevString = "NUM_" + deviceName.toUpperCase() + "_SLAVES";
		String deviceString = "_" + lastDev + deviceName.substring(1) + "_slaves";
		
		_addDomainInterfaceText("				for (int k=0; k < " + numDevString + "; k++ ) \n");
		_addDomainInterfaceText("				{ \n");
		_addDomainInterfaceText("					if (" + deviceString + "[k].setup(_master) == -1) \n");
		_addDomainInterfaceText("					{ \n");
		_addDomainInterfaceText("						printf(\"Setting " + deviceString + "[%d] failed...\\n\", k); \n");
		_addDomainInterfaceText("						return -1; \n");
		_addDomainInterfaceText("					} \n");
		_addDomainInterfaceText("					else \n");
		_addDomainInterfaceText("						" + deviceString + "[k].checkState(); \n");
		_addDomainInterfaceText("				} \n\n");
		
		_addDomainInterfaceText("				// Setup domain registration list \n");
		
		for (Domain domain : _domainList) {
			String domainName = domain.getName().replaceAll(" ", "_");
			String dev = Character.toLowerCase(domainName.charAt(0)) + "";
			String domainString = "_" + dev + domainName.substring(1);

			_addDomainInterfaceText("				printf(\"Now trying to register " + domainString + "...\\n\"); \n");
			domain.sortDevices();
			
			for (Pair<Integer, Device> numDev : domain.getNumDevices()) {
				Device deviceObj = numDev.getValue();
				String devName = numDev.getValue().getName().replaceAll(" ", "_");
				String dev1 = Character.toLowerCase(devName.charAt(0)) + "";
				// Array and constant names come from the domain device's own name, e.g. "Drive"
				// gives _drive_slaves and NUM_DRIVE_SLAVES.
				String deviceString2 = "_" + dev1 + devName.substring(1) + "_slaves";
				String numDevString2 = "NUM_" + devName.toUpperCase() + "_SLAVES";
	
				_addDomainInterfaceText("				for (int k=0; k < " + numDevString2 + "; k++ ) \n");
				_addDomainInterfaceText("				{ \n");
	
				List<PDO> rxPDOs = new ArrayList<PDO>();
				List<PDO> txPDOs = new ArrayList<PDO>();
	
				List<Entry> entries = new ArrayList<Entry>(domain.getConnectedEntries());
				this._shortEntryList(entries);
				
				for (Entry entry : entries) {
					switch (entry.getPDOMode()) {
						case EtherCAT.MODE_TxPDO:
							if (txPDOs.indexOf(entry.getPDO()) == -1) {
								txPDOs.add(entry.getPDO());
							}
							break;
						case EtherCAT.MODE_RxPDO:
							if (rxPDOs.indexOf(entry.getPDO()) == -1) {
								rxPDOs.add(entry.getPDO());
							}
							break;
					}
				}
	
				for (PDO pdo : rxPDOs) {
					if (deviceObj.getRxPdo().indexOf(pdo) != -1) {
						String pdoName = domainName + "_" + pdo.getName();
						_addDomainInterfaceText("					" + domainString + ".setPDOEntryReg(" + deviceString2 + "[k], _rxPDO_" + pdoName + "[k]); \n");
					}
				}
	
				for (PDO pdo : txPDOs) {
					if (deviceObj.getTxPdo().indexOf(pdo) != -1) {
						String pdoName = domainName + "_" + pdo.getName();
						_addDomainInterfaceText("					" + domainString + ".setPDOEntryReg(" + deviceString2 + "[k], _txPDO_" + pdoName + "[k]); \n");
					}
				}
				_addDomainInterfaceText("				} \n\n");
			}
		}
		
		for (Domain domain : _domainList) {
			String domainName = domain.getName().replaceAll(" ", "_");
			String dev = Character.toLowerCase(domainName.charAt(0)) + "";
			String domainString = "_" + dev + domainName.substring(1);
			
			_addDomainInterfaceText("				// Create domain \n");
			_addDomainInterfaceText("				if (" + domainString + ".beginPDOEntryReg(_master) == -1) \n");
			_addDomainInterfaceText("				{ \n");
			_addDomainInterfaceText("					printf(\"Creating " + domainString + " failed... \\n\"); \n");
			_addDomainInterfaceText("					return -1; \n");
			_addDomainInterfaceText("				} \n\n");
		}
		
		_addDomainInterfaceText("				// Then, finalize registration \n");
		_addDomainInterfaceText("				// Every domain must be created before any registration \n");
		
		for (Domain domain : _domainList) {
			String domainName = domain.getName().replaceAll(" ", "_");
			String dev = Character.toLowerCase(domainName.charAt(0)) + "";
			String domainString = "_" + dev + domainName.substring(1);
			
			_addDomainInterfaceText("				if (" + domainString + ".finishPDOEntryReg() == -1) \n");
			_addDomainInterfaceText("				{ \n");
			_addDomainInterfaceText("					printf(\"Registering " + domainString + " failed... \\n\"); \n");
			_addDomainInterfaceText("					return -1; \n");
			_addDomainInterfaceText("				} \n\n");
		}
		
		_addDomainInterfaceText("				// Master should be activated. \n");
		_addDomainInterfaceText("				// Then no configuration can change. \n");
		_addDomainInterfaceText("				if (_master.activate() == -1) \n");
		_addDomainInterfaceText("					return -1; \n\n");
		_addDomainInterfaceText("				// Now, acquire the pointer to the domain data... \n");
		_addDomainInterfaceText("				printf(\"Now trying to get the domain pointers...\\n\"); \n");
		
		for (Domain domain : _domainList) {
			String domainName = domain.getName().replaceAll(" ", "_");
			String dev = Character.toLowerCase(domainName.charAt(0)) + "";
			String domainString = "_" + dev + domainName.substring(1);
			
			_addDomainInterfaceText("				if (" + domainString + ".acquireDomainDataPtr() == -1) \n");
			_addDomainInterfaceText("					return -1; \n\n");
		}
		
		_addDomainInterfaceText("				// Finally check the states. \n");
		_addDomainInterfaceText("				_master.checkState(); \n");

		for (Domain domain : _domainList) {
			String domainName = domain.getName().replaceAll(" ", "_");
			String dev = Character.toLowerCase(domainName.charAt(0)) + "";
			String domainString = "_" + dev + domainName.substring(1);
			
			_addDomainInterfaceText("				" + domainString + ".checkState(); \n");
		}
		
		_addDomainInterfaceText("				return 0; \n");
		_addDomainInterfaceText("			} \n");
	}
	
	/**
	 * Emits the system class for per-domain slave arrays: an enum with TOTAL_<SLAVE>_SLAVES per
	 * parent group plus the domain specs, a nested class per domain, a constructor wiring PDO
	 * arrays into domains, setSlavePosition, setup, empty cleanup, readData and writeData, the PDO
	 * accessors, and the private members.
	 */
	private void _generateDomainInterface() {
		_addDomainInterfaceText("	class " + _systemName + " \n");
		_addDomainInterfaceText("	{ \n");
		_addDomainInterfaceText("		public: \n");
		
		List<Device> slaves = new ArrayList<Device>(_workspaceSlaveList);
		Collections.sort(slaves, new Comparator<Device>() {
			public int compare(Device o1, Device o2) {
				return o1.getParentSlave().getName().compareTo(o2.getParentSlave().getName());
			}
		});
		
		_addDomainInterfaceText("			enum \n");
		_addDomainInterfaceText("			{ \n");

		Device comparator = slaves.get(0).getParentSlave();
		int count = 0;
		
		// Parents A, A, B: the first two raise count to 2, B writes TOTAL_A_SLAVES = 2 and
		// restarts the count at 1, and TOTAL_B_SLAVES = 1 is written after the loop.
		for (Device slave : slaves) {
			if (!slave.getParentSlave().getName().equals(comparator.getName())) {
				String deviceName = comparator.getName().replaceAll(" ", "_");
				_addDomainInterfaceText("				TOTAL_" + deviceName.toUpperCase() + "_SLAVES = " + count + ",\n");
				comparator = slave.getParentSlave();
				count = 1;
			} else {
				count += 1;
			}
		}
		
		// Add last slave.
		
		String deviceName = comparator.getName().replaceAll(" ", "_");
		_addDomainInterfaceText("				TOTAL_" + deviceName.toUpperCase() + "_SLAVES = " + count + ",\n");
		
		_addDomainInterfaceText("\n");
		
		for (Domain domain : _domainList) {
			_generateDomainSpecs(domain);
			_addDomainInterfaceText("				\n");
		}
		
		_addDomainInterfaceText("			};\n\n");
		
		for (Domain domain : _domainList) {
			_generateDomainInterfaceClass(domain);
		}
		
		// Add data entries. (PDOs)
		String pdoDeclaration = "			// PDOs \n";
		// Add domains.
		String domainDeclaration = "			// Domains \n";
		
		// The PDO, domain and accessor text is collected in strings during one pass over the
		// domains and written after the public methods.
		String initialization;
		// The master is a reference member, so C++ requires it to be bound in the initializer
		// list.
		initialization = "			inline " + _systemName + "(EcatMaster & master) : _master(master) \n";
		initialization += "			{ \n";
		
		String method = "";
		
		for (Domain domain : _domainList) {
			String domainName = domain.getName().replaceAll(" ", "_");
			String dev = Character.toLowerCase(domainName.charAt(0)) + "";
			domainDeclaration += "			" + domainName + " _" + dev + domainName.substring(1) + "; \n";
			
			List<PDO> rxPDOs = new ArrayList<PDO>();
			List<PDO> txPDOs = new ArrayList<PDO>();

			List<Entry> entries = new ArrayList<Entry>(domain.getConnectedEntries());
			this._shortEntryList(entries);
			
			for (Entry entry : entries) {
				switch (entry.getPDOMode()) {
					case EtherCAT.MODE_TxPDO:
						if (txPDOs.indexOf(entry.getPDO()) == -1) {
							txPDOs.add(entry.getPDO());
						}
						break;
					case EtherCAT.MODE_RxPDO:
						if (rxPDOs.indexOf(entry.getPDO()) == -1) {
							rxPDOs.add(entry.getPDO());
						}
						break;
				}
			}

			for (PDO pdo : rxPDOs) {
				String name = domainName + "_" + pdo.getName();
				String deviceName1 = pdo.getDevice().getParentSlave().getName().replaceAll(" ", "_");
				// One PDO struct per slave of the owning parent group in this domain, sized by
				// NUM_<DOMAIN>_<SLAVE>_SLAVES.
				pdoDeclaration += "			" + name + " _rxPDO_" + name + "[NUM_" + domainName.toUpperCase() + "_" + deviceName1.toUpperCase() + "_SLAVES]; \n";
				// setPDOs has one overload per struct type in the nested domain class, so each
				// call picks the overload matching its array.
				initialization += "				 _" + dev + domainName.substring(1) + ".setPDOs(_rxPDO_" + name + "); \n";
				// Accessor returning element k by reference, so callers read and write the stored
				// struct itself.
				method += "			" + name + " & rxPDO_" + name + "(int k) { return _rxPDO_" + name + "[k]; } \n";
			}

			for (PDO pdo : txPDOs) {
				String name = domainName + "_" + pdo.getName();
				String deviceName1 = pdo.getDevice().getParentSlave().getName().replaceAll(" ", "_");
				pdoDeclaration += "			" + name + " _txPDO_" + name + "[NUM_" + domainName.toUpperCase() + "_" + deviceName1.toUpperCase() + "_SLAVES]; \n";
				initialization += "				 _" + dev + domainName.substring(1) + ".setPDOs(_txPDO_" + name + "); \n";
				method += "			" + name + " & txPDO_" + name + "(int k) { return _txPDO_" + name + "[k]; } \n";
			}
		}
		
		_addDomainInterfaceText("		public: \n");
		// The constructor body ends by calling setSlavePosition, so positions are set as soon as
		// the object is built.
		_addDomainInterfaceText(initialization + "				setSlavePosition(); \n			} \n");	// Add initialization list.
		_addDomainInterfaceText("\n");
		_generateSetSlavePositionFunction();
		_addDomainInterfaceText("\n");
		_generateSetUpFunction2();
		_addDomainInterfaceText("\n");
		_addDomainInterfaceText("			inline void cleanup() \n");
		_addDomainInterfaceText("			{} \n\n");
		_addDomainInterfaceText("			inline void readData() \n");
		_addDomainInterfaceText("			{} \n\n");
		_addDomainInterfaceText("			inline void writeData() \n");
		_addDomainInterfaceText("			{} \n\n");
		_addDomainInterfaceText(method);
		_addDomainInterfaceText("\n");
		_addDomainInterfaceText("		private: \n");
		_addDomainInterfaceText("\n");
		_addDomainInterfaceText(pdoDeclaration);
		_addDomainInterfaceText("\n");
		_addDomainInterfaceText(domainDeclaration);
		_addDomainInterfaceText("\n");
		_addDomainInterfaceText(_slaveDeclaration);
		_addDomainInterfaceText("\n");
		_addDomainInterfaceText("			// Master instance \n");
		_addDomainInterfaceText("			EcatMaster & _master; \n");
		_addDomainInterfaceText("	}; \n");
	}
	
	/**
	 * Emits the system class used by both generation paths. Its enum gives NUM_<SLAVE>_SLAVES per
	 * parent slave group, the sizes that _slaveDeclaration and setup() refer to, plus
	 * NUM_<DOMAIN>_SLAVES and NUM_<DOMAIN>_ENTRIES per domain as template arguments of the nested
	 * domain classes. PDO arrays are sized per parent group here, not per domain, and the
	 * constructor hands each array to its domain through setPDOs. The method writes out
	 * _slaveDeclaration, so _generateSlaveInterface must have run first in the same pass.
	 */
	private void _generateDomainInterface2() {
		_addDomainInterfaceText("	class " + _systemName + " \n");
		_addDomainInterfaceText("	{ \n");
		_addDomainInterfaceText("		public: \n");
		
		List<Device> slaves = new ArrayList<Device>(_workspaceSlaveList);
		Collections.sort(slaves, new Comparator<Device>() {
			public int compare(Device o1, Device o2) {
				return o1.getParentSlave().getName().compareTo(o2.getParentSlave().getName());
			}
		});
		
		_addDomainInterfaceText("			enum \n");
		_addDomainInterfaceText("			{ \n");

		// Needs a non-empty workspace list.
		Device comparator = slaves.get(0).getParentSlave();
		int count = 0;
		
		for (Device slave : slaves) {
			// Same group count as in _generateDomainInterface: parents A, A, B give NUM_A_SLAVES =
			// 2 and, after the loop, NUM_B_SLAVES = 1.
			if (!slave.getParentSlave().getName().equals(comparator.getName())) {
				String deviceName = comparator.getName().replaceAll(" ", "_");
				_addDomainInterfaceText("				NUM_" + deviceName.toUpperCase() + "_SLAVES = " + count + ",\n");
				comparator = slave.getParentSlave();
				count = 1;
			} else {
				count += 1;
			}
		}
		
		// Add last slave.
		
		String deviceName = comparator.getName().replaceAll(" ", "_");
		_addDomainInterfaceText("				NUM_" + deviceName.toUpperCase() + "_SLAVES = " + count + ",\n");
		
		_addDomainInterfaceText("\n");
		
		for (Domain domain : _domainList) {
			// These two values are the template arguments of the nested domain class written next.
			_addDomainInterfaceText("				NUM_" + domain.getName().replaceAll(" ", "_").toUpperCase() + "_SLAVES = " + domain.getDevices().size() + ",\n");
			_addDomainInterfaceText("				NUM_" + domain.getName().replaceAll(" ", "_").toUpperCase() + "_ENTRIES = " + domain.getConnectedEntries().size() + ",\n");
			_addDomainInterfaceText("				\n");
		}
		
		_addDomainInterfaceText("			};\n\n");
		
		for (Domain domain : _domainList) {
			_generateDomainInterfaceClass(domain);
		}
		
		// Add data entries. (PDOs)
		String pdoDeclaration = "			// PDOs \n";
		// Add domains.
		String domainDeclaration = "			// Domains \n";
		
		String initialization;
		initialization = "			inline " + _systemName + "(EcatMaster & master) : _master(master) \n";
		initialization += "			{ \n";
		
		String method = "";
		
		for (Domain domain : _domainList) {
			String domainName = domain.getName().replaceAll(" ", "_");
			String dev = Character.toLowerCase(domainName.charAt(0)) + "";
			// The domain member uses the domain class name with a lowercased first letter, e.g.
			// class Rx_Domain gives the member _rx_Domain.
			domainDeclaration += "			" + domainName + " _" + dev + domainName.substring(1) + "; \n";
			
			List<PDO> rxPDOs = new ArrayList<PDO>();
			List<PDO> txPDOs = new ArrayList<PDO>();

			List<Entry> entries = new ArrayList<Entry>(domain.getConnectedEntries());
			this._shortEntryList(entries);
			
			for (Entry entry : entries) {
				switch (entry.getPDOMode()) {
					case EtherCAT.MODE_TxPDO:
						if (txPDOs.indexOf(entry.getPDO()) == -1) {
							txPDOs.add(entry.getPDO());
						}
						break;
					case EtherCAT.MODE_RxPDO:
						if (rxPDOs.indexOf(entry.getPDO()) == -1) {
							rxPDOs.add(entry.getPDO());
						}
						break;
				}
			}

			for (PDO pdo : rxPDOs) {
				String name = domainName + "_" + pdo.getName();
				String deviceName1 = pdo.getDevice().getParentSlave().getName().replaceAll(" ", "_");
				// Sized by the PDO's parent slave group, so there is one struct per slave of that
				// group.
				pdoDeclaration += "			" + name + " _rxPDO_" + name + "[NUM_" + deviceName1.toUpperCase() + "_SLAVES]; \n";
				initialization += "				 _" + dev + domainName.substring(1) + ".setPDOs(_rxPDO_" + name + "); \n";
				method += "			" + name + " & rxPDO_" + name + "(int k) { return _rxPDO_" + name + "[k]; } \n";
			}

			for (PDO pdo : txPDOs) {
				String name = domainName + "_" + pdo.getName();
				String deviceName1 = pdo.getDevice().getParentSlave().getName().replaceAll(" ", "_");
				pdoDeclaration += "			" + name + " _txPDO_" + name + "[NUM_" + deviceName1.toUpperCase() + "_SLAVES]; \n";
				initialization += "				 _" + dev + domainName.substring(1) + ".setPDOs(_txPDO_" + name + "); \n";
				method += "			" + name + " & txPDO_" + name + "(int k) { return _txPDO_" + name + "[k]; } \n";
			}
		}
		
		_addDomainInterfaceText("		public: \n");
		_addDomainInterfaceText(initialization + "				setSlavePosition(); \n			} \n");	// Add initialization list.
		_addDomainInterfaceText("\n");
		// The name-based variant, walking the same sorted workspace list as the enum above.
		_generateSetSlavePositionFunction2();
		_addDomainInterfaceText("\n");
		_generateSetUpFunction2();
		_addDomainInterfaceText("\n");
		_addDomainInterfaceText("			inline void cleanup() \n");
		_addDomainInterfaceText("			{ \n");
		_addDomainInterfaceText("				// TODO: Clear Data in PDO Entries \n");
		_addDomainInterfaceText("				// _rxPDO[k].ControlWord = 0 \n");
		_addDomainInterfaceText("			} \n\n");
		_addDomainInterfaceText("			inline void readData() \n");
		_addDomainInterfaceText("			{ \n");
		_addDomainInterfaceText("				// TODO: Get Data from EtherCAT Master to domain \n");
		_addDomainInterfaceText("				// _txDomain.getData(_master); \n");
		_addDomainInterfaceText("			} \n\n");
		_addDomainInterfaceText("			inline void writeData() \n");
		_addDomainInterfaceText("			{ \n");
		_addDomainInterfaceText("				// TODO: Write Data from domain to EtherCAT Master \n");
		_addDomainInterfaceText("				// _rxDomain.setData(_master); \n");
		_addDomainInterfaceText("			} \n\n");
		_addDomainInterfaceText(method);
		_addDomainInterfaceText("\n");
		_addDomainInterfaceText("		private: \n");
		_addDomainInterfaceText("\n");
		_addDomainInterfaceText(pdoDeclaration);
		_addDomainInterfaceText("\n");
		_addDomainInterfaceText(domainDeclaration);
		_addDomainInterfaceText("\n");
		// Slave arrays declared by _generateSlaveInterface in this pass, sized by the NUM_ values
		// in the enum above.
		_addDomainInterfaceText(_slaveDeclaration);
		_addDomainInterfaceText("\n");
		_addDomainInterfaceText("			// Master instance \n");
		_addDomainInterfaceText("			EcatMaster & _master; \n");
		_addDomainInterfaceText("	}; \n");
	}
	
	private void _generateDomainInterfaceClass(Domain domain) {
		String domainName = domain.getName().replaceAll(" ", "_");
		
		_addDomainInterfaceText("			class " + domainName + " : public EcatDomainBase<NUM_" + domainName.toUpperCase() + "_SLAVES, NUM_" + domainName.toUpperCase() + "_ENTRIES> \n");
		_addDomainInterfaceText("			{ \n");
		_addDomainInterfaceText("				public: \n");
		
		List<PDO> rxPDOs = new ArrayList<PDO>();
		List<PDO> txPDOs = new ArrayList<PDO>();

		List<Entry> entries = new ArrayList<Entry>(domain.getConnectedEntries());
		this._shortEntryList(entries);
		
		for (Entry entry : entries) {
			switch (entry.getPDOMode()) {
				case EtherCAT.MODE_TxPDO:
					if (txPDOs.indexOf(entry.getPDO()) == -1) {
						txPDOs.add(entry.getPDO());
					}
					break;
				case EtherCAT.MODE_RxPDO:
					if (rxPDOs.indexOf(entry.getPDO()) == -1) {
						rxPDOs.add(entry.getPDO());
					}
					break;
			}
		}
		
		for (PDO pdo : rxPDOs) {
			String name = domainName + "_" + pdo.getName();
			_addDomainInterfaceText("					inline void setPDOs(" + name + " * rxPDO_" + name + ") \n");
			_addDomainInterfaceText("					{ \n");
			_addDomainInterfaceText("						_rxPDO_" + name + " = rxPDO_" + name + "; \n");
			_addDomainInterfaceText("					} \n\n");
		}
		
		for (PDO pdo : txPDOs) {
			String name = domainName + "_" + pdo.getName();
			_addDomainInterfaceText("					inline void setPDOs(" + name + " * txPDO_" + name + ") \n");
			_addDomainInterfaceText("					{ \n");
			_addDomainInterfaceText("						_txPDO_" + name + " = txPDO_" + name + "; \n");
			_addDomainInterfaceText("					} \n\n");
		}
		
		_addDomainInterfaceText("				private: \n");
		_addDomainInterfaceText("					virtual void _processGetData() \n");
		_addDomainInterfaceText("					{ \n");
		_addDomainInterfaceText("						// TODO: Read data from domain to TxPDOs \n");
		_addDomainInterfaceText("						// _txPDO[k].StatusWord = EC_READ_U8(_domain_pd + _txPDO[k].offset[0]); \n");
		_addDomainInterfaceText("					} \n\n");
		_addDomainInterfaceText("					virtual void _processSetData() \n");
		_addDomainInterfaceText("					{ \n");
		_addDomainInterfaceText("						// TODO: Write data from RxPDOs to domain \n");
		_addDomainInterfaceText("						// EC_WRITE_U8(_domain_pd + _rxPDO[k].offset(0), _rxPDO[k].ControlWord); \n");
		_addDomainInterfaceText("					} \n\n");
		_addDomainInterfaceText("				private: \n");
		
		for (PDO pdo : rxPDOs) {
			String name = domainName + "_" + pdo.getName();
			_addDomainInterfaceText("					" + name + " * _rxPDO_" + name + "; \n");
		}
		
		for (PDO pdo : txPDOs) {
			String name = domainName + "_" + pdo.getName();
			_addDomainInterfaceText("					" + name + " * _txPDO_" + name + "; \n");
		}
		
		// Redeclares the base class member _domain_pd in this class's private section.
		_addDomainInterfaceText("\n					using EcatDomainBase<NUM_" + domain.getName().replaceAll(" ", "_").toUpperCase() + "_SLAVES, NUM_" + domain.getName().replaceAll(" ", "_").toUpperCase() + "_ENTRIES>:: _domain_pd; \n");
		_addDomainInterfaceText("			}; \n\n");
	}

	/**
	 * Duplicates are not filtered: a device added twice is counted twice in every per-group slave
	 * count.
	 */
	public void addSlave(Device slave) {
		_workspaceSlaveList.add(slave);
	}
	
	public void addDomain(Domain domain) {
		this._domainList.add(domain);
	}
	
	/**
	 * Appends in list order after any domains already added.
	 */
	public void addDomainList(List<Domain> domains) {
		this._domainList.addAll(domains);
	}
	
	/**
	 * All four appenders add text at the end of their area; nothing is inserted or replaced.
	 */
	private void _addText(String s) {
		_pdoContent.appendText(s);
	}
	
	private void _addPDOInterfaceText(String s) {
		_pdoInterfaceContent.appendText(s);
	}
	
	private void _addSlaveInterfaceText(String s) {
		_slaveInterfaceContent.appendText(s);
	}
	
	private void _addDomainInterfaceText(String s) {
		_domainInterfaceContent.appendText(s);
	}

	/**
	 * Empties every area so a new pass does not stack on the previous output.
	 */
	private void _clearText() {
		_pdoContent.clear();
		_pdoInterfaceContent.clear();
		_domainInterfaceContent.clear();
		_slaveInterfaceContent.clear();
	}
	
	/**
	 * Must be called before either dialog opens, as both take this stage as owner; the icon is
	 * loaded from res/ relative to MainApp's package.
	 */
	public void setStage(Stage stage) {
		this._stage = stage;
		
		this._stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
	}
	
	/**
	 * Handler bound in FXML: asks for a header file location, takes the export directory and
	 * system name from it, regenerates all text as _generatePDOConfiguration does but without the
	 * rename dialog, then writes every file. Cancelling the dialog returns null and changes
	 * nothing.
	 */
	@FXML
	private void _exportConfiguration() {
		FileChooser fileChooser = new FileChooser();
		FileChooser.ExtensionFilter extFilterTxt = new FileChooser.ExtensionFilter("C/C++ Header files (*.h)", "*.h");
		
		fileChooser.getExtensionFilters().add(extFilterTxt);
		// Pre-fills the dialog with the current system name plus .h.
		fileChooser.setInitialFileName(_systemName + ".h");
		
		File file = fileChooser.showSaveDialog(_stage);
		
		if (file != null) {
			String path = file.getAbsolutePath();
			
			System.out.println(path);
			
			// Backslash is checked first to handle Windows paths; every other path is split at the
			// last forward slash. The name runs up to the last dot of the file name, or is the
			// whole file name when it has no dot.
			if (path.indexOf("\\") != -1) {
				_exportDir = path.substring(0, path.lastIndexOf("\\")) + "\\";
			} else {
				_exportDir = path.substring(0, path.lastIndexOf("/")) + "/";
			}
			String fileName = file.getName();
			// E.g. "/tmp/Robot.h" gives _exportDir "/tmp/" and _systemName "Robot"; "Robot.v2.h"
			// keeps "Robot.v2".
			_systemName = fileName.indexOf(".") != -1 ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
			
			System.out.println(_exportDir + "\n" + _systemName);
			
			// Same reset and generation order as _generatePDOConfiguration, now under the name
			// taken from the file.
			_slaveDeclaration = "			// Slaves \n";
			_slaveConfigList = new ArrayList<Pair<String, String>>();
			_clearText();
			_generateSlaveInterface();
			
			for (Domain domain : _domainList) {
				domain.sortDevices();
				
				for (Pair<Integer, Device> numDev : domain.getNumDevices()) {
					_generatePDOInterface(domain, numDev.getValue());
				}
			}
			
			_generateDomainInterface2();
			// Files are written only after generation, since they are built from the text areas
			// and _slaveConfigList just filled.
			_exportToFiles();
		}
	}
	
	/**
	 * Writes one <slave>_PDO.h per parent slave group into _exportDir, using the same sorted group
	 * walk as _generateSlaveInterface. Each header includes ecrt.h, defines the vendor ID under
	 * the vendor macro and the product code under the slave macro used by setVendorProduct, and
	 * declares the slave's three arrays extern for the matching .c file. A write failure is
	 * printed and the walk goes on with the next group.
	 */
	private void _generateSlaveConfigHeaderFile() {
		File file;
		List<Device> slaves = new ArrayList<Device>(_workspaceSlaveList);
		Collections.sort(slaves, new Comparator<Device>() {
			public int compare(Device o1, Device o2) {
				return o1.getParentSlave().getName().compareTo(o2.getParentSlave().getName());
			}
		});
		
		Device comparator = slaves.get(0).getParentSlave();
		int count = 0;
		
		for (Device slave : slaves) {
			if (!slave.getParentSlave().getName().equals(comparator.getName())) {
				String vendorName;
				if (comparator.getVendor().getName().indexOf(' ') != -1) {
					vendorName = comparator.getVendor().getName().substring(0, comparator.getVendor().getName().indexOf(' '));
				} else {
					vendorName = comparator.getVendor().getName();
				}
				
				String slaveName = comparator.getName().replaceAll(" ", "_");
				
				String headerText = "#pragma once \n\n";
				headerText += "// Ethercat Master---- \n";
				headerText += "#include \"ecrt.h\" \n\n";
				headerText += "// Vendor ID & Product Code \n";
				// The vendor macro name is cut at the first space exactly as in
				// _generateSlaveInterface.
				headerText += "#define " + vendorName + " " + comparator.getVendor().getId() + " \n";
				headerText += "#define " + slaveName + " " + comparator.getType().getProductCode() + " \n\n";
				headerText += "extern ec_pdo_entry_info_t " + slaveName + "_pdo_entries[]; \n\n";
				headerText += "extern ec_pdo_info_t  " + slaveName + "_pdos[]; \n\n";
				headerText += "extern ec_sync_info_t   " + slaveName + "_syncs[]; \n\n";
				
				try {
					file = new File(_exportDir + comparator.getName().replaceAll(" ", "_") + "_PDO.h");
					// FileWriter replaces any existing file of that name.
					FileWriter fw = new FileWriter(file);
					fw.write(headerText);
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				comparator = slave.getParentSlave();
			}
		}
		
		String vendorName;
		if (comparator.getVendor().getName().indexOf(' ') != -1) {
			vendorName = comparator.getVendor().getName().substring(0, comparator.getVendor().getName().indexOf(' '));
		} else {
			vendorName = comparator.getVendor().getName();
		}
		
		String slaveName = comparator.getName().replaceAll(" ", "_");
		
		String headerText = "#pragma once \n\n";
		headerText += "// Ethercat Master---- \n";
		headerText += "#include \"ecrt.h\" \n\n";
		headerText += "// Vendor ID & Product Code \n";
		headerText += "#define " + vendorName + " " + comparator.getVendor().getId() + " \n";
		headerText += "#define " + slaveName + " " + comparator.getType().getProductCode() + " \n\n";
		headerText += "extern ec_pdo_entry_info_t " + slaveName + "_pdo_entries[]; \n\n";
		headerText += "extern ec_pdo_info_t  " + slaveName + "_pdos[]; \n\n";
		headerText += "extern ec_sync_info_t   " + slaveName + "_syncs[]; \n\n";
		
		try {
			file = new File(_exportDir + comparator.getName().replaceAll(" ", "_") + "_PDO.h");
			FileWriter fw = new FileWriter(file);
			fw.write(headerText);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the export set into _exportDir: the per-slave headers, one <slave>_PDO.c per
	 * _slaveConfigList pair holding its arrays, the system header <system>.h, and the wrapper
	 * SystemInterface_<system>.h. Headers and .c files share names because both come from the
	 * underscored parent slave name. Apart from the per-slave headers, which handle their own
	 * errors, an IOException stops the remaining writes and is printed.
	 */
	private void _exportToFiles() {
		File file;
		
		try {
			// Add slave configuration header file.
			
			_generateSlaveConfigHeaderFile();
			
			// Add slave configuration source file.
			
			for (Pair<String, String> pdo : _slaveConfigList) {
				file = new File(_exportDir + pdo.getKey() + "_PDO.c");
				// Each source includes its own header, which supplies the vendor and product
				// macros and the extern declarations.
				String fileText = "#include \"" + pdo.getKey() + "_PDO.h\" \n\n";
				fileText += pdo.getValue();
				FileWriter fw = new FileWriter(file);
				fw.write(fileText);
				fw.close();
			}
			
			// Add system interface header file.
			
			String headerText = "#pragma once \n";
			headerText += "#include \"EtherCAT.h\" \n";
			headerText += "#include \"CoE.h\" \n\n";
			
			// The system header includes every slave header so the array names used by the PDO
			// structs and Slave_ classes are declared.
			for (Pair<String, String> pdo : _slaveConfigList) {
				headerText += "#include \"" + pdo.getKey() + "_PDO.h\" \n";
			}
			
			headerText += "\n";
			headerText += "namespace NRMKHelper \n";
			headerText += "{ \n";
			// Order matters in C++: PDO structs come first, then Slave_ classes, then the system
			// class whose members are arrays of both.
			headerText += _pdoInterfaceContent.getText() + "\n";
			headerText += _slaveInterfaceContent.getText() + "\n";
			headerText += _domainInterfaceContent.getText() + "\n";
			headerText += "}";
			
			file = new File(_exportDir + _systemName + ".h");
			FileWriter fw = new FileWriter(file);
			fw.write(headerText);
			fw.close();
			
			// Add SystemInterface_ wrapper header file.
			
			headerText = "#pragma once \n";
			headerText += "#include \"SystemInterface_EtherCAT.h\" \n";
			headerText += "#include \"" + _systemName + ".h\" \n\n";
			headerText += "namespace NRMKHelper \n";
			headerText += "{ \n";
			headerText += "	class SystemInterface_" + _systemName + " : public SystemInterface_EtherCAT<" + _systemName + "> \n";
			headerText += "	{ \n";
			headerText += "		public: \n";
			
			// The same sorted group walk as _generateDomainInterface2, so the wrapper lists the
			// same NUM_ names.
			List<Device> slaves = new ArrayList<Device>(_workspaceSlaveList);
			Collections.sort(slaves, new Comparator<Device>() {
				public int compare(Device o1, Device o2) {
					return o1.getParentSlave().getName().compareTo(o2.getParentSlave().getName());
				}
			});
			
			headerText += "			enum \n";
			headerText += "			{ \n";
		
			Device comparator = slaves.get(0).getParentSlave();
			int count = 0;
			
			for (Device slave : slaves) {
				if (!slave.getParentSlave().getName().equals(comparator.getName())) {
					String deviceName = comparator.getName().replaceAll(" ", "_");
					// Each value re-exports the system class constant, e.g. NUM_A_SLAVES =
					// Robot::NUM_A_SLAVES.
					headerText += "				NUM_" + deviceName.toUpperCase() + "_SLAVES = " + _systemName +"::NUM_" + deviceName.toUpperCase() + "_SLAVES,\n";
					comparator = slave.getParentSlave();
					count = 1;
				} else {
					count += 1;
				}
			}
			
			// Add last slave.
			
			String deviceName = comparator.getName().replaceAll(" ", "_");
			headerText += "				NUM_" + deviceName.toUpperCase() + "_SLAVES = " + _systemName +"::NUM_" + deviceName.toUpperCase() + "_SLAVES,\n";
			headerText += "			};\n\n";
			headerText += "		public: \n";
			headerText += "			SystemInterface_" + _systemName + "() \n";
			headerText += "			{ \n";
			headerText += "			} \n\n";
			headerText += "			virtual void readByte(unsigned char * const data) \n";
			headerText += "			{ \n";
			headerText += "			} \n\n";
			headerText += "			virtual void writeByte(unsigned char const * const data) \n";
			headerText += "			{ \n";
			headerText += "			} \n\n";
			headerText += "			virtual void readData(float * const data) \n";
			headerText += "			{ \n";
			headerText += "			} \n\n";
			headerText += "			virtual void writeData(float const * const data) \n";
			headerText += "			{ \n";
			headerText += "			} \n\n";
			headerText += "		private: \n";
			// Redeclares the base member _ecat in the wrapper's private section.
			headerText += "			using SystemInterface_EtherCAT<" + _systemName + ">:: _ecat; \n";
			headerText += "	}; \n";
			headerText += "}";
			
			file = new File(_exportDir + "SystemInterface_" + _systemName + ".h");
			fw = new FileWriter(file);
			fw.write(headerText);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
