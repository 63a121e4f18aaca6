/*
 * Builds an ENI XML file from the devices and domains passed to addSlave and addDomain.
 * generateENI fills one EniEtherCATConfig tree in a fixed order. It sets the master info first,
 * then one Slave per device with its sync managers and PDOs. It then builds process image inputs
 * and outputs, each from the first domain that has entries of that kind, and last marshals the
 * tree to the file with JAXB. Both lists must be filled before generateENI runs, and errors during
 * writing are shown in a dialog rather than thrown.
 */
package nrmk.ethercat.eni;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import nrmk.ethercat.model.Device;
import nrmk.ethercat.model.Domain;
import nrmk.ethercat.model.Entry;
import nrmk.ethercat.model.EtherCAT;
import nrmk.ethercat.model.PDO;
import nrmk.ethercat.model.Sm;

import org.controlsfx.dialog.Dialogs;

public class ENISavingController {
	/** ENI Saving controller related members */
	private File _eniFile;
	/**
	 * The one output tree that every generation step writes into. Each step replaces its own part
	 * (master, slave list, process image), so calling generateENI again rebuilds the tree instead
	 * of appending to it.
	 */
	private EniEtherCATConfig _eniEcatConfig;

	/**
	 * Filled only through addDomain and addSlave. Order is kept and duplicates are not filtered,
	 * so a device added twice gives two Slave elements.
	 */
	private List<Domain> _domainList;
	private List<Device> _slaveList;

	/** ENI Saving controller constructor */
	public ENISavingController(File file) {
		_eniFile = file;
		_eniEcatConfig = new EniEtherCATConfig();

		_domainList = new ArrayList<Domain>();
		_slaveList = new ArrayList<Device>();
	}

	/**
	 * Add a domain to list
	 *
	 * @param domain
	 */
	public void addDomain(Domain domain) {
		_domainList.add(domain);
	}

	/**
	 * Add a slave(device) to list
	 *
	 * @param slave
	 */
	public void addSlave(Device slave) {
		_slaveList.add(slave);
	}

	/** ENI file generation functions */
	public void generateENI() {
		// Order matters: the process image step builds on the config created here, and the save
		// step must run last so the file holds the complete tree.
		_generateMaster();
		_generateSlaves();
		_generateProcessImage();
		_saveContentToFile();
	}

	private void _generateMaster() {
		EniMaster eniMaster = new EniMaster();
		EniMasterInfo eniMasInfo = new EniMasterInfo();

		// Only the name is replaced; destination, source and EtherType keep the defaults set by
		// the EniMasterInfo constructor.
		eniMasInfo.setName("Contoso EtherCAT Master");

		eniMaster.setInfo(eniMasInfo);

		// getConfig() is not null here because the EniEtherCATConfig constructor creates the
		// EniConfig.
		_eniEcatConfig.getConfig().setMaster(eniMaster);
	}

	private void _generateSlaves() {
		List<EniSlave> eniSlaveList = null;

		EniSlave eniSlave = null;
		EniSlaveInfo eniSlaveInfo = null;

		EniProcessData eniProcData = null;

		eniSlaveList = new ArrayList<EniSlave>();
		for (Device slave : _slaveList) {
			eniSlave = new EniSlave();
			eniSlaveInfo = new EniSlaveInfo();

			eniSlaveInfo.setName(slave.getName());
			// The alias is written as PhysAddr and the position as AutoIncAddr, both taken
			// unchanged from the device.
			eniSlaveInfo.setPhysAddr(slave.getAlias());
			eniSlaveInfo.setAutoIncAddr(slave.getPosition());
			eniSlaveInfo.setPhysics(slave.getPhysics());
			// Each hex string is parsed after removing its first "0x", so "0x0002" becomes 2. Text
			// that is not hex, or a value above 0x7FFFFFFF such as "0x80000000", throws
			// NumberFormatException. Only the save step catches exceptions, so this one leaves
			// generateENI before anything is written.
			eniSlaveInfo.setVendorId(Integer.parseInt(slave.getVendor().getId().replaceFirst("0x", ""), 16));
			eniSlaveInfo.setProductCode(Integer.parseInt(slave.getType().getProductCode().replaceFirst("0x", ""), 16));
			eniSlaveInfo.setRevisionNo(Integer.parseInt(slave.getType().getRevisionNo().replaceFirst("0x", ""), 16));
			eniSlaveInfo.setSerialNo(Integer.parseInt(slave.getType().getSerialNo().replaceFirst("0x", ""), 16));

			eniSlave.setInfo(eniSlaveInfo);

			eniProcData = new EniProcessData();

			// Sync managers are placed by their position in the device's list, not by any number
			// they carry: the first becomes Sm0, the second Sm1, and so on. A fifth or later one
			// matches no case and is dropped.
			int smIndex = 0;
			for (Sm sm : slave.getSm()) {

				EniSm eniSm = new EniSm();
				eniSm.setType(sm.getValue());
				eniSm.setMinSize(Integer.parseInt(sm.getMinSize().replaceFirst("0x", ""), 16));
				eniSm.setMaxSize(Integer.parseInt(sm.getMaxSize().replaceFirst("0x", ""), 16));
				eniSm.setDefaultSize(Integer.parseInt(sm.getDefaultSize().replaceFirst("0x", ""), 16));
				eniSm.setStartAddress(Integer.parseInt(sm.getStartAddress().replaceFirst("0x", ""), 16));
				eniSm.setControlByte(Integer.parseInt(sm.getControlByte().replaceFirst("0x", ""), 16));
				eniSm.setEnable(sm.getEnable());

				switch (smIndex++) {
				case 0:
					eniProcData.setSm0(eniSm);
					break;
				case 1:
					eniProcData.setSm1(eniSm);
					break;
				case 2:
					eniProcData.setSm2(eniSm);
					break;
				case 3:
					eniProcData.setSm3(eniSm);
					break;
				}
			}

			for (PDO pdo : slave.getTxPdo()) {
				EniTxPdo eniPdo = new EniTxPdo();
				eniPdo.setSm(pdo.getSm());
				eniPdo.setIndex(pdo.getIndex());
				eniPdo.setName(pdo.getName());

				for (Entry entry : pdo.getEntry()) {
					EniEntry eniEntry = new EniEntry();
					eniEntry.setIndex(entry.getIndex());
					eniEntry.setSubIndex(entry.getSubIndex());
					eniEntry.setBitLen(entry.getBitLen());
					eniEntry.setName(entry.getName());
					eniEntry.setDataType(entry.getDataType());

					eniPdo.getEntries().add(eniEntry);
				}

				// The PDO's Sm string is read as decimal and chooses which sync manager lists this
				// PDO's index; that slot must already have been filled by the loop above. An Sm
				// outside 0 to 3 matches no case, so the PDO is added to TxPdos without being
				// listed under any sync manager.
				switch (Integer.parseInt(pdo.getSm(), 10)) {
				case 0:
					// The sync manager's list stores the index as a number ("0x1A00" becomes
					// 6656), while eniPdo keeps the string form.
					eniProcData.getSm0().getPdos().add(Integer.parseInt(pdo.getIndex().replaceFirst("0x", ""), 16));
					break;
				case 1:
					eniProcData.getSm1().getPdos().add(Integer.parseInt(pdo.getIndex().replaceFirst("0x", ""), 16));
					break;
				case 2:
					eniProcData.getSm2().getPdos().add(Integer.parseInt(pdo.getIndex().replaceFirst("0x", ""), 16));
					break;
				case 3:
					eniProcData.getSm3().getPdos().add(Integer.parseInt(pdo.getIndex().replaceFirst("0x", ""), 16));
					break;
				}
				eniProcData.getTxPdos().add(eniPdo);
			}

			// Same steps as the TxPdo loop above, for receive PDOs, which end up in RxPdos.
			for (PDO pdo : slave.getRxPdo()) {
				EniRxPdo eniPdo = new EniRxPdo();
				eniPdo.setSm(pdo.getSm());
				eniPdo.setIndex(pdo.getIndex());
				eniPdo.setName(pdo.getName());

				for (Entry entry : pdo.getEntry()) {
					EniEntry eniEntry = new EniEntry();
					eniEntry.setIndex(entry.getIndex());
					eniEntry.setSubIndex(entry.getSubIndex());
					eniEntry.setBitLen(entry.getBitLen());
					eniEntry.setName(entry.getName());
					eniEntry.setDataType(entry.getDataType());

					eniPdo.getEntries().add(eniEntry);
				}

				switch (Integer.parseInt(pdo.getSm(), 10)) {
				case 0:
					eniProcData.getSm0().getPdos().add(Integer.parseInt(pdo.getIndex().replaceFirst("0x", ""), 16));
					break;
				case 1:
					eniProcData.getSm1().getPdos().add(Integer.parseInt(pdo.getIndex().replaceFirst("0x", ""), 16));
					break;
				case 2:
					eniProcData.getSm2().getPdos().add(Integer.parseInt(pdo.getIndex().replaceFirst("0x", ""), 16));
					break;
				case 3:
					eniProcData.getSm3().getPdos().add(Integer.parseInt(pdo.getIndex().replaceFirst("0x", ""), 16));
					break;
				}
				eniProcData.getRxPdos().add(eniPdo);
			}

			eniSlave.setProcessData(eniProcData);

			eniSlaveList.add(eniSlave);
		}

		_eniEcatConfig.getConfig().setSlaves(eniSlaveList);
	}

	private void _generateProcessImage() {
		EniProcessImage eniProcImage = new EniProcessImage();

		// The ProcessImage must be set before _generateInputs and _generateOutputs run, because
		// they fetch it through getProcessImage() to attach their parts.
		_eniEcatConfig.getConfig().setProcessImage(eniProcImage);

		_generateInputs();
		_generateOutputs();
	}

	private void _generateInputs() {

		Domain chnDomain = null;

		// Only the first domain holding any input entry (MODE_TxPDO) is used. Input entries in
		// later domains are left out of the process image.
		for (Domain domain : _domainList) {
			for (Entry entry : domain.getConnectedEntries()) {
				if (entry.getPDOMode() == EtherCAT.MODE_TxPDO) {
					chnDomain = domain;
					break;
				}
			}

			if (null != chnDomain)
				break;
		}

		// Returning here leaves Inputs null, so the XML has no Inputs element.
		if (null == chnDomain) // No active input channel
			return;

		EniInputs eniInputs = new EniInputs();

		int bitSize;
		// Variables are packed back to back in entry order. Widths of 16, 8 and 1 bits give
		// offsets 0, 16 and 24.
		int bitOffset = 0;
		EniVariable eniVariable;
		List<EniVariable> eniVariables = new ArrayList<EniVariable>();
		for (Entry entry : chnDomain.getConnectedEntries()) {
			if (entry.getPDOMode() == EtherCAT.MODE_TxPDO) {// Input channel

				eniVariable = new EniVariable();

				String strDev = entry.getPDO().getDevice().getName();
				String strPDO = entry.getPDO().getName();
				String strEntry = entry.getName();

				// The width is the entry's BitLen.
				bitSize = Integer.parseInt(entry.getBitLen());

				// The name joins device, PDO and entry names with dots, for example
				// "Drive.Status.Position".
				eniVariable.setName(strDev + "." + strPDO + "." + strEntry);
				eniVariable.setDataType(entry.getDataType());
				eniVariable.setBitSize(bitSize);
				eniVariable.setBitOffs(bitOffset);

				eniVariables.add(eniVariable);

				bitOffset += bitSize;
			}
		}

		// A partial byte counts as a whole one. For example, 20 bits gives a ByteSize of 3.
		eniInputs.setByteSize((bitOffset + 7) / 8);
		eniInputs.setVariables(eniVariables);

		_eniEcatConfig.getConfig().getProcessImage().setInputs(eniInputs);
	}

	private void _generateOutputs() {

		Domain chnDomain = null;

		// Same as _generateInputs, but for output entries (PDO mode MODE_RxPDO).
		for (Domain domain : _domainList) {
			for (Entry entry : domain.getConnectedEntries()) {
				if (entry.getPDOMode() == EtherCAT.MODE_RxPDO) {
					chnDomain = domain;
					break;
				}
			}

			if (null != chnDomain)
				break;
		}

		// Returning here leaves Outputs null, so the XML has no Outputs element.
		if (null == chnDomain) // No active output channel
			return;

		EniOutputs eniOutputs = new EniOutputs();

		int bitSize;
		int bitOffset = 0;
		EniVariable eniVariable;
		List<EniVariable> eniVariables = new ArrayList<EniVariable>();
		for (Entry entry : chnDomain.getConnectedEntries()) {
			if (entry.getPDOMode() == EtherCAT.MODE_RxPDO) {// Output channel

				eniVariable = new EniVariable();

				String strDev = entry.getPDO().getDevice().getName();
				String strPDO = entry.getPDO().getName();
				String strEntry = entry.getName();

				bitSize = Integer.parseInt(entry.getBitLen());

				eniVariable.setName(strDev + "." + strPDO + "." + strEntry);
				eniVariable.setDataType(entry.getDataType());
				eniVariable.setBitSize(bitSize);
				eniVariable.setBitOffs(bitOffset);

				eniVariables.add(eniVariable);

				bitOffset += bitSize;
			}
		}

		// With widths of 16, 8 and 1 bits the total is 25, giving (25 + 7) / 8 = 4 bytes. At least
		// one variable is always written, because a domain is chosen only if it has an output
		// entry.
		eniOutputs.setByteSize((bitOffset + 7) / 8);
		eniOutputs.setVariables(eniVariables);

		_eniEcatConfig.getConfig().getProcessImage().setOutputs(eniOutputs);
	}

	private void _saveContentToFile() {
		try
		{
			JAXBContext jaxbContext = JAXBContext.newInstance(EniEtherCATConfig.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			// Formatted output only adds line breaks and indentation to the XML.
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

			jaxbMarshaller.marshal(_eniEcatConfig, _eniFile);
		} catch (Exception e) {
			// The error is shown to the user and not rethrown, so the caller of generateENI cannot
			// tell whether the file was written.
			Dialogs.create()
			   .title("Error")
			   .masthead("Could not save data to file:\n" + _eniFile.getPath())
			   .showException(e);
		}
	}
}
