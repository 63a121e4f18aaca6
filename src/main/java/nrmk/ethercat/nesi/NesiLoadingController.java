/*
 * Rebuilds the application's slave devices and domains from a NESI XML file. loadNESI unmarshals
 * the file into a NesiRoot, converts each saved device into a model Device, and then connects
 * saved domain entries to entries of those devices; callers read the results through getSlaves and
 * getDomains afterwards. A device is either copied from an already rebuilt parent slave or created
 * from the ESI descriptions stored in the same file. The saved name, placement, color, icon and
 * PDO settings are then laid over it.
 */
package nrmk.ethercat.nesi;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.model.Device;
import nrmk.ethercat.model.Domain;
import nrmk.ethercat.model.Entry;
import nrmk.ethercat.model.EtherCAT;
import nrmk.ethercat.model.PDO;
import nrmk.ethercat.model.SlaveInfo;

import org.controlsfx.dialog.Dialogs;

public class NesiLoadingController {
	private File _nesiFile;
	private NesiRoot _nesiRoot;
	private List<Domain> _domainList;
	private List<Device> _slaveList;
	
	public NesiLoadingController(File nesiFile) {
		this._nesiFile = nesiFile;
		_domainList = new ArrayList<Domain>();
		_slaveList = new ArrayList<Device>();
	}
	
	/**
	 * The order matters: domain entries are attached only to entries of devices already in
	 * _slaveList, so devices must be extracted first.
	 */
	public void loadNESI() {
		_loadContentFromFile();
		_extractDevices();
		_extractDomains();
	}
	
	private void _extractDevices() {
		if(_nesiRoot == null)	return;
		
		// index counts only the devices actually created, so a skipped Device element leaves no
		// gap in the array indices.
		int index = 0;
		for(NesiDevice nesiDevice : _nesiRoot.getDevice()) {
			Device newDevice = null;
			String productCode, revisionNo, serialNo;
			
			productCode = nesiDevice.getProductCode();
			revisionNo = nesiDevice.getRevisionNo();
			serialNo = nesiDevice.getSerialNo();
			
			// First try to reuse an already loaded slave that matches the recorded parent's alias,
			// position, product code, revision and serial. This can only succeed when the parent's
			// Device element comes earlier in the file.
			for(Device slave : _slaveList) {
				if(nesiDevice.getDeviceParent().getAlias() != slave.getAlias())			continue;
				if(nesiDevice.getDeviceParent().getPosition() != slave.getPosition())	continue;
				if(!nesiDevice.getDeviceParent().getProductCode().equals(slave.getType().getProductCode()))	continue;
				if(!nesiDevice.getDeviceParent().getRevisionNo().equals(slave.getType().getRevisionNo()))	continue;
				if(!nesiDevice.getDeviceParent().getSerialNo().equals(slave.getType().getSerialNo()))	continue;
				
				newDevice = new Device();
				newDevice.copyDevice(slave);
				break;
			}
			
			// Otherwise search the ESI descriptions in the file for a device with equal product
			// code, revision and serial. The check at the top of the outer loop ends the search
			// once the inner loop has found one.
			for(SlaveInfo slaveInfo : _nesiRoot.getESI()) {
				if(newDevice != null)	break;
				
				for(Device slave : slaveInfo.getDescriptions().getDevices().getDevices()) {
					// Every examined description gets its vendor assigned, whether or not it
					// matches.
					slave.setVendor(slaveInfo.getVendor());
					
					if(slave.getType().getProductCode().equals(productCode))
						if(slave.getType().getRevisionNo().equals(revisionNo))
							if(slave.getType().getSerialNo().equals(serialNo)) {
								newDevice = new Device(slave);
								break;
							}
				}
			}
			
			// A device found in neither place is dropped without notice.
			if(newDevice == null)	continue;
			
			try {
				newDevice.setName(nesiDevice.getVendorName()+"_"+nesiDevice.getName());
				newDevice.setInterfaceName(nesiDevice.getVendorName(), nesiDevice.getName());
				newDevice.setAlias(nesiDevice.getAlias());
				newDevice.setPosition(nesiDevice.getPosition());
				newDevice.setOrigin(nesiDevice.getOrigin());
				newDevice.setColor(nesiDevice.getColor());
				newDevice.setIconPath(nesiDevice.getIconPath());
				
				// The bundled slave image is set first as a default. It is replaced only when the
				// saved icon path names an existing file, and any failure while reading it is
				// printed, with the device kept.
				newDevice.setIcon(new Image(MainApp.class.getResource("res/ethercat_slave.jpg").toExternalForm()));
				if(newDevice.getIconPath() != null)	{
					if(new File(newDevice.getIconPath()).exists()) {
						newDevice.setIcon(SwingFXUtils.toFXImage(ImageIO.read(new File(newDevice.getIconPath())), null));
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			// Saved PDO settings overlay the device's PDOs by index; a saved PDO whose index
			// matches none is ignored, and enable is true only for the value 1.
			for(NesiPDO nesiPdo : nesiDevice.getRxPDO()) {
				for(PDO pdo : newDevice.getRxPdo()) {
					if(!pdo.getIndex().equals(nesiPdo.getIndex()))	continue;
					
					pdo.setName(nesiPdo.getName());
					pdo.setSm(nesiPdo.getSm());
					pdo.setEnable(nesiPdo.getEnable() == 1);
					pdo.setColor(nesiPdo.getColor());
					break;
				}
			}
			
			for(NesiPDO nesiPdo : nesiDevice.getTxPDO()) {
				for(PDO pdo : newDevice.getTxPdo()) {
					if(!pdo.getIndex().equals(nesiPdo.getIndex()))	continue;
					
					pdo.setName(nesiPdo.getName());
					pdo.setSm(nesiPdo.getSm());
					pdo.setEnable(nesiPdo.getEnable() == 1);
					pdo.setColor(nesiPdo.getColor());
					break;
				}
			}
			
			// Each entry gets its PDO's color, its position within the PDO counted from 0, and its
			// direction, so the second entry of a PDO gets array index 1.
			for(PDO pdo : newDevice.getRxPdo()) {
				int arrayIndex = 0;
				for(Entry entry : pdo.getEntry()) {					
					entry.setColor(pdo.getColor());
					entry.setArrayIndex(arrayIndex);
					entry.setPDOMode(EtherCAT.MODE_RxPDO);
					entry.setColor(pdo.getColor());
					
					arrayIndex++;
				}
			}
			
			for(PDO pdo : newDevice.getTxPdo()) {
				int arrayIndex = 0;
				for(Entry entry : pdo.getEntry()) {
					entry.setColor(pdo.getColor());
					entry.setArrayIndex(arrayIndex);
					entry.setPDOMode(EtherCAT.MODE_TxPDO);
					entry.setColor(pdo.getColor());
					
					arrayIndex++;
				}
			}
			
			newDevice.setArrayIndex(index);
			_slaveList.add(newDevice);
			index++;
		}
	}
	
	private void _extractDomains() {
		if(_nesiRoot == null)	return;
		
		for(NesiDomain nesiDomain : _nesiRoot.getDomain()) {
			Domain newDomain = new Domain();
			newDomain.setName(nesiDomain.getName());
			
			// Each saved entry is matched to a slave by identity, alias and position, then to a
			// PDO by index and name, then to an entry by index and subindex. The break leaves only
			// the entry loop, so every matching slave and PDO in both directions is still visited.
			for(NesiEntry nesiEntry : nesiDomain.getEntry()) {
				NesiDeviceParent devParent = nesiEntry.getDeviceParent();
				NesiPDOParent pdoParent = nesiEntry.getPDOParent();
				
				for(Device slave : _slaveList) {
					if(!slave.getType().getProductCode().equals(devParent.getProductCode()))	continue;
					if(!slave.getType().getRevisionNo().equals(devParent.getRevisionNo()))		continue;
					if(!slave.getType().getSerialNo().equals(devParent.getSerialNo()))			continue;
					if(slave.getAlias() != nesiEntry.getSlaveAlias())	continue;
					if(slave.getPosition() != nesiEntry.getSlavePosition())		continue;
					
					for(PDO pdo : slave.getRxPdo()) {
						if(!pdo.getIndex().equals(pdoParent.getIndex()))		continue;
						if(!pdo.getName().equals(pdoParent.getName()))		continue;
						
						for(Entry entry : pdo.getEntry()) {
							if(!entry.getIndex().equals(nesiEntry.getIndex()))		continue;
							if(!entry.getSubIndex().equals(nesiEntry.getSubIndex()))	continue;
							
							entry.setName(nesiEntry.getName());
							entry.setBitLen(nesiEntry.getBitLen() + "");
							entry.setDomainIndex(nesiEntry.getOffset());
							entry.setInitValue(nesiEntry.getInitValue());
							// When the data type is absent, the entry keeps the type it already
							// had.
							if(nesiEntry.getDataType() != null) {
								entry.setDataType(nesiEntry.getDataType());
							}
							
							newDomain.addConnectedEntry(slave, entry);
							break;
						}
					}
					
					for(PDO pdo : slave.getTxPdo()) {
						if(!pdo.getIndex().equals(pdoParent.getIndex()))		continue;
						if(!pdo.getName().equals(pdoParent.getName()))		continue;
						
						for(Entry entry : pdo.getEntry()) {
							if(!entry.getIndex().equals(nesiEntry.getIndex()))		continue;
							if(!entry.getSubIndex().equals(nesiEntry.getSubIndex()))	continue;
							
							entry.setName(nesiEntry.getName());
							entry.setBitLen(nesiEntry.getBitLen() + "");
							entry.setDomainIndex(nesiEntry.getOffset());
							entry.setInitValue(nesiEntry.getInitValue());
							if(nesiEntry.getDataType() != null) {
								entry.setDataType(nesiEntry.getDataType());
							}
							
							newDomain.addConnectedEntry(slave, entry);
							break;
						}
					}
				}
			}
			// A domain is added even when none of its saved entries could be matched.
			_domainList.add(newDomain);
		}
	}

	public List<Device> getSlaves() {
		return _slaveList;
	}
	
	public List<Domain> getDomains() {
		return _domainList;
	}
	
	public List<SlaveInfo> getESI() {
		return _nesiRoot.getESI();
	}
	
	/**
	 * The file is read through a StAX stream reader handed to the JAXB unmarshaller. On any
	 * failure an error dialog is shown and _nesiRoot keeps its previous value, so both extraction
	 * steps add nothing on a first failed load.
	 */
	private void _loadContentFromFile() {
		try (FileInputStream in = new FileInputStream(_nesiFile)) {
			Unmarshaller um = JAXBContext.newInstance(NesiRoot.class).createUnmarshaller();
			// external entities are not resolved while reading the file
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = xif.createXMLStreamReader(in);
			_nesiRoot = (NesiRoot) um.unmarshal(reader);
		} catch(Exception e) {
			Dialogs.create().title("Error")
				.masthead("Could not load data from file:\n" + _nesiFile.getPath())
				.showException(e);
		}
	}
}
