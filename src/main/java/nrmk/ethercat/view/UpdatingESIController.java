/*
 * A dialog controller that lets the user pick a device from one of two sources: the ESI tree,
 * which lists each vendor with its devices, or the list of slaves already in the workspace. Clicks
 * in either view record the source in _updateMode and the picked device in _selectedDevice. The
 * caller then reads getUpdateMode and getSelectedDevice. setWorkspace must be called before the
 * views hold anything. setStage must be called before OK or Cancel, since both close that stage.
 */
package nrmk.ethercat.view;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.model.Device;
import nrmk.ethercat.model.SlaveInfo;
import nrmk.ethercat.model.SlaveInfoTreeNode;

public class UpdatingESIController {
	@FXML
	private TextField _selectedDeviceView;
	@FXML
	private ListView<Device> _existingSlaveView;
	private ObservableList<Device> _existingSlaveList;
	
	@FXML
	private TreeView<SlaveInfoTreeNode> _esiTreeView;
	private TreeItem<SlaveInfoTreeNode> _esiRootItem;
	
	private List<SlaveInfo> _esiList;
	// -1: nothing chosen, 0: device from the ESI tree, 1: existing slave
	private int _updateMode;
	private Device _selectedDevice;
	private EtherCATConfigWorkspaceController _workspace;
	private Stage _stage;
	
	@FXML
    private void initialize() {
		_existingSlaveList = FXCollections.observableArrayList();
		_existingSlaveView.setItems(_existingSlaveList);
		
		_esiRootItem = new TreeItem<SlaveInfoTreeNode>();
		_esiRootItem.setExpanded(true);
		_esiTreeView.setRoot(_esiRootItem);
		_esiTreeView.setShowRoot(false);
		
		_esiTreeView.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>(){
			@Override
			public void handle(MouseEvent arg0) {
				// The selected item can be null when the click lands outside a row; that chooses no
				// device.
				if(_esiTreeView.getSelectionModel().getSelectedItem() != null
						&& _esiTreeView.getSelectionModel().getSelectedItem().getValue().IsDevice()){
					// Mode 0 is set only when the clicked tree node is a device, never a vendor
					// node.
					_updateMode = 0;
					_updateSelectedDevice(_esiTreeView.getSelectionModel().getSelectedItem().getValue().getDevice());
				} else {
					_updateMode = -1;
					_updateSelectedDevice(null);
				}
					
			}
		});
		
		_existingSlaveView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		// Any click in this list sets mode 1, even when nothing is selected. In that case the
		// device becomes null and the text field is cleared.
		_existingSlaveView.setOnMouseClicked(new EventHandler<MouseEvent>(){
			@Override
			public void handle(MouseEvent arg0) {
				_updateMode = 1;
				_updateSelectedDevice(_existingSlaveView.getSelectionModel().getSelectedItem());
			}
		});
		
		_selectedDevice = null;
		_updateMode = -1;
	}
	
	public void setWorkspace(EtherCATConfigWorkspaceController workspace){
		_workspace = workspace;
		// Both views are rebuilt from the workspace. Calling this again replaces their contents
		// rather than appending.
		_updateBrandList();
		_updateSlaveList();
	}

	private void _updateSelectedDevice(Device device){
		_selectedDevice = device;
		if(_selectedDevice != null){
			_selectedDeviceView.setText(_selectedDevice.getName());
		} else _selectedDeviceView.setText("");
	}
	private void _updateSlaveList(){
		_existingSlaveList.clear();
		_existingSlaveList.addAll(_workspace.getAllSlaves());
	}
	private void _updateBrandList(){
		_esiList = _workspace.getAllBrands();
		// Vendor > Device
		_esiRootItem.getChildren().clear();
		for( SlaveInfo esi : _esiList ){
			// Vendor rows are built from the vendor's name and id. The device rows below them use
			// the device type's value and the Device itself.
			SlaveInfoTreeNode node = new SlaveInfoTreeNode(esi.getVendor().getName(),esi.getVendor().getId());
			TreeItem<SlaveInfoTreeNode> item = new TreeItem<SlaveInfoTreeNode>(node);
			_esiRootItem.getChildren().add(item);
			item.setExpanded(true);
			
			for( Device device : esi.getDescriptions().getDevices().getDevices()){
				// This writes onto each Device, so a device taken from a vendor's ESI entry
				// carries that vendor after this loop.
				device.setVendor(esi.getVendor());
				node = new SlaveInfoTreeNode(device.getType().getValue(),device);
				TreeItem<SlaveInfoTreeNode> subItem = new TreeItem<SlaveInfoTreeNode>(node);
				item.getChildren().add(subItem);
			}
		}
	}
	public int getUpdateMode(){
		return _updateMode;
	}
	public Device getSelectedDevice(){
		return _selectedDevice;
	}
	@FXML
    private void onOKEvent(){
		// OK leaves the mode and device exactly as the last click set them.
		_stage.close();
	}
	
	@FXML
	private void onCancelEvent(){
		// Cancel reports "nothing chosen" through the mode only; _selectedDevice keeps the last
		// value picked.
		_updateMode = -1;
		_stage.close();
	}
	
	public void setStage(Stage stage){
		_stage = stage;
		// The icon is resolved relative to MainApp's class resources.
		_stage.getIcons().add(new Image(MainApp.class.getResource("res/NRMKEcatToolIcon.png").toExternalForm()));
	}
}
