/*
 * Drives the main configuration window: it loads device description XML files into a vendor and
 * device tree, clones chosen devices into an ordered list of workspace slaves, and keeps one Rx
 * and one Tx domain that collect the process data entries of those slaves. The slave list, the
 * loaded description list and the domain list are the shared state. Every export path (code
 * generator, ENI export, NESI save) reads from them, and NESI loading, bus scans and "new" replace
 * them. Slave buttons and domain panes call back into this controller to add entries, move,
 * duplicate or remove slaves, and open property panels. A command queue and the latest motion data
 * let the connection dialogs exchange data through the workspace.
 */
package nrmk.ethercat.view;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Accordion;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.eni.ENISavingController;
import nrmk.ethercat.model.Device;
import nrmk.ethercat.model.Domain;
import nrmk.ethercat.model.Entry;
import nrmk.ethercat.model.EtherCAT;
import nrmk.ethercat.model.PDO;
import nrmk.ethercat.model.SlaveInfo;
import nrmk.ethercat.model.SlaveInfoTreeNode;
import nrmk.ethercat.model.Sm;
import nrmk.ethercat.nesi.NesiLoadingController;
import nrmk.ethercat.nesi.NesiSavingController;
import nrmk.ethercat.socketcomm.MotionCommData;
import nrmk.ethercat.socketcomm.ServiceCommData;

import org.controlsfx.dialog.Dialogs;

/**
 * FXMLLoader injects the annotated fields and then calls initialize. The owner must call setStage
 * afterwards, because dialogs and file choosers use the stored stage as their owner.
 */
public class EtherCATConfigWorkspaceController {

	@FXML
	private	ScrollPane _scrollpaneWorkspace;
	
	@FXML
	private TilePane _tilepaneSlaves;
	
	/**
	 * Workspace slaves in display order. After updateSlavePane this list is sorted by alias and
	 * then by position, and each slave's array index equals its place in the list.
	 */
	private List<SlaveButton> _listWorkspaceSlaves;
	
	/**
	 * Built and cleared by the code, but never given to the FXML layout; the visible domain panes
	 * live in the Rx and Tx accordions.
	 */
	private Accordion _accordionDomains;
	/**
	 * Domain panes handed to the generator and the ENI and NESI savers, in Rx, Tx order after
	 * _createDomain.
	 */
	private List<DomainTitledPane> _listWorkspaceDomains;
	
	@FXML
	private TabPane _tpDomains;
	@FXML
	private Tab _tabRxDomain;
	@FXML
	private Tab _tabTxDomain;
	@FXML
	private Accordion _txDomainAccPane;
	private DomainTitledPane _txDomainPane;
	@FXML
	private Accordion _rxDomainAccPane;
	private DomainTitledPane _rxDomainPane;
	
	@FXML
	private VBox _vboxSlaveProperties;
	
	@FXML
	private VBox _vboxPDOProperties;
	
	@FXML
	private VBox _vboxEntryProperties;
	
	@FXML
	private TreeView<SlaveInfoTreeNode> _slaveInfoTreeView;
	private TreeItem<SlaveInfoTreeNode> _slaveInfoRootItem;
	
	@FXML
	private TreeView<SlaveInfoTreeNode> _etherCATDeviceTreeView;
	private TreeItem<SlaveInfoTreeNode> _etherCATDeviceRootItem;
	
	/**
	 * Every description file loaded so far, in load order; it is the source of the device tree and
	 * of the descriptions saved into a NESI file.
	 */
	private List<SlaveInfo> _etherCATDeviceList;
	
	@FXML
	private CheckBox _coeChkBox;
	@FXML
	private CheckBox _dcChkBox;
	
	ConnectionController _connectionController;
	
	SystemMonitorController _monitorController;
	private List<MotionCommData> _dataCommList;
	
	/**
	 * FIFO of motion commands; addCommand appends, and getCommand removes the oldest or returns
	 * null when empty.
	 */
	private Queue<MotionCommData> _commandQueue;
	
	private Stage _workspaceStage;
	
	private Device _workingSlave;
	private Domain _workingDomain;
	
	/**
	 * Folder of the last opened or saved file, ending in a separator; the empty string means none
	 * has been chosen yet.
	 */
	private String _importDir;
	
	private ImageView _etherCATMasterIMG;
	
	Random _rand = new Random();
	/**
	 * Colour bounds for slaves, PDOs and entries, parsed from hex; random colours are drawn from
	 * this inclusive range so they avoid the darkest and lightest greys.
	 */
	int _minColorCode = Integer.parseInt("333333", 16);
	int _maxColorCode = Integer.parseInt("CCCCCC", 16);
	
	@FXML
	private void initialize()
	{
		_importDir = "";
		
		// The master image is kept in a field because every rebuild of the slave tiles puts this
		// same ImageView into a new master tile; JavaFX moves a node to its new parent.
		_etherCATMasterIMG = new ImageView(new Image(MainApp.class.getResourceAsStream("res/NRMK_EtherCAT_Master.png")));
		_etherCATMasterIMG.setFitHeight(75);
		_etherCATMasterIMG.setFitWidth(214);
		
		VBox masterItem = new VBox(_etherCATMasterIMG, new Label("EtherCAT Master"));
		masterItem.setAlignment(Pos.CENTER);
		_tilepaneSlaves.getChildren().add(masterItem);
		
		_accordionDomains = new Accordion();
		_accordionDomains.getPanes().clear();
		_etherCATDeviceList = new ArrayList<SlaveInfo>();
		_listWorkspaceSlaves = new ArrayList<SlaveButton>();
		_listWorkspaceDomains = new ArrayList<DomainTitledPane>();
		// The device tree uses a hidden root whose children are vendor nodes, which in turn hold
		// device nodes.
		_etherCATDeviceRootItem = new TreeItem<SlaveInfoTreeNode>();
		_etherCATDeviceRootItem.setExpanded(true);
		_etherCATDeviceTreeView.setRoot(_etherCATDeviceRootItem);
		_etherCATDeviceTreeView.setShowRoot(false);

		_slaveInfoRootItem = new TreeItem<SlaveInfoTreeNode>();
		_slaveInfoRootItem.setExpanded(true);
		
		ContextMenu etherCATDeviceContextMenu = new ContextMenu();
		MenuItem addDevice = new MenuItem("Add device");
		EventHandler<ActionEvent> addDeviceEvent = new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				// Runs from the context menu, which the mouse handler below only shows when the
				// selected item is a device node, so getDevice is not asked of a vendor node here.
				Device newSlave = _etherCATDeviceTreeView.getSelectionModel().getSelectedItem().getValue().getDevice();
				_addNewSlave(newSlave);
				
				updateSlavePane();
			}
		};
		
		addDevice.setOnAction(addDeviceEvent);
		etherCATDeviceContextMenu.getItems().add(addDevice);
		
		_etherCATDeviceTreeView.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event) {
				// A right click offers "Add device" for device nodes only. Any other click shows
				// the device's details and closes a menu that is still open; clicks with nothing
				// selected do nothing.
				if (event.getButton() == MouseButton.SECONDARY)
				{
					if(_etherCATDeviceTreeView.getSelectionModel().getSelectedItem() == null)
					{
						return;
					}
					
					if (_etherCATDeviceTreeView.getSelectionModel().getSelectedItem().getValue().IsDevice())
					{
						etherCATDeviceContextMenu.show(_etherCATDeviceTreeView, event.getScreenX(), event.getScreenY());
					}
				}
				else
				{
					if(_etherCATDeviceTreeView.getSelectionModel().getSelectedItem() == null)
					{
						return;
					}
					
					if (_etherCATDeviceTreeView.getSelectionModel().getSelectedItem().getValue().IsDevice())
					{						
						Device newSlave = _etherCATDeviceTreeView.getSelectionModel().getSelectedItem().getValue().getDevice();
						showSlaveInfoTree(newSlave);
					}
					
					etherCATDeviceContextMenu.hide();
				}
			}
		});

		// A click on empty workspace space closes all three property panels, giving the same
		// result as deselecting a slave.
		_scrollpaneWorkspace.setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event) {
				hideSlaveSettingBox();
				hideEntryPropertyBar();
				hidePDOPropertiesBar();
			}
		});
		
		this.hideSlaveSettingBox();
		this.hidePDOPropertiesBar();
		this.hideEntryPropertyBar();
		
		// CoE is always on and cannot be changed; only the distributed clock box is editable.
		_coeChkBox.setSelected(true);
		_coeChkBox.setDisable(true);
		
		_dcChkBox.setSelected(false);
		// Only checking the box opens the DC dialog; unchecking it, including the uncheck done
		// when that dialog is cancelled, does nothing here.
		_dcChkBox.selectedProperty().addListener((observable, oldValue, newValue) -> { _openDCSetting(newValue); } );

		// Both fixed domains must exist before any entries are added, since the Rx and Tx methods
		// use the panes without a null check.
		_createDomain();
		
		_connectionController = null;
		
		_commandQueue = new LinkedList<MotionCommData>();
	}
	
	@FXML
	private void openAboutView()
	{
		try {
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/AboutView.fxml"));
			AnchorPane view = loader.load();
			
			Scene scene = new Scene(view);
			Stage stage = new Stage();
			stage.setScene(scene);
			stage.setTitle("About NRMK EtherCAT Configuration Tool");
			stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(this._workspaceStage);
			
			stage.showAndWait();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
				
	}
	
	@FXML
	private void importXMLFile()
	{
		FileChooser fileChooser = new FileChooser();
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("XML files (*.xml)", "*.xml");
		fileChooser.getExtensionFilters().add(extFilter); 
		// Starts in the parent of the working folder, unless an earlier import or save recorded a
		// folder.
		fileChooser.setInitialDirectory(new File(".."));
		if(!_importDir.equals(""))
		{
			fileChooser.setInitialDirectory(new File(_importDir));			
		}
		
		File file = fileChooser.showOpenDialog(_workspaceStage);
		
        if (file != null) {
        	// Keeps the chosen folder for the next dialog.
        	_importDir = file.getParent() + File.separator;
        	
        	this.loadEtherCATInfoFromFile(file);
        }		
	}
	
	/**
	 * Unmarshals one description file with JAXB and appends it to the loaded list; loading the
	 * same file twice adds a second copy. On failure an exception dialog names the file, and the
	 * list and tree stay as they were.
	 */
	public void loadEtherCATInfoFromFile(File file)
	{
		try {
			JAXBContext context = JAXBContext.newInstance(SlaveInfo.class);
			
			Unmarshaller um = context.createUnmarshaller();
			
			SlaveInfo slaveInfo = (SlaveInfo) um.unmarshal(file);
			
			_etherCATDeviceList.add(slaveInfo);
			
						
			this._updateDeviceList();
						
		} catch (Exception e) {
			Dialogs.create()
			.title("Error")
			.masthead("Could not load data from file:\n" + file.getPath())
			.showException(e);
		}
	}

	/**
	 * Rebuilds the whole device tree from the loaded list: one expanded vendor node per file with
	 * a node for each device. Each device is also stamped with its file's vendor, which
	 * _searchForParent later reads when it matches scanned slaves.
	 */
	private void _updateDeviceList()
	{
		_etherCATDeviceRootItem.getChildren().clear();
		
		for (SlaveInfo info : _etherCATDeviceList)
		{
			SlaveInfoTreeNode vendorNode = new SlaveInfoTreeNode(info.getVendor().getName(), info.getVendor().getId());
			TreeItem<SlaveInfoTreeNode> vendorTreeItem = new TreeItem<SlaveInfoTreeNode>(vendorNode);
			_etherCATDeviceRootItem.getChildren().add(vendorTreeItem);
			vendorTreeItem.setExpanded(true);
			
			for (Device dev: info.getDescriptions().getDevices().getDevices())
			{
				dev.setVendor(info.getVendor());
				SlaveInfoTreeNode devNode = new SlaveInfoTreeNode(dev.getType().getValue(), dev);
				TreeItem<SlaveInfoTreeNode> devTreeItem = new TreeItem<SlaveInfoTreeNode>(devNode);
				vendorTreeItem.getChildren().add(devTreeItem);
			}
		}
	}

	/**
	 * Creates the two fixed domains, named RxDomain and TxDomain (names that loadNESI matches
	 * against), as non-collapsible panes, and registers them in Rx, Tx order.
	 */
	@FXML
	private void _createDomain()
	{
		Domain domain = new Domain("RxDomain");
		_rxDomainPane = new DomainTitledPane(domain, this);
		
		_rxDomainPane.setCollapsible(false);
		
		domain = new Domain("TxDomain");
		_txDomainPane = new DomainTitledPane(domain, this);
		
		_txDomainPane.setCollapsible(false);
		
		// add domain titled pane to accordion
		_txDomainAccPane.getPanes().clear();
		_txDomainAccPane.getPanes().add(_txDomainPane);
		_txDomainAccPane.setExpandedPane(_txDomainPane);
		
		_rxDomainAccPane.getPanes().clear();
		_rxDomainAccPane.getPanes().add(_rxDomainPane);
		_rxDomainAccPane.setExpandedPane(_rxDomainPane);
		
		_listWorkspaceDomains.add(_rxDomainPane);
		_listWorkspaceDomains.add(_txDomainPane);
	}
	
	/**
	 * Drops the working domain reference whatever pane is removed, so later addEntriesToDomain
	 * calls show the no-active-domain error until a domain is selected again.
	 */
	public void removeDomain(DomainTitledPane domain)
	{
		_workingDomain = null;
		_listWorkspaceDomains.remove(domain);
		_accordionDomains.getPanes().remove(domain);
	}
	
	public void clearDomain()
	{
		if (_workingDomain != null) {
			_workingDomain.clear();
		}
	}
	
	public Domain getWorkingDomain()
	{
		return _workingDomain;
	}
	
	public void setWorkingDomain(Domain domain)
	{
		_workingDomain = domain;
	}
	
	/**
	 * Adds the entries to every workspace slave cloned from the same parent device (compared by
	 * reference), so copies of one device get the same mapping. The list must not be empty,
	 * because the parent is read from its first entry.
	 */
	public void addEntriesToDomain(List<Entry> entries) 
	{
		// check if there is an active domain
		if (_workingDomain == null)
		{
			Dialogs.create()
			.owner(_workspaceStage)
			.title("Error")
			.message("There is no active domain at this moment. \nPlease create "
					+ "a new domain or select an existed one!!!")
			.showError();
			return;
		}

		Device parentSlave = entries.get(0).getPDO().getDevice().getParentSlave();
		
		for (SlaveButton slave : _listWorkspaceSlaves)
		{
			if (slave.getSlave().getParentSlave() == parentSlave)
			{
				_workingDomain.addConnectedEntries(slave.getSlave(), entries);
			}
		}
	}
	
	/**
	 * Same matching by parent device as addEntriesToDomain, but it always targets the Rx domain
	 * and then brings the Rx tab to the front.
	 */
	public void addEntriesToRxDomain(List<Entry> entries) 
	{		
		Device parentSlave = entries.get(0).getPDO().getDevice().getParentSlave();
		
		for (SlaveButton slave : _listWorkspaceSlaves)
		{
			if (slave.getSlave().getParentSlave() == parentSlave)
			{
				_rxDomainPane.getDomain().addConnectedEntries(slave.getSlave(), entries);
			}
		}	
		
		_tpDomains.getSelectionModel().select(_tabRxDomain); 
	}
	
	/**
	 * Tx counterpart of addEntriesToRxDomain; it fills the Tx domain and selects the Tx tab.
	 */
	public void addEntriesToTxDomain(List<Entry> entries) 
	{		
		Device parentSlave = entries.get(0).getPDO().getDevice().getParentSlave();
		
		for (SlaveButton slave : _listWorkspaceSlaves)
		{
			if (slave.getSlave().getParentSlave() == parentSlave)
			{
				_txDomainPane.getDomain().addConnectedEntries(slave.getSlave(), entries);
			}
		}	
		
		_tpDomains.getSelectionModel().select(_tabTxDomain); 
	}
	
	public Domain getRxDomain()
	{
		return _rxDomainPane.getDomain();
	}
	
	public Domain getTxDomain()
	{
		return _txDomainPane.getDomain();
	}

	/**
	 * Clones the ESI device into a workspace slave. It assigns a position, a random colour and
	 * names, and normalizes each PDO's SM and each entry's type and name. The same sequence runs
	 * for Rx (PDO mode MODE_RxPDO) and Tx (PDO mode MODE_TxPDO).
	 */
	private Device _addNewSlave(Device device)
	{
		// Works on a copy so the description stays unchanged in the device tree; the copy is
		// placed after the highest current position, and its origin starts equal to that position.
		Device selectedSlave	= new Device(device);
		selectedSlave.setPosition(_getDefaultSlavePosition());
		selectedSlave.setOrigin(selectedSlave.getPosition());
		selectedSlave.setIcon(new Image(MainApp.class.getResourceAsStream("res/ethercat_slave.jpg")));
		// Inclusive range: nextInt(0xCCCCCC - 0x333333 + 1) yields 0 through 0x999999, and adding
		// the minimum gives 0x333333 through 0xCCCCCC.
		int baseColor = _rand.nextInt(_maxColorCode - _minColorCode + 1) + _minColorCode;
		System.out.println(Integer.toHexString(baseColor));
		selectedSlave.setColor(baseColor);
		
		SlaveButton newSlave	= new SlaveButton(selectedSlave, this);
		
		_listWorkspaceSlaves.add(newSlave);
		_tilepaneSlaves.getChildren().add(newSlave);
		
		int counter;
		
		String slaveName = newSlave.getName();
		// Spaces become underscores so the PDO names built below contain no spaces, e.g. "My
		// Slave" gives RxPDO_My_Slave_<index>.
		slaveName = slaveName.replaceAll(" ", "_");
		
		for(PDO pdo : selectedSlave.getRxPdo()) 
		{
			int pdoColorCode = _rand.nextInt(_maxColorCode - _minColorCode + 1) + _minColorCode;
			pdo.setColor(pdoColorCode);
			pdo.setDevice(selectedSlave);
			pdo.setName("RxPDO_" + slaveName + "_" + pdo.getIndex());
			
			// A PDO without a sync manager gets SM 0, or SM 2 when the device defines exactly four
			// sync managers.
			if (pdo.getSm().equals("-1"))
			{
				pdo.setSm("0");

				if (selectedSlave.getSm().size() == 4)
				{
					pdo.setSm("2");
				}
			}
			
			System.out.println("Device rxPDO SM: " + pdo.getSm());
			
			counter = 0;
			List<String> entryIdx = new ArrayList<String>();
			// Sized to the number of entries, which is the most distinct names a PDO can hold, so
			// every index returned by entryIdx fits.
			int entryIdxIncrement[] = new int[pdo.getEntry().size()];
			
			for(Entry entry : pdo.getEntry())
			{
				entry.setColor(pdoColorCode);
				entry.setPDOMode(EtherCAT.MODE_RxPDO);
				entry.setPDO(pdo);
				entry.setArrayIndex(counter);
				
				// data interface types normalization
				String type = entry.getDataType();				
				// Integer types are renamed by their bit length alone: "UINT" with BitLen 32
				// becomes "UDINT", and "DINT" with BitLen 16 becomes "INT". Lengths other than 8,
				// 16, 32 and 64 keep the original name, and a non-numeric BitLen throws
				// NumberFormatException.
				if(type != null && type.indexOf("INT") != -1)
				{
					switch(Integer.parseInt(entry.getBitLen()))
					{
					case 8:
						if (type.indexOf("U") != -1) type = "USINT";
						else type = "SINT";
						break;					
					case 16:
						if (type.indexOf("U") != -1) type = "UINT";
						else type = "INT";
						break;					
					case 32:
						if (type.indexOf("U") != -1) type = "UDINT";
						else type = "DINT";
						break;					
					case 64:
						if (type.indexOf("U") != -1) type = "ULINT";
						else type = "LINT";
						break;					
					default:
						break;					
					}
				}
				
				entry.setDataType(type);
				
				counter++;
				
				// Makes names unique within the PDO: the first "Status" keeps its name, while the
				// second and third become "Status1" and "Status2". Renamed names are not added to
				// entryIdx.
				int idx = entryIdx.indexOf(entry.getName());
				
				if(idx < 0)
				{
					entryIdx.add(entry.getName());
					
					idx = entryIdx.indexOf(entry.getName());
					entryIdxIncrement[idx] = 0;
				}
				else
				{
					entryIdxIncrement[idx] += 1;
					entry.setName(entry.getName() + entryIdxIncrement[idx]);
				}
			}
		}
		
		// Mirrors the Rx loop above with Tx naming, the MODE_TxPDO mode, and SM 3 instead of 2 for
		// a four-SM device.
		for(PDO pdo : selectedSlave.getTxPdo()) 
		{
			int pdoColorCode = _rand.nextInt(_maxColorCode - _minColorCode + 1) + _minColorCode;
			pdo.setColor(pdoColorCode);
			pdo.setDevice(selectedSlave);
			pdo.setName("TxPDO_" + slaveName + "_" + pdo.getIndex());
			
			if (pdo.getSm().equals("-1"))
			{
				pdo.setSm("0");
				if (selectedSlave.getSm().size() == 4)
				{
					pdo.setSm("3");
				}
			}
			
			System.out.println("Device txPDO SM: " + pdo.getSm());

			counter = 0;
			List<String> entryIdx = new ArrayList<String>();
			int entryIdxIncrement[] = new int[pdo.getEntry().size()];
			
			for(Entry entry : pdo.getEntry())
			{
				entry.setColor(pdoColorCode);
				entry.setPDOMode(EtherCAT.MODE_TxPDO);
				entry.setPDO(pdo);
				entry.setArrayIndex(counter);
				
				// data interface types normalization
				String type = entry.getDataType();				
				if(type != null && type.indexOf("INT") != -1)
				{
					switch(Integer.parseInt(entry.getBitLen()))
					{
					case 8:
						if (type.indexOf("U") != -1) type = "USINT";
						else type = "SINT";
						break;					
					case 16:
						if (type.indexOf("U") != -1) type = "UINT";
						else type = "INT";
						break;					
					case 32:
						if (type.indexOf("U") != -1) type = "UDINT";
						else type = "DINT";
						break;					
					case 64:
						if (type.indexOf("U") != -1) type = "ULINT";
						else type = "LINT";
						break;					
					default:
						break;					
					}
				}

				entry.setDataType(type);
				
				counter++;
				
				int idx = entryIdx.indexOf(entry.getName());
				
				if(idx < 0)
				{
					entryIdx.add(entry.getName());
					
					idx = entryIdx.indexOf(entry.getName());
					entryIdxIncrement[idx] = 0;
				}
				else
				{
					entryIdxIncrement[idx] += 1;
					entry.setName(entry.getName() + entryIdxIncrement[idx]);
				}
			}
		}
		
		return selectedSlave;
	}
	
	/**
	 * The index follows the sorted workspace order, which is the array index given by
	 * updateSlavePane.
	 */
	public Device getSlaveAtIndex(int index)
	{
		return _listWorkspaceSlaves.get(index).getSlave();
	}
	
	public Device getCurrentSlave()
	{
		return _workingSlave;
	}
	
	public void setWorkingSlave(Device slave)
	{
		_workingSlave = slave;
	}
	
	/**
	 * Sorts first so that the array indices given out here match the order of the rebuilt tiles;
	 * each slave's button is then refreshed.
	 */
	public void updateSlavePane()
	{
		_sortSlaveWorkspace();
		int arrayIndex = 0;
		for(SlaveButton slave : _listWorkspaceSlaves)
		{
			slave.getSlave().setArrayIndex(arrayIndex);
			slave.updateUI();
			arrayIndex += 1;
		}
	}
	
	/**
	 * The copy keeps the source's data but gets the next free position, and its origin is reset to
	 * that position. Unlike _addNewSlave, it keeps the existing names and colours.
	 */
	public void duplicateSlave(Device slave)
	{
		Device newInstance = new Device();
		newInstance.copyDevice(slave);
		newInstance.setPosition(_getDefaultSlavePosition());
		newInstance.setOrigin(newInstance.getPosition());
				
		SlaveButton newSlave	= new SlaveButton(newInstance, this);
		
		_listWorkspaceSlaves.add(newSlave);
		_tilepaneSlaves.getChildren().add(newSlave);
		
		updateSlavePane();
	}
	
	/**
	 * The panels are closed first because they may show the slave being removed. Entries of its
	 * enabled PDOs leave both domains before the button is removed, and the remaining slaves are
	 * then given new indices.
	 */
	public void removeSlave(SlaveButton slave)
	{
		hideSlaveSettingBox();
		hidePDOPropertiesBar();
		hideEntryPropertyBar();
		
		for (PDO pdo: slave.getSlave().getRxPdo())
		{
			if (pdo.getEnable())
			{
				_rxDomainPane.getDomain().removeConnectedEntries(slave.getSlave(), pdo);
			}
		}
		
		for (PDO pdo: slave.getSlave().getTxPdo())
		{
			if (pdo.getEnable())
			{
				_txDomainPane.getDomain().removeConnectedEntries(slave.getSlave(), pdo);
			}
		}
		
		if(_listWorkspaceSlaves.remove(slave) == true)
		{
			_tilepaneSlaves.getChildren().remove(slave);
		}
		
		updateSlavePane();
	}
	
	/**
	 * Null shows only the bold "Slave Setting" header; otherwise a fresh settings controller for
	 * the slave fills the panel.
	 */
	public void showSlaveSettingBox(Device slave)
	{
		if(slave == null)
		{
			Label lblSetting = new Label("Slave Setting");
			lblSetting.setFont(Font.font("System", FontWeight.BOLD, 12));
			
			VBox.setMargin(lblSetting, new Insets(2,2,2,2));
			
			_vboxSlaveProperties.getChildren().clear();
			_vboxSlaveProperties.getChildren().addAll(lblSetting, new Separator(Orientation.HORIZONTAL));
			
			VBox.setVgrow(lblSetting, Priority.ALWAYS);
		}
		else
		{
			SlaveSettingBoxController slaveSettingController	= new SlaveSettingBoxController(this);
			slaveSettingController.setSlave(slave);
			
			_vboxSlaveProperties.getChildren().clear();
			
			_vboxSlaveProperties.getChildren().add(slaveSettingController.getView());
			
			VBox.setVgrow(slaveSettingController.getView(), Priority.ALWAYS);
		}
	}
	
	public void hideSlaveSettingBox()
	{
		this.showSlaveSettingBox(null);
	}
	
	public void showPDOPropertiesBar(Device slave)
	{		
		SlavePDOPropertyController pdoController;
		
		// Null gives an empty PDO panel; a real slave also closes the entry panel, since entries
		// chosen for an earlier PDO no longer apply.
		if(slave == null)
		{
			pdoController = new SlavePDOPropertyController();
		}
		else
		{
			this.hideEntryPropertyBar();
			pdoController = new SlavePDOPropertyController(slave, this, EtherCAT.SLAVE_CONFIGURATION);
		}
		
		_vboxPDOProperties.getChildren().clear();
		
		_vboxPDOProperties.getChildren().add(pdoController.getView());
		VBox.setVgrow(pdoController.getView(), Priority.ALWAYS);
	}
	
	public void hidePDOPropertiesBar()
	{		
		this.showPDOPropertiesBar(null);
	}
	
	/**
	 * The header and separator are shown in both cases; null entries produce an empty entry editor
	 * below them.
	 */
	public void showEntryPropertyBar(List<Entry> entries)
	{	
		Label lblEntryConfig = new Label("Entry Configuration");
		lblEntryConfig.setFont(Font.font("System", FontWeight.BOLD, 12));
		VBox.setMargin(lblEntryConfig, new Insets(2,2,2,2));
		
		EntryPropertyController controller;
		
		if(entries == null)
		{			
			controller = new EntryPropertyController();			
		}
		else
		{
			controller = new EntryPropertyController(entries, this);
		}
		
		_vboxEntryProperties.getChildren().clear();
		_vboxEntryProperties.getChildren().addAll(lblEntryConfig, new Separator(Orientation.HORIZONTAL), controller.getView());
		
		VBox.setVgrow(controller.getView(), Priority.ALWAYS);
	}
	
	public void hideEntryPropertyBar()
	{
		this.showEntryPropertyBar(null);
	}
	
	@FXML
	private void _onUpdatePosition()
	{
		;
	}
	
	/**
	 * Shifts the group of the moved slave. Later slaves in list order with the same alias move by
	 * the same offset from their origins, and the scan stops at the first slave of another alias.
	 * Example: the moved slave has origin 2 and position 4, so a later group member with origin 3
	 * is placed at 5.
	 */
	public void _onUpdatePosition(Device slave)
	{
		int group = -1;
		int difference = 0;
		
		for(SlaveButton target : _listWorkspaceSlaves)
		{
			if(target.getSlave() == slave)
			{
				group = slave.getAlias();
				difference = slave.getPosition() - slave.getOrigin();
			}
			else if(target.getSlave().getAlias() == group)
			{
				target.getSlave().setPosition(target.getSlave().getOrigin() + difference);
			}
			else if (group != -1)
			{
				break;
			}
		}
		
		updateSlavePane();
		updateUI();
	}
	
	public List<SlaveInfo> getAllBrands()
	{
		return _etherCATDeviceList;
	}
	
	/**
	 * Collapses runs of consecutive slaves that share a parent device into one parent each.
	 * Duplicates that are not adjacent in the sorted list appear more than once. An empty
	 * workspace throws on get(0).
	 */
	public List<Device> getAllSlaves()
	{
		List<Device> result = new ArrayList<Device>();
		
		Device previous = _listWorkspaceSlaves.get(0).getSlave().getParentSlave();
		
		for (SlaveButton button : _listWorkspaceSlaves)
		{
			if (button.getSlave().getParentSlave() != previous)
			{
				result.add(previous);
				previous = button.getSlave().getParentSlave();
			}
		}
		
		result.add(previous);
		
		return result;
	}
	
	public int getTotalNumSlaves()
	{
		return _listWorkspaceSlaves.size();
	}
	
	/**
	 * Every workspace slave is listed in the dialog. If no slave already has both DC and the
	 * reference clock enabled, the first DC-enabled slave in list order is made the reference
	 * clock before the dialog opens.
	 */
	private void _openDCSetting(boolean newValue)
	{
		if (newValue == true)
		{
			try {
				FXMLLoader loader = new FXMLLoader();
				loader.setLocation(MainApp.class.getResource("view/DCSettingView.fxml"));
				AnchorPane view = loader.load();
				
				Stage stage = new Stage();
				stage.setTitle("Distributed Clock Setting");
				stage.initModality(Modality.WINDOW_MODAL);
				stage.initOwner(_workspaceStage);
				
				Scene scene = new Scene(view);
				stage.setScene(scene);
				
				DCSettingController controller = loader.getController();
				controller.setStage(stage);
				
				boolean hasDC = false;
				for (SlaveButton button : _listWorkspaceSlaves)
				{
					controller.addSlave(button.getSlave());
					if (!hasDC && button.getSlave().getDCEnable() && button.getSlave().getRefClockEnable())
					{
						hasDC = true;
					}
				}
								
				for (SlaveButton button : _listWorkspaceSlaves)
				{
					if (hasDC)
					{
						break;
					}
					if (button.getSlave().getDCEnable())
					{
						button.getSlave().setRefClockEnable(true);
						hasDC = true;
					}
				}
				
				stage.showAndWait();
				
				// Cancelling unchecks the box, so the DC option stays off unless the dialog is
				// confirmed; the listener ignores that uncheck.
				if (controller.isOKClicked() == false)
				{
					this._dcChkBox.setSelected(false);
				}				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Orders by alias and then by position within an alias, e.g. (alias 0, pos 3) comes before
	 * (alias 5, pos 0). The tiles are then rebuilt with the master tile always first.
	 */
	private void _sortSlaveWorkspace()
	{
		Collections.sort(_listWorkspaceSlaves,new Comparator<SlaveButton>(){
			public int compare(SlaveButton o1, SlaveButton o2) {
				if(o1.getSlave().getAlias() == o2.getSlave().getAlias())
				{
					return Integer.compare(o1.getSlave().getPosition(), o2.getSlave().getPosition());
				}
				else
				{
					return Integer.compare(o1.getSlave().getAlias(), o2.getSlave().getAlias());
				}
			}			
		});
		
		_tilepaneSlaves.getChildren().clear();
		
		VBox masterItem = new VBox(_etherCATMasterIMG, new Label("EtherCAT Master"));
		masterItem.setAlignment(Pos.CENTER);
		_tilepaneSlaves.getChildren().add(masterItem);
		
		_tilepaneSlaves.getChildren().addAll(_listWorkspaceSlaves);
	}
	
	/**
	 * Returns one more than the highest position in use, or 0 for an empty workspace; gaps left by
	 * removed slaves are not reused.
	 */
	private int _getDefaultSlavePosition()
	{
		int position = -1;
		
		for(SlaveButton slave : _listWorkspaceSlaves)
		{
			if ( slave.getSlave().getPosition() > position ) position = slave.getSlave().getPosition();
		}

		return ++position;
	}
	
	/**
	 * Replaces the info tree with one device node holding its type, FMMU, sync manager and PDO
	 * details; the root stays hidden, so the device node is the top visible item.
	 */
	private void showSlaveInfoTree(Device slave)
	{
		System.out.println(slave);
		if (slave == null)
		{
			return;
		}
		
		_slaveInfoRootItem.getChildren().clear();
		
		SlaveInfoTreeNode node = new SlaveInfoTreeNode("Device", slave.getType().getRevisionNo());
		TreeItem<SlaveInfoTreeNode> deviceItem = new TreeItem<SlaveInfoTreeNode>(node);
		
		deviceItem.setExpanded(true);
		
		node = new SlaveInfoTreeNode("Type", slave.getType().getValue());
		TreeItem<SlaveInfoTreeNode> typeItem = new TreeItem<SlaveInfoTreeNode>(node);
		deviceItem.getChildren().add(typeItem);
		
		node = new SlaveInfoTreeNode("Product Code", slave.getType().getProductCode());
		TreeItem<SlaveInfoTreeNode> productCodeItem = new TreeItem<SlaveInfoTreeNode>(node);
		typeItem.getChildren().add(productCodeItem);
		
		node = new SlaveInfoTreeNode("UseLrdLwr", slave.getType().getUseLrdLwr());
		TreeItem<SlaveInfoTreeNode> lrdItem = new TreeItem<SlaveInfoTreeNode>(node);
		typeItem.getChildren().add(lrdItem);
		
		for (String strValue: slave.getFmmu())
		{
			node = new SlaveInfoTreeNode("Fmmu", strValue);
			TreeItem<SlaveInfoTreeNode> fmmuItem = new TreeItem<SlaveInfoTreeNode>(node);
			deviceItem.getChildren().add(fmmuItem);
		}
		
		for (Sm value: slave.getSm())
		{
			node = new SlaveInfoTreeNode("Sm", value.getValue());
			node.addAttribute("Enable", value.getEnable());
			TreeItem<SlaveInfoTreeNode> smItem = new TreeItem<SlaveInfoTreeNode>(node);
			deviceItem.getChildren().add(smItem);
			
			TreeItem<SlaveInfoTreeNode> slaveInfoItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("Index", value.getStartAddress()));
			smItem.getChildren().add(slaveInfoItem);
			
			slaveInfoItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("ControlByte", value.getControlByte()));
			smItem.getChildren().add(slaveInfoItem);
			
			slaveInfoItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("DefaultSize", value.getDefaultSize()));
			smItem.getChildren().add(slaveInfoItem);
			
			slaveInfoItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("MinSize", value.getMinSize()));
			smItem.getChildren().add(slaveInfoItem);
			
			slaveInfoItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("MaxSize", value.getMaxSize()));
			smItem.getChildren().add(slaveInfoItem);
		}
		
		for (PDO value: slave.getRxPdo())
		{
			node = new SlaveInfoTreeNode("RxPdo", value.getIndex());
			node.addAttribute("Fixed", value.getFixed());
			node.addAttribute("Sm", value.getSm() + "");
			TreeItem<SlaveInfoTreeNode> pdoItem = new TreeItem<SlaveInfoTreeNode>(node);
			deviceItem.getChildren().add(pdoItem);
			
			TreeItem<SlaveInfoTreeNode> slaveInfoItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("Name", value.getName()));
			pdoItem.getChildren().add(slaveInfoItem);
			
			for (String exclude: value.getExclude())
			{
				TreeItem<SlaveInfoTreeNode> subItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("Exclude", exclude));
				pdoItem.getChildren().add(subItem);				
			}
			
			for (Entry entry: value.getEntry())
			{
				slaveInfoItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("Entry", entry.getIndex()));
				pdoItem.getChildren().add(slaveInfoItem);
				
				TreeItem<SlaveInfoTreeNode> subItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("Name", entry.getName()));
				slaveInfoItem.getChildren().add(subItem);
				
				subItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("SubIndex", entry.getSubIndex()));
				slaveInfoItem.getChildren().add(subItem);
				
				subItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("BitLen", entry.getBitLen()));
				slaveInfoItem.getChildren().add(subItem);
				
				subItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("DataType", entry.getDataType()));
				slaveInfoItem.getChildren().add(subItem);
			}
		}
		
		for (PDO value: slave.getTxPdo())
		{
			node = new SlaveInfoTreeNode("TxPdo", value.getIndex());
			node.addAttribute("Fixed", value.getFixed());
			node.addAttribute("Sm", value.getSm() + "");
			TreeItem<SlaveInfoTreeNode> pdoItem = new TreeItem<SlaveInfoTreeNode>(node);
			deviceItem.getChildren().add(pdoItem);
			
			TreeItem<SlaveInfoTreeNode> slaveInfoItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("Name", value.getName()));
			pdoItem.getChildren().add(slaveInfoItem);
			
			for (String exclude: value.getExclude())
			{
				TreeItem<SlaveInfoTreeNode> subItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("Exclude", exclude));
				pdoItem.getChildren().add(subItem);				
			}
			
			for (Entry entry: value.getEntry())
			{
				slaveInfoItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("Entry", entry.getIndex()));
				pdoItem.getChildren().add(slaveInfoItem);
				
				TreeItem<SlaveInfoTreeNode> subItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("Name", entry.getName()));
				slaveInfoItem.getChildren().add(subItem);
				
				subItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("SubIndex", entry.getSubIndex()));
				slaveInfoItem.getChildren().add(subItem);
				
				subItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("BitLen", entry.getBitLen()));
				slaveInfoItem.getChildren().add(subItem);
				
				subItem = new TreeItem<SlaveInfoTreeNode>(new SlaveInfoTreeNode("DataType", entry.getDataType()));
				slaveInfoItem.getChildren().add(subItem);
			}
		}
		
		_slaveInfoRootItem.getChildren().add(deviceItem);
		
		_slaveInfoTreeView.setRoot(_slaveInfoRootItem);
		_slaveInfoTreeView.setShowRoot(false);
	}
	
	/**
	 * Hands the mode, all domains and all slaves to the generator and shows its window only if
	 * generation reports success; load or generation errors are printed.
	 */
	@FXML
	private void generatePDOConfiguration()
	{
		try {
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/EcatLibGeneratorView.fxml"));
			BorderPane view = loader.load();
			
			Stage stage = new Stage();
			stage.setTitle("EtherCAT PDO Generator");
			stage.initModality(Modality.WINDOW_MODAL);
			Scene scene = new Scene(view);
			stage.setScene(scene);
			
			EcatLibGeneratorController controller = loader.getController();
			controller.setStage(stage);
			
			// The DC mode is used when distributed clocks are selected, and the CoE mode otherwise.
			if (_dcChkBox.isSelected())
			{
				controller.setEcatMode(EtherCAT.ETHERCAT_MODE_DC);
			}
			else
			{
				controller.setEcatMode(EtherCAT.ETHERCAT_MODE_COE);
			}
			
			for (DomainTitledPane pane: _listWorkspaceDomains)
			{
				controller.addDomain(pane.getDomain());
			}
			
			for (SlaveButton slave : _listWorkspaceSlaves)
			{
				controller.addSlave(slave.getSlave());
			}
			
			boolean success = controller._generateNRMKEcatFramework();
			
			if (success)
			{
				stage.showAndWait();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties the loaded descriptions, the workspace, both trees and the contents of every domain;
	 * the domain panes themselves stay, and the master tile is put back.
	 */
	@FXML
	private void createNew()
	{
		this.hideSlaveSettingBox();
		this.hidePDOPropertiesBar();
		this.hideEntryPropertyBar();
		
		if(_etherCATDeviceList != null)
		{
			_etherCATDeviceList.clear();
		}
		
		if(_listWorkspaceSlaves != null)
		{
			_listWorkspaceSlaves.clear();
		}
		
		if(this._etherCATDeviceRootItem != null)
		{
			this._etherCATDeviceRootItem.getChildren().clear();
		}
		
		if(this._slaveInfoRootItem != null)
		{
			this._slaveInfoRootItem.getChildren().clear();
		}
		
		for (DomainTitledPane pane : _listWorkspaceDomains)
		{
			pane.getDomain().clear();
		}
		
		this._tilepaneSlaves.getChildren().clear();
		
		_listWorkspaceSlaves.clear();
		
		VBox masterItem = new VBox(_etherCATMasterIMG, new Label("EtherCAT Master"));
		masterItem.setAlignment(Pos.CENTER);
		_tilepaneSlaves.getChildren().add(masterItem);
	}

	@FXML
	private void exportENI()
	{
		// Passes every domain and slave, in workspace order, to the ENI writer.
		FileChooser fileChooser = new FileChooser();
		
		// set the extension filters (.xml)
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("EtherCAT Network Information File (*.xml)", "*.xml");
		fileChooser.getExtensionFilters().add(extFilter); 
		fileChooser.setInitialFileName("NRMKEcat_ENI.xml");
		
		File file = fileChooser.showSaveDialog(_workspaceStage);
		
		ENISavingController eniSaver = new ENISavingController(file);
		
		for (DomainTitledPane pane: _listWorkspaceDomains)
		{
			eniSaver.addDomain(pane.getDomain());
		}
		
		for (SlaveButton slave : _listWorkspaceSlaves)
		{
			eniSaver.addSlave(slave.getSlave());
		}
		
		eniSaver.generateENI();	
	}
	
	/**
	 * Saves the domains, the slaves and the loaded descriptions together, so loadNESI can rebuild
	 * all three; a cancelled dialog saves nothing.
	 */
	@FXML
	private void saveNESI()
	{
		FileChooser fileChooser = new FileChooser();
		
		// set the extension filters (.nesi)
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Neuromeka Ecat System Information (*.nesi)", "*.nesi");
		fileChooser.getExtensionFilters().add(extFilter);
		
		File file = fileChooser.showSaveDialog(_workspaceStage);
		
		if (file == null)
		{
			return;
		}
		
		_importDir = file.getParent() + File.separator;
		
		NesiSavingController nesiSaver = new NesiSavingController(file);
		
		for (DomainTitledPane pane: _listWorkspaceDomains)
		{
			nesiSaver.addDomain(pane.getDomain());
		}
		
		for (SlaveButton slave : _listWorkspaceSlaves)
		{
			nesiSaver.addSlave(slave.getSlave());
		}
		
		for (SlaveInfo esi : _etherCATDeviceList)
		{
			nesiSaver.addESI(esi);
		}
		
		nesiSaver.generateNESI();
	}
	
	@FXML
	private void loadNESI()
	{
		FileChooser fileChooser = new FileChooser();
		
		// set the extension filters (.nesi)
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Neuromeka Ecat System Information (*.nesi)", "*.nesi");
		fileChooser.getExtensionFilters().add(extFilter); 
		if(!_importDir.equals(""))
		{
			fileChooser.setInitialDirectory(new File(_importDir));			
		}
				
		File file = fileChooser.showOpenDialog(_workspaceStage);
		
		if(file != null)
		{
			this.hideSlaveSettingBox();
			this.hidePDOPropertiesBar();
			this.hideEntryPropertyBar();
			
			_importDir = file.getParent() + File.separator;
			
			NesiLoadingController nesiLoader = new NesiLoadingController(file);
			
			// The file is read before any workspace state is replaced, and the slave tiles are
			// then rebuilt from the loaded slaves in file order.
			nesiLoader.loadNESI();
			
			this._tilepaneSlaves.getChildren().clear();
			_listWorkspaceSlaves.clear();
			
			VBox masterItem = new VBox(_etherCATMasterIMG, new Label("EtherCAT Master"));
			masterItem.setAlignment(Pos.CENTER);
			_tilepaneSlaves.getChildren().add(masterItem);
			
			for (Device slave: nesiLoader.getSlaves())
			{
				SlaveButton newSlave	= new SlaveButton(slave, this);
				
				_listWorkspaceSlaves.add(newSlave);
				_tilepaneSlaves.getChildren().add(newSlave);
			}
			
			_etherCATDeviceList.clear();
			for (SlaveInfo esi : nesiLoader.getESI())
			{
				_etherCATDeviceList.add(esi);
			}
			
			_listWorkspaceDomains.clear();			
			_accordionDomains.getPanes().clear();
			// Only domains named RxDomain or TxDomain get a pane and enter the domain list; the
			// working domain ends up as the last domain in the file.
			for (Domain domain: nesiLoader.getDomains())
			{
				new DomainTitledPane(domain, this);
				_workingDomain = domain;
				if (domain.getName().equals("RxDomain"))
				{
					_rxDomainPane = new DomainTitledPane(domain, this);				
					_rxDomainPane.setCollapsible(false);
					
					// add domain titled pane to accordion
					_rxDomainAccPane.getPanes().clear();
					_rxDomainAccPane.getPanes().add(_rxDomainPane);
					_rxDomainAccPane.setExpandedPane(_rxDomainPane);
					
					_listWorkspaceDomains.add(_rxDomainPane);
				}
				else if (domain.getName().equals("TxDomain"))
				{
					_txDomainPane = new DomainTitledPane(domain, this);
						
					_txDomainPane.setCollapsible(false);
					
					_txDomainAccPane.getPanes().clear();
					_txDomainAccPane.getPanes().add(_txDomainPane);
					_txDomainAccPane.setExpandedPane(_txDomainPane);
					
					_listWorkspaceDomains.add(_txDomainPane);
				}
				
			}
						
			// Rebuilds the device tree from the descriptions taken from the file.
			this._updateDeviceList();			
		}
	}
	
	@FXML
	private void connectToController()
	{
		// The connection dialog is built once and reused, so its controller and connection state
		// outlive the window being closed; it also receives motion data through updateDataComm.
		if (_connectionController == null)
		{
			try {
				FXMLLoader loader = new FXMLLoader();
				loader.setLocation(MainApp.class.getResource("view/ConnectionView.fxml"));
				AnchorPane view = loader.load();
				
				Scene scene = new Scene(view);
				Stage stage = new Stage();
				stage.setScene(scene);
				stage.setTitle("Socket Connection");
				stage.initModality(Modality.WINDOW_MODAL);
				stage.initOwner(_workspaceStage);
				
				_connectionController = loader.getController();
				_connectionController.setWorkspace(this);
				_connectionController.setStage(stage);
				
				stage.showAndWait();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else
		{
			_connectionController.getStage().showAndWait();
		}
	}
	
	@FXML
	private void connectToService()
	{
		// Unlike the motion connection, a new service dialog and controller are created on each
		// call.
		try {
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/ServiceConnectionView.fxml"));
			AnchorPane view = loader.load();
			
			Scene scene = new Scene(view);
			Stage stage = new Stage();
			stage.setScene(scene);
			stage.setTitle("EcatService Connection");
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(_workspaceStage);
			
			ServiceConnectionController controller = loader.getController();
			controller.setWorkspace(this);
			controller.setStage(stage);
			
			stage.showAndWait();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@FXML
	private void openSystemMonitor()
	{
		// Built once and reused, like the connection dialog, so the monitor keeps its state
		// between openings.
		if (_monitorController == null)
		{
			try {
				FXMLLoader loader = new FXMLLoader();
				loader.setLocation(MainApp.class.getResource("view/SystemMonitorView.fxml"));
				AnchorPane view = loader.load();
				
				Scene scene = new Scene(view);
				Stage stage = new Stage();
				stage.setScene(scene);
				stage.setTitle("System Monitor");
				stage.initModality(Modality.WINDOW_MODAL);
				
				_monitorController = loader.getController();
				_monitorController.setStage(stage);
				_monitorController.setWorkspace(this);
				
				stage.showAndWait();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else
		{
			_monitorController.getStage().showAndWait();
		}
	}
	
	/**
	 * Rebuilds the workspace from a bus scan. In verbose mode, revision and serial numbers must
	 * match as well as vendor and product code. A workspace that stays empty is left as it is.
	 */
	public void updateEcatSlaves(List<ServiceCommData> slaveData, boolean isVerbose)
	{
		if (isVerbose)
		{
			System.out.println("System is verbose");
		}
		else
		{
			System.out.println("System is not verbose");
		}
		// A scanned slave that matches an existing workspace slave is copied from it; otherwise
		// the resource folder is searched and the match is added through _addNewSlave. In both
		// cases the scanned position becomes both position and origin, and the scanned alias is
		// used.
		for (ServiceCommData commData : slaveData)
		{
			Device newSlave = this._searchForParent(commData, isVerbose);
			if (newSlave == null)
			{
				newSlave = _searchForNewSlave(commData, isVerbose);
				if (newSlave != null)
				{
					Device addedSlave = _addNewSlave(newSlave);
					addedSlave.setPosition(commData.getPosition());
					addedSlave.setOrigin(commData.getPosition());
					addedSlave.setAlias(commData.getAlias());
					this.updateSlavePane();
				}
			}
			else
			{
				Device duplicateSlave = new Device();
				duplicateSlave.copyDevice(newSlave);
				duplicateSlave.setPosition(commData.getPosition());
				duplicateSlave.setOrigin(commData.getPosition());
				duplicateSlave.setAlias(commData.getAlias());
						
				SlaveButton newInstance	= new SlaveButton(duplicateSlave, this);
				
				_listWorkspaceSlaves.add(newInstance);
				_tilepaneSlaves.getChildren().add(newInstance);
				
				updateSlavePane();
			}
		}
		// Sorting by origin puts slaves in the scanned bus order before aliases are filled in.
		Collections.sort(_listWorkspaceSlaves,new Comparator<SlaveButton>(){
			public int compare(SlaveButton o1, SlaveButton o2) {
				return Integer.compare(o1.getSlave().getOrigin(), o2.getSlave().getOrigin());			
			}			
		});
		// A slave with alias 0 inherits the last non-zero alias before it, so aliases [0, 5, 0, 0,
		// 7, 0] become [0, 5, 5, 5, 7, 7].
		int group = 0;
		for(SlaveButton slave : _listWorkspaceSlaves)
		{
			if(slave.getSlave().getAlias() == 0)
			{
				slave.getSlave().setAlias(group);
			}
			else
			{
				group = slave.getSlave().getAlias();
			}				
		}
		
		if (_listWorkspaceSlaves.isEmpty())
			return;
		
		// The first group keeps the offset of its first slave. Each later group starts at position
		// 0 and the rest of it counts on from there: a group with origins 4, 5, 6 gets positions
		// 0, 1, 2.
		int difference = _listWorkspaceSlaves.get(0).getSlave().getPosition() - _listWorkspaceSlaves.get(0).getSlave().getOrigin();
		int alias = _listWorkspaceSlaves.get(0).getSlave().getAlias();
		for(SlaveButton target : _listWorkspaceSlaves)
		{
			if(target.getSlave().getAlias() == alias)
			{
				target.getSlave().setPosition(target.getSlave().getOrigin() + difference);
			}
			else
			{
				alias = target.getSlave().getAlias();
				target.getSlave().setPosition(0);
				difference = target.getSlave().getPosition() - target.getSlave().getOrigin();
			}
		}
		
		updateSlavePane();
	}
	
	/**
	 * Only searches the resource folder; the workspace itself is searched beforehand by
	 * _searchForParent.
	 */
	private Device _searchForNewSlave(ServiceCommData data, boolean isVerbose)
	{
		Device newSlave = null;
		
		// if not found, search in resource folder
		if (newSlave == null)
		{
			newSlave = _searchForNewSlaveFromFile(data, isVerbose);
		}		
		
		return newSlave;
	}
	
	/**
	 * Unlike loadEtherCATInfoFromFile, it only parses and returns the description without keeping
	 * it; on error it shows the dialog and returns null.
	 */
	public SlaveInfo _getSlaveInfoFromFile(File file)
	{
		try {
			JAXBContext context = JAXBContext.newInstance(SlaveInfo.class);
			
			Unmarshaller um = context.createUnmarshaller();
			
			return (SlaveInfo) um.unmarshal(file);
		} catch (Exception e) {
			Dialogs.create()
			.title("Error")
			.masthead("Could not load data from file:\n" + file.getPath())
			.showException(e);
			return null;
		}
	}
	
	/**
	 * Returns the first device, in the file order given by File.listFiles (which is not
	 * specified), whose vendor and product code match the scan. In verbose mode the revision and
	 * serial must match too. The file holding the match is added to the loaded list unless indexOf
	 * already finds it.
	 */
	private Device _searchForNewSlaveFromFile(ServiceCommData data, boolean isVerbose)
	{
		int dataVendor				= data.getVendorID();
		int dataProductCode			= data.getProdCode();
		int dataRevNo				= data.getRevisionNo();
		int dataSerialNo			= data.getSerialNo();
		
		// search in every xml resource file
		File resourceFolder = new File("../resources/");
		
		File[] folderEntries = resourceFolder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".xml");
			}			
		});
		
		SlaveInfo ethercatDevice;
		// A missing or unreadable folder has no files to search.
		if (folderEntries == null)
			return null;
		for (File file : folderEntries)
		{
			// _getSlaveInfoFromFile returns null after showing an error dialog, so an XML file
			// that fails to parse is skipped.
			ethercatDevice = _getSlaveInfoFromFile(file);
			if (ethercatDevice == null)
				continue;
			
			long vendor;
			long productCode;
			long revisionNo;
			long serialNo;
			
			// IDs containing an x are read as hexadecimal; all others are read as decimal.
			if(ethercatDevice.getVendor().getId().indexOf('x') != -1)
			{
				vendor = Long.parseLong(ethercatDevice.getVendor().getId().replace("0x", "0"), 16);
			}
			else
			{
				vendor = Long.parseLong(ethercatDevice.getVendor().getId());
			}
			
			if (vendor == dataVendor)
			{
				for (Device device : ethercatDevice.getDescriptions().getDevices().getDevices())
				{
					if(device.getType().getProductCode().indexOf('x') != -1)
					{
						productCode = Long.parseLong(device.getType().getProductCode().replace("0x", ""), 16);
					}
					else
					{
						productCode = Long.parseLong(device.getType().getProductCode());
					}
					
					if (productCode == dataProductCode)
					{
						if(isVerbose)
						{
							if(device.getType().getRevisionNo().indexOf('x') != -1)
							{
								// A scanned revision of 0 matches any revision, because the file
								// value is then not parsed and the scanned value is used in its
								// place; the serial check below works the same way.
								revisionNo = dataRevNo != 0 ? Long.parseLong(device.getType().getRevisionNo().replace("0x", ""), 16) : dataRevNo;
							}
							else
							{
								revisionNo = dataRevNo != 0 ? Long.parseLong(device.getType().getRevisionNo()) : dataRevNo;
							}
							if (revisionNo == dataRevNo)
							{
								if(device.getType().getSerialNo().indexOf('x') != -1)
								{
									serialNo = dataSerialNo != 0 ? Long.parseLong(device.getType().getSerialNo().replace("0x", ""), 16) : dataSerialNo;
								}
								else
								{
									serialNo = dataSerialNo != 0 ? Long.parseLong(device.getType().getSerialNo()) : dataSerialNo;
								}
								if (serialNo == dataSerialNo)
								{
									// add a list of brands if needed
									if(_etherCATDeviceList.indexOf(ethercatDevice) == -1)
									{
										_etherCATDeviceList.add(ethercatDevice);
										this._updateDeviceList();
									}
									
									// return the slave descriptor
									return device;
								}
							}
						}
						else
						{
							// add a list of brands if needed
							if(_etherCATDeviceList.indexOf(ethercatDevice) == -1)
							{
								_etherCATDeviceList.add(ethercatDevice);
								this._updateDeviceList();
							}
							
							// return the slave descriptor
							return device;
						}
					}
				}
			}
			
		}
		
		
		return null;
	}
	
	/**
	 * Matches against slaves already in the workspace, in list order, and returns the first hit.
	 * Unlike the file search, a scanned revision or serial of 0 is compared as-is and is not a
	 * wildcard.
	 */
	private Device _searchForParent(ServiceCommData data, boolean isVerbose)
	{
		int dataVendor				= data.getVendorID();
		int dataProductCode			= data.getProdCode();
		int dataRevNo				= data.getRevisionNo();
		int dataSerialNo			= data.getSerialNo();
		
		for(SlaveButton button : _listWorkspaceSlaves)
		{
			Device slave = button.getSlave();
			
			long vendor;
			long productCode;
			long revisionNo;
			long serialNo;
			
			if(slave.getVendor().getId().indexOf('x') != -1)
			{
				vendor = Long.parseLong(slave.getVendor().getId().replace("0x", ""), 16);
			}
			else
			{
				vendor = Long.parseLong(slave.getVendor().getId());
			}
			
			if (vendor == dataVendor)
			{
				if(slave.getType().getProductCode().indexOf('x') != -1)
				{
					productCode = Long.parseLong(slave.getType().getProductCode().replace("0x", ""), 16);
				}
				else
				{
					productCode = Long.parseLong(slave.getType().getProductCode());
				}
				
				if (productCode == dataProductCode)
				{
					if(isVerbose)
					{
						if(slave.getType().getRevisionNo().indexOf('x') != -1)
						{
							revisionNo = Long.parseLong(slave.getType().getRevisionNo().replace("0x", ""), 16);
						}
						else
						{
							revisionNo = Long.parseLong(slave.getType().getRevisionNo());
						}
						if (revisionNo == dataRevNo)
						{
							if(slave.getType().getSerialNo().indexOf('x') != -1)
							{
								serialNo = Long.parseLong(slave.getType().getSerialNo().replace("0x", ""), 16);
							}
							else
							{
								serialNo = Long.parseLong(slave.getType().getSerialNo());
							}
							if (serialNo == dataSerialNo)
							{
								return slave;
							}
						}
					}
					else
					{
						return slave;
					}
				}
			}
		}
		
		
		return null;
	}

	/**
	 * Stores the latest motion data list for getDataComm and forwards it to the connection dialog
	 * if that dialog has been opened.
	 */
	public void updateDataComm(List<MotionCommData> data)
	{
		_dataCommList = data;
		if (_connectionController != null) _connectionController.updateDataComm(data);
	}
	
	public List<MotionCommData> getDataComm()
	{
		return _dataCommList;
	}
	
	public void addCommand(MotionCommData data)
	{
		_commandQueue.add(data);
	}
	
	public MotionCommData getCommand()
	{
		if(_commandQueue.size() > 0)
		{
			return _commandQueue.remove();
		}
		return null;
	}
	
	public Stage getStage()
	{
		return _workspaceStage;
	}
	
	/**
	 * Must be called after loading, before any dialog opens; it also gives the window its icon.
	 */
	public void setStage(Stage stage)
	{
		_workspaceStage = stage;
		
		_workspaceStage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
	}
	
	/**
	 * Refreshes only the two fixed domain panes.
	 */
	public void updateUI()
	{
		_rxDomainPane.updateUI();
		_txDomainPane.updateUI();
	}
}
