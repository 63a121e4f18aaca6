/*
 * Writes the application's model to a NESI file. Callers register slaves, domains and ESI
 * descriptions, and then generateNESI converts each Device into a NesiDevice and each Domain into
 * a NesiDomain and marshals the resulting NesiRoot to the file. ESI descriptions go straight into
 * the root, while slaves and domains are buffered and converted only in generateNESI. The root is
 * created once in the constructor and only appended to, so a second generateNESI call writes every
 * device and domain twice.
 */
package nrmk.ethercat.nesi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import nrmk.ethercat.model.Device;
import nrmk.ethercat.model.Domain;
import nrmk.ethercat.model.Entry;
import nrmk.ethercat.model.PDO;
import nrmk.ethercat.model.SlaveInfo;

import org.controlsfx.dialog.Dialogs;

public class NesiSavingController {
	private File _nesiFile;
	private NesiRoot _nesiRoot;
	private List<Domain> _domainList;
	private List<Device> _slaveList;
	
	public NesiSavingController(File nesiFile) {
		this._nesiFile = nesiFile;
		this._nesiRoot = new NesiRoot();
		this._domainList = new ArrayList<Domain>();
		this._slaveList = new ArrayList<Device>();
	}
	
	public void addDomain(Domain domain) {
		this._domainList.add(domain);
	}
	
	public void addSlave(Device slave) {
		this._slaveList.add(slave);
	}
	
	public void addESI(SlaveInfo esi) {
		this._nesiRoot.getESI().add(esi);
	}
	
	public void generateNESI() {
		_generateNESIDevices();
		_generateNESIDomains();
		_saveContentToFile();
	}
	
	private void _generateNESIDevices() {
		for(Device slave : _slaveList) {
			NesiDevice dev = new NesiDevice();
			
			// The interface name list is read as the vendor at index 0 and the device name at
			// index 1, the same pair the loader passes to setInterfaceName. A list shorter than
			// two throws before anything is written.
			dev.setVendorName(slave.getInterfaceName().get(0));
			dev.setName(slave.getInterfaceName().get(1));
			dev.setProductCode(slave.getType().getProductCode());
			dev.setRevisionNo(slave.getType().getRevisionNo());
			dev.setSerialNo(slave.getType().getSerialNo());
			dev.setAlias(slave.getAlias());
			dev.setPosition(slave.getPosition());
			dev.setOrigin(slave.getOrigin());
			dev.setColor(slave.getColor());
			dev.setIconPath(slave.getIconPath());
			
			// The parent record holds the parent slave's identity, alias and position. On load, a
			// slave already rebuilt with these values is copied instead of building the device
			// from ESI.
			NesiDeviceParent devParent = new NesiDeviceParent();
			devParent.setValue(slave.getParentSlave().getName());
			devParent.setProductCode(slave.getParentSlave().getType().getProductCode());
			devParent.setRevisionNo(slave.getParentSlave().getType().getRevisionNo());
			devParent.setSerialNo(slave.getParentSlave().getType().getSerialNo());
			devParent.setAlias(slave.getParentSlave().getAlias());
			devParent.setPosition(slave.getParentSlave().getPosition());
			dev.setDeviceParent(devParent);
		
			for(PDO pdo : slave.getRxPdo()) {
				NesiPDO nesiPdo = new NesiPDO();
				nesiPdo.setColor(pdo.getColor());
				nesiPdo.setEnable(pdo.getEnable() ? 1 : 0);
				nesiPdo.setIndex(pdo.getIndex());
				nesiPdo.setName(pdo.getName());
				nesiPdo.setSm(pdo.getSm());
				
				dev.getRxPDO().add(nesiPdo);
			}
			
			for(PDO pdo : slave.getTxPdo()) {
				NesiPDO nesiPdo = new NesiPDO();
				nesiPdo.setColor(pdo.getColor());
				nesiPdo.setEnable(pdo.getEnable() ? 1 : 0);
				nesiPdo.setIndex(pdo.getIndex());
				nesiPdo.setName(pdo.getName());
				nesiPdo.setSm(pdo.getSm());
				
				dev.getTxPDO().add(nesiPdo);
			}
			
			_nesiRoot.getDevice().add(dev);
		}
	}
	
	private void _generateNESIDomains() {
		for(Domain dom : _domainList) {
			NesiDomain nesiDom = new NesiDomain();
			nesiDom.setName(dom.getName());
			for(Entry entry : dom.getConnectedEntries()) {
				NesiEntry nesiEntry = new NesiEntry();
				
				// A bit length that is not a decimal integer makes parseInt throw
				// NumberFormatException. It is not caught here, so no file is written.
				nesiEntry.setBitLen(Integer.parseInt(entry.getBitLen()));
				nesiEntry.setIndex(entry.getIndex());
				nesiEntry.setName(entry.getName());
				nesiEntry.setSubIndex(entry.getSubIndex());
				nesiEntry.setOffset(entry.getDomainIndex());
				nesiEntry.setSlaveAlias(entry.getSlaveAlias());
				nesiEntry.setSlavePosition(entry.getSlavePosition());
				nesiEntry.setDataType(entry.getDataType());
				nesiEntry.setInitValue(entry.getInitValue());
				
				NesiPDOParent pdoParent = new NesiPDOParent();
				NesiDeviceParent devParent = new NesiDeviceParent();
				
				pdoParent.setName(entry.getPDO().getName());
				pdoParent.setIndex(entry.getPDO().getIndex());
				nesiEntry.setPDOParent(pdoParent);
				
				devParent.setValue(entry.getPDO().getDevice().getName());
				devParent.setProductCode(entry.getPDO().getDevice().getType().getProductCode());
				devParent.setRevisionNo(entry.getPDO().getDevice().getType().getRevisionNo());
				devParent.setSerialNo(entry.getPDO().getDevice().getType().getSerialNo());
				// Product code, revision and serial come from the entry's own device, while alias
				// and position come from that device's parent slave. The loader reads only the
				// first three from this element and matches alias and position through SlaveAlias
				// and SlavePosition instead.
				devParent.setAlias(entry.getPDO().getDevice().getParentSlave().getAlias());
				devParent.setPosition(entry.getPDO().getDevice().getParentSlave().getPosition());
				nesiEntry.setDeviceParent(devParent);
				
				nesiDom.getEntry().add(nesiEntry);
			}
			_nesiRoot.getDomain().add(nesiDom);
		}
	}
	
	private void _saveContentToFile() {
		try {
			Marshaller marshaller = JAXBContext.newInstance(NesiRoot.class).createMarshaller();
			// Marshalling errors, including failure to write the file, are shown in an error
			// dialog rather than passed to the caller.
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(_nesiRoot, _nesiFile);
		} catch(Exception e) {
			Dialogs.create().title("Error")
				.masthead("Could not save data to file:\n" + _nesiFile.getPath())
				.showException(e);
		}
	}
}
