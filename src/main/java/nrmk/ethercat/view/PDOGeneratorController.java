/*
 * Turns a workspace of EtherCAT axis devices and process-data domains into generated C and C++
 * text. The text is shown in four text areas and later written to disk. Callers add slaves and
 * domains, set the stage and mode, then call _generateNRMKEcatFramework. That method asks for a
 * system name, builds the PDO/SM tables for each type, then fills "[!TOKEN]" placeholders in
 * template files from a directory chosen by mode. Most String fields are blocks handed from one
 * builder to the next, so the builders must run in a fixed order. _exportConfiguration only writes
 * what the last generation left in those fields.
 */
package nrmk.ethercat.view;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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

public class PDOGeneratorController {
    /**
     * Receives the C tables for PDO entries, PDOs and sync managers that
     * _generateSlaveConfiguration appends, one group per slave type.
     */
    @FXML private TextArea _pdoContent;
    /**
     * Receives the finished system interface header text from whichever system-interface generator
     * ran.
     */
    @FXML private TextArea _txaSystemInterface;
    /**
     * Receives the data socket header followed by its source, both appended by
     * _generateCoEDataSocket.
     */
    @FXML private TextArea _txaEcatMaster;
    /**
     * Receives the filled main function template from _generateEcatMainFunction.
     */
    @FXML private TextArea _txaEcatMain;

    /**
     * Domains chosen by the user. An entry gets struct members, offsets, buffer blocks and
     * register blocks only when some domain's indexOf finds it. An entry outside every domain is
     * therefore left out of most of the generated code.
     */
    private List<Domain> _domainList;
    /**
     * One Device per axis, in insertion order. Its getParentSlave() gives the slave type used for
     * grouping, and the list size is the joint count written as NUM_JOINT. Several builders call
     * get(0) on this list or on a copy, so generation needs at least one slave.
     */
    private List<Device> _workspaceSlaveList;
    /**
     * Each slave type paired with its axis count, in the order the counting loop met the types.
     * Rebuilt by _generateEcatAxesBlock and read afterwards by the SDO, DC and main-function
     * builders, so those must run after it.
     */
    private List<Pair<Device, Integer>> _slaveTypeList;
    /**
     * For each type, the underscore name and the table text from _generateSlaveConfiguration. It
     * supplies the PDO header include lines and the _PDO.c files written at export.
     */
    private List<Pair<String, String>> _slaveConfigList;

    /**
     * Set from the rename dialog; picks the PC3 variants of the Eclipse .cproject and settings
     * templates.
     */
    private boolean _isPC3Platform;
    private int _modeEcat;
    /**
     * Default used until the rename dialog returns; the value is substituted unchanged into the
     * main template as [!CONTROL_PERIOD].
     */
    private int _controlPeriod = 1000000;
    /**
     * Base for generated identifiers, task names and the Eclipse project name. Replaced by the
     * dialog value with spaces turned into underscores, and again by the chosen file name on
     * export.
     */
    private String _systemName = "MotionSystem";
    private String _slaveDeclaration = "\t\t\t// Slaves \n";
    /**
     * Holds the export directory with a trailing separator, so file names can be appended
     * directly.
     */
    private String _exportDir;
    /**
     * Directory of template files for the current mode, ending in a backslash so template file
     * names can be concatenated; set at the start of each generation.
     */
    private String _templatePath;
    /**
     * Owner window for the modal rename dialog and for the save dialog, and the stage that
     * receives the application icon.
     */
    private Stage _stage;

    /**
     * Main-function output and its pieces. The buffer, value-array and print blocks come from
     * _generateEcatAxesBlock, the rest from _generateEcatMainFunctionContent.
     */
    private String _ecatMain;
    private String _varSystemInterface;
    private String _defNumAxisMain;
    private String _varNumAxisMain;
    private String _nameSystemTask;
    private String _nameSystemRun;
    private String _valInitMain;
    private String _varControlPeriod;
    private String _blkWriteBufferMain;
    private String _blkReadBufferMain;
    private String _blkWriteValueArrayMain;
    private String _blkReadValueArrayMain;
    private String _blkReadValuePrintMain;
    private String _blkWriteSDOArrayMain;
    private String _blkReadSDOArrayMain;
    private String _blkWriteSDOBufferMain;
    private String _blkReadSDOBufferMain;

    private String _ecatMaster;
    private String _nameMaster;
    private String _nameDomain;
    private String _varDomain;
    private String _varSlave;
    private String _varNumSlave;
    private String _defNumSlave;
    private String _blkDomainComm;
    private String _insSetSlaveInfo;
    private String _blkDomainRegEntries;
    private String _blkSlaveDec;
    private String _blkSDOSetting;

    /**
     * Fields used by _generateSystemInterface and its content builder, which name one struct per
     * slave type and assign an alias and a position to each axis.
     */
    private String _ecatSystemInterface;
    private String _incMasterHeader;
    private String _blkDefAxis;
    private String _blkDecAxis;
    private String _nameAxis;
    private String _nameAxisIn;
    private String _nameAxisOut;
    private String _blkAxisInEntries;
    private String _blkAxisOutEntries;

    /**
     * Output of the CoE and CoE DC generators; this is the text _exportToFiles writes as the
     * system interface header.
     */
    private String _ecatNewSystemInterface;
    private String _incPDOHeader;


    /**
     * Blocks built by _generateEcatAxesBlock and _generateCoESystemInterfaceContent and
     * substituted into TemplateSystemInterface_EtherCAT.h by both CoE generators.
     */
    private String _nameSystemInterface;
    private String _defNumAxis;
    private String _varNumAxis;
    private String _blkAssPosAxis;
    private String _blkDefEcatAxis;
    private String _blkDecEcatAxis;
    private String _blkInitDataAxis;
    private String _blkCheckConnAxis;
    private String _blkReadDataAxis;
    private String _blkWriteDataAxis;
    private String _blkSetSlaveInfo;
    private String _blkConfigSlave;
    private String _blkCreateDomain;
    private String _blkSlaveRegEntries;
    private String _blkDomainDec;
    private String _blkInitDomain;
    private String _blkDomainGetPtr;
    private String _blkFuncDomainRegister;
    private String _defNumDomainEntries;
    private String _varNumDomainEntries;

    /**
     * Set by _generateCoeDcConfig and substituted only by the DC generator.
     */
    private String _blkConfigDCSlave;
    private String _var1stSlave;

    /**
     * Read blocks for each quantity. Each holds one sub-block for every slave type that has the
     * matching entry, or a placeholder comment when no type does.
     */
    private String _blkReadBuffPos;
    private String _blkReadBuffVel;
    private String _blkReadBuffTor;
    private String _blkReadBuffData;
    private String _blkReadBuffAddition;
    private String _blkReadSDO;

    /**
     * Write blocks for each quantity, built the same way as the read blocks but from RxPDO targets
     * instead of TxPDO actual values.
     */
    private String _blkWriteBuffPos;
    private String _blkWriteBuffVel;
    private String _blkWriteBuffTor;
    private String _blkWriteBuffData;
    private String _blkWriteBuffAddition;
    private String _blkWriteSDO;

    /**
     * Data socket text. The header needs only the joint count; the source needs only the channel
     * index arrays.
     */
    private String _ecatDataSocketHeader;
    private String _ecatDataSocketSource;

    private String _defNumJoint;
    private String _blkChannelArray;

    /**
     * Copied from its template with no substitutions.
     */
    private String _ecatControlSocketHeader;

    /**
     * Eclipse project files written at export. The .cproject and both settings files depend on
     * _isPC3Platform; .project gets the system name.
     */
    private String _eclipseCProject;
    private String _eclipseProject;
    private String _eclipseSettingCore;
    private String _eclipseSettingBuilder;
    
	/**
	 * FXMLLoader calls this after injecting the text areas. The lists start empty so callers can
	 * add slaves and domains before generating.
	 */
	@FXML private void initialize() {
		_domainList = new ArrayList<Domain>();
		_workspaceSlaveList = new ArrayList<Device>();
		_slaveConfigList = new ArrayList<Pair<String,String>>();
		_slaveTypeList = new ArrayList<Pair<Device, Integer>>();
		
		// Used only until a save path is picked; _exportConfiguration overwrites it with the
		// chosen directory.
		_exportDir = ".";
		// The DC mode selects the distributed-clock templates and generators. Any other value takes the
		// normal CoE path.
		_modeEcat = EtherCAT.ETHERCAT_MODE_DC;
        _isPC3Platform = false;
    }

	/**
	 * Returns false without producing code when the rename dialog is cancelled or cannot load. The
	 * slave tables are built first because the CoE interface reads _slaveConfigList for its
	 * include lines. The interface runs before the main function because that function reads
	 * _slaveTypeList, _nameSystemInterface and the buffer blocks the interface step fills.
	 */
	public boolean _generateNRMKEcatFramework() {
		// Clearing first keeps a second run from appending after the first run's text.
		_clearText();
		if(!_setSystemInterface()) return false;
        // Besides producing table text, this stores array indices, entry offsets and interface
        // names on each enabled PDO, and each entry's index within its PDO.
        _generateBundleSlaveConfiguration();

        // Generate Code
        if(_modeEcat == EtherCAT.ETHERCAT_MODE_DC) {
            // The DC branch differs from the normal one only in its template directory and in the
            // system-interface generator, which adds the distributed-clock blocks.
            _templatePath = "Template\\CoE_dc\\";
            _generateCoEDCSystemInterface();
            _generateEcatMainFunction();
            _generateCoEDataSocket();
            _generateCoEControlSocket();
            _generateEclipseProject();
        } else {
            _templatePath = "Template\\CoE_normal\\";
            _generateCoESystemInterface();
            _generateEcatMainFunction();
            _generateCoEDataSocket();
            _generateCoEControlSocket();
            _generateEclipseProject();
        }
		return true;
	}

	/**
	 * Shows a modal rename dialog and blocks until it closes. On OK it copies the name, control
	 * period and platform flag into fields and returns true. On cancel, or on an IOException while
	 * loading the FXML, it returns false; _systemName already holds the first slave's name by
	 * then.
	 */
	private boolean _setSystemInterface() {
        try {
            // Load the fxml file and create a new stage for the popup.
            FXMLLoader loader = new FXMLLoader();
            // The resource path is resolved relative to MainApp's package.
            loader.setLocation(MainApp.class.getResource("view/SystemRenameView.fxml"));
            AnchorPane page = loader.load();

            Scene scene = new Scene(page);
            Stage dialogStage = new Stage();
            dialogStage.setTitle("System Setting");
            // WINDOW_MODAL with _stage as owner blocks input to the generator window while the
            // dialog is open; showAndWait then pauses this method until the dialog closes.
            dialogStage.initModality(Modality.WINDOW_MODAL);
            dialogStage.initOwner(_stage);
            dialogStage.setScene(scene);

            // Pre-fills the dialog with the first axis device's own name. An empty slave list
            // throws IndexOutOfBoundsException here, which the IOException handler does not catch.
            _systemName = _workspaceSlaveList.get(0).getName();
            // Pass the current system name to the dialog controller.
            SystemRenameController controller = loader.getController();
            controller.setStage(dialogStage);
            controller.setName(_systemName);

            dialogStage.showAndWait();
            // When isOKClicked is false, nothing is copied and the method falls through to return
            // false.
            if (controller.isOKClicked()) {
                _systemName = controller.getName();
                _controlPeriod = controller.getControlPeriod();
                _isPC3Platform = controller.isPC3Selected();
                // Spaces become underscores because the name ends up in C identifiers and file
                // names; for example, "Arm Robot" becomes "Arm_Robot".
                _systemName = _systemName.replaceAll(" ", "_");
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Sorts PDO entries by getPDOMode ascending, then by the owning PDO's index string in lexical
	 * order. When two entries share both mode and PDO index, the comparator returns 1 rather than
	 * 0.
	 */
	private void _shortEntryList(List<Entry> list) {
		Collections.sort(list, new Comparator<Entry>() {
			@Override
			public int compare(Entry i1, Entry i2) {
				if(Integer.compare(i1.getPDOMode(), i2.getPDOMode()) == 0) {
					if(i1.getPDO().getIndex().compareTo(i2.getPDO().getIndex()) >= 0) {
						return 1;
					} else {
						return -1;
					}
				} else {
					return Integer.compare(i1.getPDOMode(), i2.getPDOMode());
				}
			}
		});
    }

    /**
     * Sorts by parent type name so that devices of one type become adjacent. The grouping loops
     * start a new group only when the name changes, so unsorted input would split a type into
     * several groups.
     */
    private void _sortSlaveNameList(List<Device> list) {
        Collections.sort(list, new Comparator<Device>() {
            public int compare(Device i1, Device i2) {
                return i1.getParentSlave().getName().compareTo(i2.getParentSlave().getName());
            }
        });
    }

    /**
     * Sorts by alias, then by position, both ascending, using subtraction. For example, alias 0
     * position 3 against alias 0 position 1 yields 2, so position 1 comes first.
     */
    private void _sortSlavePosList(List<Device> list) {
        Collections.sort(list, new Comparator<Device>() {
            public int compare(Device i1, Device i2) {
                if(i1.getAlias() == i2.getAlias()) {
                    return (i1.getPosition() - i2.getPosition());
                } else {
                    return (i1.getAlias() - i2.getAlias());
                }
            }
        });
    }

    /**
     * Sorts by type name first, then by alias and position, so each type's axes are contiguous and
     * in bus order. Axis array indices, the per-type index in the slave-info blocks and the
     * reference-clock search all assume this order.
     */
    private void _sortSlaveCombinedList(List<Device> list) {
        Collections.sort(list, new Comparator<Device>() {
            public int compare(Device i1, Device i2) {
                int name = i1.getParentSlave().getName().compareTo(i2.getParentSlave().getName());
                if(name != 0) return name;
                if(i1.getAlias() == i2.getAlias()) {
                    return (i1.getPosition() - i2.getPosition());
                } else {
                    return (i1.getAlias() - i2.getAlias());
                }
            }
        });
    }

    /**
     * Replaces only the final occurrence of eMask. The builders pass "\n" and "" to drop the
     * newline a template or block ends with before it is substituted into a larger template.
     * Example: "a\nb\n" becomes "a\nb". A string without eMask is returned unchanged, and an empty
     * source stays empty.
     */
    private String _replaceLast(String eSource, String eMask, String eReplace) {
        StringBuilder sb = null;
        String sRes = eSource;

        int iIndex = eSource.lastIndexOf(eMask);
        if(iIndex != -1){
            sb = new StringBuilder(eSource);
            sb.replace(iIndex, iIndex + eMask.length(), eReplace);
            sRes = sb.toString();
        }
        return sRes;
    }

    /**
     * Reads a template line by line and re-joins the lines with the platform line separator, so a
     * non-empty result ends with exactly one separator. On an IOException the stack trace is
     * printed and whatever was read so far is returned. A missing template therefore yields an
     * empty block rather than an exception.
     */
    private String _fileToString(File filePath) {
        StringBuilder contentBuilder = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            try {
                String sCurrentLine = null;
                while( (sCurrentLine = br.readLine()) != null) {
                    contentBuilder.append(sCurrentLine).append(System.getProperty("line.separator"));
                }
            } finally {
                // Closing in finally releases the file even when readLine throws partway through.
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentBuilder.toString();
    }

    /**
     * Builds a key from the lower-cased index and the raw subindex and checks it against ten fixed
     * keys. Callers leave matching entries out of the main function's value arrays, buffer calls
     * and print lines. Example: index "0x6041" with subindex "0" gives "0x60410", a match, while
     * subindex "0x00" gives "0x60410x00", which matches nothing.
     */
    private boolean _isRedundantEntries(Entry _tmpEntry) {
        String item = _tmpEntry.getIndex().toLowerCase() + "" + _tmpEntry.getSubIndex();
        if (item.equals("0x60410"))return true;
        if (item.equals("0x60640"))return true;
        if (item.equals("0x606c0"))return true;
        if (item.equals("0x60770"))return true;
        if (item.equals("0x60610"))return true;
        if (item.equals("0x60400"))return true;   //Control Word
        if (item.equals("0x607a0"))return true;
        if (item.equals("0x60ff0"))return true;
        if (item.equals("0x60710"))return true;
        if (item.equals("0x60600"))return true;
        return false;
    }

	/**
	 * Writes one <TypeName>_PDO.h per slave type. It sorts a copy of the axis list by type name
	 * and, each time the name changes, writes a header for the type just finished; the last type
	 * is written after the loop. Each header defines the vendor ID under the first word of the
	 * vendor name and the product code under the type name. It also declares the three arrays that
	 * _generateSlaveConfiguration defines.
	 */
	private void _generateSlaveConfigHeaderFile() {
        List<Device> list = new ArrayList<Device>(_workspaceSlaveList);
        Collections.sort(list, new Comparator<Device>() {
            public int compare(Device i1, Device i2) {
                return i1.getParentSlave().getName().compareTo(i2.getParentSlave().getName());
            }
        });
        int i = 0;
        // Seeding with the first device's type means the first iteration never triggers a write;
        // an empty slave list throws here.
        Device lastDevice = list.get(0).getParentSlave();
        for (Device tmpDevice:list) {
            if(!tmpDevice.getParentSlave().getName().equals(lastDevice.getName())) {
                // New Slave List
                String vendorName = "";
                // Only the first word of the vendor name becomes the macro name; for example,
                // "Alpha Drives" gives "#define Alpha" followed by the vendor id.
                if(lastDevice.getVendor().getName().indexOf(' ') != -1) {
                    vendorName = lastDevice.getVendor().getName().substring(0, lastDevice.getVendor().getName().indexOf(' '));
                } else {
                    vendorName = lastDevice.getVendor().getName();
                }
                // Spaces become underscores so the type name is a valid macro and array prefix,
                // matching the names used in _generateSlaveConfiguration.
                String procodeName = lastDevice.getName().replaceAll(" ", "_");

                String line = "";
                line += "#pragma once \n\n";
                line += "// Ethercat Master---- \n";
                line += "#include \"ecrt.h\" \n\n";
                line += "// Vendor ID & Product Code \n";
                line += "#define " + vendorName
                        + " " + lastDevice.getVendor().getId() + " \n";
                line += "#define " + procodeName
                        + " " + lastDevice.getType().getProductCode() + " \n\n";
                // These extern names must match the array names that _generateSlaveConfiguration
                // writes into the matching _PDO.c file, or the generated code will not link.
                line += "extern ec_pdo_entry_info_t "
                        + procodeName + "_pdo_entries[]; \n\n";
                line += "extern ec_pdo_info_t  "
                        + procodeName + "_pdos[]; \n\n";
                line += "extern ec_sync_info_t   "
                        + procodeName + "_syncs[]; \n\n";

                try {
                    // _exportToFiles already leaves _exportDir ending in a separator.
                    File file = new File(_exportDir + lastDevice.getName().replaceAll(" ", "_") + "_PDO.h");
                    FileWriter fileWriter = new FileWriter(file);
                    fileWriter.write(line);
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Moves to the new type. The current device's type is not written until its own
                // group ends or the loop finishes.
                lastDevice = tmpDevice.getParentSlave();
            }
        }
        // Create a new file at specified directory
        String vendorName = "";
        // Repeats the header body for the final type, which the loop never writes because no name
        // change follows it.
        if(lastDevice.getVendor().getName().indexOf(' ') != -1) {
            vendorName = lastDevice.getVendor().getName().substring(0, lastDevice.getVendor().getName().indexOf(' '));
        } else {
            vendorName = lastDevice.getVendor().getName();
        }
        String procodeName = lastDevice.getName().replaceAll(" ", "_");
        // Import header for EtherCAT interface
        // Using specified Product code for this slave

        String line = "";
        line += "#pragma once \n\n";
        line += "// Ethercat Master---- \n";
        line += "#include \"ecrt.h\" \n\n";
        line += "// Vendor ID & Product Code \n";
        line += "#define " + vendorName
                + " " + lastDevice.getVendor().getId() + " \n";
        line += "#define " + procodeName
                + " " + lastDevice.getType().getProductCode() + " \n\n";
        line += "extern ec_pdo_entry_info_t "
                + procodeName + "_pdo_entries[]; \n\n";
        line += "extern ec_pdo_info_t  "
                + procodeName + "_pdos[]; \n\n";
        line += "extern ec_sync_info_t   "
                + procodeName + "_syncs[]; \n\n";

        // A write failure prints the stack trace and returns, so the caller still writes its
        // remaining files.
        try {
            File file = new File(_exportDir + "\\" + lastDevice.getName().replaceAll(" ", "_") + "_PDO.h");
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(line);
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces the C definitions for one slave type: an entry array, a PDO array pointing into it,
     * and a sync-manager array pointing into the PDO array, closed by a {0xff} row. SM direction
     * follows position parity: even positions are output, odd positions input, unless one PDO list
     * is empty. It also records on each enabled PDO its row, first entry offset and an interface
     * name. On each entry it records the entry's position within its PDO.
     */
    private void _generateSlaveConfiguration(Device slave) {
        // Return value of this method
        String line = "";
        // Entry List
        String entryRX = slave.getName().replaceAll(" ", "_") + "_pdo_entries";
        // PDO List
        String pdoRX = slave.getName().replaceAll(" ", "_") + "_pdos";
        // SM List
        String smRX = slave.getName().replaceAll(" ", "_") + "_syncs";
        // SM Setting for Rx  - TxPDO
        line = "ec_sync_info_t " + smRX + "[] = \n{ \n";
        // PDO rows and entry rows accumulate in their own strings while the SM rows go into line,
        // so the three arrays can be emitted in dependency order at the end. All three array names
        // use the type name with spaces turned into underscores.
        String lineRxPdo = "ec_pdo_info_t " + pdoRX + "[] = \n{ \n";
        String lineRxEntry = "ec_pdo_entry_info_t " + entryRX + "[] = \n{ \n";
        //
        String[] direction = {"EC_DIR_OUTPUT", "EC_DIR_INPUT\t"};
        //
        if(slave.getRxPdo().size() == 0) {  // - only TxPDO を指定（SMが1つか2つ）
            direction[0] = direction[1];        // Last SM as direction
        } else if(slave.getTxPdo().size() == 0) {   // - only RxPDO を指定（SMが1つか2つ）
            direction[1] = direction[0];        // First SM as direction
        }       // - other （SMが1つか2つか3つ）
        String wd = "EC_WD_DEFAULT";
        // Index for SMs, PDOs, Entries
        int smPos = 0, pdoPos = 0;
        // smPos counts sync managers, pdoPos is the first PDO row of the current SM, tmpPdoPos
        // counts PDO rows emitted so far, and tmpEntryPos counts entry rows. The last two become
        // the offsets stored on each PDO.
        int tmpPdoPos = 0;
        int tmpEntryPos = 0;
        // Create new sync Info for
        System.out.print("Slave name: " + slave.getName().replaceAll(" ", "_") + "\n");
        // Example with SMs 0 to 3, RxPDO 0x1600 with 2 entries on SM "2", and TxPDO 0x1A00 with 3
        // entries on SM "3". SMs 0 and 1 get count 0 and NULL. SM 2 gets {2, EC_DIR_OUTPUT, 1,
        // X_pdos + 0, ...}, and its PDO row points at X_pdo_entries + 0. SM 3 gets {3,
        // EC_DIR_INPUT, 1, X_pdos + 1, ...}, and its PDO row points at X_pdo_entries + 2.
        for(Sm tmpSm:slave.getSm()) {
            // A PDO belongs to this SM only when its getSm() text equals the decimal position. So
            // "2" matches position 2, but "0x02" never matches and that PDO is left out of every
            // array.
            String smID = smPos + "";
            int pdoCount = 0;
            System.out.print("SM ID: " + smID + "\n");
            for(PDO tmpPdo:slave.getRxPdo()) {
                // Disabled PDOs are skipped entirely; they get no row, and their stored indices
                // are not updated by this call.
                if(tmpPdo.getEnable() && tmpPdo.getSm().equals(smID)) {
                    System.out.print("RxPdo - SM ID: " + tmpPdo.getSm() + "\n");
                    pdoCount++;
                    lineRxPdo += "\t{" + tmpPdo.getIndex() + ",\t" + tmpPdo.getEntry().size()
                            + ",\t" + entryRX + " + " + tmpEntryPos
                            + "},\t/* RxPDO " + tmpPdo.getName() + " */\n";
                    // The offsets stored here equal the row numbers in the generated arrays,
                    // because they come from the same counters that produce the rows.
                    tmpPdo.setArrayIndex(tmpPdoPos);
                    tmpPdo.setEntryIndex(tmpEntryPos);
                    tmpPdo.setInterfaceName(slave.getName().replaceAll(" ", "_") + "_" + tmpPdo.getIndex());
                    int index = 0;
                    for(Entry tmpEntry:tmpPdo.getEntry()) {
                        lineRxEntry += "\t{" + tmpEntry.getIndex() + ",\t" + tmpEntry.getSubIndex()
                                + ",\t" + tmpEntry.getBitLen()  + "},\t/* " + tmpEntry.getName() + " */\n";
                        // The entry index restarts at 0 for each PDO, while tmpEntryPos keeps
                        // counting across PDOs and SMs.
                        tmpEntry.setArrayIndex(index);
                        index++;
                        tmpEntryPos++;
                    }
                    tmpPdoPos++;
                }
            }
            // TxPDOs on the same SM follow its RxPDOs, so within one SM's slice the output PDOs
            // come before the input PDOs.
            for(PDO tmpPdo:slave.getTxPdo()) {
                if(tmpPdo.getEnable() && tmpPdo.getSm().equals(smID)) {
                    System.out.print("TxPdo - SM ID: " + tmpPdo.getSm() + "\n");
                    pdoCount++;
                    lineRxPdo += "\t{" + tmpPdo.getIndex() + ",\t" + tmpPdo.getEntry().size()
                            + ",\t" + entryRX + " + " + tmpEntryPos
                            + "},\t/* TxPDO " + tmpPdo.getName() + " */\n";
                    tmpPdo.setArrayIndex(tmpPdoPos);
                    tmpPdo.setEntryIndex(tmpEntryPos);
                    tmpPdo.setInterfaceName(slave.getName().replaceAll(" ", "_") + "_" + tmpPdo.getIndex());
                    int index = 0;
                    for(Entry tmpEntry:tmpPdo.getEntry()) {
                        lineRxEntry += "\t{" + tmpEntry.getIndex() + ",\t" + tmpEntry.getSubIndex()
                                + ",\t" + tmpEntry.getBitLen()  + "},\t/* " + tmpEntry.getName() + " */\n";
                        tmpEntry.setArrayIndex(index);
                        index++;
                        tmpEntryPos++;
                    }
                    tmpPdoPos++;
                }
            }
            // Information of SM
            line += "\t{" + smPos + ", " + direction[smPos % 2]
                    + ", " + pdoCount + ", ";
            // An SM with no enabled PDOs gets NULL instead of a pointer into the PDO array, and
            // its count is 0.
            if(pdoCount > 0) {
                line += pdoRX + " + " + pdoPos + ", ";
            } else {
                line += "NULL, ";
            }
            line += wd + "}, \n";
            // pdoPos advances only after the SM row is written, because that row must point at the
            // first PDO it owns.
            pdoPos += pdoCount;
            smPos++;
        }
        // Insert structure of PDO Entry, PDO, SM
        line = lineRxEntry + "};\n\n" + lineRxPdo + "};\n\n"
                + line + "\t{0xff} \n };\n\n";
        // Entries come first, then PDOs, then SMs, because each array refers to the one before it
        // by name.
        _addText(line);
        // Stored under the underscore name; export writes this text into <name>_PDO.c, and the CoE
        // interface adds a matching include.
        Pair<String, String> pair = new Pair<String, String>(slave.getName().replaceAll(" ", "_"), line);
        _slaveConfigList.add(pair);
    }

    /**
     * Calls _generateSlaveConfiguration once per distinct slave type, passing the parent device
     * rather than an axis. A sorted copy leaves the workspace order unchanged. For axes of types
     * B, A, B the calls go to A, then B.
     */
    private void _generateBundleSlaveConfiguration() {
        List<Device> list = new ArrayList<Device>(_workspaceSlaveList);
        Collections.sort(list, new Comparator<Device>() {
            public int compare(Device i1, Device i2) {
                return i1.getParentSlave().getName().compareTo(i2.getParentSlave().getName());
            }
        });
        int j = 0;
        // Starting at the first type means the first iteration never sees a change; an empty slave
        // list throws IndexOutOfBoundsException here.
        Device lastDevice = list.get(0).getParentSlave();
        for (Device tmpDevice:list) {
            if(!tmpDevice.getParentSlave().getName().equals(lastDevice.getName())) {
                // New Slave List
                _generateSlaveConfiguration(lastDevice);
                lastDevice = tmpDevice.getParentSlave();
            }
        }
        // Last Slave
        _generateSlaveConfiguration(lastDevice);
    }

    /**
     * Builds struct member lines for one type's RxPDO entries, keeping only enabled PDOs, named
     * entries and entries that some domain contains. Each line is "<type>\t\t<name without
     * spaces>; \t// <index>" followed by a newline and tabs. An entry contained in two domains
     * produces two identical lines.
     */
    private String _generateAxisInEntries(Device eslave) {
        String line_header = "";
        for(PDO tmpPdo:eslave.getRxPdo()) {
            if(tmpPdo.getEnable()) {
                for(Entry tmpEntry:tmpPdo.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        for (Domain tmpDomain : _domainList) {
                            if(tmpDomain.indexOf(tmpEntry) != -1) {
                                String tmpType = tmpEntry.getDataType();
                                // IEC names map to fixed-width C names, for example "DINT" to
                                // "INT32" and "USINT" to "UINT8". Any other data type, such as
                                // "BOOL" or "INT32", passes through unchanged.
                                switch (tmpType){
                                    case "SINT":
                                        tmpType = "INT8";
                                        break;
                                    case "INT":
                                        tmpType = "INT16";
                                        break;
                                    case "DINT":
                                        tmpType = "INT32";
                                        break;
                                    case "LINT":
                                        tmpType = "INT64";
                                        break;
                                    case "USINT":
                                        tmpType = "UINT8";
                                        break;
                                    case "UINT":
                                        tmpType = "UINT16";
                                        break;
                                    case "UDINT":
                                        tmpType = "UINT32";
                                        break;
                                    case "ULINT":
                                        tmpType = "UINT64";
                                        break;
                                }
                                // The trailing newline and tabs indent the next member; the caller
                                // strips the final newline with _replaceLast before substitution.
                                line_header += tmpType + "\t\t" +
                                        tmpEntry.getName().replace(" ", "") + "; \t// " + tmpEntry.getIndex() + "\n\t\t\t\t";
                            }
                        }
                    }
                }
            }
        }
        return line_header;
    }

    /**
     * Same as _generateAxisInEntries but over TxPDO entries, so each type gets separate member
     * lists for its outputs and inputs.
     */
    private String _generateAxisOutEntries(Device eslave) {
        String line_header = "";
        for(PDO tmpPdo:eslave.getTxPdo()) {
            if(tmpPdo.getEnable()) {
                for(Entry tmpEntry:tmpPdo.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        for (Domain tmpDomain : _domainList) {
                            if(tmpDomain.indexOf(tmpEntry) != -1) {
                                String tmpType = tmpEntry.getDataType();
                                switch (tmpType){
                                    case "SINT":
                                        tmpType = "INT8";
                                        break;
                                    case "INT":
                                        tmpType = "INT16";
                                        break;
                                    case "DINT":
                                        tmpType = "INT32";
                                        break;
                                    case "LINT":
                                        tmpType = "INT64";
                                        break;
                                    case "USINT":
                                        tmpType = "UINT8";
                                        break;
                                    case "UINT":
                                        tmpType = "UINT16";
                                        break;
                                    case "UDINT":
                                        tmpType = "UINT32";
                                        break;
                                    case "ULINT":
                                        tmpType = "UINT64";
                                        break;
                                }
                                line_header += tmpType + "\t\t" +
                                        tmpEntry.getName().replace(" ", "") + "; \t// " + tmpEntry.getIndex() + "\n\t\t\t\t";
                            }
                        }
                    }
                }
            }
        }
        return line_header;
    }

    /**
     * Content builder for _generateSystemInterface. It counts axes per type over a name-sorted
     * copy, producing NUM_<TYPE>_AXES definitions and their sum. It fills one axis struct per type
     * from a template and declares one array per type sized by that sum. It then assigns an alias
     * and a position to _axis[0..n-1] in alias/position order. Example: "Drive A" with 2 axes and
     * "Drive B" with 1 give "NUM_DRIVE_A_AXES = 2,", "NUM_DRIVE_B_AXES = 1," and the sum
     * "NUM_DRIVE_A_AXES + NUM_DRIVE_B_AXES".
     */
    private void _generateSystemInterfaceContent() {
        _nameSystemInterface = "SystemInterface_EtherCAT_" + _systemName;
        _incMasterHeader = "#include \"" + _nameMaster + ".h\"";
        _defNumAxis = "";
        _varNumAxis = "";

        // Number of Axes
        int k = 0;
        List<Device> list = new ArrayList<Device>(_workspaceSlaveList);
        _sortSlaveNameList(list);
        // Cleared so a repeated call does not append a second copy of each type.
        _slaveTypeList.clear();
        // k counts axes of the current type. The first device matches lastDevice and raises k to
        // 1; each type change records k and restarts at 1 for the new device.
        Device lastDevice = list.get(0).getParentSlave();
        for (Device tmpDevice:list) {
            if(!tmpDevice.getParentSlave().getName().equals(lastDevice.getName())) {
                // New Slave List
                _defNumAxis += "NUM_" + lastDevice.getName().replaceAll(" ", "_").toUpperCase()
                        + "_AXES = " + k + ",\n\t\t\t\t";
                _varNumAxis += "NUM_" + lastDevice.getName().replaceAll(" ", "_").toUpperCase()
                        + "_AXES + ";
                // Every pair holds the parent device with its axis count; later builders read type
                // data only from the key.
                _slaveTypeList.add(new Pair<Device, Integer>(lastDevice, k));
                // Update lastDevice and k = 1
                lastDevice = tmpDevice.getParentSlave(); k = 1;
            } else {
                k++;
            }
        }
        // Last Number of Each Type Slave
        _defNumAxis += "NUM_" + lastDevice.getName().replaceAll(" ", "_").toUpperCase() + "_AXES = " + k + ",\n";
        _varNumAxis += "NUM_" + lastDevice.getName().replaceAll(" ", "_").toUpperCase() + "_AXES";
        _slaveTypeList.add(new Pair<Device, Integer>(lastDevice, k));
        // ECAT_Axis_Def
        _blkDefAxis = "";
        String blkDefAxisStruct = "";
        // One struct per type from a fresh template copy. In members come from RxPDO entries and
        // Out members from TxPDO entries.
        for (Pair<Device, Integer> tmpPair:_slaveTypeList) {
            // Load Structure Template in axis Declaration
            blkDefAxisStruct = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_AxisDefBlock.h"));
            // Information of slave type
            _nameAxis = tmpPair.getKey().getName().replaceAll(" ", "_") + "_Axis";
            _nameAxisIn = _nameAxis + "In";
            _nameAxisOut = _nameAxis + "Out";
            // Block Axis In and Out Entries
            _blkAxisInEntries = _generateAxisInEntries(tmpPair.getKey());
            _blkAxisOutEntries = _generateAxisOutEntries(tmpPair.getKey());
            //
            blkDefAxisStruct = blkDefAxisStruct.replace("[!AXIS_NAME]",
                    _replaceLast(_nameAxis, "\n", ""));
            blkDefAxisStruct = blkDefAxisStruct.replace("[!AXIS_IN_NAME]",
                    _replaceLast(_nameAxisIn, "\n", ""));
            blkDefAxisStruct = blkDefAxisStruct.replace("[!AXIS_OUT_NAME]",
                    _replaceLast(_nameAxisOut, "\n", ""));
            blkDefAxisStruct = blkDefAxisStruct.replace("[!AXIS_IN_ENTRIES_BLOCK]",
                    _replaceLast(_blkAxisInEntries, "\n", ""));
            blkDefAxisStruct = blkDefAxisStruct.replace("[!AXIS_OUT_ENTRIES_BLOCK]",
                    _replaceLast(_blkAxisOutEntries, "\n", ""));
            _blkDefAxis += blkDefAxisStruct + "\n\t\t";
        }
        // _blkDecAxis
        _blkDecAxis = "";
        for (Pair<Device, Integer> tmpPair:_slaveTypeList) {
            // Inline template instead of a file: one array declaration per type, each sized by the
            // full sum in _varNumAxis.
            blkDefAxisStruct = "[!AXIS_NAME] [!AXIS_VAR][[!NUM_AXIS_VAR]];\t\t//Elmo motor\n\t\t\t";
            _nameAxis = tmpPair.getKey().getName().replaceAll(" ", "_") + "_Axis";
            // Variable names follow one rule throughout this class: lower-case the first character
            // and add a leading underscore. For example, "Drive_A_Axis" becomes "_drive_A_Axis".
            // An empty name would make charAt(0) throw.
            String nameAxisVar = Character.toLowerCase(_nameAxis.charAt(0)) + "";
            nameAxisVar = "_" + nameAxisVar + _nameAxis.substring(1);
            // Declare variables in NRMKEcatFramework
            blkDefAxisStruct = blkDefAxisStruct.replace("[!AXIS_NAME]",
                    _replaceLast(_nameAxis, "\n", ""));
            blkDefAxisStruct = blkDefAxisStruct.replace("[!AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
            blkDefAxisStruct = blkDefAxisStruct.replace("[!NUM_AXIS_VAR]",
                    _replaceLast(_varNumAxis, "\n", ""));
            _blkDecAxis += blkDefAxisStruct + "\n\t\t\t";
        }
        // Assign position
        k = 0;
        _blkAssPosAxis = "";
        // Re-sorted by alias and position, so _axis indices follow bus order rather than type
        // grouping; k restarts at 0 and runs across all types.
        _sortSlavePosList(list);
        for (Device tmpDevice:list) {
            _blkAssPosAxis += "_axis[" + k + "].Alias = " + tmpDevice.getAlias() +
                    ";\t_axis[" + k + "].Position = " + tmpDevice.getPosition() + ";\n\t\t\t\t";
            k++;
        }
    }

    /**
     * Fills TemplateSystemInterface_EtherCAT.h with the blocks from
     * _generateSystemInterfaceContent and appends the result to the system interface area. Its
     * output stays in _ecatSystemInterface, which export does not write.
     */
    private void _generateSystemInterface() {
        _generateSystemInterfaceContent();
        // Read template file
        File templateFile = new File(_templatePath + "TemplateSystemInterface_EtherCAT.h");
        _ecatSystemInterface = _fileToString(templateFile);
        // Generate ECAT Files
        _ecatSystemInterface = _ecatSystemInterface.replace("[!INCLUDE_MASTER_HEADER]",
                _replaceLast(_incMasterHeader, "\n", ""));
        // Each block loses one trailing newline before substitution. Because replace swaps every
        // occurrence, a token that appears twice in the template gets the same text in both
        // places.
        _ecatSystemInterface = _ecatSystemInterface.replace("[!SYSTEM_INTERFACE_NAME]",
                _replaceLast(_nameSystemInterface, "\n", ""));
        _ecatSystemInterface = _ecatSystemInterface.replace("[!SYSTEM_INTERFACE_NAME_UPCASE]",
                _replaceLast(_nameSystemInterface.toUpperCase(), "\n", ""));
        //
        _ecatSystemInterface = _ecatSystemInterface.replace("[!NUM_AXIS_DEF]",
                _replaceLast(_defNumAxis, "\n", ""));
        _ecatSystemInterface = _ecatSystemInterface.replace("[!NUM_AXIS_VAR]",
                _replaceLast(_varNumAxis, "\n", ""));
        _ecatSystemInterface = _ecatSystemInterface.replace("[!AXIS_POSITION_ASSIGNMENT]",
                _replaceLast(_blkAssPosAxis, "\n", ""));
        _ecatSystemInterface = _ecatSystemInterface.replace("[!AXIS_DEF_BLOCK]",
                _replaceLast(_blkDefAxis, "\n", ""));
        _ecatSystemInterface = _ecatSystemInterface.replace("[!ECAT_MASTER_NAME]",
                _replaceLast(_nameMaster, "\n", ""));
        _ecatSystemInterface = _ecatSystemInterface.replace("[!AXIS_DECLARE_BLOCK]",
                _replaceLast(_blkDecAxis, "\n", ""));
        // Add Text
        _addSystemInterfaceText(_ecatSystemInterface);
    }

    /**
     * Declares two UINT32 fields, an offset and a bit offset, for each domain-registered entry,
     * named off<Name> and bitoff<Name> with spaces removed. All offsets come first, RxPDO entries
     * before TxPDO ones, then all bit offsets in the same order. Example: "Control Word" and
     * "Status Word" give offControlWord, offStatusWord, bitoffControlWord, bitoffStatusWord.
     */
    private String _generateDecEntryOffset(Device elmodevice) {
        String retVar = "";
        String retBitOff = "";
        for (PDO tmpPDO:elmodevice.getRxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry tmpEntry:tmpPDO.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        for (Domain tmpDomain : _domainList) {
                            if(tmpDomain.indexOf(tmpEntry) != -1) {
                                // Spaces are dropped with the same rule the register and parameter
                                // blocks apply to [!REGISTER_ENTRY_NAME] and [!ECAT_ENTRY_NAME].
                                retVar += "UINT32 off" + tmpEntry.getName().replaceAll(" ", "") + ";\n\t\t\t\t";
                                retBitOff += "UINT32 bitoff" + tmpEntry.getName().replaceAll(" ", "") + ";\n\t\t\t\t";
                            }
                        }
                    }
                }
            }
        }
        for (PDO tmpPDO:elmodevice.getTxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry tmpEntry:tmpPDO.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        for (Domain tmpDomain : _domainList) {
                            if(tmpDomain.indexOf(tmpEntry) != -1) {
                                retVar += "UINT32 off" + tmpEntry.getName().replaceAll(" ", "") + ";\n\t\t\t\t";
                                retBitOff += "UINT32 bitoff" + tmpEntry.getName().replaceAll(" ", "") + ";\n\t\t\t\t";
                            }
                        }
                    }
                }
            }
        }
        return retVar + retBitOff;
    }

    /**
     * Declares one SDO_REG per read SDO, then one per write SDO, named sdo<Name> without spaces.
     * Unlike PDO entries, these are not filtered by domain, and a name present in both lists is
     * declared twice.
     */
    private String _generateDecSDOPointer(Device elmodevice) {
        String retVar = "";
        for (Entry tmpEntry:elmodevice.getReadSdo()) {
            retVar += "SDO_REG sdo" + tmpEntry.getName().replaceAll(" ", "") + ";\n\t\t\t\t";
        }
        for (Entry tmpEntry:elmodevice.getWriteSdo()) {
            retVar += "SDO_REG sdo" + tmpEntry.getName().replaceAll(" ", "") + ";\n\t\t\t\t";
        }
        return retVar;
    }

    /**
     * Fills the per-axis slave-info template. idx is the axis's position within its type, while
     * getArrayIndex, alias and position come from the device itself. The variable name is derived
     * from the device's own name; for example, "Drive A" gives "_drive_A".
     */
    private String _generateSlaveSettingInfo(Device elmodevice, int idx) {
        String blkSlaveSttInfo = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_SettingSlaveInfoBlock.h"));

        String procodeName = elmodevice.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        blkSlaveSttInfo = blkSlaveSttInfo.replace("[!SLAVE_IDX]",
                _replaceLast(idx + "", "\n", ""));
        blkSlaveSttInfo = blkSlaveSttInfo.replace("[!SLAVE_ARRAY_INDEX]",
                _replaceLast(elmodevice.getArrayIndex() + "", "\n", ""));
        blkSlaveSttInfo = blkSlaveSttInfo.replace("[!SLAVE_ALIAS]",
                _replaceLast(elmodevice.getAlias() + "", "\n", ""));
        blkSlaveSttInfo = blkSlaveSttInfo.replace("[!SLAVE_POSITION]",
                _replaceLast(elmodevice.getPosition() + "", "\n", ""));
        blkSlaveSttInfo = blkSlaveSttInfo.replace("[!ECAT_AXIS_VAR]",
                _replaceLast(nameAxisVar, "\n", ""));
        return blkSlaveSttInfo;
    }

    /**
     * Builds one register block for each entry of one type that this domain contains, limited to
     * enabled PDOs and named entries, RxPDO entries first. Each block comes from a freshly loaded
     * template. It is filled with the vendor's first word, the underscore type name, the derived
     * variable name and the domain name. It also receives the entry's index, subindex and
     * space-free name.
     */
    private String _generateRegDomainEntries(Domain domain, Device elmodevice) {
        String blkRegDomEntries = "";
        for (PDO tmpPDO:elmodevice.getRxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry tmpEntry:tmpPDO.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        if(domain.indexOf(tmpEntry) != -1) {
                            String registerEntryLine = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_DomainRegEntryBlock.h"));
                            // Replace Slave Variables
                            String nameDomainVar = domain.getName().replaceAll(" ", "_");
                            String procodeName = elmodevice.getName().replaceAll(" ", "_");
                            String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
                            nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
                            String vendorname;
                            if(elmodevice.getVendor().getName().indexOf(' ') != -1) {
                                vendorname = elmodevice.getVendor().getName().substring(0, elmodevice.getVendor().getName().indexOf(' '));
                            } else {
                                vendorname = elmodevice.getVendor().getName();
                            }
                            registerEntryLine = registerEntryLine.replace("[!SLAVE_VENDOR]",
                                    _replaceLast(vendorname, "\n", ""));
                            registerEntryLine = registerEntryLine.replace("[!SLAVE_PROCODE]",
                                    _replaceLast(procodeName, "\n", ""));
                            registerEntryLine = registerEntryLine.replace("[!ECAT_AXIS_VAR]",
                                    _replaceLast(nameAxisVar, "\n", ""));
                            registerEntryLine = registerEntryLine.replace("[!ECAT_DOMAIN_NAME]",
                                    _replaceLast(nameDomainVar, "\n", ""));
                            registerEntryLine = registerEntryLine.replace("[!REGISTER_ENTRY_INDEX]",
                                    _replaceLast(tmpEntry.getIndex(), "\n", ""));
                            registerEntryLine = registerEntryLine.replace("[!REGISTER_ENTRY_SUBINDEX]",
                                    _replaceLast(tmpEntry.getSubIndex(), "\n", ""));
                            registerEntryLine = registerEntryLine.replace("[!REGISTER_ENTRY_NAME]",
                                    _replaceLast(tmpEntry.getName().replaceAll(" ", ""), "\n", ""));
                            //
                            blkRegDomEntries += registerEntryLine + "\t\t\t\t\t";
                        }
                    }
                }
            }
        }
        for (PDO tmpPDO:elmodevice.getTxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry tmpEntry:tmpPDO.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        if(domain.indexOf(tmpEntry) != -1) {
                            String registerEntryLine = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_DomainRegEntryBlock.h"));
                            // Replace Slave Variables
                            String nameDomainVar = domain.getName().replaceAll(" ", "_");
                            String procodeName = elmodevice.getName().replaceAll(" ", "_");
                            String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
                            nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
                            String vendorname;
                            if(elmodevice.getVendor().getName().indexOf(' ') != -1) {
                                vendorname = elmodevice.getVendor().getName().substring(0, elmodevice.getVendor().getName().indexOf(' '));
                            } else {
                                vendorname = elmodevice.getVendor().getName();
                            }
                            registerEntryLine = registerEntryLine.replace("[!SLAVE_VENDOR]",
                                    _replaceLast(vendorname, "\n", ""));
                            registerEntryLine = registerEntryLine.replace("[!SLAVE_PROCODE]",
                                    _replaceLast(procodeName, "\n", ""));
                            registerEntryLine = registerEntryLine.replace("[!ECAT_AXIS_VAR]",
                                    _replaceLast(nameAxisVar, "\n", ""));
                            registerEntryLine = registerEntryLine.replace("[!ECAT_DOMAIN_NAME]",
                                    _replaceLast(nameDomainVar, "\n", ""));
                            registerEntryLine = registerEntryLine.replace("[!REGISTER_ENTRY_INDEX]",
                                    _replaceLast(tmpEntry.getIndex(), "\n", ""));
                            registerEntryLine = registerEntryLine.replace("[!REGISTER_ENTRY_SUBINDEX]",
                                    _replaceLast(tmpEntry.getSubIndex(), "\n", ""));
                            registerEntryLine = registerEntryLine.replace("[!REGISTER_ENTRY_NAME]",
                                    _replaceLast(tmpEntry.getName().replaceAll(" ", ""), "\n", ""));
                            //
                            blkRegDomEntries += registerEntryLine + "\t\t\t\t\t";
                        }
                    }
                }
            }
        }
        return blkRegDomEntries;

    }
    // Read functions
    private String _generateReadDataBlock(Device device) {
        // Builds one type's read section. It adds a parameter line for each domain-registered
        // TxPDO entry and picks status word, actual position, velocity and torque references by
        // index substring. Quantities that are not found stay "0", and position falls back to the
        // last matched entry. Example: a type whose only domain TxPDO entry is "Digital Inputs"
        // gets position _drive_A[i].OutParam.DigitalInputs and "0" for the others.
        String nameNumAxisVar = "NUM_" + device.getName().replaceAll(" ", "_").toUpperCase() + "_AXES";
        String procodeName = device.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        String actualPosition = "0";
        String actualVelocity = "0";
        String actualTorque = "0";
        String statusWord = "0";

        Entry tmpEntry = null;

        String readDataLine = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesReadDataBlock.h"));
        String blkReadParams = "";
        String paramLine = "";
        for(PDO tmpPDO:device.getTxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry entry:tmpPDO.getEntry()) {
                    if(entry.getName() != null) {
                        for (Domain tmpDomain : _domainList) {
                            if (tmpDomain.indexOf(entry) != -1) {
                                tmpEntry = entry;
                                String tmpType = entry.getDataType();
                                // Both IEC and fixed-width names map to the short codes S8 through
                                // U64; anything else passes through unchanged.
                                switch (tmpType){
                                    case "INT8":
                                    case "SINT":
                                        tmpType = "S8";
                                        break;
                                    case "INT16":
                                    case "INT":
                                        tmpType = "S16";
                                        break;
                                    case "INT32":
                                    case "DINT":
                                        tmpType = "S32";
                                        break;
                                    case "INT64":
                                    case "LINT":
                                        tmpType = "S64";
                                        break;
                                    case "UINT8":
                                    case "USINT":
                                        tmpType = "U8";
                                        break;
                                    case "UINT16":
                                    case "UINT":
                                        tmpType = "U16";
                                        break;
                                    case "UINT32":
                                    case "UDINT":
                                        tmpType = "U32";
                                        break;
                                    case "UINT64":
                                    case "ULINT":
                                        tmpType = "U64";
                                        break;
                                }
                                paramLine = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesReadParamsBlock.h"));
                                // Bit length is compared as text. "1", "0x1" and "0x01" count as
                                // one bit and switch to the bit template with type BIT, while
                                // "0x0001" does not.
                                if(entry.getBitLen().equals("1") || entry.getBitLen().equals("0x1") || entry.getBitLen().equals("0x01")) {
                                    tmpType = "BIT";
                                    paramLine = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesReadBitParamsBlock.h"));
                                }
                                paramLine = paramLine.replace("[!ECAT_ENTRY_NAME]",
                                        _replaceLast(entry.getName().replaceAll(" ", ""), "\n", ""));
                                paramLine = paramLine.replace("[!ECAT_ENTRY_TYPE]",
                                        _replaceLast(tmpType, "\n", ""));
                                paramLine = paramLine.replace("[!ECAT_AXIS_VAR]",
                                        _replaceLast(nameAxisVar, "\n", ""));
                                //
                                blkReadParams += paramLine + "\t\t\t\t\t";
                                // Find StatusWord, ActPos, ActVel, ActTor
                                if (entry.getIndex().toLowerCase().indexOf("x6041") != -1 || entry.getIndex().indexOf("24641") != -1)
                                    statusWord = nameAxisVar + "[i].OutParam." + entry.getName().replaceAll(" ", "");
                                // These checks match by substring. Status word matches "x6041" or
                                // "24641", and velocity matches "x606c" or "24684", both on the
                                // lower-cased index. Position matches "x6064" or "24676", and
                                // torque matches "x6077" or "24695", both on the index as given. A
                                // later matching entry overwrites an earlier one.
                                if (entry.getIndex().indexOf("x6064") != -1 || entry.getIndex().indexOf("24676") != -1)
                                    actualPosition = nameAxisVar + "[i].OutParam." + entry.getName().replaceAll(" ", "");
                                if (entry.getIndex().toLowerCase().indexOf("x606c") != -1 || entry.getIndex().indexOf("24684") != -1)
                                    actualVelocity = nameAxisVar + "[i].OutParam." + entry.getName().replaceAll(" ", "");
                                if (entry.getIndex().indexOf("x6077") != -1 || entry.getIndex().indexOf("24695") != -1)
                                    actualTorque = nameAxisVar + "[i].OutParam." + entry.getName().replaceAll(" ", "");
                            }
                        }
                    }
                }
            }
        }
        // Position falls back to the last domain-registered TxPDO entry seen; with no such entry
        // it stays "0".
        if(actualPosition.equals("0")) {
            if(tmpEntry != null)
                actualPosition = nameAxisVar + "[i].OutParam." + tmpEntry.getName().replaceAll(" ", "");
        }
        // Read Data Section
        readDataLine = readDataLine.replace("[!ECAT_AXIS_VAR]",
                _replaceLast(nameAxisVar, "\n", ""));
        readDataLine = readDataLine.replace("[!NUM_AXIS_VAR]",
                _replaceLast(nameNumAxisVar, "\n", ""));
        readDataLine = readDataLine.replace("[!ECAT_AXES_READ_PARAMS_BLOCK]",
                _replaceLast(blkReadParams, "\n", ""));
        //
        readDataLine = readDataLine.replace("[!ECAT_AXIS_ACTPOS]",
                _replaceLast(actualPosition, "\n", ""));
        readDataLine = readDataLine.replace("[!ECAT_AXIS_ACTVEL]",
                _replaceLast(actualVelocity, "\n", ""));
        readDataLine = readDataLine.replace("[!ECAT_AXIS_ACTTOR]",
                _replaceLast(actualTorque, "\n", ""));
        readDataLine = readDataLine.replace("[!ECAT_AXIS_STATWORD]",
                _replaceLast(statusWord, "\n", ""));
        return readDataLine;
    }
    // Write functions
    private String _generateWriteDataBlock(Device eslave) {
        // Chooses the CoE write block when any enabled, named, domain-registered RxPDO entry has
        // an index containing "x6040" (lower-cased) or "24640"; otherwise it uses the non-CoE
        // block. The search returns at the first match.
        for(PDO tmpPdo:eslave.getRxPdo()) {
            if(tmpPdo.getEnable()) {
                for(Entry tmpEntry:tmpPdo.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        for (Domain tmpDomain : _domainList) {
                            if(tmpDomain.indexOf(tmpEntry) != -1)
                                if(tmpEntry.getIndex().toLowerCase().indexOf("x6040") != -1 || tmpEntry.getIndex().indexOf("24640") != -1)
                                    return _generateWriteCoEDataBlock(eslave);
                        }
                    }
                }
            }
        }
        return _generateWriteNonCoEDataBlock(eslave);
    }

    /**
     * Builds the write section for types without that control-word entry: one parameter line per
     * domain-registered RxPDO entry, typed S/U or BIT as in the read block. assignValue becomes a
     * commented-out cast assignment for the last matched entry whose type is an 8- to 32-bit
     * integer. With no such entry, the placeholder text remains.
     */
    private String _generateWriteNonCoEDataBlock(Device eslave) {
        String nameNumAxisVar = "NUM_" + eslave.getName().replaceAll(" ", "_").toUpperCase() + "_AXES";
        String procodeName = eslave.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        String writeDataLine = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteDataBlock_NonCoE.h"));

        String blkWriteParams = "";
        String assignValue = "/* THERE IS NO OUTPUT ENTRY TO WRITE! */";
        // Write Data Section
        String paramLine = "";
        for(PDO tmpPDO:eslave.getRxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry tmpEntry:tmpPDO.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        for (Domain tmpDomain : _domainList) {
                            if (tmpDomain.indexOf(tmpEntry) != -1) {
                                String tmpType = tmpEntry.getDataType();
                                switch (tmpType){
                                    case "INT8":
                                    case "SINT":
                                        tmpType = "S8";
                                        // The assignment text starts with "//"; for example,
                                        // "//_drive_A[i].InParam.Output = (INT8)
                                        // data[_drive_A[i].Index];". 64-bit and other types have
                                        // no case here and leave assignValue unchanged.
                                        assignValue = "//" + nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "") +
                                                    " = (INT8) data[" + nameAxisVar + "[i].Index];";
                                        break;
                                    case "INT16":
                                    case "INT":
                                        tmpType = "S16";
                                        assignValue = "//" + nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "") +
                                                    " = (INT16) data[" + nameAxisVar + "[i].Index];";
                                        break;
                                    case "INT32":
                                    case "DINT":
                                        tmpType = "S32";
                                        assignValue = "//" + nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "") +
                                                " = (INT32) data[" + nameAxisVar + "[i].Index];";
                                        break;
                                    case "UINT8":
                                    case "USINT":
                                        tmpType = "U8";
                                        assignValue = "//" + nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "") +
                                                " = (UINT8) data[" + nameAxisVar + "[i].Index];";
                                        break;
                                    case "UINT16":
                                    case "UINT":
                                        tmpType = "U16";
                                        assignValue = "//" + nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "") +
                                                " = (UINT16) data[" + nameAxisVar + "[i].Index];";
                                        break;
                                    case "UINT32":
                                    case "UDINT":
                                        tmpType = "U32";
                                        assignValue = "//" + nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "") +
                                                " = (UINT32) data[" + nameAxisVar + "[i].Index];";
                                        break;
                                }
                                paramLine = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteParamsBlock.h"));
                                if(tmpEntry.getBitLen().equals("1") || tmpEntry.getBitLen().equals("0x1") || tmpEntry.getBitLen().equals("0x01")) {
                                    tmpType = "BIT";
                                    paramLine = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteBitParamsBlock.h"));
                                }
                                paramLine = paramLine.replace("[!ECAT_ENTRY_NAME]",
                                        _replaceLast(tmpEntry.getName().replaceAll(" ", ""), "\n", ""));
                                paramLine = paramLine.replace("[!ECAT_ENTRY_TYPE]",
                                        _replaceLast(tmpType, "\n", ""));
                                paramLine = paramLine.replace("[!ECAT_AXIS_VAR]",
                                        _replaceLast(nameAxisVar, "\n", ""));
                                //
                                blkWriteParams += paramLine + "\t\t\t\t\t";
                            }
                        }
                    }
                }
            }
        }
        writeDataLine = writeDataLine.replace("[!ECAT_AXIS_VAR]",
                _replaceLast(nameAxisVar, "\n", ""));
        writeDataLine = writeDataLine.replace("[!NUM_AXIS_VAR]",
                _replaceLast(nameNumAxisVar, "\n", ""));
        writeDataLine = writeDataLine.replace("[!ECAT_AXES_ASSIGN_VALUE]",
                _replaceLast(assignValue, "\n", ""));
        writeDataLine = writeDataLine.replace("[!ECAT_AXES_WRITE_PARAMS_BLOCK]",
                _replaceLast(blkWriteParams, "\n", ""));
        return writeDataLine;
    }

    /**
     * Builds the write section for types with a control-word entry. A first pass over TxPDOs finds
     * the entry matching "x6041"/"24641" for [!ECAT_AXIS_STATWORD]. A second pass over RxPDOs
     * emits parameter lines and finds control word, target position, torque, velocity and mode of
     * operation. Each target block is filled from its template only when its target was found;
     * otherwise a comment placeholder stands in.
     */
    private String _generateWriteCoEDataBlock(Device eslave) {
        String nameNumAxisVar = "NUM_" + eslave.getName().replaceAll(" ", "_").toUpperCase() + "_AXES";
        String procodeName = eslave.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        // ctrlWord holds the TxPDO reference and ends up in [!ECAT_AXIS_STATWORD]. ctrlWordNull
        // holds the RxPDO reference and stays the text "NULL" when none is found.
        String ctrlWord = "0";
        String ctrlWordNull = "NULL";
        String tarPos = "";
        String tarTor = "";
        String tarVel = "";
        // Without a mode-of-operation entry, the text substituted for [!ECAT_AXIS_MODEOP] begins
        // with "//" instead of being a bare member reference.
        String modeOp = "//" + nameAxisVar + "[i].InParam.ModeOfOperation";
        String writeDataLine = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteDataBlock_CoE.h"));
        String blkWriteParams = "";
        String paramLine = "";
        for(PDO tmpPDO:eslave.getTxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry tmpEntry:tmpPDO.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        for (Domain tmpDomain : _domainList) {
                            if (tmpDomain.indexOf(tmpEntry) != -1) {
                                if (tmpEntry.getIndex().toLowerCase().indexOf("x6041") != -1 || tmpEntry.getIndex().indexOf("24641") != -1)
                                    ctrlWord = nameAxisVar + "[i].OutParam." + tmpEntry.getName().replaceAll(" ", "");
                            }
                        }
                    }
                }
            }
        }
        // Write parameters of the output entries
        for(PDO tmpPDO:eslave.getRxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry tmpEntry:tmpPDO.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        for (Domain tmpDomain : _domainList) {
                            if(tmpDomain.indexOf(tmpEntry) != -1) {
                                String tmpType = tmpEntry.getDataType();
                                // This map has no 64-bit cases, so INT64, LINT, UINT64 and ULINT
                                // reach the template unchanged.
                                switch (tmpType){
                                    case "INT8":
                                    case "SINT":
                                        tmpType = "S8";
                                        break;
                                    case "INT16":
                                    case "INT":
                                        tmpType = "S16";
                                        break;
                                    case "INT32":
                                    case "DINT":
                                        tmpType = "S32";
                                        break;
                                    case "UINT8":
                                    case "USINT":
                                        tmpType = "U8";
                                        break;
                                    case "UINT16":
                                    case "UINT":
                                        tmpType = "U16";
                                        break;
                                    case "UINT32":
                                    case "UDINT":
                                        tmpType = "U32";
                                        break;
                                }
                                paramLine = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteParamsBlock.h"));
                                if(tmpEntry.getBitLen().equals("1") || tmpEntry.getBitLen().equals("0x1") || tmpEntry.getBitLen().equals("0x01")) {
                                    tmpType = "BIT";
                                    paramLine = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteBitParamsBlock.h"));
                                }
                                paramLine = paramLine.replace("[!ECAT_ENTRY_NAME]",
                                        _replaceLast(tmpEntry.getName().replaceAll(" ", ""), "\n", ""));
                                paramLine = paramLine.replace("[!ECAT_ENTRY_TYPE]",
                                        _replaceLast(tmpType, "\n", ""));
                                paramLine = paramLine.replace("[!ECAT_AXIS_VAR]",
                                        _replaceLast(nameAxisVar, "\n", ""));
                                //
                                blkWriteParams += paramLine + "\t\t\t\t\t";
                                // Find Control Word, Target Position, Target Torque, Target Velocity, ModeOfOperation
                                if (tmpEntry.getIndex().toLowerCase().indexOf("x6040") != -1 || tmpEntry.getIndex().indexOf("24640") != -1)
                                    ctrlWordNull = nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "");
                                if (tmpEntry.getIndex().toLowerCase().indexOf("x607a") != -1 || tmpEntry.getIndex().indexOf("24698") != -1)
                                    tarPos = nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "");
                                if (tmpEntry.getIndex().toLowerCase().indexOf("x6071") != -1 || tmpEntry.getIndex().indexOf("24689") != -1)
                                    tarTor = nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "");
                                if (tmpEntry.getIndex().toLowerCase().indexOf("x60ff") != -1 || tmpEntry.getIndex().indexOf("24831") != -1)
                                    tarVel = nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "");
                                if (tmpEntry.getIndex().toLowerCase().indexOf("x6060") != -1 || tmpEntry.getIndex().indexOf("24672") != -1)
                                    modeOp = nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "");
                            }
                        }
                    }
                }
            }
        }
        // Control Block
        String tarPosBlock = "/* THIS MODE IS NOT SUPPORTED OR TARGET POSITION HAS NOT BEEN FOUND! */";
        // tarPos, tarTor and tarVel stay empty unless found, and an empty value selects the
        // placeholder comment instead of the template block.
        if(!tarPos.equals("")) {
            tarPosBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxisTarPosBlock.h"));
            tarPosBlock = tarPosBlock.replace("[!ECAT_AXIS_MODEOP]",
                    _replaceLast(modeOp, "\n", ""));
            tarPosBlock = tarPosBlock.replace("[!ECAT_AXIS_TARPOS]",
                    _replaceLast(tarPos, "\n", ""));
            tarPosBlock = tarPosBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
        }
        //
        String tarTorBlock = "/* THIS MODE IS NOT SUPPORTED OR TARGET TORQUE HAS NOT BEEN FOUND! */";
        if(!tarTor.equals("")) {
            tarTorBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxisTarTorBlock.h"));
            tarTorBlock = tarTorBlock.replace("[!ECAT_AXIS_MODEOP]",
                    _replaceLast(modeOp, "\n", ""));
            tarTorBlock = tarTorBlock.replace("[!ECAT_AXIS_TARTOR]",
                    _replaceLast(tarTor, "\n", ""));
            tarTorBlock = tarTorBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
        }
        //
        String tarVelBlock = "/* THIS MODE IS NOT SUPPORTED OR TARGET VELOCITY HAS NOT BEEN FOUND! */";
        if(!tarVel.equals("")) {
            tarVelBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxisTarVelBlock.h"));
            tarVelBlock = tarVelBlock.replace("[!ECAT_AXIS_MODEOP]",
                    _replaceLast(modeOp, "\n", ""));
            tarVelBlock = tarVelBlock.replace("[!ECAT_AXIS_TARVEL]",
                    _replaceLast(tarVel, "\n", ""));
            tarVelBlock = tarVelBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
        }
        // Axes control block
        String ctrlBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesControlBlock.h"));
        // The three target blocks are nested into the control block, which is in turn nested into
        // the write block, so substitution goes from the inner blocks outward.
        ctrlBlock = ctrlBlock.replace("[!ECAT_AXIS_VAR]",
                _replaceLast(nameAxisVar, "\n", ""));
        ctrlBlock = ctrlBlock.replace("[!ECAT_AXIS_TARPOS_BLOCK]",
                _replaceLast(tarPosBlock, "\n", ""));
        ctrlBlock = ctrlBlock.replace("[!ECAT_AXIS_TARTOR_BLOCK]",
                _replaceLast(tarTorBlock, "\n", ""));
        ctrlBlock = ctrlBlock.replace("[!ECAT_AXIS_TARVEL_BLOCK]",
                _replaceLast(tarVelBlock, "\n", ""));
        ctrlBlock = ctrlBlock.replace("[!ECAT_AXIS_CTRLWORD]",
                _replaceLast(ctrlWordNull, "\n", ""));
        writeDataLine = writeDataLine.replace("[!ECAT_AXIS_VAR]",
                _replaceLast(nameAxisVar, "\n", ""));
        writeDataLine = writeDataLine.replace("[!NUM_AXIS_VAR]",
                _replaceLast(nameNumAxisVar, "\n", ""));
        writeDataLine = writeDataLine.replace("[!ECAT_AXIS_STATWORD]",
                _replaceLast(ctrlWord, "\n", ""));
        writeDataLine = writeDataLine.replace("[!ECAT_AXIS_CTRLWORD]",
                _replaceLast(ctrlWordNull, "\n", ""));
        writeDataLine = writeDataLine.replace("[!ECAT_AXES_CONTROL_BLOCK]",
                _replaceLast(ctrlBlock, "\n", ""));
        writeDataLine = writeDataLine.replace("[!ECAT_AXES_WRITE_PARAMS_BLOCK]",
                _replaceLast(blkWriteParams, "\n", ""));
        return writeDataLine;
    }

    private String _getEntryInitValueBlock(Device device) {
        String procodeName = device.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        boolean hasModeOfOperation = false;
        int idx;String result = "// TODO: Init params here. \n\t\t\t\t\t";
        for(PDO tmpPDO:device.getRxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry tmpEntry:tmpPDO.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        if (tmpEntry.getIndex().toLowerCase().indexOf("x6040") != -1 || tmpEntry.getIndex().indexOf("24640") != -1)
                            hasModeOfOperation = true;
                        for (Domain tmpDomain : _domainList) {
                            idx = tmpDomain.indexOf(tmpEntry);
                            if(idx != -1){
                                // Entries whose connected entry has a null init value produce no
                                // line.
                                if(tmpDomain.getConnectedEntries().get(idx).getInitValue() != null) {
                                    result += nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "") + " = " +
                                              tmpDomain.getConnectedEntries().get(idx).getInitValue() + ";\n\t\t\t\t\t";
                                }
                            }
                        }
                    }
                }
            }
        }
        if(hasModeOfOperation)
            result += "\n_writeSDO(" + nameAxisVar + "[i].Position, 0x6060, 0x00, &ModeOp);";
        return result;
    }

    /**
     * Returns the OutParam reference of the first enabled, named, domain-registered TxPDO entry
     * whose index contains "x6064" or "24676", or "0" when none exists. _generateEcatAxesBlock
     * treats "0" as not found and skips that type's block.
     */
    private String _findAxisActPos(Device device) {
        String procodeName = device.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        Entry tmpEntry = null;
        for(PDO tmpPDO:device.getTxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry subTmpEntry:tmpPDO.getEntry()) {
                    if(subTmpEntry.getName() != null) {
                        for (Domain tmpDomain : _domainList) {
                            if (tmpDomain.indexOf(subTmpEntry) != -1) {
                                tmpEntry = subTmpEntry;
                                if (tmpEntry.getIndex().indexOf("x6064") != -1 || tmpEntry.getIndex().indexOf("24676") != -1)
                                    return nameAxisVar + "[i].OutParam." + tmpEntry.getName().replaceAll(" ", "");
                            }
                        }
                    }
                }
            }
        }
        return "0";
    }

    /**
     * Same search as _findAxisActPos, matching "x606c" on the lower-cased index or "24684";
     * returns "0" when nothing matches.
     */
    private String _findAxisActVel(Device device) {
        String procodeName = device.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        for(PDO tmpPDO:device.getTxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry tmpEntry:tmpPDO.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        for (Domain tmpDomain : _domainList) {
                            if (tmpDomain.indexOf(tmpEntry) != -1) {
                                if (tmpEntry.getIndex().toLowerCase().indexOf("x606c") != -1 || tmpEntry.getIndex().indexOf("24684") != -1)
                                    return nameAxisVar + "[i].OutParam." + tmpEntry.getName().replaceAll(" ", "");
                            }
                        }
                    }
                }
            }
        }
        return "0";
    }

    /**
     * Same search for "x6077" or "24695", compared on the index as given; returns "0" when nothing
     * matches.
     */
    private String _findAxisActTor(Device device) {
        String procodeName = device.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        for(PDO tmpPDO:device.getTxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry tmpEntry:tmpPDO.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        for (Domain tmpDomain:_domainList) {
                            if(tmpDomain.indexOf(tmpEntry) != -1) {
                                if (tmpEntry.getIndex().indexOf("x6077") != -1 || tmpEntry.getIndex().indexOf("24695") != -1)
                                    return nameAxisVar + "[i].OutParam." + tmpEntry.getName().replaceAll(" ", "");
                            }
                        }
                    }
                }
            }
        }
        return "0";
    }

    /**
     * Returns the generic data input. A TxPDO entry matching "x60fd" or "24829" wins. Failing
     * that, if no entry matched "x6041" or "24641", the last domain-registered TxPDO entry stands
     * in; otherwise the result is "0". So a type with a status-word entry but no data input gets
     * "0", while a type without one uses its last input.
     */
    private String _findAxisDataIn(Device device) {
        String procodeName = device.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        boolean hasCtrlWord = false;
        Entry tmpEntry = null;
        for(PDO tmpPDO:device.getTxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry subTmpEntry:tmpPDO.getEntry()) {
                    if(subTmpEntry.getName() != null) {
                        for (Domain tmpDomain : _domainList) {
                            if (tmpDomain.indexOf(subTmpEntry) != -1) {
                                tmpEntry = subTmpEntry;
                                if (tmpEntry.getIndex().indexOf("x6041") != -1 || tmpEntry.getIndex().indexOf("24641") != -1)
                                    hasCtrlWord = true;
                                if (tmpEntry.getIndex().toLowerCase().indexOf("x60fd") != -1 || tmpEntry.getIndex().indexOf("24829") != -1)
                                    return nameAxisVar + "[i].OutParam." + tmpEntry.getName().replaceAll(" ", "");
                            }
                        }
                    }
                }
            }
        }
        if(!hasCtrlWord) {
            if(tmpEntry != null)
                return nameAxisVar + "[i].OutParam." + tmpEntry.getName().replaceAll(" ", "");
        }
        return "0";
    }

    /**
     * Returns the InParam reference of the first domain-registered RxPDO entry whose lower-cased
     * index contains "x607a", or whose index contains "24698"; otherwise returns "0".
     */
    private String _findAxisTarPos(Device device) {
        String procodeName = device.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        Entry tmpEntry = null;
        for(PDO tmpPDO:device.getRxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry subTmpEntry : tmpPDO.getEntry()) {
                    if (subTmpEntry.getName() != null) {
                        tmpEntry = subTmpEntry;
                        for (Domain tmpDomain : _domainList) {
                            if(tmpDomain.indexOf(tmpEntry) != -1) {
                                if (tmpEntry.getIndex().toLowerCase().indexOf("x607a") != -1 || tmpEntry.getIndex().indexOf("24698") != -1)
                                    return nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "");
                            }
                        }
                    }
                }
            }
        }
        return "0";
    }

    /**
     * Returns the InParam reference for "x60ff" or "24831" in a domain-registered RxPDO entry, or
     * "0".
     */
    private String _findAxisTarVel(Device device) {
        String procodeName = device.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        for(PDO tmpPDO:device.getRxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry tmpEntry:tmpPDO.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        for (Domain tmpDomain:_domainList) {
                            if(tmpDomain.indexOf(tmpEntry) != -1) {
                                if(tmpEntry.getIndex().toLowerCase().indexOf("x60ff") != -1 || tmpEntry.getIndex().indexOf("24831") != -1)
                                    return nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "");
                            }
                        }
                    }
                }
            }
        }
        return "0";
    }

    /**
     * Returns the InParam reference for "x6071" or "24689" in a domain-registered RxPDO entry, or
     * "0".
     */
    private String _findAxisTarTor(Device device) {
        String procodeName = device.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        for(PDO tmpPDO:device.getRxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry tmpEntry:tmpPDO.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        for (Domain tmpDomain : _domainList) {
                            if(tmpDomain.indexOf(tmpEntry) != -1) {
                                if(tmpEntry.getIndex().toLowerCase().indexOf("x6071") != -1 || tmpEntry.getIndex().indexOf("24689") != -1)
                                    return nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "");
                            }
                        }
                    }
                }
            }
        }
        return "0";
    }

    /**
     * Mirrors _findAxisDataIn for outputs. An RxPDO entry matching "x60fe" or "24830" wins.
     * Without one, a type that has no "x6040"/"24640" entry uses its last domain-registered RxPDO
     * entry; otherwise the result is "0".
     */
    private String _findAxisDataOut(Device device) {
        String procodeName = device.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        boolean hasCtrlWord = false;
        Entry tmpEntry = null;
        for(PDO tmpPDO:device.getRxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry subTmpEntry : tmpPDO.getEntry()) {
                    if (subTmpEntry.getName() != null) {
                        for (Domain tmpDomain:_domainList) {
                            if(tmpDomain.indexOf(subTmpEntry) != -1) {
                                tmpEntry = subTmpEntry;
                                if (tmpEntry.getIndex().toLowerCase().indexOf("x6040") != -1 || tmpEntry.getIndex().indexOf("24640") != -1)
                                    hasCtrlWord = true;
                                if (tmpEntry.getIndex().toLowerCase().indexOf("x60fe") != -1 || tmpEntry.getIndex().indexOf("24830") != -1)
                                    return nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "");
                            }
                        }
                    }
                }
            }
        }
        if(!hasCtrlWord) {
            if (tmpEntry != null)
                return nameAxisVar + "[i].InParam." + tmpEntry.getName().replaceAll(" ", "");
        }
        return "0";
    }

    /**
     * Looks in one type's enabled TxPDOs for a named entry with the same index and subindex as
     * inputEntry, ignoring case. If found, it fills the read-buffer entry template; otherwise it
     * returns "". Domains are not checked here. The register name comes from this type's own
     * entry, so two types may name the same object differently.
     */
    private String _findAxisReadAddEntry(Device device, Entry inputEntry) {
        String nameNumAxisVar = "NUM_" + device.getName().replaceAll(" ", "_").toUpperCase() + "_AXES";
        String procodeName = device.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        // The data variable is the input entry's name without spaces, first letter lower-cased and
        // prefixed with "_"; for example, "Digital Inputs" gives "_digitalInputs". An empty name
        // makes charAt(0) throw.
        String nameEntry = inputEntry.getName().replaceAll(" ", "");
        String nameDataVar = Character.toLowerCase(nameEntry.charAt(0)) + "";
        nameDataVar = "_" + nameDataVar + nameEntry.substring(1);

        for(PDO tmpPDO:device.getTxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry tmpEntry:tmpPDO.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        if(tmpEntry.getIndex().toLowerCase().equals(inputEntry.getIndex().toLowerCase()) &&
                           tmpEntry.getSubIndex().toLowerCase().equals(inputEntry.getSubIndex().toLowerCase())){
                            File templateFile = new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesReadBufferEntryBlock.h");
                            String readBufferEntryBlock = _fileToString(templateFile);
                            readBufferEntryBlock = readBufferEntryBlock.replace("[!NUM_AXIS_VAR]", nameNumAxisVar);
                            readBufferEntryBlock = readBufferEntryBlock.replace("[!DATA_VAR]", nameDataVar);
                            readBufferEntryBlock = readBufferEntryBlock.replace("[!ECAT_AXIS_VAR]", nameAxisVar);
                            readBufferEntryBlock = readBufferEntryBlock.replace("[!REGISTER_ENTRY_NAME]", tmpEntry.getName().replaceAll(" ", ""));
                            return readBufferEntryBlock;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Write-side mirror of _findAxisReadAddEntry, searching RxPDOs and filling the write-buffer
     * entry template; returns "" when the type lacks the object.
     */
    private String _findAxisWriteAddEntry(Device device, Entry inputEntry) {
        String nameNumAxisVar = "NUM_" + device.getName().replaceAll(" ", "_").toUpperCase() + "_AXES";
        String procodeName = device.getName().replaceAll(" ", "_");
        String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
        nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
        String nameEntry = inputEntry.getName().replaceAll(" ", "");
        String nameDataVar = Character.toLowerCase(nameEntry.charAt(0)) + "";
        nameDataVar = "_" + nameDataVar + nameEntry.substring(1);

        for(PDO tmpPDO:device.getRxPdo()) {
            if(tmpPDO.getEnable()) {
                for (Entry tmpEntry:tmpPDO.getEntry()) {
                    if(tmpEntry.getName() != null) {
                        if(tmpEntry.getIndex().toLowerCase().equals(inputEntry.getIndex().toLowerCase()) &&
                                tmpEntry.getSubIndex().toLowerCase().equals(inputEntry.getSubIndex().toLowerCase())){
                            String writeBufferEntryBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteBufferEntryBlock.h"));
                            writeBufferEntryBlock = writeBufferEntryBlock.replace("[!NUM_AXIS_VAR]", nameNumAxisVar);
                            writeBufferEntryBlock = writeBufferEntryBlock.replace("[!DATA_VAR]", nameDataVar);
                            writeBufferEntryBlock = writeBufferEntryBlock.replace("[!ECAT_AXIS_VAR]", nameAxisVar);
                            writeBufferEntryBlock = writeBufferEntryBlock.replace("[!REGISTER_ENTRY_NAME]", tmpEntry.getName().replaceAll(" ", ""));
                            return writeBufferEntryBlock;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Builds one SDO config block per read SDO, then per write SDO. Byte length is the bit length
     * parsed as decimal and divided by 8 using integer division: "32" gives 4, "16" gives 2 and
     * "1" gives 0. A hex bit length such as "0x20" makes parseInt throw NumberFormatException,
     * which nothing here catches.
     */
    private String _generateSDOConfigBlock(Device device) {
        String sdoConfig = "";
        String blkSDOConfig;
        String sdoname, sdoindex, sdosubindex, sdobytelen;
        for (Entry tmpEntry:device.getReadSdo()) {
            // Spaces are dropped, as in the declarations from _generateDecSDOPointer.
            sdoname = "sdo" + tmpEntry.getName().replaceAll(" ", "");
            sdoindex = tmpEntry.getIndex();
            sdosubindex = tmpEntry.getSubIndex();
            sdobytelen = Integer.parseInt(tmpEntry.getBitLen()) / 8 + "";
            blkSDOConfig = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_ConfigSlaveSDOBlock.h"));
            blkSDOConfig = blkSDOConfig.replace("[!SDO_ENTRY_NAME]", sdoname);
            blkSDOConfig = blkSDOConfig.replace("[!SDO_ENTRY_INDEX]", sdoindex);
            blkSDOConfig = blkSDOConfig.replace("[!SDO_ENTRY_SUBINDEX]", sdosubindex);
            blkSDOConfig = blkSDOConfig.replace("[!SDO_ENTRY_BYTELEN]", sdobytelen);
            sdoConfig += blkSDOConfig + "\n\t\t\t\t\t";
        }
        for (Entry tmpEntry:device.getWriteSdo()) {
            sdoname = "sdo" + tmpEntry.getName().replaceAll(" ", "");
            sdoindex = tmpEntry.getIndex();
            sdosubindex = tmpEntry.getSubIndex();
            sdobytelen = Integer.parseInt(tmpEntry.getBitLen()) / 8 + "";
            blkSDOConfig = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_ConfigSlaveSDOBlock.h"));
            blkSDOConfig = blkSDOConfig.replace("[!SDO_ENTRY_NAME]", sdoname);
            blkSDOConfig = blkSDOConfig.replace("[!SDO_ENTRY_INDEX]", sdoindex);
            blkSDOConfig = blkSDOConfig.replace("[!SDO_ENTRY_SUBINDEX]", sdosubindex);
            blkSDOConfig = blkSDOConfig.replace("[!SDO_ENTRY_BYTELEN]", sdobytelen);
            sdoConfig += blkSDOConfig + "\n\t\t\t\t\t";
        }
        return sdoConfig;
    }

    /**
     * Builds the write block for one SDO object. It then adds a pointer block for every type that
     * lists the same index and subindex among its write SDOs, in _slaveTypeList order, so
     * _generateEcatAxesBlock must have filled that list first. The object key is the lower-cased
     * index plus the raw subindex; for example, "0x6060" and "0" give "0x60600".
     */
    private String _generateWriteSDOEntryBlock(Entry sdoentry) {
        String nameEntry = sdoentry.getName().replaceAll(" ", "");
        String nameDataVar = Character.toLowerCase(nameEntry.charAt(0)) + "";
        nameDataVar = "_" + nameDataVar + nameEntry.substring(1);
        String entryType = sdoentry.getIndex().toLowerCase() + "" + sdoentry.getSubIndex();
        //
        String dataType = sdoentry.getDataType();
        // Maps IEC names to the INT/UINT spellings for the object's data type token; the per-type
        // pointer blocks below use the S/U codes instead.
        switch(dataType) {
            case "SINT":
                dataType = "INT8";
                break;
            case "INT":
                dataType = "INT16";
                break;
            case "DINT":
                dataType = "INT32";
                break;
            case "USINT":
                dataType = "UINT8";
                break;
            case "UINT":
                dataType = "UINT16";
                break;
            case "UDINT":
                dataType = "UINT32";
                break;
        }

        String blkSDOEntry = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteSDOBlock.h"));
        blkSDOEntry = blkSDOEntry.replace("[!WRITE_ENTRY_TYPE]", entryType);
        blkSDOEntry = blkSDOEntry.replace("[!ENTRY_DATA_TYPE]", dataType);
        blkSDOEntry = blkSDOEntry.replace("[!DATA_VAR]", nameDataVar);
        //
        String ptrBlock = "";
        // Each matching type adds a block with its own count constant, array variable and
        // sdo<Name>. The name comes from that type's entry and may differ from the object's name
        // used for [!DATA_VAR].
        for(Pair<Device, Integer> tmpPair : _slaveTypeList) {
            for (Entry tmpEntry:tmpPair.getKey().getWriteSdo()) {
                if(tmpEntry.getIndex().equalsIgnoreCase(sdoentry.getIndex()) &&
                        tmpEntry.getSubIndex().equalsIgnoreCase(sdoentry.getSubIndex())){
                    String nameNumAxisVar = "NUM_" + tmpPair.getKey().getName().replaceAll(" ", "_").toUpperCase() + "_AXES";
                    String procodeName = tmpPair.getKey().getName().replaceAll(" ", "_");
                    String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
                    nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
                    String sdoName = "sdo" + tmpEntry.getName().replaceAll(" ", "");
                    //
                    String dataType_tmp = tmpEntry.getDataType();
                    switch(dataType_tmp) {
                        case "INT8":
                        case "SINT":
                            dataType_tmp = "S8";
                            break;
                        case "INT16":
                        case "INT":
                            dataType_tmp = "S16";
                            break;
                        case "INT32":
                        case "DINT":
                            dataType_tmp = "S32";
                            break;
                        case "UINT8":
                        case "USINT":
                            dataType_tmp = "U8";
                            break;
                        case "UINT16":
                        case "UINT":
                            dataType_tmp = "U16";
                            break;
                        case "UINT32":
                        case "UDINT":
                            dataType_tmp = "U32";
                            break;
                    }

                    String blkWriteSDOEntryPtr = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteSDOPtrBlock.h"));
                    blkWriteSDOEntryPtr = blkWriteSDOEntryPtr.replace("[!NUM_AXIS_VAR]", nameNumAxisVar);
                    blkWriteSDOEntryPtr = blkWriteSDOEntryPtr.replace("[!ECAT_AXIS_VAR]", nameAxisVar);
                    blkWriteSDOEntryPtr = blkWriteSDOEntryPtr.replace("[!DATA_VAR]", nameDataVar);
                    blkWriteSDOEntryPtr = blkWriteSDOEntryPtr.replace("[!SDO_ENTRY_NAME]", sdoName);
                    blkWriteSDOEntryPtr = blkWriteSDOEntryPtr.replace("[!SDO_ENTRY_TYPE]", dataType_tmp);
                    ptrBlock += blkWriteSDOEntryPtr + "\n\t\t\t\t\t\t";
                }
            }
        }
        blkSDOEntry = blkSDOEntry.replace("[!ECAT_WRITE_SDO_PTR_BLOCK]", ptrBlock);
        return blkSDOEntry;
    }

    /**
     * Read-side mirror of _generateWriteSDOEntryBlock. It builds one block per read SDO object,
     * plus a pointer block for each type whose read SDOs contain the same index and subindex.
     */
    private String _generateReadSDOEntryBlock(Entry sdoentry) {
        String nameEntry = sdoentry.getName().replaceAll(" ", "");
        String nameDataVar = Character.toLowerCase(nameEntry.charAt(0)) + "";
        nameDataVar = "_" + nameDataVar + nameEntry.substring(1);
        String entryType = sdoentry.getIndex().toLowerCase() + "" + sdoentry.getSubIndex();
        //
        String dataType = sdoentry.getDataType();
        switch(dataType) {
            case "SINT":
                dataType = "INT8";
                break;
            case "INT":
                dataType = "INT16";
                break;
            case "DINT":
                dataType = "INT32";
                break;
            case "USINT":
                dataType = "UINT8";
                break;
            case "UINT":
                dataType = "UINT16";
                break;
            case "UDINT":
                dataType = "UINT32";
                break;
        }

        String blkSDOEntry = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesReadSDOBlock.h"));
        blkSDOEntry = blkSDOEntry.replace("[!READ_ENTRY_TYPE]", entryType);
        blkSDOEntry = blkSDOEntry.replace("[!ENTRY_DATA_TYPE]", dataType);
        blkSDOEntry = blkSDOEntry.replace("[!DATA_VAR]", nameDataVar);
        //
        String ptrBlock = "";
        for(Pair<Device, Integer> tmpPair : _slaveTypeList) {
            for (Entry tmpEntry:tmpPair.getKey().getReadSdo()) {
                if(tmpEntry.getIndex().equalsIgnoreCase(sdoentry.getIndex()) &&
                        tmpEntry.getSubIndex().equalsIgnoreCase(sdoentry.getSubIndex())){
                    String nameNumAxisVar = "NUM_" + tmpPair.getKey().getName().replaceAll(" ", "_").toUpperCase() + "_AXES";
                    String procodeName = tmpPair.getKey().getName().replaceAll(" ", "_");
                    String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
                    nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
                    String sdoName = "sdo" + tmpEntry.getName().replaceAll(" ", "");
                    //
                    String dataType_tmp = tmpEntry.getDataType();
                    switch(dataType_tmp) {
                        case "INT8":
                        case "SINT":
                            dataType_tmp = "S8";
                            break;
                        case "INT16":
                        case "INT":
                            dataType_tmp = "S16";
                            break;
                        case "INT32":
                        case "DINT":
                            dataType_tmp = "S32";
                            break;
                        case "UINT8":
                        case "USINT":
                            dataType_tmp = "U8";
                            break;
                        case "UINT16":
                        case "UINT":
                            dataType_tmp = "U16";
                            break;
                        case "UINT32":
                        case "UDINT":
                            dataType_tmp = "U32";
                            break;
                    }

                    String blkReadSDOEntryPtr = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesReadSDOPtrBlock.h"));
                    blkReadSDOEntryPtr = blkReadSDOEntryPtr.replace("[!NUM_AXIS_VAR]", nameNumAxisVar);
                    blkReadSDOEntryPtr = blkReadSDOEntryPtr.replace("[!ECAT_AXIS_VAR]", nameAxisVar);
                    blkReadSDOEntryPtr = blkReadSDOEntryPtr.replace("[!DATA_VAR]", nameDataVar);
                    blkReadSDOEntryPtr = blkReadSDOEntryPtr.replace("[!SDO_ENTRY_NAME]", sdoName);
                    blkReadSDOEntryPtr = blkReadSDOEntryPtr.replace("[!SDO_ENTRY_TYPE]", dataType_tmp);
                    ptrBlock += blkReadSDOEntryPtr + "\n\t\t\t\t\t\t";
                }
            }
        }
        blkSDOEntry = blkSDOEntry.replace("[!ECAT_READ_SDO_PTR_BLOCK]", ptrBlock);
        return blkSDOEntry;
    }
    
	/**
	 * Builds most of the CoE interface blocks. First come the per-type axis counts and
	 * _slaveTypeList, then axis alias/position assignments, per-type structs, read and write
	 * sections, and per-quantity buffer blocks. Next come buffer blocks for each entry along with
	 * the main-function arrays. Last come the slave-info, init, config, declaration,
	 * connection-check, domain-register and SDO blocks, all of which depend on _slaveTypeList from
	 * the first step.
	 */
	private void _generateEcatAxesBlock() {
	    // Number of Axes
        _defNumAxis = "";
        _varNumAxis = "";
        // Counting works as in _generateSystemInterfaceContent but over type/alias/position order,
        // so the type order in _slaveTypeList matches the axis array.
        List<Device> list = new ArrayList<Device>(_workspaceSlaveList);
        _sortSlaveCombinedList(list);
        _slaveTypeList.clear();
	    // i counts axes of the current type; for example, types A, A, B record (A, 2) at the
	    // change and (B, 1) after the loop.
	    int i = 0;
        Device lastDevice = list.get(0).getParentSlave();
        for (Device tmpDevice:list) {
            if(tmpDevice.getParentSlave().getName().equals(lastDevice.getName())) {
                // Pile-up Number of Each Type Slave
                i++;
            } else {
                // New Slave List
                _defNumAxis += "NUM_" + lastDevice.getName().replaceAll(" ", "_").toUpperCase()
                        + "_AXES = " + i + ",\n\t\t\t\t";
                _varNumAxis += "NUM_" + lastDevice.getName().replaceAll(" ", "_").toUpperCase()
                        + "_AXES + ";
                _slaveTypeList.add(new Pair<Device, Integer>(lastDevice, i));
                // Update lastDevice and i = 1
                lastDevice = tmpDevice.getParentSlave(); i = 1;
            }
        }
        // Last Number of Each Type Slave
        _defNumAxis += "NUM_" + lastDevice.getName().replaceAll(" ", "_").toUpperCase()
                + "_AXES = " + i + ",\n";
        _varNumAxis += "NUM_" + lastDevice.getName().replaceAll(" ", "_").toUpperCase()
                + "_AXES";
        _slaveTypeList.add(new Pair<Device, Integer>(lastDevice, i));
		// Assign Axes Info
        i = 0;
        // Global axis index over all types in combined order. Example: A at positions 2 and 0, and
        // B at position 1, give _axis[0] position 0, _axis[1] position 2 and _axis[2] position 1.
        _blkAssPosAxis = "";
        _sortSlaveCombinedList(list);
        for (Device tmpDevice:list) {
            _blkAssPosAxis += "_axis[" + i + "].Alias = " + tmpDevice.getAlias()
                    + ";\t_axis[" + i + "].Position = " + tmpDevice.getPosition() + ";\n\t\t\t\t";
            i++;
        }
        // _blkDefEcatAxis
        _blkDefEcatAxis = "";
        for (Pair<Device, Integer> tmpPair:_slaveTypeList) {
            // Load Structure Template in ECAT axis Declaration
            String blkEcatAxesDef = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesDefBlock.h"));
            //
            String nameAxis = tmpPair.getKey().getName().replaceAll( " ", "_" ).toUpperCase();
            // In/Out members and the offset fields use the same filter (enabled PDO, named entry,
            // some domain), so every member has matching offset fields; SDO handles are not
            // filtered by domain.
            String blkInEntries = _generateAxisInEntries(tmpPair.getKey());
            String blkOutEntries = _generateAxisOutEntries(tmpPair.getKey());
            String blkOffDecEntries = _generateDecEntryOffset(tmpPair.getKey());
            String blkSDODec = _generateDecSDOPointer(tmpPair.getKey());
            blkEcatAxesDef = blkEcatAxesDef.replace("[!ECAT_AXES_DEF]",
                    _replaceLast(nameAxis, "\n", ""));
            blkEcatAxesDef = blkEcatAxesDef.replace("[!ENTRY_OFFSET_DEC_BLOCK]",
                    _replaceLast(blkOffDecEntries, "\n", ""));
            blkEcatAxesDef = blkEcatAxesDef.replace("[!SDO_PTR_DEC_BLOCK]",
                    _replaceLast(blkSDODec, "\n", ""));
            blkEcatAxesDef = blkEcatAxesDef.replace("[!AXIS_IN_ENTRIES_BLOCK]",
                    _replaceLast(blkInEntries, "\n", ""));
            blkEcatAxesDef = blkEcatAxesDef.replace("[!AXIS_OUT_ENTRIES_BLOCK]",
                    _replaceLast(blkOutEntries, "\n", ""));
            _blkDefEcatAxis += blkEcatAxesDef + "\n\t\t\t";
        }
        // _blkReadDataAxis
        _blkReadDataAxis = "";
        _blkWriteDataAxis = "";
        // Read and write sections are appended per type in the same order, so each type's blocks
        // sit at the same position in both.
        for(Pair<Device, Integer> tmpPair:_slaveTypeList) {
            String readDataBlock = _generateReadDataBlock(tmpPair.getKey());
            _blkReadDataAxis += readDataBlock + "\n\t\t\t\t";
            //
            String writeDataBlock = _generateWriteDataBlock(tmpPair.getKey());
            _blkWriteDataAxis += writeDataBlock + "\n\t\t\t\t";
        }
        // READ BUFF DATA FUNCTION
        _blkReadBuffPos = "";   // Actual Position
        _blkReadBuffVel = "";   // Actual Velocity
        _blkReadBuffTor = "";   // Actual Torque
        _blkReadBuffData = "";  // Data Input
        // A type adds to a quantity's block only if its finder returned something other than "0";
        // types without the entry leave no trace.
        for(Pair<Device, Integer> tmpPair:_slaveTypeList) {
            String nameNumAxisVar = "NUM_" + tmpPair.getKey().getName().replaceAll(" ", "_").toUpperCase() + "_AXES";
            String procodeName = tmpPair.getKey().getName().replaceAll(" ", "_");
            String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
            nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
            // READ BUFF POS FUNCTION
            String readBufferPosBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesReadBufferPosBlock.h"));
            String actPos = _findAxisActPos(tmpPair.getKey());
            readBufferPosBlock = readBufferPosBlock.replace("[!NUM_AXIS_VAR]",
                    _replaceLast(nameNumAxisVar, "\n", ""));
            readBufferPosBlock = readBufferPosBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
            readBufferPosBlock = readBufferPosBlock.replace("[!ECAT_AXIS_ACTPOS]",
                    _replaceLast(actPos, "\n", ""));
            if (!actPos.equals("0")) _blkReadBuffPos += "\n\t\t\t\t\t\t" + readBufferPosBlock;
            // READ BUFF VEL FUNCTION
            String readBufferVelBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesReadBufferVelBlock.h"));
            String actVel = _findAxisActVel(tmpPair.getKey());
            readBufferVelBlock = readBufferVelBlock.replace("[!NUM_AXIS_VAR]",
                    _replaceLast(nameNumAxisVar, "\n", ""));
            readBufferVelBlock = readBufferVelBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
            readBufferVelBlock = readBufferVelBlock.replace("[!ECAT_AXIS_ACTVEL]",
                    _replaceLast(actVel, "\n", ""));
            if (!actVel.equals("0")) _blkReadBuffVel += "\n\t\t\t\t\t\t" + readBufferVelBlock;
            // READ BUFF TOR FUNCTION
            String readBufferTorBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesReadBufferTorBlock.h"));
            String actTor = _findAxisActTor(tmpPair.getKey());
            readBufferTorBlock = readBufferTorBlock.replace("[!NUM_AXIS_VAR]",
                    _replaceLast(nameNumAxisVar, "\n", ""));
            readBufferTorBlock = readBufferTorBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
            readBufferTorBlock = readBufferTorBlock.replace("[!ECAT_AXIS_ACTTOR]",
                    _replaceLast(actTor, "\n", ""));
            if (!actTor.equals("0")) _blkReadBuffTor += "\n\t\t\t\t\t\t" + readBufferTorBlock;
            // READ BUFF DATA FUNCTION
            String readBufferDataBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesReadBufferDataBlock.h"));
            String dataIn = _findAxisDataIn(tmpPair.getKey());
            readBufferDataBlock = readBufferDataBlock.replace("[!NUM_AXIS_VAR]",
                    _replaceLast(nameNumAxisVar, "\n", ""));
            readBufferDataBlock = readBufferDataBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
            readBufferDataBlock = readBufferDataBlock.replace("[!ECAT_AXIS_DATAIN]",
                    _replaceLast(dataIn, "\n", ""));
            if (!dataIn.equals("0")) _blkReadBuffData += "\n\t\t\t\t\t\t" + readBufferDataBlock;
        }
        // Create POSITION Reference
        if(_blkReadBuffPos.equals("")) {
            // When no type contributed, the whole block becomes a comment. Otherwise a typed
            // pointer over the incoming data is declared once in front of all types' blocks: INT32
            // for position and velocity, INT16 for torque, UINT32 for data.
            _blkReadBuffPos = "/* THIS MODE IS NOT SUPPORTED BY ANY COE DRIVE */";
        } else {
            _blkReadBuffPos = "INT32 * const _pos = static_cast<INT32 * const>(data);\n" + _blkReadBuffPos;
        }
        // Create VELOCITY Reference
        if(_blkReadBuffVel.equals("")) {
            _blkReadBuffVel = "/* THIS MODE IS NOT SUPPORTED BY ANY COE DRIVE */";
        } else {
            _blkReadBuffVel = "INT32 * const _vel = static_cast<INT32 * const>(data);\n" + _blkReadBuffVel;
        }
        // Create TORQUE Reference
        if(_blkReadBuffTor.equals("")) {
            _blkReadBuffTor = "/* THIS MODE IS NOT SUPPORTED BY ANY COE DRIVE */";
        } else {
            _blkReadBuffTor = "INT16 * const _tor = static_cast<INT16 * const>(data);\n" + _blkReadBuffTor;
        }
        // Create DATA Reference
        if(_blkReadBuffData.equals("")) {
            _blkReadBuffData = "/* THIS MODE IS NOT SUPPORTED BY ANY SLAVE */";
        } else {
            _blkReadBuffData = "UINT32 * const _data = static_cast<UINT32 * const>(data);\n" + _blkReadBuffData;
        }
        // READ BUFF/VALUE ENTRY BLOCK FUNCTION
        _blkReadValuePrintMain = "";
        _blkReadValueArrayMain = "";
        _blkReadBufferMain = "";
        _blkReadBuffAddition = "";
        // Holds the keys (lower-cased index plus raw subindex) of entries already handled, across
        // all domains and types. The first type that maps an object produces its block, and later
        // duplicates are skipped.
        List<String> readBufArray = new ArrayList<String>();
        for(Domain tmpDomain:_domainList) {
            for(int idxSlave = 0; idxSlave<_slaveTypeList.size(); idxSlave++) {
                for (PDO tmpPDO : _slaveTypeList.get(idxSlave).getKey().getTxPdo()) {
                    if (tmpPDO.getEnable()) {
                        for (Entry tmpEntry : tmpPDO.getEntry()) {
                            // Entry includes Name -> need to generate variables
                            // Entry's Pdo is supported by device
                            if (tmpEntry.getName() != null && tmpDomain.indexOf(tmpEntry)!= -1) {
                                // Example: a TxPDO entry with index "0x6064" and subindex "0"
                                // gives the key "0x60640".
                                String idxStr = tmpEntry.getIndex().toLowerCase() + "" + tmpEntry.getSubIndex();
                                if(readBufArray.indexOf(idxStr) != -1) continue;
                                readBufArray.add(idxStr);
                                // Add _blkReadValueArrayMain and _blkReadValuePrintMain
                                String readBufferEntryBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesReadBufferAdditionBlock.h"));
                                String readEntryType = tmpEntry.getIndex().toLowerCase() + "" + tmpEntry.getSubIndex();
                                String nameEntry = tmpEntry.getName().replaceAll(" ", "");
                                String nameDataVar = nameEntry;
                                nameDataVar = Character.toLowerCase(nameDataVar.charAt(0)) + "";
                                nameDataVar = "_" + nameDataVar + nameEntry.substring(1);
                                String entryTypeVal = tmpEntry.getDataType();
                                switch (entryTypeVal) {
                                    case "SINT":
                                        entryTypeVal = "INT8";
                                        break;
                                    case "INT":
                                        entryTypeVal = "INT16";
                                        break;
                                    case "DINT":
                                        entryTypeVal = "INT32";
                                        break;
                                    case "USINT":
                                        entryTypeVal = "UINT8";
                                        break;
                                    case "UINT":
                                        entryTypeVal = "UINT16";
                                        break;
                                    case "UDINT":
                                        entryTypeVal = "UINT32";
                                        break;
                                    case "ULINT":
                                        entryTypeVal = "UINT64";
                                        break;
                                }
                                // Entries in the fixed list still get a buffer block, but no value
                                // array, readBuffer call or print line in the main function.
                                if(!_isRedundantEntries(tmpEntry)) {
                                    // [!NUM_AXIS_VAR], [!INIT_VALUE_ARRAY] and
                                    // [!SYSTEM_INTERFACE_VAR] are left in place here;
                                    // _generateEcatMainFunction substitutes them after inserting
                                    // these blocks into the main template.
                                    _blkReadValueArrayMain += entryTypeVal + "\t" + nameEntry
                                            + "[[!NUM_AXIS_VAR]] = {[!INIT_VALUE_ARRAY]};\n";
                                    _blkReadBufferMain += "[!SYSTEM_INTERFACE_VAR].readBuffer("
                                            + readEntryType + ", " + nameEntry + ");\n\t\t";
                                    // Adds a formatted print line per entry. The backslashes are
                                    // doubled so the generated C source contains \e, \t and \n
                                    // escape sequences.
                                    _blkReadValuePrintMain += "rt_printf(\"\\e[32;1m\\t "
                                                              + nameEntry + ": %i,  \\e[0m\\n\", \t \t"
                                                              + nameEntry + "[i]);\n\t\t\t\t";
                                }
                                // Update new read BUFF function in order to import AXES Entries
                                String addLine = "";
                                String blkReadBuffAddition = "";
                                // Addition lines start at the current type and scan the later
                                // types, so one block collects every type from this one onward
                                // that maps the same object.
                                for(int subIdxSlave = idxSlave; subIdxSlave<_slaveTypeList.size(); subIdxSlave++) {
                                    addLine = _findAxisReadAddEntry(_slaveTypeList.get(subIdxSlave).getKey(), tmpEntry);
                                    if(!addLine.equals("")) blkReadBuffAddition += "\n\t\t\t\t\t\t" + addLine;
                                }
                                //
                                readBufferEntryBlock = readBufferEntryBlock.replace("[!READ_ENTRY_TYPE]",
                                        readEntryType);
                                readBufferEntryBlock = readBufferEntryBlock.replace("[!ENTRY_DATA_TYPE]",
                                        entryTypeVal);
                                readBufferEntryBlock = readBufferEntryBlock.replace("[!DATA_VAR]",
                                        nameDataVar);
                                readBufferEntryBlock = readBufferEntryBlock.replace("[!ECAT_READ_BUFF_ENTRY_BLOCK]",
                                        blkReadBuffAddition);
                                // Add Read BUFF Block
                                _blkReadBuffAddition += readBufferEntryBlock + "\n\t\t\t\t\t";
                            }
                        }
                    }
                }
            }
        }
        // WRITE BUFF/VALUE ENTRY BLOCK FUNCTION
        _blkWriteValueArrayMain = "";
        _blkWriteBufferMain = "";
        _blkWriteBuffAddition = "";
        // Same deduplication for output entries, kept separate from the read keys so that one
        // object can appear in both lists.
        List<String> writeBufArray = new ArrayList<String>();
        for(Domain tmpDomain:_domainList) {
            for(int idxSlave = 0; idxSlave<_slaveTypeList.size(); idxSlave++) {
                for (PDO tmpPDO : _slaveTypeList.get(idxSlave).getKey().getRxPdo()) {
                    if (tmpPDO.getEnable()) {
                        for (Entry tmpEntry : tmpPDO.getEntry()) {
                            // Entry includes Name -> need to generate variables
                            // Entry's Pdo is supported by device
                            if (tmpEntry.getName() != null && tmpDomain.indexOf(tmpEntry) != -1) {
                                String idxStr = tmpEntry.getIndex().toLowerCase() + "" + tmpEntry.getSubIndex();
                                if(writeBufArray.indexOf(idxStr) != -1) continue;
                                writeBufArray.add(idxStr);
                                // Add _blkWriteValueArrayMain and _blkWriteBufferMain
                                String writeBufferEntryBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteBufferAdditionBlock.h"));
                                String writeEntryType = tmpEntry.getIndex().toLowerCase() + "" + tmpEntry.getSubIndex();
                                String nameEntry = tmpEntry.getName().replaceAll(" ", "");
                                String nameDataVar = nameEntry;
                                nameDataVar = Character.toLowerCase(nameDataVar.charAt(0)) + "";
                                nameDataVar = "_" + nameDataVar + nameEntry.substring(1);
                                String entryTypeVal = tmpEntry.getDataType();
                                // Unlike the read map, this one has no ULINT case, so ULINT passes
                                // through unchanged.
                                switch (entryTypeVal) {
                                    case "SINT":
                                        entryTypeVal = "INT8";
                                        break;
                                    case "INT":
                                        entryTypeVal = "INT16";
                                        break;
                                    case "DINT":
                                        entryTypeVal = "INT32";
                                        break;
                                    case "USINT":
                                        entryTypeVal = "UINT8";
                                        break;
                                    case "UINT":
                                        entryTypeVal = "UINT16";
                                        break;
                                    case "UDINT":
                                        entryTypeVal = "UINT32";
                                        break;
                                }
                                if(!_isRedundantEntries(tmpEntry)) {
                                    _blkWriteValueArrayMain += entryTypeVal + "\t" + nameEntry
                                            + "[[!NUM_AXIS_VAR]] = {[!INIT_VALUE_ARRAY]};\n";
                                    _blkWriteBufferMain += "[!SYSTEM_INTERFACE_VAR].writeBuffer("
                                            + writeEntryType + ", " + nameEntry + ");\n\t\t";
                                }
                                // Update new write BUFF function in order to import AXES Entries
                                String addLine = "";
                                String blkWriteBuffAddition = "";
                                for(int subIdxSlave = idxSlave; subIdxSlave<_slaveTypeList.size(); subIdxSlave++) {
                                    addLine = _findAxisWriteAddEntry(_slaveTypeList.get(subIdxSlave).getKey(), tmpEntry);
                                    if(!addLine.equals("")) blkWriteBuffAddition += "\n\t\t\t\t\t\t" + addLine;
                                }
                                //
                                writeBufferEntryBlock = writeBufferEntryBlock.replace("[!WRITE_ENTRY_TYPE]",
                                        writeEntryType);
                                writeBufferEntryBlock = writeBufferEntryBlock.replace("[!ENTRY_DATA_TYPE]",
                                        entryTypeVal);
                                writeBufferEntryBlock = writeBufferEntryBlock.replace("[!DATA_VAR]",
                                        nameDataVar);
                                writeBufferEntryBlock = writeBufferEntryBlock.replace("[!ECAT_WRITE_BUFF_ENTRY_BLOCK]",
                                        blkWriteBuffAddition);
                                // Add Write BUFF Block
                                _blkWriteBuffAddition += writeBufferEntryBlock + "\n\t\t\t\t\t";
                            }
                        }
                    }
                }
            }
        }
        // WRITE BUFF FUNCTION
        _blkWriteBuffPos = "";  // Target Position
        _blkWriteBuffVel = "";  // Target Velocity
        _blkWriteBuffTor = "";  // Target Torque
        _blkWriteBuffData = ""; // Data Output
        for(Pair<Device, Integer> tmpPair:_slaveTypeList) {
            String nameNumAxisVar = "NUM_" + tmpPair.getKey().getName().replaceAll(" ", "_").toUpperCase() + "_AXES";
            String procodeName = tmpPair.getKey().getName().replaceAll(" ", "_");
            String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
            nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
            // WRITE BUFF POS FUNCTION
            String writeBufferPosBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteBufferPosBlock.h"));
            // actPos, actVel and actTor in this loop hold the target references returned by the
            // _findAxisTar finders.
            String actPos = _findAxisTarPos(tmpPair.getKey());
            writeBufferPosBlock = writeBufferPosBlock.replace("[!NUM_AXIS_VAR]",
                    _replaceLast(nameNumAxisVar, "\n", ""));
            writeBufferPosBlock = writeBufferPosBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
            writeBufferPosBlock = writeBufferPosBlock.replace("[!ECAT_AXIS_TARPOS]",
                    _replaceLast(actPos, "\n", ""));
            if (!actPos.equals("0")) _blkWriteBuffPos += "\n\t\t\t\t\t\t" + writeBufferPosBlock;
            // WRITE BUFF VEL FUNCTION
            String writeBufferVelBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteBufferVelBlock.h"));
            String actVel = _findAxisTarVel(tmpPair.getKey());
            writeBufferVelBlock = writeBufferVelBlock.replace("[!NUM_AXIS_VAR]",
                    _replaceLast(nameNumAxisVar, "\n", ""));
            writeBufferVelBlock = writeBufferVelBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
            writeBufferVelBlock = writeBufferVelBlock.replace("[!ECAT_AXIS_TARVEL]",
                    _replaceLast(actVel, "\n", ""));
            if (!actVel.equals("0")) _blkWriteBuffVel += "\n\t\t\t\t\t\t" + writeBufferVelBlock;
            // WRITE BUFF TOR FUNCTION
            String writeBufferTorBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteBufferTorBlock.h"));
            String actTor = _findAxisTarTor(tmpPair.getKey());
            writeBufferTorBlock = writeBufferTorBlock.replace("[!NUM_AXIS_VAR]",
                    _replaceLast(nameNumAxisVar, "\n", ""));
            writeBufferTorBlock = writeBufferTorBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
            writeBufferTorBlock = writeBufferTorBlock.replace("[!ECAT_AXIS_TARTOR]",
                    _replaceLast(actTor, "\n", ""));
            if (!actTor.equals("0")) _blkWriteBuffTor += "\n\t\t\t\t\t\t" + writeBufferTorBlock;
            // WRITE BUFF DATA FUNCTION
            String writeBufferDataBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteBufferDataBlock.h"));
            String dataOut = _findAxisDataOut(tmpPair.getKey());
            writeBufferDataBlock = writeBufferDataBlock.replace("[!NUM_AXIS_VAR]",
                    _replaceLast(nameNumAxisVar, "\n", ""));
            writeBufferDataBlock = writeBufferDataBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
            writeBufferDataBlock = writeBufferDataBlock.replace("[!ECAT_AXIS_DATAOUT]",
                    _replaceLast(dataOut, "\n", ""));
            if (!dataOut.equals("0")) _blkWriteBuffData += "\n\t\t\t\t\t\t" + writeBufferDataBlock;
        }
        // Create POSITION Reference
        if(_blkWriteBuffPos.equals("")) {
            _blkWriteBuffPos = "/* THIS MODE IS NOT SUPPORTED BY ANY COE DRIVE */";
        } else {
            _blkWriteBuffPos = "INT32 * const _pos = static_cast<INT32 * const>(data);\n" + _blkWriteBuffPos;
        }
        // Create VELOCITY Reference
        if(_blkWriteBuffVel.equals("")) {
            _blkWriteBuffVel = "/* THIS MODE IS NOT SUPPORTED BY ANY COE DRIVE */";
        } else {
            _blkWriteBuffVel = "INT32 * const _vel = static_cast<INT32 * const>(data);\n" + _blkWriteBuffVel;
        }
        // Create TORQUE Reference
        if(_blkWriteBuffTor.equals("")) {
            _blkWriteBuffTor = "/* THIS MODE IS NOT SUPPORTED BY ANY COE DRIVE */";
        } else {
            _blkWriteBuffTor = "INT16 * const _tor = static_cast<INT16 * const>(data);\n" + _blkWriteBuffTor;
        }
        // Create DATA Reference
        if(_blkWriteBuffData.equals("")) {
            _blkWriteBuffData = "/* THIS MODE IS NOT SUPPORTED BY ANY SLAVE */";
        } else {
            _blkWriteBuffData = "UINT32 * const _data = static_cast<UINT32 * const>(data);\n" + _blkWriteBuffData;
        }
        // _blkSetSlaveInfo --- Setting Position & Alias of Slaves
        int offIdxSlaveType = 0;
        _blkSetSlaveInfo = "";
        Device lastType = list.get(0).getParentSlave();
        for (Device tmpDevice:list) {
            if(tmpDevice.getParentSlave().getName().equals(lastType.getName())) {
                _blkSetSlaveInfo += _generateSlaveSettingInfo(tmpDevice, offIdxSlaveType++) + "\n\t\t\t\t";
            } else {
                lastType = tmpDevice.getParentSlave();  // New type of slaves
                offIdxSlaveType = 0;
                _blkSetSlaveInfo += _generateSlaveSettingInfo(tmpDevice, offIdxSlaveType++) + "\n\t\t\t\t";
            }
        }
        // Block Initial Data & Check Connection
        _blkInitDataAxis = ""; _blkConfigSlave = ""; _blkDecEcatAxis = ""; _blkCheckConnAxis = "";
        // For each type, appends init-data, config-slave, declaration and connection-check blocks,
        // each in _slaveTypeList order.
        for(Pair<Device, Integer> tmpPair:_slaveTypeList){
            String nameNumAxisVar = "NUM_" + tmpPair.getKey().getName().replaceAll(" ", "_").toUpperCase() + "_AXES";
            String procodeName = tmpPair.getKey().getName().replaceAll(" ", "_");
            String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
            nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
            // The vendor macro is the first word of the vendor name, the same rule
            // _generateSlaveConfigHeaderFile uses for its #define.
            String vendorName = "";
            if(tmpPair.getKey().getVendor().getName().indexOf(' ') != -1) {
                vendorName = tmpPair.getKey().getVendor().getName().substring(0, tmpPair.getKey().getVendor().getName().indexOf(' '));
            } else {
                vendorName = tmpPair.getKey().getVendor().getName();
            }
            String ecatAxesDef = tmpPair.getKey().getName().replaceAll(" ", "_").toUpperCase();

            // _blkInitDataAxis
            String initDataAxesBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesInitDataBlock.h"));
            String initEntryValBlock = _getEntryInitValueBlock(tmpPair.getKey());
            initDataAxesBlock = initDataAxesBlock.replace("[!NUM_AXIS_VAR]",
                    _replaceLast(nameNumAxisVar, "\n", ""));
            initDataAxesBlock = initDataAxesBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
            initDataAxesBlock = initDataAxesBlock.replace("[!ECAT_AXES_INIT_VALUE]",
                    _replaceLast(initEntryValBlock, "\n", ""));
            _blkInitDataAxis += initDataAxesBlock + "\n\t\t\t\t";
            // Config Slave - Configures EtherCAT slave with SYNC, ALIAS and POSITION
            String configSlaveBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_ConfigSlaveBlock.h"));
            // The SDO config text is substituted first, so any type-level tokens it contains are
            // filled by the replacements that follow.
            String blkSDOConfig = _generateSDOConfigBlock(tmpPair.getKey());
            // Names the sync array "<type>_syncs", which is the array _generateSlaveConfiguration
            // defines and the header declares.
            String ecatSlaveSM = procodeName + "_syncs";
            configSlaveBlock = configSlaveBlock.replace("[!SDO_CONFIG_BLOCK]",
                    _replaceLast(blkSDOConfig, "\n", ""));
            configSlaveBlock = configSlaveBlock.replace("[!NUM_AXIS_VAR]",
                    _replaceLast(nameNumAxisVar, "\n", ""));
            configSlaveBlock = configSlaveBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
            configSlaveBlock = configSlaveBlock.replace("[!ECAT_AXES_DEF]",
                    _replaceLast(ecatAxesDef, "\n", ""));
            configSlaveBlock = configSlaveBlock.replace("[!ECAT_SLAVE_SM]",
                    _replaceLast(ecatSlaveSM, "\n", ""));
            configSlaveBlock = configSlaveBlock.replace("[!SLAVE_VENDOR]",
                    _replaceLast(vendorName, "\n", ""));
            configSlaveBlock = configSlaveBlock.replace("[!SLAVE_PROCODE]",
                    _replaceLast(procodeName, "\n", ""));
            _blkConfigSlave += configSlaveBlock + "\n\t\t\t\t";
            // _blkDecEcatAxis
            String decEcatAxesBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_DeclareSlaveBlock.h"));
            decEcatAxesBlock = decEcatAxesBlock.replace("[!NUM_AXIS_VAR]",
                    _replaceLast(nameNumAxisVar, "\n", ""));
            decEcatAxesBlock = decEcatAxesBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
            decEcatAxesBlock = decEcatAxesBlock.replace("[!ECAT_AXES_DEF]",
                    _replaceLast(ecatAxesDef, "\n", ""));
            _blkDecEcatAxis += decEcatAxesBlock + "\n\t\t\t";
            // _blkCheckConnAxis
            String checkConnAxesBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesCheckConnectionBlock.h"));
            checkConnAxesBlock = checkConnAxesBlock.replace("[!NUM_AXIS_VAR]",
                    _replaceLast(nameNumAxisVar, "\n", ""));
            checkConnAxesBlock = checkConnAxesBlock.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
            _blkCheckConnAxis += checkConnAxesBlock + "\n\t\t\t\t";
        }
        // Block Register Domain Entries: Domains --> Slaves --> Entries
        _blkSlaveRegEntries = "";
        // Every domain/type pair gets a block, even when the type has no entry in that domain and
        // the inner register block is empty.
        for(Domain tmpDomain:_domainList) {
            for(Pair<Device, Integer> tmpPair:_slaveTypeList){
                String nameNumAxisVar = "NUM_" + tmpPair.getKey().getName().replaceAll(" ", "_").toUpperCase() + "_AXES";
                String registerEntryBlock = _generateRegDomainEntries(tmpDomain, tmpPair.getKey());
                String slaveRegEntryBlock = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_SlaveRegEntryBlock.h"));
                slaveRegEntryBlock = slaveRegEntryBlock.replace("[!DOMAIN_REG_ENTRY_BLOCK]",
                        _replaceLast(registerEntryBlock, "\n", ""));
                slaveRegEntryBlock = slaveRegEntryBlock.replace("[!NUM_AXIS_VAR]",
                        _replaceLast(nameNumAxisVar, "\n", ""));
                _blkSlaveRegEntries += slaveRegEntryBlock + "\n\t\t\t\t";
            }
        }
        // _blkReadSDO
        _blkReadSDO = "";
        // Each SDO object, keyed by lower-cased index plus raw subindex, gets one read block; that
        // block itself loops over every type that lists the object.
        List<String> idxArray = new ArrayList<String>();
        for(Pair<Device, Integer> tmpPair:_slaveTypeList){
            for(Entry readEntry:tmpPair.getKey().getReadSdo()) {
                if(idxArray.indexOf(readEntry.getIndex().toLowerCase() + "" + readEntry.getSubIndex()) == -1) {
                    idxArray.add(readEntry.getIndex().toLowerCase() + "" + readEntry.getSubIndex());
                    String blkReadSDOEntry = _generateReadSDOEntryBlock(readEntry);
                    _blkReadSDO += blkReadSDOEntry + "\n\t\t\t\t\t";
                }
            }
        }
        // _blkWriteSDO
        _blkWriteSDO = "";
        // The list is cleared before reuse so write keys are tracked independently of read keys.
        idxArray.clear();
        for(Pair<Device, Integer> tmpPair:_slaveTypeList){
            for(Entry writeEntry:tmpPair.getKey().getWriteSdo()) {
                if(idxArray.indexOf(writeEntry.getIndex().toLowerCase() + "" + writeEntry.getSubIndex()) == -1) {
                    idxArray.add(writeEntry.getIndex().toLowerCase() + "" + writeEntry.getSubIndex());
                    String blkWriteSDOEntry = _generateWriteSDOEntryBlock(writeEntry);
                    _blkWriteSDO += blkWriteSDOEntry + "\n\t\t\t\t\t";
                }
            }
        }
    }

    /**
     * Prepares everything the CoE templates need. This includes one include per generated PDO
     * header, the interface name, and all axis blocks via _generateEcatAxesBlock. It also builds
     * create, init, pointer, register-function and declaration blocks for each domain, plus
     * NUM_<DOMAIN>_ENTRIES definitions.
     */
    private void _generateCoESystemInterfaceContent() {
        _incPDOHeader = "";
        // Includes follow _slaveConfigList order, which is the type-name order used when the
        // tables were built.
        for(Pair<String, String> tmpPair:_slaveConfigList){
            _incPDOHeader += "#include \"" + tmpPair.getKey() + "_PDO.h\" \n";
        }
        _nameSystemInterface = "SystemInterface_EtherCAT_" + _systemName;
        _generateEcatAxesBlock();
        // Domain Information
        _blkCreateDomain = ""; _blkInitDomain = "";
        _blkDomainGetPtr = ""; _blkFuncDomainRegister = "";
        _blkDomainDec = "";
        _defNumDomainEntries = "";
        for(Domain tmpDomain:_domainList) {
            // Example: domain "Domain 1" gives the name "Domain_1", the variable "_domain_1" and
            // the constant NUM_DOMAIN_1_ENTRIES, equal to its connected-entry count.
            String nameDomain = tmpDomain.getName().replaceAll(" ", "_");
            String nameDomainVar = Character.toLowerCase(nameDomain.charAt(0)) + "";
            nameDomainVar = "_" + nameDomainVar + nameDomain.substring(1);
            // Overwritten for each domain and used only by the declaration block, so after the
            // loop it holds the last domain's constant.
            _varNumDomainEntries = "NUM_" + nameDomain.toUpperCase() + "_ENTRIES";
            String createDomain = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_DomainCreateBlock.h"));
            createDomain = createDomain.replace("[!ECAT_DOMAIN_VAR]", nameDomainVar);
            createDomain = createDomain.replace("[!ECAT_DOMAIN_NAME]", nameDomain);
            _blkCreateDomain += createDomain + "\n\t\t\t\t";
            String initDomain = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_DomainInitBlock.h"));
            initDomain = initDomain.replace("[!ECAT_DOMAIN_VAR]", nameDomainVar);
            initDomain = initDomain.replace("[!ECAT_DOMAIN_NAME]", nameDomain);
            _blkInitDomain += initDomain + "\n\t\t\t\t";
            String getDomainPtr = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_DomainGetPtrBlock.h"));
            getDomainPtr = getDomainPtr.replace("[!ECAT_DOMAIN_VAR]", nameDomainVar);
            getDomainPtr = getDomainPtr.replace("[!ECAT_DOMAIN_NAME]", nameDomain);
            _blkDomainGetPtr += getDomainPtr + "\n\t\t\t";
            String funcRegDomain = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_FuncDomainRegBlock.h"));
            funcRegDomain = funcRegDomain.replace("[!ECAT_DOMAIN_VAR]", nameDomainVar);
            funcRegDomain = funcRegDomain.replace("[!ECAT_DOMAIN_NAME]", nameDomain);
            _blkFuncDomainRegister += funcRegDomain + "\n\t\t\t";
            String decDomain = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_DomainDeclareBlock.h"));
            decDomain = decDomain.replace("[!ECAT_DOMAIN_VAR]", nameDomainVar);
            decDomain = decDomain.replace("[!ECAT_DOMAIN_NAME]", nameDomain);
            decDomain = decDomain.replace("[!NUM_DOMAIN_ENTRIES_VAR]", _varNumDomainEntries);
            _blkDomainDec += decDomain + "\n\t\t\t";

            _defNumDomainEntries += "NUM_" + tmpDomain.getName().replaceAll(" ", "_").toUpperCase()
                    + "_ENTRIES = " + tmpDomain.getConnectedEntries().size() + ",\n\t\t\t\t";
        }
    }

	/**
	 * Fills the shared interface template for normal CoE mode and stores the result in
	 * _ecatNewSystemInterface, the text export writes. A token that the template does not contain
	 * is simply left unmatched by replace.
	 */
	private void _generateCoESystemInterface() {
        _generateCoESystemInterfaceContent();
        // Read template file
        File templateFile = new File(_templatePath + "TemplateSystemInterface_EtherCAT.h");
        _ecatNewSystemInterface = _fileToString(templateFile);
        // Generate ECAT Files
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!INCLUDE_PDO_HEADER]",
                _replaceLast(_incPDOHeader, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!SYSTEM_INTERFACE_NAME]",
                _replaceLast(_nameSystemInterface, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!SYSTEM_INTERFACE_NAME_UPCASE]",
                _replaceLast(_nameSystemInterface.toUpperCase(), "\n", ""));
        //
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!NUM_AXIS_DEF]",
                _replaceLast(_defNumAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!NUM_AXIS_VAR]",
                _replaceLast(_varNumAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!NUM_DOMAIN_ENTRIES_DEF]",
                _replaceLast(_defNumDomainEntries, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!AXIS_POSITION_ASSIGNMENT]",
                _replaceLast(_blkAssPosAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_AXES_DEF_BLOCK]",
                _replaceLast(_blkDefEcatAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_AXES_INIT_DATA_BLOCK]",
                _replaceLast(_blkInitDataAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_AXES_CHECK_CONNECTION_BLOCK]",
                _replaceLast(_blkCheckConnAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_AXES_READ_DATA_BLOCK]",
                _replaceLast(_blkReadDataAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_AXES_WRITE_DATA_BLOCK]",
                _replaceLast(_blkWriteDataAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!SETTING_SLAVE_INFO_BLOCK]",
                _replaceLast(_blkSetSlaveInfo, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!CONFIG_SLAVE_BLOCK]",
                _replaceLast(_blkConfigSlave, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!CREATE_DOMAIN_BLOCK]",
                _replaceLast(_blkCreateDomain, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!SLAVE_REG_ENTRY_BLOCK]",
                _replaceLast(_blkSlaveRegEntries, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!DOMAIN_DECLARE_BLOCK]",
                _replaceLast(_blkDomainDec, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!DOMAIN_INIT_BLOCK]",
                _replaceLast(_blkInitDomain, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!DOMAIN_GET_PTR_BLOCK]",
                _replaceLast(_blkDomainGetPtr, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!FUNC_DOMAIN_REGISTER_BLOCK]",
                _replaceLast(_blkFuncDomainRegister, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_AXIS_DECLARE_BLOCK]",
                _replaceLast(_blkDecEcatAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_READ_BUFF_POS_BLOCK]",
                _replaceLast(_blkReadBuffPos, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_READ_BUFF_VEL_BLOCK]",
                _replaceLast(_blkReadBuffVel, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_READ_BUFF_TOR_BLOCK]",
                _replaceLast(_blkReadBuffTor, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_READ_BUFF_DATA_BLOCK]",
                _replaceLast(_blkReadBuffData, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_READ_BUFF_ADDITION_BLOCK]",
                _replaceLast(_blkReadBuffAddition, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_READ_SDO_BLOCK]",
                _replaceLast(_blkReadSDO, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_WRITE_BUFF_POS_BLOCK]",
                _replaceLast(_blkWriteBuffPos, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_WRITE_BUFF_VEL_BLOCK]",
                _replaceLast(_blkWriteBuffVel, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_WRITE_BUFF_TOR_BLOCK]",
                _replaceLast(_blkWriteBuffTor, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_WRITE_BUFF_DATA_BLOCK]",
                _replaceLast(_blkWriteBuffData, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_WRITE_BUFF_ADDITION_BLOCK]",
                _replaceLast(_blkWriteBuffAddition, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_WRITE_SDO_BLOCK]",
                _replaceLast(_blkWriteSDO, "\n", ""));
        // Add Text
        _addSystemInterfaceText(_ecatNewSystemInterface);
    }

	/**
	 * Adds one DC config block per type with DC enabled, using that type's assign-activate value.
	 * It then finds the first axis in combined order with the reference clock enabled and names it
	 * <var>[k], where k is the axis's index within its type.
	 */
	private void _generateCoeDcConfig() {
        // Find all axes which support Distributed Clock; SYNC0 and SYNC1 -> assignActivate
        _blkConfigDCSlave = "";
        // Stays empty when no device has the reference clock enabled.
        _var1stSlave = "";
        // Types are visited in _slaveTypeList order, so DC blocks follow the same type order as
        // the other per-type blocks.
        for(Pair<Device, Integer> tmpPair:_slaveTypeList){
            if(!tmpPair.getKey().getDCEnable()) continue;
            String nameNumAxisVar = "NUM_" + tmpPair.getKey().getName().replaceAll(" ", "_").toUpperCase() + "_AXES";
            String procodeName = tmpPair.getKey().getName().replaceAll(" ", "_");
            String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
            nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
            // getDc() is read only for types whose DC flag is enabled.
            String assignActivate = tmpPair.getKey().getDc().getAssignActivate();
            // Load configuration block from Template
            String configDCSlave = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_ConfigDCSlaveBlock.h"));
            configDCSlave = configDCSlave.replace("[!NUM_AXIS_VAR]",
                    _replaceLast(nameNumAxisVar, "\n", ""));
            configDCSlave = configDCSlave.replace("[!ECAT_AXIS_VAR]",
                    _replaceLast(nameAxisVar, "\n", ""));
            configDCSlave = configDCSlave.replace("[!DC_ASSIGN_ACTIVATE]",
                    _replaceLast(assignActivate, "\n", ""));
            // Add new configuration block to _blkConfigDCSlave
            _blkConfigDCSlave += configDCSlave + "\n\t\t\t\t";
        }
        // Find first axis with reference clock enabled
        List<Device> list = new ArrayList<Device>(_workspaceSlaveList);
        _sortSlaveCombinedList(list);
        int relaIdxAxes = 0;
        Device lastDevice = list.get(0).getParentSlave();
        // Example: axes A(off), A(off), B(on) raise the index to 2 for A, reset it to 0 at B, and
        // yield "_b[0]" for a device named "B". The variable name comes from the axis device
        // itself, not its parent.
        for (Device tmpDevice:list) {
            if(tmpDevice.getParentSlave().getName().equals(lastDevice.getName())) {
                // Pile-up Number of Each Type Slave
                if(tmpDevice.getRefClockEnable()) {
                    String procodeName = tmpDevice.getName().replaceAll(" ", "_");
                    String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
                    nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
                    _var1stSlave = nameAxisVar + "[" + relaIdxAxes + "]";
                    // break stops at the first match, so later reference-clock axes are ignored.
                    break;
                } else {
                    relaIdxAxes++;
                }
            } else {
                // New Slave List, Update lastDevice
                lastDevice = tmpDevice.getParentSlave();
                // Reset for the new type, after which the axis is tested like any other.
                relaIdxAxes = 0;
                if(tmpDevice.getRefClockEnable()) {
                    String procodeName = tmpDevice.getName().replaceAll(" ", "_");
                    String nameAxisVar = Character.toLowerCase(procodeName.charAt(0)) + "";
                    nameAxisVar = "_" + nameAxisVar + procodeName.substring(1);
                    _var1stSlave = nameAxisVar + "[" + relaIdxAxes + "]";
                    break;
                } else {
                    relaIdxAxes++;
                }
            }
        }
    }

    /**
     * Same as the normal CoE generator but also substitutes the DC config block and the first
     * reference-clock axis. _generateCoeDcConfig must follow the content step because it reads the
     * _slaveTypeList that step rebuilds.
     */
    private void _generateCoEDCSystemInterface() {
        _generateCoESystemInterfaceContent();
        // Update SYNC0 AND SYNC1
        _generateCoeDcConfig();
        // Read template file
        File templateFile = new File(_templatePath + "TemplateSystemInterface_EtherCAT.h");
        _ecatNewSystemInterface = _fileToString(templateFile);
        // Generate ECAT Files
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!INCLUDE_PDO_HEADER]",
                _replaceLast(_incPDOHeader, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!SYSTEM_INTERFACE_NAME]",
                _replaceLast(_nameSystemInterface, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!SYSTEM_INTERFACE_NAME_UPCASE]",
                _replaceLast(_nameSystemInterface.toUpperCase(), "\n", ""));
        //
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!NUM_AXIS_DEF]",
                _replaceLast(_defNumAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!NUM_AXIS_VAR]",
                _replaceLast(_varNumAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!NUM_DOMAIN_ENTRIES_DEF]",
                _replaceLast(_defNumDomainEntries, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!AXIS_POSITION_ASSIGNMENT]",
                _replaceLast(_blkAssPosAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_AXES_DEF_BLOCK]",
                _replaceLast(_blkDefEcatAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_AXES_INIT_DATA_BLOCK]",
                _replaceLast(_blkInitDataAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_AXES_CHECK_CONNECTION_BLOCK]",
                _replaceLast(_blkCheckConnAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_AXES_READ_DATA_BLOCK]",
                _replaceLast(_blkReadDataAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_AXES_WRITE_DATA_BLOCK]",
                _replaceLast(_blkWriteDataAxis, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!SETTING_SLAVE_INFO_BLOCK]",
                _replaceLast(_blkSetSlaveInfo, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!CONFIG_SLAVE_BLOCK]",
                _replaceLast(_blkConfigSlave, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!CREATE_DOMAIN_BLOCK]",
                _replaceLast(_blkCreateDomain, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!SLAVE_REG_ENTRY_BLOCK]",
                _replaceLast(_blkSlaveRegEntries, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!DOMAIN_DECLARE_BLOCK]",
                _replaceLast(_blkDomainDec, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!DOMAIN_INIT_BLOCK]",
                _replaceLast(_blkInitDomain, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!DOMAIN_GET_PTR_BLOCK]",
                _replaceLast(_blkDomainGetPtr, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!FUNC_DOMAIN_REGISTER_BLOCK]",
                _replaceLast(_blkFuncDomainRegister, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_AXIS_DECLARE_BLOCK]",
                _replaceLast(_blkDecEcatAxis, "\n", ""));
        // With no reference-clock axis, _var1stSlave is empty and the token is replaced by an
        // empty string.
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!CONFIG_DC_SLAVE_BLOCK]",
                _replaceLast(_blkConfigDCSlave, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_AXIS_VAR_1ST]",
                _replaceLast(_var1stSlave, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_READ_BUFF_POS_BLOCK]",
                _replaceLast(_blkReadBuffPos, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_READ_BUFF_VEL_BLOCK]",
                _replaceLast(_blkReadBuffVel, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_READ_BUFF_TOR_BLOCK]",
                _replaceLast(_blkReadBuffTor, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_READ_BUFF_DATA_BLOCK]",
                _replaceLast(_blkReadBuffData, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_READ_BUFF_ADDITION_BLOCK]",
                _replaceLast(_blkReadBuffAddition, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_READ_SDO_BLOCK]",
                _replaceLast(_blkReadSDO, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_WRITE_BUFF_POS_BLOCK]",
                _replaceLast(_blkWriteBuffPos, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_WRITE_BUFF_VEL_BLOCK]",
                _replaceLast(_blkWriteBuffVel, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_WRITE_BUFF_TOR_BLOCK]",
                _replaceLast(_blkWriteBuffTor, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_WRITE_BUFF_DATA_BLOCK]",
                _replaceLast(_blkWriteBuffData, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_WRITE_BUFF_ADDITION_BLOCK]",
                _replaceLast(_blkWriteBuffAddition, "\n", ""));
        _ecatNewSystemInterface = _ecatNewSystemInterface.replace("[!ECAT_WRITE_SDO_BLOCK]",
                _replaceLast(_blkWriteSDO, "\n", ""));
        // Add Text
        _addSystemInterfaceText(_ecatNewSystemInterface);
    }

	/**
	 * NUM_JOINT is the total axis count; for example, three axes give "NUM_JOINT = 3,".
	 */
	private void _generateCoEDataSocketHeader () {
        _defNumJoint = "NUM_JOINT = " + _workspaceSlaveList.size() + ",";
    }

    /**
     * Builds channel index arrays over all axes, where channel k lists k*n through k*n+n-1. With
     * three axes, channel 0 gets "0, 1, 2, " and channel 1 gets "3, 4, 5, ", trailing comma and
     * space included.
     */
    private void _generateCoEDataSocketSource () {
	    // Update _blkChannelArray
        _blkChannelArray = "";
	    // The channel count is fixed at two, regardless of axis count or mode.
	    int channelNumber = 2;
        for(int k = 0; k<channelNumber; k++) {
            String line = "";
            for(int j=0; j<_workspaceSlaveList.size(); j++) {
                int idx = j + k * _workspaceSlaveList.size();
                line += idx + ", ";
            }
            String blockLine = _fileToString(new File(_templatePath + "TemplateDataSocket_ChannelArrayBlock.cpp"));
            blockLine = blockLine.replace("[!CHANNEL_INDEX]",
                    _replaceLast(k + "", "\n", ""));
            blockLine = blockLine.replace("[!INDEX_ARRAY]",
                    _replaceLast(line, "\n", ""));
            _blkChannelArray += blockLine + "\n\t\t";
        }
    }

    /**
     * Writes the header first, then the source, both appended to the master text area in that
     * order.
     */
    private void _generateCoEDataSocket() {
        // Generate Template for Data Socket
        _generateCoEDataSocketHeader();
        // Generate Code
        File templateFile = new File(_templatePath + "TemplateDataSocket.h");
        _ecatDataSocketHeader = _fileToString(templateFile);
        _ecatDataSocketHeader = _ecatDataSocketHeader.replace("[!NUM_JOINT_DEF]",
                _replaceLast(_defNumJoint, "\n", ""));
        // Add Text
        _addEcatMasterText(_ecatDataSocketHeader);
        // Generate Source Code
        _generateCoEDataSocketSource();
        templateFile = new File(_templatePath + "TemplateDataSocket.cpp");
        _ecatDataSocketSource = _fileToString(templateFile);
        _ecatDataSocketSource = _ecatDataSocketSource.replace("[!CHANNEL_ARRAY_BLOCK]",
                _replaceLast(_blkChannelArray, "\n", ""));
        // Add Text ECAT Master
        _addEcatMasterText(_ecatDataSocketSource);
    }

    /**
     * Stored exactly as read; nothing is appended to a text area.
     */
    private void _generateCoEControlSocket () {
        File templateFile = new File(_templatePath + "TemplateEcatControlSocket.h");
        _ecatControlSocketHeader = _fileToString(templateFile);
    }

    /**
     * Picks the PC3 or default .cproject and settings templates according to _isPC3Platform; only
     * .project gets a substitution, the system name.
     */
    private void _generateEclipseProject() {
        // .cproject
        if(_isPC3Platform) {
            _eclipseCProject = _fileToString(new File(_templatePath + "TemplateEclipsecprojectPC3"));
        } else {
            _eclipseCProject = _fileToString(new File(_templatePath + "TemplateEclipsecproject"));
        }
        // .project
        _eclipseProject = _fileToString(new File(_templatePath + "TemplateEclipseproject"));
        _eclipseProject = _eclipseProject.replace("[!SYSTEM_INTERFACE_NAME]",
                _replaceLast(_systemName, "\n", ""));
        // .settings
        if(_isPC3Platform) {
            // .settings\org.eclipse.cdt.core.prefs
            _eclipseSettingCore = _fileToString(new File(_templatePath + "TemplateEclipseSettingPC3_org.eclipse.cdt.core.prefs"));
            // .settings\org.eclipse.cdt.managedbuilder.core.prefs
            _eclipseSettingBuilder = _fileToString(new File(_templatePath + "TemplateEclipseSettingPC3_org.eclipse.cdt.managedbuilder.core.prefs"));
        } else {
            // .settings\org.eclipse.cdt.core.prefs
            _eclipseSettingCore = _fileToString(new File(_templatePath + "TemplateEclipseSetting_org.eclipse.cdt.core.prefs"));
            // .settings\org.eclipse.cdt.managedbuilder.core.prefs
            _eclipseSettingBuilder = _fileToString(new File(_templatePath + "TemplateEclipseSetting_org.eclipse.cdt.managedbuilder.core.prefs"));
        }
    }

	/**
	 * Derives main-function values. The interface variable follows the lower-case-first rule; for
	 * example, "SystemInterface_EtherCAT_Arm" gives "_systemInterface_EtherCAT_Arm". NUM_AXIS is
	 * defined as the sum of the per-type counts, for example "#define NUM_AXIS\t(2 + 1)". It also
	 * sets the task and run names, an init list of one zero per axis, and the SDO arrays and
	 * calls. It needs a non-empty _slaveTypeList and a set _nameSystemInterface.
	 */
	private void _generateEcatMainFunctionContent() {
        String nameSystemInterfaceVar = Character.toLowerCase(_nameSystemInterface.charAt(0)) + "";
        _varSystemInterface = "_" + nameSystemInterfaceVar + _nameSystemInterface.substring(1);
        // _varNumAxisMain
        _varNumAxisMain = "NUM_AXIS";
        // Example: counts 2 and 1 give the text "(2 + 1)", and numAxisMain becomes 3, so
        // _valInitMain is "0,0,0".
        _defNumAxisMain = "#define " + _varNumAxisMain + "\t(" + _slaveTypeList.get(0).getValue();
        int numAxisMain = _slaveTypeList.get(0).getValue();
        for(int k = 1; k<_slaveTypeList.size(); k++) {
            numAxisMain+=_slaveTypeList.get(k).getValue();
            _defNumAxisMain += " + " + _slaveTypeList.get(k).getValue();
        }
        _defNumAxisMain += ")";
        //
        _nameSystemTask = _systemName + "_task";
        _nameSystemRun = _systemName + "_run";
        _valInitMain = "0";
        // One zero initializer per axis
        for(int i=1;i<numAxisMain;i++) _valInitMain += ",0";
        _varControlPeriod = _controlPeriod + "";
        _blkReadSDOArrayMain = "";
        _blkReadSDOBufferMain = "";
        _blkWriteSDOArrayMain = "";
        _blkWriteSDOBufferMain = "";
        // Each SDO object is declared once even when several types list it.
        List<String> readIdxArray = new ArrayList<String>();
        List<String> writeIdxArray = new ArrayList<String>();
        for(Pair<Device, Integer> tmpPair : _slaveTypeList) {
            // Read SDO
            for (Entry readSdo : tmpPair.getKey().getReadSdo()) {
                String nameEntry = readSdo.getName().replaceAll(" ", "");
                String readEntryType = readSdo.getIndex().toLowerCase() + "" + readSdo.getSubIndex();
                if (readIdxArray.indexOf(readEntryType) != -1) continue;
                readIdxArray.add(readEntryType);
                String entryTypeVal = readSdo.getDataType();
                switch(entryTypeVal) {
                    case "SINT":
                        entryTypeVal = "INT8";
                        break;
                    case "INT":
                        entryTypeVal = "INT16";
                        break;
                    case "DINT":
                        entryTypeVal = "INT32";
                        break;
                    case "USINT":
                        entryTypeVal = "UINT8";
                        break;
                    case "UINT":
                        entryTypeVal = "UINT16";
                        break;
                    case "UDINT":
                        entryTypeVal = "UINT32";
                        break;
                }
                // The tokens in these lines are resolved later by _generateEcatMainFunction.
                _blkReadSDOArrayMain += entryTypeVal + "\t" + nameEntry
                        + "[[!NUM_AXIS_VAR]] = {[!INIT_VALUE_ARRAY]};\n";
                _blkReadSDOBufferMain += "[!SYSTEM_INTERFACE_VAR].readSDO("
                        + readEntryType + ", " + nameEntry + ");\n\t\t";
            }
            // Write SDO
            for (Entry writeSdo : tmpPair.getKey().getWriteSdo()) {
                String nameEntry = writeSdo.getName().replaceAll(" ", "");
                String writeEntryType = writeSdo.getIndex().toLowerCase() + "" + writeSdo.getSubIndex();
                if (writeIdxArray.indexOf(writeEntryType) != -1) continue;
                writeIdxArray.add(writeEntryType);
                String entryTypeVal = writeSdo.getDataType();
                switch(entryTypeVal) {
                    case "SINT":
                        entryTypeVal = "INT8";
                        break;
                    case "INT":
                        entryTypeVal = "INT16";
                        break;
                    case "DINT":
                        entryTypeVal = "INT32";
                        break;
                    case "USINT":
                        entryTypeVal = "UINT8";
                        break;
                    case "UINT":
                        entryTypeVal = "UINT16";
                        break;
                    case "UDINT":
                        entryTypeVal = "UINT32";
                        break;
                }
                _blkWriteSDOArrayMain += entryTypeVal + "\t" + nameEntry
                        + "[[!NUM_AXIS_VAR]] = {[!INIT_VALUE_ARRAY]};\n";
                _blkWriteSDOBufferMain += "[!SYSTEM_INTERFACE_VAR].writeSDO("
                        + writeEntryType + ", " + nameEntry + ");\n\t\t";
            }
        }
    }

	/**
	 * Fills TemplateMain.cpp. Block placeholders are replaced before [!NUM_AXIS_VAR],
	 * [!INIT_VALUE_ARRAY] and [!SYSTEM_INTERFACE_VAR] because the blocks themselves contain those
	 * tokens. Swapping the order would leave them literal in the output.
	 */
	private void _generateEcatMainFunction() {
        _generateEcatMainFunctionContent();
	    // Read template file
        File templateFile = new File(_templatePath + "TemplateMain.cpp");
        _ecatMain = _fileToString(templateFile);
        // Generate Code
        _ecatMain = _ecatMain.replace("[!PRINT_READ_VALUE_BLOCK]",
                _replaceLast(_blkReadValuePrintMain, "\n", ""));
        _ecatMain = _ecatMain.replace("[!WRITE_BUFFER_BLOCK]",
                _replaceLast(_blkWriteBufferMain, "\n", ""));
        _ecatMain = _ecatMain.replace("[!READ_BUFFER_BLOCK]",
                _replaceLast(_blkReadBufferMain, "\n", ""));
        _ecatMain = _ecatMain.replace("[!READ_VALUE_ARRAY_BLOCK]",
                _replaceLast(_blkReadValueArrayMain, "\n", ""));
        _ecatMain = _ecatMain.replace("[!WRITE_VALUE_ARRAY_BLOCK]",
                _replaceLast(_blkWriteValueArrayMain, "\n", ""));
        _ecatMain = _ecatMain.replace("[!READ_SDO_ARRAY_BLOCK]",
                _replaceLast(_blkReadSDOArrayMain, "\n", ""));
        _ecatMain = _ecatMain.replace("[!READ_SDO_BUFFER_BLOCK]",
                _replaceLast(_blkReadSDOBufferMain, "\n", ""));
        _ecatMain = _ecatMain.replace("[!WRITE_SDO_ARRAY_BLOCK]",
                _replaceLast(_blkWriteSDOArrayMain, "\n", ""));
        _ecatMain = _ecatMain.replace("[!WRITE_SDO_BUFFER_BLOCK]",
                _replaceLast(_blkWriteSDOBufferMain, "\n", ""));
        //
        _ecatMain = _ecatMain.replace("[!NUM_AXIS_DEF]",
                _replaceLast(_defNumAxisMain, "\n", ""));
        _ecatMain = _ecatMain.replace("[!NUM_AXIS_VAR]",
                _replaceLast(_varNumAxisMain, "\n", ""));
        _ecatMain = _ecatMain.replace("[!SYSTEM_TASK]",
                _replaceLast(_nameSystemTask, "\n", ""));
        _ecatMain = _ecatMain.replace("[!SYSTEM_RUN]",
                _replaceLast(_nameSystemRun, "\n", ""));
        _ecatMain = _ecatMain.replace("[!INIT_VALUE_ARRAY]",
                _replaceLast(_valInitMain, "\n", ""));
        _ecatMain = _ecatMain.replace("[!CONTROL_PERIOD]",
                _replaceLast(_varControlPeriod, "\n", ""));
        _ecatMain = _ecatMain.replace("[!SYSTEM_INTERFACE_NAME]",
                _replaceLast(_nameSystemInterface, "\n", ""));
        _ecatMain = _ecatMain.replace("[!SYSTEM_INTERFACE_VAR]",
                _replaceLast(_varSystemInterface, "\n", ""));
        // Add Main
        _addMainText(_ecatMain);
    }
    
    /**
     * Insertion order matters only for the first slave, whose name pre-fills the rename dialog;
     * the other steps work on sorted copies.
     */
    public void addSlave(Device _slave) {
    	_workspaceSlaveList.add(_slave);
    }
    
    public void addDomain(Domain _domain) {
    	_domainList.add(_domain);
    }
    
    /**
     * Domains keep their insertion order, which sets the order of domain blocks and register
     * groups in the output.
     */
    public void addDomainList(List<Domain> list) {
    	_domainList.addAll(list);
    }
    
    /**
     * Besides storing the stage, adds the application icon loaded from the MainApp resources; each
     * call adds another icon to the stage's list.
     */
    public void setStage(Stage _stage) {
    	this._stage = _stage;
    	this._stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
    }

    /**
     * Any value other than the DC mode selects the normal CoE templates. The mode is read only
     * when generation starts, so set it before calling _generateNRMKEcatFramework.
     */
    public void setEcatMode(int mode) {
        _modeEcat = mode;
    }
    
    private void _addText(String text) {
    	_pdoContent.appendText(text);
    }
    
    private void _addEcatMasterText(String text) {
    	_txaEcatMaster.appendText(text);
    }
    
    private void _addSystemInterfaceText(String text) {
    	_txaSystemInterface.appendText(text);
    }

    private void _addMainText(String text) { _txaEcatMain.appendText(text); }
    
    /**
     * Empties all four areas; the append helpers above only ever add text.
     */
    private void _clearText() {
    	_pdoContent.clear();
    	_txaSystemInterface.clear();
    	_txaEcatMaster.clear();
    	_txaEcatMain.clear();
    }

    /**
     * Handler for the export action. It asks for a save path, splits it at its last separator into
     * a directory and a file name, then writes every generated file into that directory.
     * Cancelling the dialog writes nothing.
     */
    @FXML
    private void _exportConfiguration() {
    	FileChooser fileChooser = new FileChooser();
    	FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("C/C++ Header files (*.h)", "*.h");
    	fileChooser.setInitialFileName(_systemName);
	
		File file = fileChooser.showSaveDialog(_stage);
		if(file != null) {
            String path = file.getAbsolutePath();
            System.out.println(path);
            // A backslash anywhere in the path selects Windows-style splitting; otherwise the path
            // is split at "/". For example, "/home/u/My Robot" gives directory "/home/u/" and name
            // "My_Robot".
            if(path.indexOf("\\") != -1) {
                // - Windows Path
                _exportDir = path.substring(0, path.lastIndexOf("\\")) + "\\";
                // The new _systemName does not change text already generated. _exportToFiles names
                // the interface header from _nameSystemInterface, which still holds the name from
                // generation time.
                _systemName = path.substring(path.lastIndexOf("\\") + 1,
                        path.length()).replaceAll(" ", "_");
            } else {
                // - Linux Path
                _exportDir = path.substring(0, path.lastIndexOf("/")) + "/";
                _systemName = path.substring(path.lastIndexOf("/") + 1,
                        path.length()).replaceAll(" ", "_");
            }
            System.out.println(_exportDir + "\n" + _systemName);
            _exportToFiles();
		}
    }

    /**
     * Writes the PDO headers, one _PDO.c per entry in _slaveConfigList, the interface header,
     * main.cpp, the socket files and the Eclipse files. It needs a prior generation; before one,
     * the text fields are null and FileWriter.write throws NullPointerException. An IOException
     * stops the remaining writes and only prints the stack trace.
     */
    private void _exportToFiles() {
        try {
            // Method which creates PDO Header files for slaves
            _generateSlaveConfigHeaderFile();
            // Print into PDO Source files
            for(Pair<String, String> pair:_slaveConfigList) {
                // Each source file includes its own header, which _generateSlaveConfigHeaderFile
                // writes just before this loop.
                File file = new File(_exportDir + pair.getKey() + "_PDO.c");
                String content = "#include \"" + pair.getKey() + "_PDO.h\" \n\n";
                content += pair.getValue();
                FileWriter fileWriter = new FileWriter(file); fileWriter.write(content); fileWriter.close();
            }
            // Print files
            File file = new File(_exportDir + _nameSystemInterface + ".h");
            // The file name comes from the interface name set at generation time, for example
            // SystemInterface_EtherCAT_Arm.h.
            FileWriter fileWriter = new FileWriter(file); fileWriter.write(_ecatNewSystemInterface); fileWriter.close();
            file = new File(_exportDir + "main.cpp");
            fileWriter = new FileWriter(file); fileWriter.write(_ecatMain); fileWriter.close();
            file = new File(_exportDir + "EcatDataSocket.h");
            fileWriter = new FileWriter(file); fileWriter.write(_ecatDataSocketHeader); fileWriter.close();
            file = new File(_exportDir + "EcatControlSocket.h");
            fileWriter = new FileWriter(file); fileWriter.write(_ecatControlSocketHeader); fileWriter.close();
            file = new File(_exportDir + "EcatDataSocket.cpp");
            fileWriter = new FileWriter(file); fileWriter.write(_ecatDataSocketSource); fileWriter.close();
            // Eclipse files
            file = new File(_exportDir + ".cproject");
            fileWriter = new FileWriter(file); fileWriter.write(_eclipseCProject); fileWriter.close();
            file = new File(_exportDir + ".project");
            fileWriter = new FileWriter(file); fileWriter.write(_eclipseProject); fileWriter.close();
            // .setting files
            file = new File(_exportDir + ".settings");
            // Create the .settings directory if it does not exist
            if (!file.exists()) file.mkdir();
            file = new File(_exportDir + ".settings/org.eclipse.cdt.core.prefs");
            fileWriter = new FileWriter(file); fileWriter.write(_eclipseSettingCore); fileWriter.close();
            file = new File(_exportDir + ".settings/org.eclipse.cdt.managedbuilder.core.prefs");
            fileWriter = new FileWriter(file); fileWriter.write(_eclipseSettingBuilder); fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
