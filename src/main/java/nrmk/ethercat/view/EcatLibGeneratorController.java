/*
 * Generates the sources, Eclipse project files and build script of an EtherCAT library and its
 * main program from text templates, then writes them out and runs the build. Callers fill the
 * slave and domain lists through addSlave and addDomain. _generateNRMKEcatFramework then asks for
 * a name and control period, loads each template, replaces its [!...] placeholders and keeps every
 * result in a String field. The steps pass data through fields, so their order is fixed: the axis
 * grouping fills _slaveTypeList before the DC, SDO and main-function steps read it.
 * _exportConfiguration later writes the fields to disk and compiles on a background thread.
 */
package nrmk.ethercat.view;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.application.Platform;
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
 * JavaFX controller with a single FXML-injected control, the output area. Every generated file
 * lives only as a String field until _exportToFiles writes it, so export shows the results of the
 * last generation run.
 */
public class EcatLibGeneratorController {

	/**
	 * Receives every status line. _printOutputMessage appends to it through Platform.runLater,
	 * while _clearText empties it directly.
	 */
	@FXML
	private TextArea _txaOutputMsg;

	/**
	 * Domains in insertion order. An entry counts as part of the process image only when some
	 * domain's indexOf finds it, and nearly every block generator checks that before it emits
	 * anything.
	 */
	private List<Domain> _domainList;
	/**
	 * Individual slave devices added by addSlave. Several steps read element 0, for the proposed
	 * name and to seed the grouping loops, so the list must not be empty before generation, or
	 * get(0) throws IndexOutOfBoundsException.
	 */
	private List<Device> _workspaceSlaveList;
	/**
	 * One pair per distinct parent type with the count of workspace devices of that type, in
	 * sorted order. _generateEcatAxisBlock rebuilds it, and the DC, SDO and main-function steps
	 * read it afterwards.
	 */
	private List<Pair<Device, Integer>> _slaveTypeList;
	private List<Pair<String, String>> _slaveConfigList;

	/**
	 * Set from the rename dialog. When true, the Eclipse .cproject and settings texts come from
	 * the PC3 template variants.
	 */
	private boolean _isPC3Platform;
	/**
	 * Compared with EtherCAT.ETHERCAT_MODE_DC in _generateEcatSystemInterface. setEcatMode
	 * overwrites it, so it must be called before generation to have any effect.
	 */
	private int _modeEcat;
	/**
	 * Overwritten from the dialog before any template uses it, because generation stops when the
	 * dialog is cancelled. It is written verbatim into [!CONTROL_PERIOD] of the main template.
	 */
	private int _controlPeriod = 1000000;
	/**
	 * Base for generated names such as <name>_task, <name>_run, the interface class and the
	 * library file. _exportConfiguration replaces it with the saved file name, which then reaches
	 * the build script and the library copy but not text that was already generated.
	 */
	private String _systemName = "MotionSystem";
	/**
	 * Directory prefix for every exported file. After _exportConfiguration it ends in a separator,
	 * so file names are appended directly; the initial value has no trailing separator.
	 */
	private String _exportDir;
	/**
	 * Set at the start of each generation run. Every _fileToString call builds its path from it,
	 * so templates cannot be loaded before that point.
	 */
	private String _templatePath;

	/**
	 * Owner window for the modal rename dialog and the save dialog.
	 */
	private Stage _stage;

	/**
	 * Data socket header and source. They are filled by _generateCoEDataSocket and written beside
	 * main.cpp at export.
	 */
	private String _ecatDataSocketHeader;
	private String _ecatDataSocketSource;

	/**
	 * Enumerator text built from the number of workspace slaves, e.g. NUM_JOINT = 3,.
	 */
	private String _defNumJoint;
	/**
	 * Two channel index blocks for the data socket source. _generateCoEDataSocketSource rebuilds
	 * it on every run.
	 */
	private String _blkChannelArray;

	/**
	 * Loaded unchanged from its template. No placeholder is replaced in it.
	 */
	private String _ecatControlSocketHeader;

	/**
	 * Top-level Eclipse project texts, written to the export directory itself.
	 */
	private String _eclipseCProject;
	private String _eclipseProject;

	/**
	 * Eclipse project texts for the EcatSystem library folder, as opposed to the top-level pair
	 * above.
	 */
	private String _eclipseCProjectEcatLib;
	private String _eclipseProjectEcatLib;
	/**
	 * Built only at export time, because it needs the final export directory and an environment
	 * variable.
	 */
	private String _eclipseBuildBat;
	private String _eclipseSettingCore;
	private String _eclipseSettingBuilder;

	/**
	 * PDO configuration texts. The header and the exposed source become PDOConfig.h and
	 * PDOConfig.c. The hidden part, the PDO and sync manager arrays, is never written on its own:
	 * it is pasted into the interface source at [!PDO_CONFIG_DECLARATION].
	 */
	private String _pdoHeader;
	private String _pdoSourceExposed;
	private String _pdoSourceHidden;
	private String _systemInterfaceHeader;
	private String _systemInterfaceSource;

	/**
	 * SystemInterface_EtherCAT_<system name>. It names the interface class and its .h and .cpp
	 * files.
	 */
	private String _nameSystemInterface;
	/**
	 * _defNumAxis holds enumerator lines such as NUM_ARM_AXES = 2. _varNumAxis holds their sum,
	 * such as NUM_ARM_AXES + NUM_IO_AXES.
	 */
	private String _defNumAxis;
	private String _varNumAxis;
	/**
	 * Each _blk field is one code fragment for a placeholder of the same meaning. Generators reset
	 * it to empty and then append, so running generation again does not duplicate text.
	 */
	private String _blkDefEcatAxis;
	private String _blkInitDataAxis;
	private String _blkDecEcatAxis;
	private String _blkReadDataAxis;
	private String _blkWriteDataAxis;
	private String _blkSetSlaveInfo;
	private String _blkConfigSlave;
	private String _blkCheckConnAxis;
	private String _blkSlaveRegEntries;
	private String _blkReadSDO;
	private String _blkWriteSDO;
	private String _blkReadBuffAddition;
	private String _blkWriteBuffAddition;
	/**
	 * One enumerator per domain giving its connected entry count.
	 */
	private String _defNumDomainEntries;
	private String _blkCreateDomain;
	private String _blkInitDomain;
	private String _blkDomainGetPtr;
	private String _blkFuncDomainRegister;
	private String _blkDomainDec;
	/**
	 * Empty unless the DC mode is set. _blkDCMasterSync is empty in the same case.
	 */
	private String _blkDCConfig;
	private String _blkDCMasterSync;

	/**
	 * Final text of main.cpp.
	 */
	private String _ecatMain;

	/**
	 * Fragments for TemplateMain.cpp. Several contain the placeholders [!NUM_AXIS_VAR],
	 * [!INIT_VALUE_ARRAY] and [!SYSTEM_INTERFACE_VAR], which are resolved only because
	 * _generateEcatMainFunction replaces the block placeholders before those names.
	 */
	private String _varSystemInterface;
	private String _varNumAxisMain;
	private String _defNumAxisMain;
	private String _nameSystemTask;
	private String _nameSystemRun;
	private String _valInitMain;
	private String _varControlPeriod;
	private String _blkReadSDOArrayMain;
	private String _blkReadSDOBufferMain;
	private String _blkWriteSDOArrayMain;
	private String _blkWriteSDOBufferMain;
	private String _blkReadValuePrintMain;
	private String _blkReadValueArrayMain;
	private String _blkReadBufferMain;
	private String _blkWriteValueArrayMain = "";
	private String _blkWriteBufferMain = "";

	/**
	 * Called by FXMLLoader after field injection. It creates empty lists, so slaves and domains
	 * can be added only after the view is loaded.
	 */
	@FXML
	private void initialize() {
		_domainList = new ArrayList<Domain>();
		_workspaceSlaveList = new ArrayList<Device>();

		_slaveConfigList = new ArrayList<>();
		_slaveTypeList = new ArrayList<Pair<Device, Integer>>();

		// Current directory, without a trailing separator. _exportConfiguration replaces it before
		// anything is written.
		_exportDir = ".";

		// The DC mode is the default, which enables the DC configuration unless setEcatMode changes it.
		_modeEcat = EtherCAT.ETHERCAT_MODE_DC;
		_isPC3Platform = false;
	}

	/**
	 * Shows the modal rename dialog, proposes the first workspace slave's name and blocks until
	 * the dialog closes. It returns false on cancel or when the FXML fails to load; by then
	 * _systemName already holds that slave's name, while period and platform are unchanged. On OK
	 * it copies name, control period and PC3 flag from the dialog.
	 */
	private boolean _setSystemInterface() {
		try {
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/SystemRenameView.fxml"));
			AnchorPane page = loader.load();

			Scene scene = new Scene(page);
			Stage dialogStage = new Stage();
			dialogStage.setTitle("System Setting");
			dialogStage.initModality(Modality.WINDOW_MODAL);
			dialogStage.initOwner(_stage);
			dialogStage.setScene(scene);

			// An empty workspace list throws IndexOutOfBoundsException here, which the IOException
			// handler does not catch.
			_systemName = _workspaceSlaveList.get(0).getName();

			SystemRenameController controller = loader.getController();
			controller.setStage(dialogStage);
			controller.setName(_systemName);
			// showAndWait returns only after the dialog closes, so the controller's values are
			// final when they are read below.
			dialogStage.showAndWait();

			// A cancelled dialog aborts the whole generation run through the caller's early
			// return.
			if (controller.isOKClicked() == false) return false;

			_systemName = controller.getName();
			_controlPeriod = controller.getControlPeriod();
			_isPC3Platform = controller.isPC3Selected();
			// Spaces become underscores so the name can form identifiers and file names. Other
			// characters pass through, e.g. 'My Arm' becomes My_Arm.
			_systemName = _systemName.replaceAll(" ", "_");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Runs every generation step in a fixed order and only fills fields; nothing is written to
	 * disk here. It returns false only when the dialog is cancelled or fails. The bundle step must
	 * precede the interface step, which inlines _pdoSourceHidden. The interface step must precede
	 * the main-function step, which reads _slaveTypeList and _nameSystemInterface.
	 */
	public boolean _generateNRMKEcatFramework() {
		_clearText();

		// set system interface name and control period
		if (_setSystemInterface() == false) return false;

		// Template paths are relative to the working directory.
		_templatePath = "Template/ecat_template/";

		// generate socket files for data exchange
		_generateCoEDataSocket();
		_generateCoEControlSocket();

		// generate slaves configuration
		_generateBundleSlaveConfiguration();

		// generate nrmkecat system files
		_generateEcatSystemInterface();

		// generate ecat main function
		_generateEcatMainFunction();

		// generate eclipse project and settings
		_generateEclipseProject();

		// Export is a separate user action, so generated text stays in memory until then.
		_printOutputMessage("Configuration Process is completed."
				+ "\nPlease select File -> Export to generate EtherCAT project.");
		return true;
	}

	/**
	 * Loads the Eclipse project texts and settings. The .cproject and settings templates have PC3
	 * variants; both .project templates are shared. Only [!SYSTEM_INTERFACE_NAME] is replaced, and
	 * it receives the system name, not the interface class name. The settings texts are used as
	 * loaded.
	 */
	private void _generateEclipseProject() {
		if (_isPC3Platform == true) {
			_eclipseCProject = _fileToString(new File(_templatePath+ "TemplateEclipsecprojectPC3"));
			_eclipseCProject = _eclipseCProject.replace("[!SYSTEM_INTERFACE_NAME]", _replaceLast(_systemName, "\n", ""));
		} else {
			_eclipseCProject = _fileToString(new File(_templatePath + "TemplateEclipsecproject"));
			_eclipseCProject = _eclipseCProject.replace("[!SYSTEM_INTERFACE_NAME]", _replaceLast(_systemName, "\n", ""));
		}

		_eclipseProject = _fileToString(new File(_templatePath + "TemplateEclipseproject"));
		_eclipseProject = _eclipseProject.replace("[!SYSTEM_INTERFACE_NAME]", _replaceLast(_systemName, "\n", ""));

		if (_isPC3Platform == true) {
			_eclipseCProjectEcatLib = _fileToString(new File(_templatePath + "TemplateEcatLib_Eclipse_cprojectPC3"));
			_eclipseCProjectEcatLib = _eclipseCProjectEcatLib.replace("[!SYSTEM_INTERFACE_NAME]",
					_replaceLast(_systemName, "\n", ""));
		} else {
			_eclipseCProjectEcatLib = _fileToString(new File(_templatePath + "TemplateEcatLib_Eclipse_cprojectPC"));
			_eclipseCProjectEcatLib = _eclipseCProjectEcatLib.replace("[!SYSTEM_INTERFACE_NAME]",
					_replaceLast(_systemName, "\n", ""));
		}

		_eclipseProjectEcatLib = _fileToString(new File(_templatePath + "TemplateEcatLib_Eclipse_projectPC"));
		_eclipseProjectEcatLib = _eclipseProjectEcatLib.replace("[!SYSTEM_INTERFACE_NAME]",
				_replaceLast(_systemName, "\n", ""));

		if (_isPC3Platform == true) {
			_eclipseSettingCore = _fileToString(
					new File(_templatePath + "TemplateEclipseSettingPC3_org.eclipse.cdt.core.prefs"));
			_eclipseSettingBuilder = _fileToString(
					new File(_templatePath + "TemplateEclipseSettingPC3_org.eclipse.cdt.managedbuilder.core.prefs"));
		} else {
			_eclipseSettingCore = _fileToString(
					new File(_templatePath + "TemplateEclipseSetting_org.eclipse.cdt.core.prefs"));
			_eclipseSettingBuilder = _fileToString(
					new File(_templatePath + "TemplateEclipseSetting_org.eclipse.cdt.managedbuilder.core.prefs"));
		}
	}

	/**
	 * Builds the fragments first, then substitutes them into the main template. The fragments'
	 * inner placeholders make the replacement order below matter.
	 */
	private void _generateEcatMainFunction() {
		_generateEcatMainFunctionContent();

		_ecatMain = _fileToString(new File(_templatePath + "TemplateMain.cpp"));

		// The block placeholders are replaced first, because the fragments they insert carry
		// [!NUM_AXIS_VAR], [!INIT_VALUE_ARRAY] and [!SYSTEM_INTERFACE_VAR], which the later calls
		// then resolve across the whole text. Moving those later calls above this point would
		// leave the inner placeholders in main.cpp.
		_ecatMain = _ecatMain.replace("[!PRINT_READ_VALUE_BLOCK]", _replaceLast(_blkReadValuePrintMain, "\n", ""));
		_ecatMain = _ecatMain.replace("[!WRITE_BUFFER_BLOCK]", _replaceLast(_blkWriteBufferMain, "\n", ""));
		_ecatMain = _ecatMain.replace("[!READ_BUFFER_BLOCK]", _replaceLast(_blkReadBufferMain, "\n", ""));

		_ecatMain = _ecatMain.replace("[!READ_VALUE_ARRAY_BLOCK]", _replaceLast(_blkReadValueArrayMain, "\n", ""));
		_ecatMain = _ecatMain.replace("[!WRITE_VALUE_ARRAY_BLOCK]", _replaceLast(_blkWriteValueArrayMain, "\n", ""));
		_ecatMain = _ecatMain.replace("[!READ_SDO_ARRAY_BLOCK]", _replaceLast(_blkReadSDOArrayMain, "\n", ""));
		_ecatMain = _ecatMain.replace("[!READ_SDO_BUFFER_BLOCK]", _replaceLast(_blkReadSDOBufferMain, "\n", ""));
		_ecatMain = _ecatMain.replace("[!WRITE_SDO_ARRAY_BLOCK]", _replaceLast(_blkWriteSDOArrayMain, "\n", ""));
		_ecatMain = _ecatMain.replace("[!WRITE_SDO_BUFFER_BLOCK]", _replaceLast(_blkWriteSDOBufferMain, "\n", ""));
		_ecatMain = _ecatMain.replace("[!NUM_AXIS_DEF]", _replaceLast(_defNumAxisMain, "\n", ""));
		_ecatMain = _ecatMain.replace("[!NUM_AXIS_VAR]", _replaceLast(_varNumAxisMain, "\n", ""));

		_ecatMain = _ecatMain.replace("[!SYSTEM_TASK]", _replaceLast(_nameSystemTask, "\n", ""));
		_ecatMain = _ecatMain.replace("[!SYSTEM_RUN]", _replaceLast(_nameSystemRun, "\n", ""));

		_ecatMain = _ecatMain.replace("[!INIT_VALUE_ARRAY]", _replaceLast(_valInitMain, "\n", ""));
		_ecatMain = _ecatMain.replace("[!CONTROL_PERIOD]", _replaceLast(_varControlPeriod, "\n", ""));
		_ecatMain = _ecatMain.replace("[!SYSTEM_INTERFACE_NAME]", _replaceLast(_nameSystemInterface, "\n", ""));
		_ecatMain = _ecatMain.replace("[!SYSTEM_INTERFACE_VAR]", _replaceLast(_varSystemInterface, "\n", ""));
	}

	// generate main test function
	private void _generateEcatMainFunctionContent() {
		// The interface variable is an underscore plus the class name with its first letter
		// lowered, e.g. SystemInterface_EtherCAT_Arm becomes _systemInterface_EtherCAT_Arm.
		String tmpChar = Character.toLowerCase(_nameSystemInterface.charAt(0)) + "";
		_varSystemInterface = "_" + tmpChar + _nameSystemInterface.substring(1);
		_varNumAxisMain = "NUM_AXIS";

		// NUM_AXIS is the literal sum of the per-type counts. Types with 2 and 3 devices give
		// '#define NUM_AXIS\t(2 + 3)' and numAxis = 5. get(0) never fails here, because the axis
		// grouping always adds at least one pair.
		_defNumAxisMain = "#define " + _varNumAxisMain + "\t(" + _slaveTypeList.get(0).getValue();
		int numAxis = _slaveTypeList.get(0).getValue();
		for (int i = 1; i < _slaveTypeList.size(); i++) {
			numAxis += _slaveTypeList.get(i).getValue();
			_defNumAxisMain += " + " + _slaveTypeList.get(i).getValue();
		}
		_defNumAxisMain += ")";

		_nameSystemTask = _systemName + "_task";
		_nameSystemRun = _systemName + "_run";

		// numAxis zeros joined by commas, e.g. 0,0,0,0,0 for five axes. It becomes the initializer
		// of every per-axis array in main.cpp.
		_valInitMain = "0";
		for (int i = 1; i < numAxis; i++) {
			_valInitMain += ",0";
		}

		_varControlPeriod = _controlPeriod + "";

		_blkReadSDOArrayMain = "";
		_blkReadSDOBufferMain = "";
		_blkWriteSDOArrayMain = "";
		_blkWriteSDOBufferMain = "";
		// Each SDO object is declared once even when several types list it.
		List<String> _readSdoEntries = new ArrayList<String>();
		List<String> _writeSdoEntries = new ArrayList<String>();
		// The key is the lower-cased index joined to the sub-index as given, e.g. 0x2000 and 1
		// give 0x20001. The first type that lists a key decides that array's name and type; later
		// types with the same key add nothing.
		for (Pair<Device, Integer> slaveTypeItem : _slaveTypeList) {
			for (Entry _entry : slaveTypeItem.getKey().getReadSdo()) {
				String _name = _entry.getName().replaceAll(" ", "");
				String _idx = _entry.getIndex().toLowerCase() + "" + _entry.getSubIndex();
				if (_readSdoEntries.indexOf(_idx) != -1)
					continue;
				_readSdoEntries.add(_idx);
				String _type = _entry.getDataType();
				// IEC type names map to the fixed-width names used by the generated code, e.g.
				// DINT becomes INT32. Any other string, including a name already in that form,
				// passes through unchanged.
				switch (_type) {
				case "SINT":
					_type = "INT8";
					break;
				case "INT":
					_type = "INT16";
					break;
				case "DINT":
					_type = "INT32";
					break;
				case "LINT":
					_type = "INT64";
					break;
				case "USINT":
					_type = "UINT8";
					break;
				case "UINT":
					_type = "UINT16";
					break;
				case "UDINT":
					_type = "UINT32";
					break;
				case "ULINT":
					_type = "UINT64";
					break;
				}
				_blkReadSDOArrayMain += _type + "\t" + _name + "[[!NUM_AXIS_VAR]] = {[!INIT_VALUE_ARRAY]}" + ";\n";
				// Each call ends in a newline and two tabs so the next call lines up in the
				// template. Only the last newline is later removed by _replaceLast.
				_blkReadSDOBufferMain += "[!SYSTEM_INTERFACE_VAR].readSDO(" + _idx + ", " + _name + ")" + ";\n\t\t";
			}
			for (Entry _entry : slaveTypeItem.getKey().getWriteSdo()) {
				String _name = _entry.getName().replaceAll(" ", "");
				String _idx = _entry.getIndex().toLowerCase() + "" + _entry.getSubIndex();
				if (_writeSdoEntries.indexOf(_idx) != -1)
					continue;
				_writeSdoEntries.add(_idx);
				String _type = _entry.getDataType();
				switch (_type) {
				case "SINT":
					_type = "INT8";
					break;
				case "INT":
					_type = "INT16";
					break;
				case "DINT":
					_type = "INT32";
					break;
				case "LINT":
					_type = "INT64";
					break;
				case "USINT":
					_type = "UINT8";
					break;
				case "UINT":
					_type = "UINT16";
					break;
				case "UDINT":
					_type = "UINT32";
					break;
				case "ULINT":
					_type = "UINT64";
					break;
				}
				_blkWriteSDOArrayMain += _type + "\t" + _name + "[[!NUM_AXIS_VAR]] = {[!INIT_VALUE_ARRAY]}" + ";\n";
				_blkWriteSDOBufferMain += "[!SYSTEM_INTERFACE_VAR].writeSDO(" + _idx + ", " + _name + ");\n\t\t";
			}
		}
	}

	/**
	 * Builds the interface header and source. The content step runs first because it fills
	 * _slaveTypeList and every block field that the DC step and the replacements below read.
	 */
	private void _generateEcatSystemInterface() {

		// generate files
		_generateEcatSystemInterfaceContent();
		// The DC mode, which is the default set in initialize, adds the DC configuration block and the
		// master sync call. Any other mode leaves both placeholders empty.
		if (_modeEcat == EtherCAT.ETHERCAT_MODE_DC) {
			_generateEcatDCConfig();
			_blkDCMasterSync = "syncEcatMaster();";
		} else {
			_blkDCConfig = "";
			_blkDCMasterSync = "";
		}

		// header
		_systemInterfaceHeader = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT.h"));

		_systemInterfaceHeader = _systemInterfaceHeader.replace("[!ECAT_AXES_DEF_BLOCK]",
				_replaceLast(_blkDefEcatAxis, "\n", ""));
		_systemInterfaceHeader = _systemInterfaceHeader.replace("[!ECAT_AXES_INIT_DATA_BLOCK]",
				_replaceLast(_blkInitDataAxis, "\n", ""));
		_systemInterfaceHeader = _systemInterfaceHeader.replace("[!ECAT_AXIS_DECLARE_BLOCK]",
				_replaceLast(_blkDecEcatAxis, "\n", ""));
		_systemInterfaceHeader = _systemInterfaceHeader.replace("[!NUM_AXIS_DEF]", _replaceLast(_defNumAxis, "\n", ""));

		_systemInterfaceHeader = _systemInterfaceHeader.replace("[!NUM_AXIS_VAR]", _replaceLast(_varNumAxis, "\n", ""));

		_systemInterfaceHeader = _systemInterfaceHeader.replace("[!SYSTEM_INTERFACE_NAME]",
				_replaceLast(_nameSystemInterface, "\n", ""));

		// [!SYSTEM_INTERFACE_NAME] was replaced first without disturbing this placeholder. The
		// shorter one ends in ']' right after NAME, where this one continues with '_', so neither
		// pattern matches inside the other.
		_systemInterfaceHeader = _systemInterfaceHeader.replace("[!SYSTEM_INTERFACE_NAME_UPCASE]",
				_replaceLast(_nameSystemInterface.toUpperCase(), "\n", ""));

		_systemInterfaceHeader = _systemInterfaceHeader.replace("[!NUM_AXIS_DEF]", _replaceLast(_defNumAxis, "\n", ""));

		// source
		_systemInterfaceSource = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT.cpp"));

		// Inlines the PDO and sync arrays from _generateBundleSlaveConfiguration, so that step
		// must have run in the same generation pass.
		_systemInterfaceSource = _systemInterfaceSource.replace("[!PDO_CONFIG_DECLARATION]",
				_replaceLast(_pdoSourceHidden, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!NUM_DOMAIN_ENTRIES_DEF]",
				_replaceLast(_defNumDomainEntries, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!DOMAIN_DECLARE_BLOCK]",
				_replaceLast(_blkDomainDec, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!CREATE_DOMAIN_BLOCK]",
				_replaceLast(_blkCreateDomain, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!DOMAIN_INIT_BLOCK]",
				_replaceLast(_blkInitDomain, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!DOMAIN_GET_PTR_BLOCK]",
				_replaceLast(_blkDomainGetPtr, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!FUNC_DOMAIN_REGISTER_BLOCK]",
				_replaceLast(_blkFuncDomainRegister, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!SETTING_SLAVE_INFO_BLOCK]",
				_replaceLast(_blkSetSlaveInfo, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!CONFIG_SLAVE_BLOCK]",
				_replaceLast(_blkConfigSlave, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!ECAT_READ_BUFF_ADDITION_BLOCK]",
				_replaceLast(_blkReadBuffAddition, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!ECAT_WRITE_BUFF_ADDITION_BLOCK]",
				_replaceLast(_blkWriteBuffAddition, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!ECAT_AXES_READ_DATA_BLOCK]",
				_replaceLast(_blkReadDataAxis, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!ECAT_AXES_WRITE_DATA_BLOCK]",
				_replaceLast(_blkWriteDataAxis, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!ECAT_AXES_CHECK_CONNECTION_BLOCK]",
				_replaceLast(_blkCheckConnAxis, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!SLAVE_REG_ENTRY_BLOCK]",
				_replaceLast(_blkSlaveRegEntries, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!ECAT_READ_SDO_BLOCK]",
				_replaceLast(_blkReadSDO, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!ECAT_WRITE_SDO_BLOCK]",
				_replaceLast(_blkWriteSDO, "\n", ""));

		// In non-DC mode both values are empty strings, so these placeholders simply disappear
		// from the source.
		_systemInterfaceSource = _systemInterfaceSource.replace("[!CONFIG_DC_BLOCK]",
				_replaceLast(_blkDCConfig, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!DC_MASTER_SYNC]",
				_replaceLast(_blkDCMasterSync, "\n", ""));
		_systemInterfaceSource = _systemInterfaceSource.replace("[!SYSTEM_INTERFACE_NAME]",
				_replaceLast(_nameSystemInterface, "\n", ""));
	}

	// generate ecat system interface files
	private void _generateEcatSystemInterfaceContent() {

		// Sets the interface name, builds every axis-related block through _generateEcatAxisBlock,
		// then appends one group of five domain fragments per domain. Each fragment comes from its
		// own template, with the domain's name and variable substituted; the entry count of each
		// domain is the size of its connected entries.
		_nameSystemInterface = "SystemInterface_EtherCAT_" + _systemName;
		// calculate number of axis
		_generateEcatAxisBlock();

		// generate domain(s) definition
		// process multiple domain here
		_blkCreateDomain = "";
		_blkInitDomain = "";
		_blkDomainGetPtr = "";
		_blkFuncDomainRegister = "";
		_blkDomainDec = "";
		_defNumDomainEntries = "";

		for (Domain _domain : _domainList) {
			// Names become identifiers: 'Main Domain' gives Main_Domain, the variable _main_Domain
			// and NUM_MAIN_DOMAIN_ENTRIES. An empty domain name throws
			// StringIndexOutOfBoundsException at charAt(0).
			String _domainName = _domain.getName().replaceAll(" ", "_");
			String _tmpChar = Character.toLowerCase(_domainName.charAt(0)) + "";
			String _var = "_" + _tmpChar + _domainName.substring(1);
			String _varNumEntries = "NUM_" + _domainName.toUpperCase() + "_ENTRIES";

			String _tmpBlk = _fileToString(
					new File(_templatePath + "TemplateSystemInterface_EtherCAT_DomainCreateBlock.h"))
							.replace("[!ECAT_DOMAIN_VAR]", _var).replace("[!ECAT_DOMAIN_NAME]", _domainName);
			_blkCreateDomain += _tmpBlk + "\n\t";

			_tmpBlk = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_DomainInitBlock.h"))
					.replace("[!ECAT_DOMAIN_VAR]", _var).replace("[!ECAT_DOMAIN_NAME]", _domainName);
			_blkInitDomain += _tmpBlk + "\n\t";

			_tmpBlk = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_DomainGetPtrBlock.h"))
					.replace("[!ECAT_DOMAIN_VAR]", _var).replace("[!ECAT_DOMAIN_NAME]", _domainName);
			_blkDomainGetPtr += _tmpBlk + "\n\t\t";

			_tmpBlk = _fileToString(
					new File(_templatePath + "TemplateSystemInterface_EtherCAT_FuncDomainRegBlock.h"))
							.replace("[!ECAT_DOMAIN_VAR]", _var).replace("[!ECAT_DOMAIN_NAME]", _domainName);
			_blkFuncDomainRegister += _tmpBlk + "\n";

			_tmpBlk = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_DomainDeclareBlock.h"))
					.replace("[!ECAT_DOMAIN_VAR]", _var).replace("[!ECAT_DOMAIN_NAME]", _domainName)
					.replace("[!NUM_DOMAIN_ENTRIES_VAR]", _varNumEntries);
			_blkDomainDec += _tmpBlk + "\n\t\t\t";

			// Each line ends in a comma, e.g. NUM_MAIN_DOMAIN_ENTRIES = 12,, so the lines of
			// several domains form one enumerator list.
			_defNumDomainEntries += "NUM_" + _domain.getName().replaceAll(" ", "_").toUpperCase() + "_ENTRIES = "
					+ _domain.getConnectedEntries().size() + ",\n\t\t";
		}
	}

	/**
	 * Groups the workspace slaves by parent type, then builds the per-type counts, structure
	 * definitions, read/write data blocks, buffer and SDO blocks and slave info, plus the arrays
	 * and calls for main.cpp. Everything after the grouping loop iterates _slaveTypeList, so the
	 * grouping has to come first.
	 */
	private void _generateEcatAxisBlock() {
		_defNumAxis = "";
		_varNumAxis = "";

		// Sorting a copy leaves the caller's list order alone. The sort also makes equal parent
		// names adjacent, which the run-length loop below depends on.
		List<Device> _combinedSlaveList = new ArrayList<Device>(_workspaceSlaveList);
		_sortSlaveCombinedList(_combinedSlaveList);

		_slaveTypeList.clear();

		int _typeCnt = 0;
		// Run-length grouping over the sorted list. Parents A, A, B emit A with count 2 when B
		// appears, and B with count 1 after the loop, giving _varNumAxis 'NUM_A_AXES +
		// NUM_B_AXES'. The comparison uses parent names, so two parent objects with the same name
		// count as one type.
		Device curTypeSlave = _combinedSlaveList.get(0).getParentSlave();
		for (Device curSlave : _combinedSlaveList) {
			if (curSlave.getParentSlave().getName().equals(curTypeSlave.getName())) {
				_typeCnt += 1;
			} else {
				_defNumAxis += "NUM_" + curTypeSlave.getName().replaceAll(" ", "_").toUpperCase() + "_AXES = " + _typeCnt
						+ ",\n\t\t\t\t";
				_varNumAxis += "NUM_" + curTypeSlave.getName().replaceAll(" ", "_").toUpperCase() + "_AXES + ";

				_slaveTypeList.add(new Pair<Device, Integer>(curTypeSlave, _typeCnt));

				curTypeSlave = curSlave.getParentSlave();
				_typeCnt = 1;
			}
		}

		// add last slave
		_defNumAxis += "NUM_" + curTypeSlave.getName().replaceAll(" ", "_").toUpperCase() + "_AXES = " + _typeCnt
				+ ",\n";
		_varNumAxis += "NUM_" + curTypeSlave.getName().replaceAll(" ", "_").toUpperCase() + "_AXES";

		// The last run is never closed inside the loop, so it is added here. Its enumerator line
		// ends in ',\n' without indentation, and its sum term has no trailing plus.
		_slaveTypeList.add(new Pair<Device, Integer>(curTypeSlave, _typeCnt));

		// define EtherCAT axes here
		_blkDefEcatAxis = "";
		// One structure definition per type. The guard is the upper-cased type name; the in and
		// out fields come from RxPDO and TxPDO entries that sit in some domain, and the offset and
		// SDO pointer declarations are added too.
		for (Pair<Device, Integer> slaveTypeItem : _slaveTypeList) {
			String _tmpBlk = _fileToString(
					new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesDefBlock.h"));
			String _guardContent = slaveTypeItem.getKey().getName().replaceAll(" ", "_").toUpperCase();
			String _inEntriesBlk = _generateAxisInEntries(slaveTypeItem.getKey());
			String _outEntriesBlk = _generateAxisOutEntries(slaveTypeItem.getKey());
			String _offBlk = _generateDecEntryOffset(slaveTypeItem.getKey());
			String _sdoPtrBlk = _generateDecSDOPointer(slaveTypeItem.getKey());

			_tmpBlk = _tmpBlk.replace("[!ECAT_AXES_DEF]", _replaceLast(_guardContent, "\n", ""));
			_tmpBlk = _tmpBlk.replace("[!ENTRY_OFFSET_DEC_BLOCK]", _replaceLast(_offBlk, "\n", ""));
			_tmpBlk = _tmpBlk.replace("[!SDO_PTR_DEC_BLOCK]", _replaceLast(_sdoPtrBlk, "\n", ""));
			_tmpBlk = _tmpBlk.replace("[!AXIS_IN_ENTRIES_BLOCK]", _replaceLast(_inEntriesBlk, "\n", ""));
			_tmpBlk = _tmpBlk.replace("[!AXIS_OUT_ENTRIES_BLOCK]", _replaceLast(_outEntriesBlk, "\n", ""));

			_blkDefEcatAxis += _tmpBlk + "\n\t\t\t";
		}

		// read data axes block
		_blkReadDataAxis = "";
		_blkWriteDataAxis = "";
		// Read and write data blocks are per type. The write block picks its template through
		// _generateWriteDataBlock.
		for (Pair<Device, Integer> slaveTypeItem : _slaveTypeList) {
			// read axis data block
			String _tmpBlk = _generateReadDataBlock(slaveTypeItem.getKey());
			_blkReadDataAxis += _tmpBlk + "\n\t\t\t\t";

			// write axis data block
			_tmpBlk = _generateWriteDataBlock(slaveTypeItem.getKey());
			_blkWriteDataAxis += _tmpBlk + "\n\t\t\t\t";
		}
		_blkReadValuePrintMain = "";
		_blkReadValueArrayMain = "";
		_blkReadBufferMain = "";

		// Emits one readBuffer case per distinct key among the named entries of enabled TxPDOs
		// that lie in the current domain. The key list spans all domains, so an entry found in two
		// domains gets only the case from the first domain in list order.
		_blkReadBuffAddition = "";
		List<String> _readBuffEntries = new ArrayList<String>();
		for (Domain _domain : _domainList) {
			for (int i = 0; i < _slaveTypeList.size(); i++) {
				for (PDO _pdo : _slaveTypeList.get(i).getKey().getTxPdo()) {
					if (_pdo.getEnable() == true) {
						for (Entry _entry : _pdo.getEntry()) {
							// named entry in this domain that has not been generated yet
							if ((_entry.getName() != null)
									&& (_domain.indexOf(_entry) != -1)
									&& _readBuffEntries
											.indexOf(_entry.getIndex().toLowerCase() + "" + _entry.getSubIndex())
											== -1) {
								// The key is recorded before the block is built, so matching
								// entries of later types or domains are skipped in this loop and
								// handled only through the additions gathered below.
								_readBuffEntries.add(_entry.getIndex().toLowerCase() + "" + _entry.getSubIndex());
								
								// The data type mapping and variable naming below follow the
								// main-function rules, e.g. 'Actual Value' gives the array
								// ActualValue and the variable _actualValue.
								String _tmpBlk = _fileToString(new File(_templatePath
										+ "TemplateSystemInterface_EtherCAT_EcatAxesReadBufferBlock.h"));

								// readBuffer entry block
								String _entryIdx = _entry.getIndex().toLowerCase() + "" + _entry.getSubIndex();
								String _entryName = _entry.getName().replaceAll(" ", "");
								String _tmpChar = Character.toLowerCase(_entryName.charAt(0)) + "";
								String _entryVar = "_" + _tmpChar + _entryName.substring(1);
								String _entryType = _entry.getDataType();
								switch (_entryType) {
								case "SINT":
									_entryType = "INT8";
									break;
								case "INT":
									_entryType = "INT16";
									break;
								case "DINT":
									_entryType = "INT32";
									break;
								case "LINT":
									_entryType = "INT64";
									break;
								case "USINT":
									_entryType = "UINT8";
									break;
								case "UINT":
									_entryType = "UINT16";
									break;
								case "UDINT":
									_entryType = "UINT32";
									break;
								case "ULINT":
									_entryType = "UINT64";
									break;
								}
								// print read values
								if (_isRedundantEntries(_entry) == false) {
									// Keys in the fixed list of _isRedundantEntries get no array,
									// buffer call or print in main.cpp, but they still get a
									// readBuffer case in the interface.
									_blkReadValueArrayMain += _entryType + "\t" + _entryName
											+ "[[!NUM_AXIS_VAR]] = {[!INIT_VALUE_ARRAY]}" + ";\n";
									_blkReadBufferMain += "[!SYSTEM_INTERFACE_VAR].readBuffer(" + _entryIdx + ", "
											+ _entryName + ");\n\t\t";
	
									_blkReadValuePrintMain += "rt_printf(\"\\e[32;1m\\t " + _entryName
											+ ": %i,  \\e[0m\\n\", \t \t" + _entryName + "[i]);\n\t\t\t\t";
								}
								// add matching entries of the remaining axes
								String _tmpReadBuffEntry = "";
								// Each type from index i onward that has an enabled, named TxPDO
								// entry with the same index and sub-index adds one assignment
								// line; types before i are not scanned. _findAxisReadAddEntry
								// matches by key only and does not check the domain.
								for (int j = i; j < _slaveTypeList.size(); j++) {
									String _readEntryTmp = _findAxisReadAddEntry(_slaveTypeList.get(j).getKey(),
											_entry);
									if (_readEntryTmp.equals("") == false) {
										// add space level
										_tmpReadBuffEntry += "\n\t\t\t" + _readEntryTmp;
									}
								}

								// [!READ_ENTRY_TYPE] receives the key string, e.g. 0x20001, not a
								// type name. It is the case label used to select this entry.
								_tmpBlk = _tmpBlk.replace("[!READ_ENTRY_TYPE]", _entryIdx);
								_tmpBlk = _tmpBlk.replace("[!ENTRY_DATA_TYPE]", _entryType);
								_tmpBlk = _tmpBlk.replace("[!DATA_VAR]", _entryVar);
								_tmpBlk = _tmpBlk.replace("[!ECAT_READ_BUFF_ENTRY_BLOCK]", _tmpReadBuffEntry);

								_blkReadBuffAddition += _tmpBlk + "\n\t\t";
							}
						}
					}
				}
			}
		}
		// write value array
		_blkWriteValueArrayMain = "";
		// The write side mirrors the read side, with RxPDO entries and writeBuffer calls. Main.cpp
		// gets no print line for written values.
		_blkWriteBufferMain = "";
		// write buff addition block
		_blkWriteBuffAddition = "";
		// This key list is separate from the read list, so a key present in both a TxPDO and an
		// RxPDO gets both a read and a write case.
		List<String> _writeBuffEntries = new ArrayList<String>();
		for (Domain _domain : _domainList) {
			for (int i = 0; i < _slaveTypeList.size(); i++) {
				for (PDO _pdo : _slaveTypeList.get(i).getKey().getRxPdo()) {
					if (_pdo.getEnable() == true) {
						for (Entry _entry : _pdo.getEntry()) {
							// named entry in this domain that has not been generated yet
							if ((_entry.getName() != null)
									&& (_domain.indexOf(_entry) != -1)
									&& _writeBuffEntries
											.indexOf(_entry.getIndex().toLowerCase() + "" + _entry.getSubIndex()) == -1) {
								// create addition entry block
								_writeBuffEntries.add(_entry.getIndex().toLowerCase() + "" + _entry.getSubIndex());
								String _tmpBlk = _fileToString(new File(_templatePath
										+ "TemplateSystemInterface_EtherCAT_EcatAxesWriteBufferBlock.h"));

								// writeBuffer entry block
								String _entryIdx = _entry.getIndex().toLowerCase() + "" + _entry.getSubIndex();
								String _entryName = _entry.getName().replaceAll(" ", "");
								String _tmpChar = Character.toLowerCase(_entryName.charAt(0)) + "";
								String _entryVar = "_" + _tmpChar + _entryName.substring(1);
								String _entryType = _entry.getDataType();
								switch (_entryType) {
								case "SINT":
									_entryType = "INT8";
									break;
								case "INT":
									_entryType = "INT16";
									break;
								case "DINT":
									_entryType = "INT32";
									break;
								case "LINT":
									_entryType = "INT64";
									break;
								case "USINT":
									_entryType = "UINT8";
									break;
								case "UINT":
									_entryType = "UINT16";
									break;
								case "UDINT":
									_entryType = "UINT32";
									break;
								case "ULINT":
									_entryType = "UINT64";
									break;
								}
								// write value arrays and buffer calls
								if (_isRedundantEntries(_entry) == false) {
									_blkWriteValueArrayMain += _entryType + "\t" + _entryName
											+ "[[!NUM_AXIS_VAR]] = {[!INIT_VALUE_ARRAY]}" + ";\n";
									_blkWriteBufferMain += "[!SYSTEM_INTERFACE_VAR].writeBuffer(" + _entryIdx + ", "
											+ _entryName + ");\n\t\t";
								}

								// add matching entries of the remaining axes
								String _tmpWriteBuffEntry = "";
								for (int j = i; j < _slaveTypeList.size(); j++) {
									String _writeEntryTmp = _findAxisWriteAddEntry(_slaveTypeList.get(j).getKey(),
											_entry);
									if (_writeEntryTmp.equals("") == false) {
										// add space level
										_tmpWriteBuffEntry += "\n\t\t\t" + _writeEntryTmp;
									}
								}

								_tmpBlk = _tmpBlk.replace("[!WRITE_ENTRY_TYPE]", _entryIdx);
								_tmpBlk = _tmpBlk.replace("[!ENTRY_DATA_TYPE]", _entryType);
								_tmpBlk = _tmpBlk.replace("[!DATA_VAR]", _entryVar);
								_tmpBlk = _tmpBlk.replace("[!ECAT_WRITE_BUFF_ENTRY_BLOCK]", _tmpWriteBuffEntry);

								_blkWriteBuffAddition += _tmpBlk + "\n\t\t";
							}
						}
					}
				}
			}
		}
		// setting slave info block
		_blkSetSlaveInfo = "";
		// Numbers slaves within each type from 0 in sorted order: parents A, A, B give IDs 0, 1,
		// 0. Both branches emit the same block; the else branch only switches the type and
		// restarts the count first.
		int _slaveID = 0;
		Device curSlave = _combinedSlaveList.get(0).getParentSlave();
		// Seeded from element 0's parent, so the first device always takes the same-type branch.
		for (Device newSlave : _combinedSlaveList) {
			// if the slave is same type continue numbering
			if (newSlave.getParentSlave().getName().equals(curSlave.getName())) {
				_blkSetSlaveInfo += _generateSlaveSettingInfo(newSlave, _slaveID) + "\n\t";
				_slaveID++;
			} else {
				// update new slave type
				curSlave = newSlave.getParentSlave();
				// initiate new slave numbering
				_slaveID = 0;

				_blkSetSlaveInfo += _generateSlaveSettingInfo(newSlave, _slaveID) + "\n\t";
				_slaveID++;
			}
		}

		// init data axes block
		_blkInitDataAxis = "";
		// Four fragments per type share the names computed below: the init data, config slave,
		// declare slave and check connection blocks.
		_blkConfigSlave = "";
		_blkDecEcatAxis = "";
		_blkCheckConnAxis = "";
		for (Pair<Device, Integer> slaveTypeItem : _slaveTypeList) {
			String _numAxes = "NUM_" + slaveTypeItem.getKey().getName().replaceAll(" ", "_").toUpperCase() + "_AXES";

			String _axisName = slaveTypeItem.getKey().getName().replaceAll(" ", "_");
			String _tmpChar = Character.toLowerCase(_axisName.charAt(0)) + "";
			_axisName = "_" + _tmpChar + _axisName.substring(1);

			// get vendor name
			String _vendor = "";
			// The vendor macro name is the vendor name up to its first space, e.g. 'Foo Bar' gives
			// Foo. _generateSlaveConfiguration uses the same rule for the #define, so the two must
			// stay in step.
			if (slaveTypeItem.getKey().getVendor().getName().indexOf(' ') != -1) {
				_vendor = slaveTypeItem.getKey().getVendor().getName().substring(0,
						slaveTypeItem.getKey().getVendor().getName().indexOf(' '));
			} else
				_vendor = slaveTypeItem.getKey().getVendor().getName();
			String _procode = slaveTypeItem.getKey().getName().replaceAll(" ", "_").toUpperCase();

			// init data axes block
			String _tmpBlk = _fileToString(
					new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesInitDataBlock.h"));
			String _tmpBlk2 = _getEntryInitValueBlock(slaveTypeItem.getKey());
			_tmpBlk = _tmpBlk.replace("[!NUM_AXIS_VAR]", _replaceLast(_numAxes, "\n", ""));
			_tmpBlk = _tmpBlk.replace("[!ECAT_AXIS_VAR]", _replaceLast(_axisName, "\n", ""));
			_tmpBlk = _tmpBlk.replace("[!ECAT_AXES_INIT_VALUE]", _replaceLast(_tmpBlk2, "\n", ""));

			_blkInitDataAxis += _tmpBlk + "\n\t\t";

			// config slave block
			_tmpBlk = _fileToString(new File(_templatePath + "TemplateSystemInterface_EtherCAT_ConfigSlaveBlock.h"));
			String _tmpSdoBlk = _generateSDOConfigBlock(slaveTypeItem.getKey());
			_tmpBlk = _tmpBlk.replace("[!SDO_CONFIG_BLOCK]", _replaceLast(_tmpSdoBlk, "\n", ""));
			_tmpBlk = _tmpBlk.replace("[!NUM_AXIS_VAR]", _replaceLast(_numAxes, "\n", ""));
			_tmpBlk = _tmpBlk.replace("[!ECAT_AXIS_VAR]", _replaceLast(_axisName, "\n", ""));
			_tmpBlk = _tmpBlk.replace("[!ECAT_AXES_DEF]", _replaceLast(_procode, "\n", ""));
			// Refers to the <Type>_syncs array emitted by _generateSlaveConfiguration, which
			// applies the same space-to-underscore rule.
			_tmpBlk = _tmpBlk.replace("[!ECAT_SLAVE_SM]",
					_replaceLast(slaveTypeItem.getKey().getName().replaceAll(" ", "_") + "_syncs", "\n", ""));
			_tmpBlk = _tmpBlk.replace("[!SLAVE_VENDOR]", _replaceLast(_vendor, "\n", ""));
			_tmpBlk = _tmpBlk.replace("[!SLAVE_PROCODE]",
					_replaceLast(slaveTypeItem.getKey().getName().replaceAll(" ", "_"), "\n", ""));

			_blkConfigSlave += _tmpBlk + "\n\t";

			// declare slave block
			_tmpBlk = _fileToString(
					new File(_templatePath + "TemplateSystemInterface_EtherCAT_DeclareSlaveBlock.h"));
			_tmpBlk = _tmpBlk.replace("[!NUM_AXIS_VAR]", _replaceLast(_numAxes, "\n", ""));
			_tmpBlk = _tmpBlk.replace("[!ECAT_AXIS_VAR]", _replaceLast(_axisName, "\n", ""));
			_tmpBlk = _tmpBlk.replace("[!ECAT_AXES_DEF]", _replaceLast(_procode, "\n", ""));

			_blkDecEcatAxis += _tmpBlk + "\n\t\t\t";

			// check connection axes block
			_tmpBlk = _fileToString(
					new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesCheckConnectionBlock.h"));
			_tmpBlk = _tmpBlk.replace("[!NUM_AXIS_VAR]", _replaceLast(_numAxes, "\n", ""));
			_tmpBlk = _tmpBlk.replace("[!ECAT_AXIS_VAR]", _replaceLast(_axisName, "\n", ""));

			_blkCheckConnAxis += _tmpBlk + "\n\t\t\t\t";
		}
		// register domain entries block
		// process multiple domain here
		_blkSlaveRegEntries = "";
		// Emits one registration block per domain and type pair, even when that type has no
		// entries in the domain; the inner entry block is then empty.
		for (Domain _domain : _domainList) {
			for (Pair<Device, Integer> slaveTypeItem : _slaveTypeList) {
				String _numAxes = "NUM_" + slaveTypeItem.getKey().getName().replaceAll(" ", "_").toUpperCase() + "_AXES";
				String _regDomainEntries = _generateRegDomainEntries(_domain, slaveTypeItem.getKey());
				String _tmpBlk = _fileToString(new File(_templatePath
						+ "TemplateSystemInterface_EtherCAT_SlaveRegEntryBlock.h")).replace(
								"[!DOMAIN_REG_ENTRY_BLOCK]", _replaceLast(_regDomainEntries, "\n", ""));
				_tmpBlk = _tmpBlk.replace("[!NUM_AXIS_VAR]", _replaceLast(_numAxes, "\n", ""));
				_blkSlaveRegEntries += _tmpBlk + "\n\t";
			}
		}

		_blkReadSDO = "";
		// SDO cases are deduplicated by key across types. _generateReadSDOEntryBlock then adds one
		// pointer line for every type that lists the key.
		List<String> _readSdoEntries = new ArrayList<String>();
		for (Pair<Device, Integer> slaveTypeItem : _slaveTypeList) {
			for (Entry _entry : slaveTypeItem.getKey().getReadSdo()) {
				// skip entries already generated
				if (_readSdoEntries.indexOf(_entry.getIndex().toLowerCase() + "" + _entry.getSubIndex()) == -1) {
					_readSdoEntries.add(_entry.getIndex().toLowerCase() + "" + _entry.getSubIndex());
					_blkReadSDO += _generateReadSDOEntryBlock(_entry) + "\n\t\t\t\t\t";
				}
			}
		}

		_blkWriteSDO = "";
		// The same list is cleared and reused for write keys, so a key listed as both read and
		// write SDO gets one case in each block.
		_readSdoEntries.clear();
		for (Pair<Device, Integer> slaveTypeItem : _slaveTypeList) {
			for (Entry _entry : slaveTypeItem.getKey().getWriteSdo()) {
				// skip entries already generated
				if (_readSdoEntries.indexOf(_entry.getIndex().toLowerCase() + "" + _entry.getSubIndex()) == -1) {
					_readSdoEntries.add(_entry.getIndex().toLowerCase() + "" + _entry.getSubIndex());
					_blkWriteSDO += _generateWriteSDOEntryBlock(_entry) + "\n\t\t\t\t\t";
				}
			}
		}
	}

	/**
	 * Builds the DC block: one slave fragment per type whose DC flag is set, with that type's
	 * assign-activate value, followed by the variable of the first device flagged as reference
	 * clock.
	 */
	private void _generateEcatDCConfig() {
		_blkDCConfig = _fileToString(
				new File(_templatePath + "TemplateSystemInterface_EtherCAT_ConfigDCBlock.h"));

		String _tmpBlk = "";
		// Types with DC disabled add nothing. With none enabled, [!CONFIG_DC_SLAVE_BLOCK] becomes
		// empty.
		for (Pair<Device, Integer> slaveTypeItem : _slaveTypeList) {
			if (slaveTypeItem.getKey().getDCEnable() == false)
				continue;

			String _numAxes = "NUM_" + slaveTypeItem.getKey().getName().replaceAll(" ", "_").toUpperCase() + "_AXES";

			String _axisName = slaveTypeItem.getKey().getName().replaceAll(" ", "_");
			String _tmpChar = Character.toLowerCase(_axisName.charAt(0)) + "";
			_axisName = "_" + _tmpChar + _axisName.substring(1);
			// The assign-activate string is taken as stored and pasted unchanged.
			String _assignActivate = slaveTypeItem.getKey().getDc().getAssignActivate();

			String _blkTmp = _fileToString(
					new File(_templatePath + "TemplateSystemInterface_EtherCAT_ConfigDCSlaveBlock.h"));

			_blkTmp = _blkTmp.replace("[!NUM_AXIS_VAR]", _replaceLast(_numAxes, "\n", ""));
			_blkTmp = _blkTmp.replace("[!ECAT_AXIS_VAR]", _replaceLast(_axisName, "\n", ""));
			_blkTmp = _blkTmp.replace("[!DC_ASSIGN_ACTIVATE]", _replaceLast(_assignActivate, "\n", ""));

			_tmpBlk += _blkTmp + "\n\t";
		}

		String _ecatAxis1st = "";

		// Uses the same sorted order as _generateEcatAxisBlock, so the index computed below
		// matches the device's position in its type's array.
		List<Device> _combinedSlaveList = new ArrayList<Device>(_workspaceSlaveList);
		_sortSlaveCombinedList(_combinedSlaveList);

		int _typeCnt = 0;
		// Walks the runs, counting devices within the current type, and stops at the first device
		// with the reference clock flag. For parents A, A, B with only B flagged, the count
		// restarts at B and the result is ...[0]. When no device is flagged the placeholder
		// becomes empty.
		Device curTypeSlave = _combinedSlaveList.get(0).getParentSlave();
		for (Device curSlave : _combinedSlaveList) {
			if (curSlave.getParentSlave().getName().equals(curTypeSlave.getName())) {
				if (curSlave.getRefClockEnable() == true) {
					String _axisName = curSlave.getName().replaceAll(" ", "_");
					String _tmpChar = Character.toLowerCase(_axisName.charAt(0)) + "";
					_axisName = "_" + _tmpChar + _axisName.substring(1);
					// The variable is built from the flagged device's own name and the index from
					// the count within its type, e.g. device 'Arm' second in its run gives
					// _arm[1].
					_ecatAxis1st = _axisName + "[" + _typeCnt + "]";
					break;
				} else {
					_typeCnt += 1;
				}
			} else {
				curTypeSlave = curSlave.getParentSlave();
				_typeCnt = 0;

				if (curSlave.getRefClockEnable() == true) {
					String _axisName = curSlave.getName().replaceAll(" ", "_");
					String _tmpChar = Character.toLowerCase(_axisName.charAt(0)) + "";
					_axisName = "_" + _tmpChar + _axisName.substring(1);
					_ecatAxis1st = _axisName + "[" + _typeCnt + "]";
					break;
				} else {
					_typeCnt += 1;
				}
			}
		}

		// The slave fragments keep their tab joins; only the final newline of the whole list is
		// removed.
		_blkDCConfig = _blkDCConfig.replace("[!CONFIG_DC_SLAVE_BLOCK]", _replaceLast(_tmpBlk, "\n", ""));
		_blkDCConfig = _blkDCConfig.replace("[!ECAT_AXIS_VAR_1ST]", _replaceLast(_ecatAxis1st, "\n", ""));
	}

	/**
	 * Fills one slave info fragment with the per-type ID from the caller and the device's array
	 * index, alias and position, each converted to text.
	 */
	private String _generateSlaveSettingInfo(Device _slave, int _slaveID) {
		String _tmpBlk = _fileToString(
				new File(_templatePath + "TemplateSystemInterface_EtherCAT_SettingSlaveInfoBlock.h"));

		String _axisName = _slave.getName().replaceAll(" ", "_");
		String _tmpChar = Character.toLowerCase(_axisName.charAt(0)) + "";
		_axisName = "_" + _tmpChar + _axisName.substring(1);

		// _slaveID is 0-based within its type, matching the numbering loop in
		// _generateEcatAxisBlock.
		_tmpBlk = _tmpBlk.replace("[!SLAVE_IDX]", _replaceLast(_slaveID + "", "\n", ""));
		_tmpBlk = _tmpBlk.replace("[!SLAVE_ARRAY_INDEX]", _replaceLast(_slave.getArrayIndex() + "", "\n", ""));
		_tmpBlk = _tmpBlk.replace("[!SLAVE_ALIAS]", _replaceLast(_slave.getAlias() + "", "\n", ""));
		_tmpBlk = _tmpBlk.replace("[!SLAVE_POSITION]", _replaceLast(_slave.getPosition() + "", "\n", ""));
		_tmpBlk = _tmpBlk.replace("[!ECAT_AXIS_VAR]", _replaceLast(_axisName, "\n", ""));

		return _tmpBlk;
	}
	/**
	 * Builds init assignments for a type's named RxPDO entries. If the domain's connected entry at
	 * the position found by indexOf has a non-null init value, that value is assigned. Otherwise
	 * entries whose index text contains either fixed pattern tested below get ModeOp. An entry in
	 * two domains gets one line per domain.
	 */
	private String _getEntryInitValueBlock(Device _slave) {
		String _axisName = _slave.getName().replaceAll(" ", "_");
		String _tmpChar = Character.toLowerCase(_axisName.charAt(0)) + "";
		_axisName = "_" + _tmpChar + _axisName.substring(1);
		String _initBlk = "// TODO: Init params here. \n\t\t\t\t";
		for (PDO _pdo : _slave.getRxPdo()) {
			if (_pdo.getEnable() == true) {
				for (Entry _entry : _pdo.getEntry()) {
					// check if entry is inside pdo or not
					if (_entry.getName() != null) {
						for (Domain _domain : _domainList) {
							int _index = _domain.indexOf(_entry);
							if (_index != -1) {
								// Relies on indexOf returning a position that also indexes
								// getConnectedEntries().
								if (_domain.getConnectedEntries().get(_index).getInitValue() != null) {
									_initBlk += _axisName + "[i]" + ".InParam."
											+ _entry.getName().replaceAll(" ", "") + " = "
											+ _domain.getConnectedEntries().get(_index).getInitValue() + ";\n\t\t\t\t\t";
								} else if ((_index != -1)
										&& ((_entry.getIndex().toLowerCase().indexOf("x6060") != -1)
												|| (_entry.getIndex().indexOf("24672") != -1))) {
									// add modeOP init for 6060
									_initBlk += _axisName + "[i]" + ".InParam."
											+ _entry.getName().replaceAll(" ", "") + " = " + "ModeOp;\n\t\t\t\t\t";
								}
							}
						}
					}
				}
			}
		}

		return _initBlk;
	}
	/**
	 * Emits one SDO config fragment per read SDO and then per write SDO, both from the same
	 * template, with name sdo<Name>. An SDO listed in both lists appears twice.
	 */
	private String _generateSDOConfigBlock(Device _device) {
		String _blkSDOConfig = "";
		for (Entry _sdoEntry : _device.getReadSdo()) {
			// SDO entry block
			String _name = "sdo" + _sdoEntry.getName().replaceAll(" ", "");
			String _idx = _sdoEntry.getIndex();
			String _subIdx = _sdoEntry.getSubIndex();
			// The byte length is the decimal bit length divided by 8 and truncated: 16 gives 2 and
			// 1 gives 0. A hex-written bit length such as 0x10 makes parseInt throw
			// NumberFormatException, which nothing in the generation path catches.
			String _byteLen = Integer.parseInt(_sdoEntry.getBitLen()) / 8 + "";
			String _tmpBlk = _fileToString(
					new File(_templatePath + "TemplateSystemInterface_EtherCAT_ConfigSlaveSDOBlock.h"))
							.replace("[!SDO_ENTRY_NAME]", _name).replace("[!SDO_ENTRY_INDEX]", _idx)
							.replace("[!SDO_ENTRY_SUBINDEX]", _subIdx).replace("[!SDO_ENTRY_BYTELEN]", _byteLen);

			_blkSDOConfig += _tmpBlk + "\n\t\t\t\t\t";
		}
		for (Entry _sdoEntry : _device.getWriteSdo()) {
			// SDO entry block
			String _name = "sdo" + _sdoEntry.getName().replaceAll(" ", "");
			String _idx = _sdoEntry.getIndex();
			String _subIdx = _sdoEntry.getSubIndex();
			String _byteLen = Integer.parseInt(_sdoEntry.getBitLen()) / 8 + "";
			String _tmpBlk = _fileToString(
					new File(_templatePath + "TemplateSystemInterface_EtherCAT_ConfigSlaveSDOBlock.h"))
							.replace("[!SDO_ENTRY_NAME]", _name).replace("[!SDO_ENTRY_INDEX]", _idx)
							.replace("[!SDO_ENTRY_SUBINDEX]", _subIdx).replace("[!SDO_ENTRY_BYTELEN]", _byteLen);

			_blkSDOConfig += _tmpBlk + "\n\t\t\t\t\t";
		}

		return _blkSDOConfig;
	}

	/**
	 * Emits one registration fragment per named entry of an enabled PDO that lies in the given
	 * domain, RxPDOs first and then TxPDOs. Vendor and product names follow the same rules as the
	 * PDO header #defines so the generated macros resolve.
	 */
	private String _generateRegDomainEntries(Domain _domain, Device _device) {
		String _blkRegDomainEntry = "";
		for (PDO _pdo : _device.getRxPdo()) {
			if (_pdo.getEnable() == true) {
				for (Entry _entry : _pdo.getEntry()) {
					// check if entry is inside pdo or not
					if ((_entry.getName() != null) && (_domain.indexOf(_entry) != -1)) {
						String _tmpBlk = _fileToString(new File(_templatePath
								+ "TemplateSystemInterface_EtherCAT_DomainRegEntryBlock.h"));

						String _domainName = _domain.getName().replaceAll(" ", "_");

						String _axisName = _device.getName().replaceAll(" ", "_");
						String _tmpChar = Character.toLowerCase(_axisName.charAt(0)) + "";
						_axisName = "_" + _tmpChar + _axisName.substring(1);

						String _vendor = "";
						if (_device.getVendor().getName().indexOf(' ') != -1) {
							_vendor = _device.getVendor().getName().substring(0,
									_device.getVendor().getName().indexOf(' '));
						} else
							_vendor = _device.getVendor().getName();
						String _procode = _device.getName().replaceAll(" ", "_");

						_tmpBlk = _tmpBlk.replace("[!SLAVE_VENDOR]", _replaceLast(_vendor, "\n", ""));
						_tmpBlk = _tmpBlk.replace("[!SLAVE_PROCODE]", _replaceLast(_procode, "\n", ""));
						_tmpBlk = _tmpBlk.replace("[!ECAT_AXIS_VAR]", _replaceLast(_axisName, "\n", ""));
						_tmpBlk = _tmpBlk.replace("[!ECAT_DOMAIN_NAME]", _replaceLast(_domainName, "\n", ""));
						_tmpBlk = _tmpBlk.replace("[!REGISTER_ENTRY_INDEX]",
								_replaceLast(_entry.getIndex(), "\n", ""));
						_tmpBlk = _tmpBlk.replace("[!REGISTER_ENTRY_SUBINDEX]",
								_replaceLast(_entry.getSubIndex(), "\n", ""));
						_tmpBlk = _tmpBlk.replace("[!REGISTER_ENTRY_NAME]",
								_replaceLast(_entry.getName().replaceAll(" ", ""), "\n", ""));

						// Fragments are joined with tabs only; the line break comes from the line
						// separator that _fileToString appends to every loaded template.
						_blkRegDomainEntry += _tmpBlk + "\t\t\t\t\t";
					}
				}
			}
		}

		for (PDO _pdo : _device.getTxPdo()) {
			if (_pdo.getEnable() == true) {
				for (Entry _entry : _pdo.getEntry()) {
					// check if entry is inside pdo or not
					if ((_entry.getName() != null) && (_domain.indexOf(_entry) != -1)) {
						String _tmpBlk = _fileToString(new File(_templatePath
								+ "TemplateSystemInterface_EtherCAT_DomainRegEntryBlock.h"));

						String _domainName = _domain.getName().replaceAll(" ", "_");

						String _axisName = _device.getName().replaceAll(" ", "_");
						String _tmpChar = Character.toLowerCase(_axisName.charAt(0)) + "";
						_axisName = "_" + _tmpChar + _axisName.substring(1);

						String _vendor = "";
						if (_device.getVendor().getName().indexOf(' ') != -1) {
							_vendor = _device.getVendor().getName().substring(0,
									_device.getVendor().getName().indexOf(' '));
						} else
							_vendor = _device.getVendor().getName();
						String _procode = _device.getName().replaceAll(" ", "_");

						_tmpBlk = _tmpBlk.replace("[!SLAVE_VENDOR]", _replaceLast(_vendor, "\n", ""));
						_tmpBlk = _tmpBlk.replace("[!SLAVE_PROCODE]", _replaceLast(_procode, "\n", ""));
						_tmpBlk = _tmpBlk.replace("[!ECAT_AXIS_VAR]", _replaceLast(_axisName, "\n", ""));
						_tmpBlk = _tmpBlk.replace("[!ECAT_DOMAIN_NAME]", _replaceLast(_domainName, "\n", ""));
						_tmpBlk = _tmpBlk.replace("[!REGISTER_ENTRY_INDEX]",
								_replaceLast(_entry.getIndex(), "\n", ""));
						_tmpBlk = _tmpBlk.replace("[!REGISTER_ENTRY_SUBINDEX]",
								_replaceLast(_entry.getSubIndex(), "\n", ""));
						_tmpBlk = _tmpBlk.replace("[!REGISTER_ENTRY_NAME]",
								_replaceLast(_entry.getName().replaceAll(" ", ""), "\n", ""));

						_blkRegDomainEntry += _tmpBlk + "\t\t\t\t\t";
					}
				}
			}
		}

		return _blkRegDomainEntry;
	}

	/**
	 * Builds the per-type read function body from the named entries of enabled TxPDOs in any
	 * domain. The type mapping here produces the short S8 to U64 names and accepts both IEC and
	 * fixed-width input. An entry in two domains is emitted twice.
	 */
	private String _generateReadDataBlock(Device _slave) {
		// axis variables
		String _numAxes = "NUM_" + _slave.getName().replaceAll(" ", "_").toUpperCase() + "_AXES";

		String _axisName = _slave.getName().replaceAll(" ", "_");
		String _tmpChar = Character.toLowerCase(_axisName.charAt(0)) + "";
		_axisName = "_" + _tmpChar + _axisName.substring(1);

		String _fcReadData = _fileToString(
				new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesReadDataBlock.h"));
		String _fcReadParams = "";

		for (PDO _pdo : _slave.getTxPdo()) {
			if (_pdo.getEnable() == true) {
				for (Entry _entry : _pdo.getEntry()) {
					// check if entry is inside pdo or not
					if (_entry.getName() != null) {
						for (Domain _domain : _domainList) {
							if (_domain.indexOf(_entry) != -1) {
								// construct data type
								String _entryType = _entry.getDataType();
								switch (_entryType) {
								case "INT8":
								case "SINT":
									_entryType = "S8";
									break;
								case "INT16":
								case "INT":
									_entryType = "S16";
									break;
								case "INT32":
								case "DINT":
									_entryType = "S32";
									break;
								case "INT64":
								case "LINT":
									_entryType = "S64";
									break;
								case "UINT8":
								case "USINT":
									_entryType = "U8";
									break;
								case "UINT16":
								case "UINT":
									_entryType = "U16";
									break;
								case "UINT32":
								case "UDINT":
									_entryType = "U32";
									break;
								case "UINT64":
								case "ULINT":
									_entryType = "U64";
									break;
								default:
								}
								String _fcRdEntry = _fileToString(new File(_templatePath
										+ "TemplateSystemInterface_EtherCAT_EcatAxesReadParamsBlock.h"));

								// check if bit length == 1
								if (_entry.getBitLen().equals("1") || _entry.getBitLen().equals("0x1")
										|| _entry.getBitLen().equals("0x01")) {
									// A bit length written as 1, 0x1 or 0x01 switches to the bit
									// template and type BIT. Any other spelling, such as 0x0001,
									// keeps the normal template.
									_entryType = "BIT";
									_fcRdEntry = _fileToString(new File(_templatePath
											+ "TemplateSystemInterface_EtherCAT_EcatAxesReadBitParamsBlock.h"));
								}

								_fcRdEntry = _fcRdEntry.replace("[!ECAT_ENTRY_NAME]",
										_replaceLast(_entry.getName().replaceAll(" ", ""), "\n", ""));
								_fcRdEntry = _fcRdEntry.replace("[!ECAT_ENTRY_TYPE]",
										_replaceLast(_entryType, "\n", ""));
								_fcRdEntry = _fcRdEntry.replace("[!ECAT_AXIS_VAR]",
										_replaceLast(_axisName, "\n", ""));

								// Joined with two tabs; each template already ends in a line
								// separator.
								_fcReadParams += _fcRdEntry + "\t\t";
							}
						}
					}
				}
			}
		}

		_fcReadData = _fcReadData.replace("[!ECAT_AXIS_VAR]", _replaceLast(_axisName, "\n", ""));
		_fcReadData = _fcReadData.replace("[!NUM_AXIS_VAR]", _replaceLast(_numAxes, "\n", ""));
		_fcReadData = _fcReadData.replace("[!ECAT_AXES_READ_PARAMS_BLOCK]", _replaceLast(_fcReadParams, "\n", ""));

		return _fcReadData;
	}

	/**
	 * Picks the CoE write template when any named RxPDO entry in some domain has an index
	 * containing either fixed pattern tested here, and returns at the first such match. A type
	 * with no match gets the non-CoE template.
	 */
	private String _generateWriteDataBlock(Device _slave) {
		for (PDO _pdo : _slave.getRxPdo()) {
			if (_pdo.getEnable() == true) {
				for (Entry _entry : _pdo.getEntry()) {
					// check if entry is inside pdo or not
					if (_entry.getName() != null) {
						for (Domain _domain : _domainList) {
							if ((_domain.indexOf(_entry) != -1)
									&& ((_entry.getIndex().toLowerCase().indexOf("x6040") != -1)
											|| (_entry.getIndex().indexOf("24640") != -1))) {
								// CoE-based write data
								return _generateWriteCoEDataBlock(_slave);
							}
						}
					}
				}
			}
		}
		// non-CoE based write data
		return _generateWriteNonCoEDataBlock(_slave);
	}

	/**
	 * Same entry walk and type mapping as the read block, but over RxPDO entries and with the
	 * write templates. It adds no status or control word.
	 */
	private String _generateWriteNonCoEDataBlock(Device _slave) {
		// axis variables
		String _numAxes = "NUM_" + _slave.getName().replaceAll(" ", "_").toUpperCase() + "_AXES";

		String _axisName = _slave.getName().replaceAll(" ", "_");
		String _tmpChar = Character.toLowerCase(_axisName.charAt(0)) + "";
		_axisName = "_" + _tmpChar + _axisName.substring(1);

		String _fcWriteData = _fileToString(
				new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteDataBlock_NonCoE.h"));
		String _fcWriteParams = "";

		for (PDO _pdo : _slave.getRxPdo()) {
			if (_pdo.getEnable() == true) {
				for (Entry _entry : _pdo.getEntry()) {
					// check if entry is inside pdo or not
					if (_entry.getName() != null) {
						for (Domain _domain : _domainList) {
							if (_domain.indexOf(_entry) != -1) {
								// construct data type
								String _entryType = _entry.getDataType();
								switch (_entryType) {
								case "INT8":
								case "SINT":
									_entryType = "S8";
									break;
								case "INT16":
								case "INT":
									_entryType = "S16";
									break;
								case "INT32":
								case "DINT":
									_entryType = "S32";
									break;
								case "INT64":
								case "LINT":
									_entryType = "S64";
									break;
								case "UINT8":
								case "USINT":
									_entryType = "U8";
									break;
								case "UINT16":
								case "UINT":
									_entryType = "U16";
									break;
								case "UINT32":
								case "UDINT":
									_entryType = "U32";
									break;
								case "UINT64":
								case "ULINT":
									_entryType = "U64";
									break;
								default:
								}
								String _fcWtEntry = _fileToString(new File(_templatePath
										+ "TemplateSystemInterface_EtherCAT_EcatAxesWriteParamsBlock.h"));

								// check if bit length == 1
								if (_entry.getBitLen().equals("1") || _entry.getBitLen().equals("0x1")
										|| _entry.getBitLen().equals("0x01")) {
									_entryType = "BIT";
									_fcWtEntry = _fileToString(new File(_templatePath
											+ "TemplateSystemInterface_EtherCAT_EcatAxesWriteBitParamsBlock.h"));
								}

								_fcWtEntry = _fcWtEntry.replace("[!ECAT_ENTRY_NAME]",
										_replaceLast(_entry.getName().replaceAll(" ", ""), "\n", ""));
								_fcWtEntry = _fcWtEntry.replace("[!ECAT_ENTRY_TYPE]",
										_replaceLast(_entryType, "\n", ""));
								_fcWtEntry = _fcWtEntry.replace("[!ECAT_AXIS_VAR]",
										_replaceLast(_axisName, "\n", ""));

								_fcWriteParams += _fcWtEntry + "\t\t";
							}
						}
					}
				}
			}
		}

		_fcWriteData = _fcWriteData.replace("[!ECAT_AXIS_VAR]", _replaceLast(_axisName, "\n", ""));
		_fcWriteData = _fcWriteData.replace("[!NUM_AXIS_VAR]", _replaceLast(_numAxes, "\n", ""));
		_fcWriteData = _fcWriteData.replace("[!ECAT_AXES_WRITE_PARAMS_BLOCK]", _replaceLast(_fcWriteParams, "\n", ""));

		return _fcWriteData;
	}

	/**
	 * CoE write block: the status expression comes from a matching TxPDO entry and the control
	 * word from a matching RxPDO entry. Every in-domain RxPDO entry, the control word included, is
	 * also emitted as an ordinary write parameter.
	 */
	private String _generateWriteCoEDataBlock(Device _slave) {
		// axis variables
		String _numAxes = "NUM_" + _slave.getName().replaceAll(" ", "_").toUpperCase() + "_AXES";

		String _axisName = _slave.getName().replaceAll(" ", "_");
		String _tmpChar = Character.toLowerCase(_axisName.charAt(0)) + "";
		_axisName = "_" + _tmpChar + _axisName.substring(1);

		// Defaults when no entry matches: the literal 0 for the status and NULL for the control
		// word, written into the template as C text.
		String _axisStatWord = "0";
		String _axisCtrlWord = "NULL";
		String _fcWriteData = _fileToString(
				new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteDataBlock_CoE.h"));
		String _fcWriteParams = "";

		for (PDO _pdo : _slave.getTxPdo()) {
			if (_pdo.getEnable() == true) {
				for (Entry _entry : _pdo.getEntry()) {
					// check if entry is inside pdo or not
					if (_entry.getName() != null) {
						for (Domain _domain : _domainList) {
							if (_domain.indexOf(_entry) != -1) {
								// If several TxPDO entries or domains match, the last one in loop
								// order sets the expression, e.g. _arm[i].OutParam.StatusWord for
								// an entry named 'Status Word'.
								if ((_entry.getIndex().toLowerCase().indexOf("x6041") != -1)
										|| (_entry.getIndex().indexOf("24641") != -1)) {
									_axisStatWord = _axisName + "[i]" + ".OutParam."
											+ _entry.getName().replaceAll(" ", "");
								}
							}
						}
					}
				}
			}
		}

		for (PDO _pdo : _slave.getRxPdo()) {
			if (_pdo.getEnable() == true) {
				for (Entry _entry : _pdo.getEntry()) {
					// check if entry is inside pdo or not
					if (_entry.getName() != null) {
						for (Domain _domain : _domainList) {
							if (_domain.indexOf(_entry) != -1) {
								// construct data type
								String _entryType = _entry.getDataType();
								switch (_entryType) {
								case "INT8":
								case "SINT":
									_entryType = "S8";
									break;
								case "INT16":
								case "INT":
									_entryType = "S16";
									break;
								case "INT32":
								case "DINT":
									_entryType = "S32";
									break;
								case "INT64":
								case "LINT":
									_entryType = "S64";
									break;
								case "UINT8":
								case "USINT":
									_entryType = "U8";
									break;
								case "UINT16":
								case "UINT":
									_entryType = "U16";
									break;
								case "UINT32":
								case "UDINT":
									_entryType = "U32";
									break;
								case "UINT64":
								case "ULINT":
									_entryType = "U64";
									break;
								default:
								}
								String _fcWtEntry = _fileToString(new File(_templatePath
										+ "TemplateSystemInterface_EtherCAT_EcatAxesWriteParamsBlock.h"));

								// check if bit length == 1
								if (_entry.getBitLen().equals("1") || _entry.getBitLen().equals("0x1")
										|| _entry.getBitLen().equals("0x01")) {
									_entryType = "BIT";
									_fcWtEntry = _fileToString(new File(_templatePath
											+ "TemplateSystemInterface_EtherCAT_EcatAxesWriteBitParamsBlock.h"));
								}

								_fcWtEntry = _fcWtEntry.replace("[!ECAT_ENTRY_NAME]",
										_replaceLast(_entry.getName().replaceAll(" ", ""), "\n", ""));
								_fcWtEntry = _fcWtEntry.replace("[!ECAT_ENTRY_TYPE]",
										_replaceLast(_entryType, "\n", ""));
								_fcWtEntry = _fcWtEntry.replace("[!ECAT_AXIS_VAR]",
										_replaceLast(_axisName, "\n", ""));

								_fcWriteParams += _fcWtEntry + "\t\t";

								// Likewise the last matching RxPDO entry sets the control word
								// expression, e.g. _arm[i].InParam.ControlWord.
								if ((_entry.getIndex().toLowerCase().indexOf("x6040") != -1)
										|| (_entry.getIndex().indexOf("24640") != -1)) {
									_axisCtrlWord = _axisName + "[i]" + ".InParam."
											+ _entry.getName().replaceAll(" ", "");
								}
							}
						}
					}
				}
			}
		}

		_fcWriteData = _fcWriteData.replace("[!ECAT_AXIS_VAR]", _replaceLast(_axisName, "\n", ""));
		_fcWriteData = _fcWriteData.replace("[!NUM_AXIS_VAR]", _replaceLast(_numAxes, "\n", ""));
		_fcWriteData = _fcWriteData.replace("[!ECAT_AXIS_STATWORD]", _replaceLast(_axisStatWord, "\n", ""));
		_fcWriteData = _fcWriteData.replace("[!ECAT_AXIS_CTRLWORD]", _replaceLast(_axisCtrlWord, "\n", ""));
		_fcWriteData = _fcWriteData.replace("[!ECAT_AXES_WRITE_PARAMS_BLOCK]", _replaceLast(_fcWriteParams, "\n", ""));

		return _fcWriteData;
	}

	/**
	 * Builds one read SDO case for a key. The variable comes from the entry passed in, and one
	 * pointer fragment is added for every type whose read SDO list has the same index and
	 * sub-index, compared ignoring case.
	 */
	private String _generateReadSDOEntryBlock(Entry _entry) {
		String _entryName = _entry.getName().replaceAll(" ", "");
		String _tmpChar = Character.toLowerCase(_entryName.charAt(0)) + "";
		String _entryVar = "_" + _tmpChar + _entryName.substring(1);
		String _entryIdx = _entry.getIndex().toLowerCase() + "" + _entry.getSubIndex();
		String _entryType = _entry.getDataType();
		switch (_entryType) {
		case "SINT":
			_entryType = "INT8";
			break;
		case "INT":
			_entryType = "INT16";
			break;
		case "DINT":
			_entryType = "INT32";
			break;
		case "LINT":
			_entryType = "INT64";
			break;
		case "USINT":
			_entryType = "UINT8";
			break;
		case "UINT":
			_entryType = "UINT16";
			break;
		case "UDINT":
			_entryType = "UINT32";
			break;
		case "ULINT":
			_entryType = "UINT64";
			break;
		}

		String _fileContent = _fileToString(
				new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesReadSDOBlock.h"));
		_fileContent = _fileContent.replace("[!READ_ENTRY_TYPE]", _entryIdx);
		_fileContent = _fileContent.replace("[!ENTRY_DATA_TYPE]", _entryType);
		_fileContent = _fileContent.replace("[!DATA_VAR]", _entryVar);

		String _blkPtr = "";
		// Each matching type contributes its own SDO member name and S/U type, so types that share
		// a key but name it differently keep their own member names.
		for (Pair<Device, Integer> slaveTypeItem : _slaveTypeList) {
			for (Entry _sdoEntry : slaveTypeItem.getKey().getReadSdo()) {
				if (_sdoEntry.getIndex().equalsIgnoreCase(_entry.getIndex())
						&& _sdoEntry.getSubIndex().equalsIgnoreCase(_entry.getSubIndex())) {

					String _numAxes = "NUM_" + slaveTypeItem.getKey().getName().replaceAll(" ", "_").toUpperCase()
							+ "_AXES";

					String _axisName = slaveTypeItem.getKey().getName().replaceAll(" ", "_");
					String _tmpChar2 = Character.toLowerCase(_axisName.charAt(0)) + "";
					_axisName = "_" + _tmpChar2 + _axisName.substring(1);

					String _name = "sdo" + _sdoEntry.getName().replaceAll(" ", "");
					String _type = _sdoEntry.getDataType();
					switch (_type) {
					case "INT8":
					case "SINT":
						_type = "S8";
						break;
					case "INT16":
					case "INT":
						_type = "S16";
						break;
					case "INT32":
					case "DINT":
						_type = "S32";
						break;
					case "INT64":
					case "LINT":
						_type = "S64";
						break;
					case "UINT8":
					case "USINT":
						_type = "U8";
						break;
					case "UINT16":
					case "UINT":
						_type = "U16";
						break;
					case "UINT32":
					case "UDINT":
						_type = "U32";
						break;
					case "UINT64":
					case "ULINT":
						_type = "U64";
						break;
					default:
					}

					String _tmpBlk = _fileToString(
							new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesReadSDOPtrBlock.h"));

					_tmpBlk = _tmpBlk.replace("[!NUM_AXIS_VAR]", _numAxes);
					_tmpBlk = _tmpBlk.replace("[!ECAT_AXIS_VAR]", _axisName);
					_tmpBlk = _tmpBlk.replace("[!DATA_VAR]", _entryVar);
					_tmpBlk = _tmpBlk.replace("[!SDO_ENTRY_NAME]", _name);
					_tmpBlk = _tmpBlk.replace("[!SDO_ENTRY_TYPE]", _type);

					_blkPtr += _tmpBlk + "\n\t\t\t\t\t\t";
				}
			}
		}

		// The pointer block is inserted directly rather than through _replaceLast, so its trailing
		// newline and tabs stay.
		_fileContent = _fileContent.replace("[!ECAT_READ_SDO_PTR_BLOCK]", _blkPtr);

		return _fileContent;
	}

	/**
	 * Mirror of _generateReadSDOEntryBlock for write SDOs, with the write templates and each
	 * type's write SDO list.
	 */
	private String _generateWriteSDOEntryBlock(Entry _entry) {
		String _entryName = _entry.getName().replaceAll(" ", "");
		String _tmpChar = Character.toLowerCase(_entryName.charAt(0)) + "";
		String _entryVar = "_" + _tmpChar + _entryName.substring(1);
		String _entryIdx = _entry.getIndex().toLowerCase() + "" + _entry.getSubIndex();
		String _entryType = _entry.getDataType();
		switch (_entryType) {
		case "SINT":
			_entryType = "INT8";
			break;
		case "INT":
			_entryType = "INT16";
			break;
		case "DINT":
			_entryType = "INT32";
			break;
		case "LINT":
			_entryType = "INT64";
			break;
		case "USINT":
			_entryType = "UINT8";
			break;
		case "UINT":
			_entryType = "UINT16";
			break;
		case "UDINT":
			_entryType = "UINT32";
			break;
		case "ULINT":
			_entryType = "UINT64";
			break;
		}

		String _fileContent = _fileToString(
				new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteSDOBlock.h"));
		_fileContent = _fileContent.replace("[!WRITE_ENTRY_TYPE]", _entryIdx);
		_fileContent = _fileContent.replace("[!ENTRY_DATA_TYPE]", _entryType);
		_fileContent = _fileContent.replace("[!DATA_VAR]", _entryVar);

		String _blkPtr = "";
		for (Pair<Device, Integer> slaveTypeItem : _slaveTypeList) {
			for (Entry _sdoEntry : slaveTypeItem.getKey().getWriteSdo()) {
				if (_sdoEntry.getIndex().equalsIgnoreCase(_entry.getIndex())
						&& _sdoEntry.getSubIndex().equalsIgnoreCase(_entry.getSubIndex())) {

					String _numAxes = "NUM_" + slaveTypeItem.getKey().getName().replaceAll(" ", "_").toUpperCase()
							+ "_AXES";

					String _axisName = slaveTypeItem.getKey().getName().replaceAll(" ", "_");
					String _tmpChar2 = Character.toLowerCase(_axisName.charAt(0)) + "";
					_axisName = "_" + _tmpChar2 + _axisName.substring(1);

					String _name = "sdo" + _sdoEntry.getName().replaceAll(" ", "");
					String _type = _sdoEntry.getDataType();
					switch (_type) {
					case "INT8":
					case "SINT":
						_type = "S8";
						break;
					case "INT16":
					case "INT":
						_type = "S16";
						break;
					case "INT32":
					case "DINT":
						_type = "S32";
						break;
					case "INT64":
					case "LINT":
						_type = "S64";
						break;
					case "UINT8":
					case "USINT":
						_type = "U8";
						break;
					case "UINT16":
					case "UINT":
						_type = "U16";
						break;
					case "UINT32":
					case "UDINT":
						_type = "U32";
						break;
					case "UINT64":
					case "ULINT":
						_type = "U64";
						break;
					default:
					}

					String _tmpBlk = _fileToString(
							new File(_templatePath + "TemplateSystemInterface_EtherCAT_EcatAxesWriteSDOPtrBlock.h"));

					_tmpBlk = _tmpBlk.replace("[!NUM_AXIS_VAR]", _numAxes);
					_tmpBlk = _tmpBlk.replace("[!ECAT_AXIS_VAR]", _axisName);
					_tmpBlk = _tmpBlk.replace("[!DATA_VAR]", _entryVar);
					_tmpBlk = _tmpBlk.replace("[!SDO_ENTRY_NAME]", _name);
					_tmpBlk = _tmpBlk.replace("[!SDO_ENTRY_TYPE]", _type);

					_blkPtr += _tmpBlk + "\n\t\t\t\t\t\t";
				}
			}
		}

		_fileContent = _fileContent.replace("[!ECAT_WRITE_SDO_PTR_BLOCK]", _blkPtr);

		return _fileContent;
	}

	/**
	 * Returns the buffer-entry fragment for the first named entry in this type's enabled TxPDOs
	 * whose index and sub-index equal the given entry's, ignoring case. The data variable is an
	 * underscore plus the given entry's name with its first letter lowered, while the register
	 * name comes from this type's own entry.
	 */
	private String _findAxisReadAddEntry(Device _slave, Entry _readEntry) {
		String _numAxes = "NUM_" + _slave.getName().replaceAll(" ", "_").toUpperCase() + "_AXES";

		String _axisName = _slave.getName().replaceAll(" ", "_");
		String _tmpChar = Character.toLowerCase(_axisName.charAt(0)) + "";
		_axisName = "_" + _tmpChar + _axisName.substring(1);

		String _sdoName = _readEntry.getName().replaceAll(" ", "");
		String _tmpChar2 = Character.toLowerCase(_sdoName.charAt(0)) + "";
		_sdoName = "_" + _tmpChar2 + _sdoName.substring(1);

		String _fileContent = "";
		for (PDO _pdo : _slave.getTxPdo()) {
			if (_pdo.getEnable() == true) {
				for (Entry _entry : _pdo.getEntry()) {
					// The match is by key only, not by name or domain, so this type's entry is
					// picked up even when it is outside every domain.
					if ((_entry.getName() != null)
							&& _entry.getIndex().toLowerCase().equals(_readEntry.getIndex().toLowerCase())
							&& _entry.getSubIndex().toLowerCase().equals(_readEntry.getSubIndex().toLowerCase())) {

						_fileContent = _fileToString(new File(_templatePath
								+ "TemplateSystemInterface_EtherCAT_EcatAxesReadBufferEntryBlock.h"));

						_fileContent = _fileContent.replace("[!NUM_AXIS_VAR]", _numAxes);
						_fileContent = _fileContent.replace("[!DATA_VAR]", _sdoName);
						_fileContent = _fileContent.replace("[!ECAT_AXIS_VAR]", _axisName);
						_fileContent = _fileContent.replace("[!REGISTER_ENTRY_NAME]",
								_entry.getName().replaceAll(" ", ""));

						return _fileContent;
					}
				}
			}
		}
		// An empty string means no match; the caller skips empty results.
		return _fileContent;
	}

	/**
	 * Write-side mirror of _findAxisReadAddEntry, searching this type's enabled RxPDOs and using
	 * the write buffer-entry template.
	 */
	private String _findAxisWriteAddEntry(Device _slave, Entry _writeEntry) {
		String _numAxes = "NUM_" + _slave.getName().replaceAll(" ", "_").toUpperCase() + "_AXES";

		String _axisName = _slave.getName().replaceAll(" ", "_");
		String _tmpChar = Character.toLowerCase(_axisName.charAt(0)) + "";
		_axisName = "_" + _tmpChar + _axisName.substring(1);

		String _sdoName = _writeEntry.getName().replaceAll(" ", "");
		String _tmpChar2 = Character.toLowerCase(_sdoName.charAt(0)) + "";
		_sdoName = "_" + _tmpChar2 + _sdoName.substring(1);

		String _fileContent = "";
		for (PDO _pdo : _slave.getRxPdo()) {
			if (_pdo.getEnable() == true) {
				for (Entry _entry : _pdo.getEntry()) {
					if ((_entry.getName() != null)
							&& _entry.getIndex().toLowerCase().equals(_writeEntry.getIndex().toLowerCase())
							&& _entry.getSubIndex().toLowerCase().equals(_writeEntry.getSubIndex().toLowerCase())) {

						_fileContent = _fileToString(new File(_templatePath
								+ "TemplateSystemInterface_EtherCAT_EcatAxesWriteBufferEntryBlock.h"));

						_fileContent = _fileContent.replace("[!NUM_AXIS_VAR]", _numAxes);
						_fileContent = _fileContent.replace("[!DATA_VAR]", _sdoName);
						_fileContent = _fileContent.replace("[!ECAT_AXIS_VAR]", _axisName);
						_fileContent = _fileContent.replace("[!REGISTER_ENTRY_NAME]",
								_entry.getName().replaceAll(" ", ""));

						return _fileContent;
					}
				}
			}
		}
		return _fileContent;
	}

	/**
	 * Produces the structure fields for the named entries of enabled RxPDOs that lie in some
	 * domain, one line per matching domain.
	 */
	private String _generateAxisInEntries(Device _slave) {
		String _axisInEntries = "";
		for (PDO _pdo : _slave.getRxPdo()) {
			if (_pdo.getEnable() == true) {
				for (Entry _entry : _pdo.getEntry()) {
					// check if entry is inside pdo or not
					if (_entry.getName() != null) {
						for (Domain _domain : _domainList) {
							if (_domain.indexOf(_entry) != -1) {
								String _entryType = _entry.getDataType();
								switch (_entryType) {
								case "SINT":
									_entryType = "INT8";
									break;
								case "INT":
									_entryType = "INT16";
									break;
								case "DINT":
									_entryType = "INT32";
									break;
								case "LINT":
									_entryType = "INT64";
									break;
								case "USINT":
								// BYTE also maps to UINT8 here and in the out-entries mapping. The
								// main-function and SDO mappings have no BYTE case, so BYTE passes
								// through unchanged there.
								case "BYTE":
									_entryType = "UINT8";
									break;
								case "UINT":
									_entryType = "UINT16";
									break;
								case "UDINT":
									_entryType = "UINT32";
									break;
								case "ULINT":
									_entryType = "UINT64";
									break;
								}
								// Each field carries its index as a trailing C comment. An entry
								// 'Target Value' of type DINT at 0x2000 gives
								// 'INT32\t\tTargetValue; \t// 0x2000'.
								_axisInEntries += _entryType + "\t\t" + _entry.getName().replace(" ", "") + "; "
										+ "\t// " + _entry.getIndex() + "\n\t\t\t\t";
							}
						}
					}
				}
			}
		}

		return _axisInEntries;
	}

	/**
	 * Same as _generateAxisInEntries but over the TxPDO entries, which become the structure's out
	 * fields.
	 */
	private String _generateAxisOutEntries(Device _slave) {
		String _axisOutEntries = "";
		for (PDO _pdo : _slave.getTxPdo()) {
			if (_pdo.getEnable() == true) {
				for (Entry _entry : _pdo.getEntry()) {
					// check if entry is inside pdo or not
					if (_entry.getName() != null) {
						for (Domain _domain : _domainList) {
							if (_domain.indexOf(_entry) != -1) {
								String _entryType = _entry.getDataType();
								switch (_entryType) {
								case "SINT":
									_entryType = "INT8";
									break;
								case "INT":
									_entryType = "INT16";
									break;
								case "DINT":
									_entryType = "INT32";
									break;
								case "LINT":
									_entryType = "INT64";
									break;
								case "USINT":
								case "BYTE":
									_entryType = "UINT8";
									break;
								case "UINT":
									_entryType = "UINT16";
									break;
								case "UDINT":
									_entryType = "UINT32";
									break;
								case "ULINT":
									_entryType = "UINT64";
									break;
								}
								_axisOutEntries += _entryType + "\t\t" + _entry.getName().replace(" ", "") + "; "
										+ "\t// " + _entry.getIndex() + "\n\t\t\t\t";
							}
						}
					}
				}
			}
		}

		return _axisOutEntries;
	}

	/**
	 * Declares a UINT32 byte offset off<Name> and bit offset bitoff<Name> for each in-domain entry
	 * of enabled PDOs, RxPDO entries before TxPDO entries.
	 */
	private String _generateDecEntryOffset(Device _slave) {
		String _inOffsets = "";
		String _inBitOffsets = "";
		for (PDO _pdo : _slave.getRxPdo()) {
			if (_pdo.getEnable() == true) {
				for (Entry _entry : _pdo.getEntry()) {
					// check if entry is inside pdo or not
					if (_entry.getName() != null) {
						for (Domain _domain : _domainList) {
							if (_domain.indexOf(_entry) != -1) {
								_inOffsets += "UINT32 " + "off" + _entry.getName().replaceAll(" ", "") + ";\n\t\t\t\t";
								_inBitOffsets += "UINT32 " + "bitoff" + _entry.getName().replaceAll(" ", "")
										+ ";\n\t\t\t\t";
							}
						}
					}
				}
			}
		}
		String _outOffsets = "";
		String _outBitOffsets = "";
		for (PDO _pdo : _slave.getTxPdo()) {
			if (_pdo.getEnable() == true) {
				for (Entry _entry : _pdo.getEntry()) {
					// check if entry is inside pdo or not
					if (_entry.getName() != null) {
						for (Domain _domain : _domainList) {
							if (_domain.indexOf(_entry) != -1) {
								_outOffsets += "UINT32 " + "off" + _entry.getName().replaceAll(" ", "") + ";\n\t\t\t\t";
								_outBitOffsets += "UINT32 " + "bitoff" + _entry.getName().replaceAll(" ", "")
										+ ";\n\t\t\t\t";
							}
						}
					}
				}
			}
		}
		// all byte offsets first, then all bit offsets
		return _inOffsets + _outOffsets + _inBitOffsets + _outBitOffsets;
	}

	/**
	 * Declares an SDO_REG member sdo<Name> for every read SDO and then every write SDO. No domain
	 * or enable check applies to SDOs.
	 */
	private String _generateDecSDOPointer(Device _slave) {
		String _sdoPtrs = "";
		for (Entry _entry : _slave.getReadSdo()) {
			_sdoPtrs += "SDO_REG " + "sdo" + _entry.getName().replaceAll(" ", "") + ";\n\t\t\t\t";
		}
		for (Entry _entry : _slave.getWriteSdo()) {
			_sdoPtrs += "SDO_REG " + "sdo" + _entry.getName().replaceAll(" ", "") + ";\n\t\t\t\t";
		}
		return _sdoPtrs;
	}

	/**
	 * Produces the PDO header, the exposed entry arrays and the hidden PDO and sync arrays,
	 * calling _generateSlaveConfiguration once per distinct parent type.
	 */
	private void _generateBundleSlaveConfiguration() {
		_pdoHeader = _fileToString(new File(_templatePath + "TemplatePDOConfig.h"));
		_pdoSourceExposed = _fileToString(new File(_templatePath + "TemplatePDOConfig.c"));
		_pdoSourceHidden = "";

		List<Device> _combinedSlaveList = new ArrayList<Device>(_workspaceSlaveList);
		// Sorts by parent name only. Collections.sort is stable, so devices of one type keep their
		// workspace order, which does not affect the output here since only the parent is passed
		// on.
		Collections.sort(_combinedSlaveList, new Comparator<Device>() {
			@Override
			public int compare(Device left, Device right) {
				return left.getParentSlave().getName().compareTo(right.getParentSlave().getName());
			}

		});
		int errCnt = 0;
		// Seeds the run with the first parent. Parents A, A, B trigger a call for A when B appears
		// and a call for B after the loop.
		Device curSlave = _combinedSlaveList.get(0).getParentSlave();
		for (Device newSlave : _combinedSlaveList) {
			if (newSlave.getParentSlave().getName().equals(curSlave.getName()) == false) {
				_generateSlaveConfiguration(curSlave);
				curSlave = newSlave.getParentSlave();

			}
		}
		// The final run is never closed inside the loop, so it is configured here.
		_generateSlaveConfiguration(curSlave);
	}

	/**
	 * Writes the entry, PDO and sync arrays for one type. Entries and PDOs are numbered in the
	 * order sync managers are visited, so each PDO points at its first entry and each sync at its
	 * first PDO through a running offset.
	 */
	private void _generateSlaveConfiguration(Device _slave) {
		String _vendor = "";
		// Same first-word rule as the ConfigSlave and domain registration fragments, so their
		// vendor macro names resolve to the #define below.
		if (_slave.getVendor().getName().indexOf(' ') != -1) {
			_vendor = _slave.getVendor().getName().substring(0, _slave.getVendor().getName().indexOf(' '));
		} else
			_vendor = _slave.getVendor().getName();

		// get pdo entry config
		String _slaveName = _slave.getName().replaceAll(" ", "_");
		// Array names come from the type name, e.g. 'Drive X' gives Drive_X_pdo_entries,
		// Drive_X_pdos and Drive_X_syncs.
		String _pdoEntriesName = _slaveName + "_pdo_entries";
		String _pdoEntries = "ec_pdo_entry_info_t " + _pdoEntriesName + "[] = \n{ \n";
		String _pdosName = _slaveName + "_pdos";
		String _pdos = "ec_pdo_info_t " + _pdosName + "[] = \n" + "{ \n";
		String _syncsName = _slaveName + "_syncs";
		String _syncs = "ec_sync_info_t " + _syncsName + "[] = \n" + "{ \n";
		// set sync direction
		String _dirs[] = { "EC_DIR_OUTPUT", "EC_DIR_INPUT	" };
		// Directions alternate by sync index, even output and odd input. A type without RxPDOs
		// gets input for both, and one without TxPDOs gets output for both. The tab inside the
		// input string only pads the column.
		if (_slave.getRxPdo().size() == 0)
			_dirs[0] = "EC_DIR_INPUT	";
		else if (_slave.getTxPdo().size() == 0)
			_dirs[1] = "EC_DIR_OUTPUT";

		// szEntry and szPdo are running totals over the whole type; szPdoAtSync marks where the
		// current sync's PDOs start.
		int syncIndex = 0;
		int szPdoAtSync = 0;
		int szEntry = 0;
		int szPdo = 0;

		// pdos
		for (Sm sm : _slave.getSm()) {
			// The sync index as text is compared with each PDO's sm string, so a PDO whose sm
			// matches no sync manager position is left out entirely.
			String _smIndex = syncIndex + "";
			int szPdoList = 0;
			String _wdMode = "EC_WD_DEFAULT";

			// rx pdos assigned to this sync manager
			for (PDO pdo : _slave.getRxPdo()) {
				// Within one sync, enabled RxPDOs are listed before TxPDOs. A sync with one RxPDO
				// of 3 entries followed by one TxPDO points the TxPDO at entries + 3.
				if ((pdo.getEnable() == true) && pdo.getSm().equals(_smIndex)) {
					szPdoList++;
					_pdos += "\t{" + pdo.getIndex() + ",	" + pdo.getEntry().size() + ",	"
							+ _pdoEntriesName + " + " + szEntry + "},	/* RxPDO " + pdo.getName() + " "
							+ "*/" + "\n";
					// The model objects are updated in place with their array positions and an
					// interface name, so generation changes the PDO and entry objects as a side
					// effect.
					pdo.setArrayIndex(szPdo);
					pdo.setEntryIndex(szEntry);
					pdo.setInterfaceName(_slaveName + "_" + pdo.getIndex());

					int entryIndex = 0;
					for (Entry entry : pdo.getEntry()) {
						_pdoEntries += "\t{" + entry.getIndex() + ",	" + entry.getSubIndex() + ",	"
								+ entry.getBitLen() + "}," + "	/* " + entry.getName() + " */\n";
						entry.setArrayIndex(entryIndex);
						entryIndex++;
						szEntry++;
					}
					szPdo++;
				}
			}

			// tx pdos assigned to this sync manager
			for (PDO pdo : _slave.getTxPdo()) {
				if ((pdo.getEnable() == true) && pdo.getSm().equals(_smIndex)) {
					szPdoList++;
					_pdos += "\t{" + pdo.getIndex() + ",	" + pdo.getEntry().size() + ",	"
							+ _pdoEntriesName + " + " + szEntry + "},	/* TxPDO " + pdo.getName() + " "
							+ "*/" + "\n";
					pdo.setArrayIndex(szPdo);
					pdo.setEntryIndex(szEntry);
					pdo.setInterfaceName(_slaveName + "_" + pdo.getIndex());

					int entryIndex = 0;
					for (Entry entry : pdo.getEntry()) {
						_pdoEntries += "\t{" + entry.getIndex() + ",	" + entry.getSubIndex() + ",	"
								+ entry.getBitLen() + "}," + "	/* " + entry.getName() + " */\n";
						entry.setArrayIndex(entryIndex);
						entryIndex++;
						szEntry++;
					}
					szPdo++;
				}
			}
			// A sync with PDOs points at <Type>_pdos plus its start offset; one without PDOs gets
			// NULL and a count of 0.
			_syncs += "\t{" + syncIndex + ", " + _dirs[syncIndex % 2] + ", " + szPdoList + ", ";
			if (szPdoList > 0) {
				_syncs += _slaveName + "_pdos" + " + " + szPdoAtSync + ", ";
			} else {
				_syncs += "NULL" + ", ";
			}
			_syncs += _wdMode + "}, \n";

			// Advances the start so the next sync points past this sync's PDOs, e.g. 2 PDOs here
			// make the next sync use _pdos + 2.
			szPdoAtSync += szPdoList;
			syncIndex++;
		}

		_pdoEntries += "};\n\n";
		_pdos += "};\n\n";
		_syncs += "	{0xff} \n" + " };\n\n";

		// update header file
		_pdoHeader += "// Vendor ID & Product Code \n";
		// Each type adds its own vendor #define, so two types from the same vendor repeat the same
		// macro line.
		_pdoHeader += "#define " + _vendor + " " + _slave.getVendor().getId() + " \n";
		_pdoHeader += "#define " + _slaveName + " " + _slave.getType().getProductCode() + " \n\n";
		_pdoHeader += "extern ec_pdo_entry_info_t " + _slaveName + "_pdo_entries[]; \n\n";

		// Entry arrays go to PDOConfig.c, which the header declares extern. The PDO and sync
		// arrays reach only the interface source.
		_pdoSourceExposed += _pdoEntries;
		_pdoSourceHidden += _pdos;
		_pdoSourceHidden += _syncs;
	}

	/**
	 * The control socket header is copied from its template unchanged.
	 */
	private void _generateCoEControlSocket() {
		_ecatControlSocketHeader = _fileToString(new File(_templatePath + "TemplateEcatControlSocket.h"));
	}

	/**
	 * Each content step runs before its template is loaded, because it only supplies the
	 * placeholder value.
	 */
	private void _generateCoEDataSocket() {

		_generateCoEDataSocketHeader();

		_ecatDataSocketHeader = _fileToString(new File(_templatePath + "TemplateDataSocket.h"));

		_ecatDataSocketHeader = _ecatDataSocketHeader.replace("[!NUM_JOINT_DEF]", _replaceLast(_defNumJoint, "\n", ""));

		_generateCoEDataSocketSource();
		_ecatDataSocketSource = _fileToString(new File(_templatePath + "TemplateDataSocket.cpp"));

		_ecatDataSocketSource = _ecatDataSocketSource.replace("[!CHANNEL_ARRAY_BLOCK]",
				_replaceLast(_blkChannelArray, "\n", ""));

	}

	private void _generateCoEDataSocketHeader() {
		// Counts individual workspace slaves, not types: four slaves give NUM_JOINT = 4,.
		_defNumJoint = "NUM_JOINT = " + _workspaceSlaveList.size() + ",";
	}

	/**
	 * Builds two channel fragments, each listing consecutive indices offset by the slave count.
	 * With 3 slaves, channel 0 lists '0, 1, 2, ' and channel 1 lists '3, 4, 5, '. _replaceLast
	 * finds no newline in these lists, so the trailing comma and space stay.
	 */
	private void _generateCoEDataSocketSource() {
		_blkChannelArray = "";
		int _channelNum = 2;
		for (int ch = 0; ch < _channelNum; ch++) {
			String _arrayIdx = "";
			for (int i = 0; i < _workspaceSlaveList.size(); i++) {
				// ch * size shifts each channel's indices past those of the previous channel.
				int _idx = i + ch * _workspaceSlaveList.size();
				_arrayIdx += _idx + ", ";
			}
			String _tmpContent = _fileToString(
					new File(_templatePath + "TemplateDataSocket_ChannelArrayBlock.cpp"));

			_tmpContent = _tmpContent.replace("[!CHANNEL_INDEX]", _replaceLast(ch + "", "\n", ""));
			_tmpContent = _tmpContent.replace("[!INDEX_ARRAY]", _replaceLast(_arrayIdx, "\n", ""));

			_blkChannelArray += _tmpContent + "\n\t\t";
		}
	}

	/**
	 * Reads a template line by line and rejoins the lines with the platform line separator, so
	 * each result ends with one separator. On an IOException, including a missing template, it
	 * posts a message and returns what was read so far, often an empty string, and generation
	 * carries on with that text.
	 */
	private String _fileToString(File _file) {
		StringBuilder _stringBuilder = new StringBuilder();

		try {
			BufferedReader bReader = new BufferedReader(new FileReader(_file));
			try {
				String line = null;
				while ((line = bReader.readLine()) != null) {
					// On a platform whose separator is CRLF, _replaceLast later removes only the
					// \n of the final separator, leaving the \r.
					_stringBuilder.append(line).append(System.getProperty("line.separator"));
				}
			} finally {
				bReader.close();
			}
		} catch (IOException e) {
			// Logged once per failed template, so a missing template folder produces one message
			// per load attempt.
			_printOutputMessage("Template files not found!");
			e.printStackTrace();
		}

		return _stringBuilder.toString();
	}

	/**
	 * Replaces the last occurrence wherever it falls, not just a trailing one: 'a;\n\tb;\n\t\t'
	 * becomes 'a;\n\tb;\t\t'. Callers use it to drop the final newline of an accumulated block so
	 * the template line holding the placeholder supplies the line end. If the substring is absent,
	 * the input is returned unchanged.
	 */
	private String _replaceLast(String _string, String _subString, String _replaceString) {
		String replacement = _string;
		// lastIndexOf makes this the final occurrence; a null input throws NullPointerException
		// here.
		int index = _string.lastIndexOf(_subString);
		if (index != -1) {
			StringBuilder builder = new StringBuilder(_string);
			builder.replace(index, index + _subString.length(), _replaceString);
			replacement = builder.toString();
		}
		return replacement;
	}

	/**
	 * Orders devices by parent name, then by alias, then by position for equal aliases. Every
	 * per-type array index derives from this order, so any two places that compute indices must
	 * sort the same way.
	 */
	private void _sortSlaveCombinedList(List<Device> _combinedSlaveList) {
		Collections.sort(_combinedSlaveList, new Comparator<Device>() {
			@Override
			public int compare(Device left, Device right) {
				int arrVal = left.getParentSlave().getName().compareTo(right.getParentSlave().getName());
				if (arrVal != 0)
					return arrVal;

				// Ordering by subtraction, e.g. positions 5 and 2 give 3, so the device at 2 sorts
				// first.
				if (left.getAlias() == right.getAlias())
					return left.getPosition() - right.getPosition();
				else
					return left.getAlias() - right.getAlias();
			}
		});
	}

	/**
	 * Reports whether the entry's key is in the fixed list below. Callers use it only to leave
	 * those entries out of the arrays, buffer calls and prints generated for main.cpp.
	 */
	private boolean _isRedundantEntries(Entry _entry) {
		// The key is built as elsewhere, and the match is exact: an upper-case hex digit in the
		// sub-index, or an index written in another base, does not match.
		String _idx = _entry.getIndex().toLowerCase() + "" + _entry.getSubIndex();
		if (_idx.equals("0x60410"))
			return true;
		if (_idx.equals("0x60640"))
			return true;
		if (_idx.equals("0x606c0"))
			return true;
		if (_idx.equals("0x60770"))
			return true;
		if (_idx.equals("0x60610"))
			return true;
		if (_idx.equals("0x60400"))
			return true;
		if (_idx.equals("0x607a0"))
			return true;
		if (_idx.equals("0x60ff0"))
			return true;
		if (_idx.equals("0x60710"))
			return true;
		if (_idx.equals("0x60600"))
			return true;
		return false;
	}

	/**
	 * Deletes children before the directory itself, since File.delete cannot remove a non-empty
	 * directory. A path that does not exist is neither a directory nor deletable, so it only
	 * produces the failure message.
	 */
	void _deleteDirectory(File dir) {
		if (dir.isDirectory()) {
			File[] innerFiles = dir.listFiles();
			for (File _file : innerFiles)
				_deleteDirectory(_file);
		}
		if (dir.delete() == false)
			_printOutputMessage("Failed to delete file: " + dir);
	}

	/**
	 * Takes the directory and system name from the chosen save path, then writes and builds on a
	 * new thread so the FX thread is not blocked. C:\work\My Arm.h gives the directory C:\work\
	 * and the name My_Arm.h, extension included. The interface class name set during generation is
	 * not recomputed.
	 */
	@FXML
	private void _exportConfiguration() {
		final FileChooser _fileChooser = new FileChooser();
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("C/C++ Header files (*.h)", "*.h");
		_fileChooser.getExtensionFilters().add(extFilter);
		// Proposes the current system name as the file name.
		_fileChooser.setInitialFileName(_systemName);

		File file = _fileChooser.showSaveDialog(_stage);
		if (file != null) {
			String _path = file.getAbsolutePath();
			System.out.println(_path);

			// Splits at the last backslash if the path contains any, otherwise at the last slash.
			// The directory keeps that separator at its end.
			if (_path.indexOf("\\") != -1) {
				_exportDir = _path.substring(0, _path.lastIndexOf("\\")) + "\\";
				_systemName = _path.substring(_path.lastIndexOf("\\") + 1, _path.length()).replaceAll(" ", "_");
			} else {
				_exportDir = _path.substring(0, _path.lastIndexOf("/")) + "/";
				_systemName = _path.substring(_path.lastIndexOf("/") + 1, _path.length()).replaceAll(" ", "_");
			}
			System.out.println(_exportDir + "\n" + _systemName);

			// _exportToFiles runs first because _compileLib executes the build script it writes.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					_exportToFiles();
					_compileLib();
				}
			});
			thread.start();
		}
	}

	/**
	 * Writes every stored text: the library sources, Eclipse files and settings under EcatSystem,
	 * and main.cpp, the sockets, the top-level project and the build script directly in the export
	 * directory. An IOException stops at the failing file, leaving the earlier files written.
	 */
	private void _exportToFiles() {
		try {
			// mkdir creates only the last path level; the export directory itself comes from the
			// save dialog.
			File tmpDir = new File(_exportDir + "/EcatSystem");
			if (!tmpDir.exists())
				tmpDir.mkdir();
			tmpDir = new File(_exportDir + "/.settings");
			if (!tmpDir.exists())
				tmpDir.mkdir();
			tmpDir = new File(_exportDir + "/EcatSystem/.settings");
			if (!tmpDir.exists())
				tmpDir.mkdir();

			File headerFile = new File(_exportDir + "/EcatSystem/PDOConfig.h");
			FileWriter fw = new FileWriter(headerFile);
			fw.write(_pdoHeader);
			fw.close();

			File sourceFile = new File(_exportDir + "/EcatSystem/PDOConfig.c");
			fw = new FileWriter(sourceFile);
			fw.write(_pdoSourceExposed);
			fw.close();

			headerFile = new File(_exportDir + "/EcatSystem/" + _nameSystemInterface + ".h");
			fw = new FileWriter(headerFile);
			fw.write(_systemInterfaceHeader);
			fw.close();

			sourceFile = new File(_exportDir + "/EcatSystem/" + _nameSystemInterface + ".cpp");
			fw = new FileWriter(sourceFile);
			fw.write(_systemInterfaceSource);
			fw.close();

			headerFile = new File(_exportDir + "/EcatSystem/.cproject");
			fw = new FileWriter(headerFile);
			fw.write(_eclipseCProjectEcatLib);
			fw.close();

			headerFile = new File(_exportDir + "/EcatSystem/.project");
			fw = new FileWriter(headerFile);
			fw.write(_eclipseProjectEcatLib);
			fw.close();

			headerFile = new File(_exportDir + "main.cpp");
			fw = new FileWriter(headerFile);
			fw.write(_ecatMain);
			fw.close();

			headerFile = new File(_exportDir + "EcatDataSocket.h");
			fw = new FileWriter(headerFile);
			fw.write(_ecatDataSocketHeader);
			fw.close();

			headerFile = new File(_exportDir + "EcatControlSocket.h");
			fw = new FileWriter(headerFile);
			fw.write(_ecatControlSocketHeader);
			fw.close();

			sourceFile = new File(_exportDir + "EcatDataSocket.cpp");
			fw = new FileWriter(sourceFile);
			fw.write(_ecatDataSocketSource);
			fw.close();

			headerFile = new File(_exportDir + ".cproject");
			fw = new FileWriter(headerFile);
			fw.write(_eclipseCProject);
			fw.close();

			headerFile = new File(_exportDir + ".project");
			fw = new FileWriter(headerFile);
			fw.write(_eclipseProject);
			fw.close();

			sourceFile = new File(_exportDir + ".settings/org.eclipse.cdt.core.prefs");
			fw = new FileWriter(sourceFile);
			fw.write(_eclipseSettingCore);
			fw.close();

			sourceFile = new File(_exportDir + ".settings/org.eclipse.cdt.managedbuilder.core.prefs");
			fw = new FileWriter(sourceFile);
			fw.write(_eclipseSettingBuilder);
			fw.close();

			// The library folder receives the same settings texts as the top-level project.
			sourceFile = new File(_exportDir + "/EcatSystem/.settings/org.eclipse.cdt.core.prefs");
			fw = new FileWriter(sourceFile);
			fw.write(_eclipseSettingCore);
			fw.close();

			sourceFile = new File(_exportDir + "/EcatSystem/.settings/org.eclipse.cdt.managedbuilder.core.prefs");
			fw = new FileWriter(sourceFile);
			fw.write(_eclipseSettingBuilder);
			fw.close();

			// build bat
			_eclipseBuildBat = _fileToString(new File(_templatePath + "TemplateEclipse_Build.bat"));
			// Uses the directory from the save dialog and, below, the system name after the dialog
			// renamed it.
			_eclipseBuildBat = _eclipseBuildBat.replace("[!EXPORT_PATH]", _replaceLast(_exportDir, "\n", ""));
			// The Eclipse location comes from the NRMK_ECLIPSE_PATH environment variable. If it is
			// unset, getenv returns null and _replaceLast throws NullPointerException, which the
			// IOException handler does not catch.
			_eclipseBuildBat = _eclipseBuildBat.replace("[!ECLIPSE_PATH]",
					_replaceLast(System.getenv("NRMK_ECLIPSE_PATH"), "\n", ""));
			_eclipseBuildBat = _eclipseBuildBat.replace("[!SYSTEM_INTERFACE_NAME]",
					_replaceLast(_systemName, "\n", ""));

			headerFile = new File(_exportDir + "ecatlib_build.bat");
			fw = new FileWriter(headerFile);
			fw.write(_eclipseBuildBat);
			fw.close();

			_printOutputMessage("EXPORT_PATH: " + _exportDir);
			_printOutputMessage("ECLIPSE_PATH: " + System.getenv("NRMK_ECLIPSE_PATH"));
		} catch (IOException e) {
			_printOutputMessage("File not found!");
			e.printStackTrace();
		}
	}

	/**
	 * Runs the generated build script and waits for it to exit. It then copies the Release and
	 * Debug libraries up into EcatSystem and removes build leftovers. Any exception, including a
	 * library missing after a failed build, is shown in the output area and ends the method at
	 * that point.
	 */
	private void _compileLib() {
		// compile EtherCAT library
		try {
			// The script path is always joined with a backslash, matching the Windows batch file
			// written by _exportToFiles.
			String _cmd = _exportDir + "\\ecatlib_build.bat";

			// The path is one argument, spaces and all, and errors join the output.
			Process p = new ProcessBuilder(_cmd).redirectErrorStream(true).start();
			new Thread(new Runnable() {
				public void run() {
					// The build output and errors are drained on their own thread while waitFor
					// blocks. This keeps a full pipe from stalling the process.
					BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String line = null;

					try {
						while ((line = input.readLine()) != null)
							_printOutputMessage(line);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
			// waitFor returns when the process exits; the reader thread may still be posting the
			// last output lines.
			p.waitFor();

			// move .a file
			Files.copy(new File(_exportDir + "\\EcatSystem\\Release\\lib" + _systemName + "Lib.a").toPath(),
					new File(_exportDir + "\\EcatSystem\\lib" + _systemName + "Lib.a").toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			// The Debug build's library carries a d suffix. If either library is missing,
			// Files.copy throws and none of the cleanup below runs.
			Files.copy(new File(_exportDir + "\\EcatSystem\\Debug\\lib" + _systemName + "Libd.a").toPath(),
					new File(_exportDir + "\\EcatSystem\\lib" + _systemName + "Libd.a").toPath(),
					StandardCopyOption.REPLACE_EXISTING);

			// delete bin dirs
			_deleteDirectory(new File(_exportDir + "\\Lib"));
			// Removed only once both libraries were copied, since an exception above skips this
			// line.
			new File(_exportDir + "\\ecatlib_build.bat").delete();

			// keep build sources only for the developer workspace
			if (_systemName.indexOf("JordanLee") == -1) {
				// delete source files
				_deleteDirectory(new File(_exportDir + "\\EcatSystem\\.settings"));
				// These deletions are skipped when the system name contains the fixed substring
				// tested above. Otherwise EcatSystem keeps only the headers, PDOConfig.c and the
				// copied libraries.
				_deleteDirectory(new File(_exportDir + "\\EcatSystem\\Release"));
				_deleteDirectory(new File(_exportDir + "\\EcatSystem\\Debug"));
				new File(_exportDir + "\\EcatSystem\\.cproject").delete();
				new File(_exportDir + "\\EcatSystem\\.project").delete();
				new File(_exportDir + "\\EcatSystem\\"+ _nameSystemInterface + ".cpp").delete();
			}

		} catch (Exception e) {
			// Shows the exception text followed by a fixed error line.
			_printOutputMessage(e.toString());
			_printOutputMessage("EtherCAT Library Compiling Error");
		}
	}

	/**
	 * Appends without a duplicate check; a device added twice counts twice in every per-type total
	 * and index.
	 */
	public void addSlave(Device _slave) {
		_workspaceSlaveList.add(_slave);
	}

	/**
	 * Appends a single domain; addDomainList appends a whole list. Neither clears earlier domains.
	 */
	public void addDomain(Domain _domain) {
		_domainList.add(_domain);
	}

	public void addDomainList(List<Domain> _dmList) {
		_domainList.addAll(_dmList);
	}

	/**
	 * Also adds the application icon from the MainApp resources, so each call adds the icon once
	 * more.
	 */
	public void setStage(Stage stage) {
		this._stage = stage;
		this._stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
	}

	/**
	 * Only ETHERCAT_MODE_DC adds the DC block and the master sync call; any other value leaves
	 * both empty.
	 */
	public void setEcatMode(int mode) {
		_modeEcat = mode;
	}

	/**
	 * Starts a new thread that posts the append through Platform.runLater, so this can be called
	 * from worker threads such as the export and build threads.
	 */
	private void _printOutputMessage(String content) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// Update UI here.
						_txaOutputMsg.appendText(content + '\n');
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Clears the area directly rather than through Platform.runLater; generation calls it before
	 * the dialog opens.
	 */
	private void _clearText() {
		_txaOutputMsg.clear();
	}
}
