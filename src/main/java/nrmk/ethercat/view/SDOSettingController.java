/*
 * Dialog for editing a list of Entry rows. The caller seeds it with setSdoList and supplies the
 * stage, and after the window closes checks IsOkClicked and reads getSDOList. New rows come from a
 * nested modal dialog with its own layout and controller, and rows are removed by table selection.
 * Enter and Escape on the root pane act as the OK and Cancel buttons.
 */
package nrmk.ethercat.view;

import java.io.IOException;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.model.Entry;

public class SDOSettingController {
	
	@FXML
    private AnchorPane _rootPane;
	
	@FXML
	private TableView<Entry> _entryTableView;

	private TableColumn<Entry, String> _entryIndexColumn;
	private TableColumn<Entry, String> _entrySubIndexColumn;
	private TableColumn<Entry, String> _entryBitLenColumn;
	private TableColumn<Entry, String> _entryNameColumn;
	private TableColumn<Entry, String> _entryDataTypeColumn;
	
	/**
	 * Backs the table directly; setSdoList refills this instance and getSDOList returns it, so
	 * callers see the live list rather than a copy.
	 */
	private ObservableList<Entry> _listSDOEntry;
	
	/**
	 * Stays false unless the OK path ran, so closing the window any other way reads as a cancel.
	 */
	private boolean _isOkClicked;
	
	private Stage _stage;
	
	@FXML
	private void initialize() {
		//create arrays
		this._listSDOEntry = FXCollections.observableArrayList();
				
		//create Entry Table
		_entryIndexColumn = new TableColumn<Entry, String>("Index");
		_entrySubIndexColumn = new TableColumn<Entry, String>("SubIndex");
		_entryBitLenColumn = new TableColumn<Entry, String>("BitLen");
		_entryNameColumn = new TableColumn<Entry, String>("Name");
		_entryDataTypeColumn = new TableColumn<Entry, String>("DataType");
		
		//Set cell value
		_entryIndexColumn.setCellValueFactory(features -> features.getValue().getIndexProperty());
		_entrySubIndexColumn.setCellValueFactory(features -> features.getValue().getSubIndexProperty());
		_entryBitLenColumn.setCellValueFactory(features -> features.getValue().getBitLenProperty());
		_entryNameColumn.setCellValueFactory(features -> features.getValue().getNameProperty());
		_entryDataTypeColumn.setCellValueFactory(features -> features.getValue().getDataTypeProperty());
		
		//create cell field
		_entryDataTypeColumn.setCellFactory(new Callback<TableColumn<Entry, String>, TableCell<Entry, String>>(){
			public TableCell<Entry, String> call(
					TableColumn<Entry, String> column) {
				return new TableCellTextFieldDraggable<Entry, String>();
			}	
		});
		_entryNameColumn.setCellFactory(new Callback<TableColumn<Entry, String>, TableCell<Entry, String>>(){
			public TableCell<Entry, String> call(
					TableColumn<Entry, String> column) {
				return new TableCellTextFieldDraggable<Entry, String>();
			}	
		});
		
		//create cell label
		Callback<TableColumn<Entry, String>, TableCell<Entry, String>> labelCellFactory = new Callback<TableColumn<Entry, String>, TableCell<Entry, String>>(){
			public TableCell<Entry, String> call(
					TableColumn<Entry, String> column) {
				return new TableCellTextLabelDraggable<Entry, String>();
			}	
	    };
	    _entryIndexColumn.setCellFactory(labelCellFactory);
	    _entrySubIndexColumn.setCellFactory(labelCellFactory);
	    _entryBitLenColumn.setCellFactory(labelCellFactory);
	    
	    //create table view
	    _entryTableView.getColumns().addAll(_entryIndexColumn, _entrySubIndexColumn, _entryNameColumn, _entryDataTypeColumn);
	    // Constrained resizing makes the column widths add up to the table width, which rules out
	    // a horizontal scrollbar.
	    _entryTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
	    // Zero minimum sizes let the table shrink with its container instead of holding its
	    // preferred size.
	    _entryTableView.setMinWidth(0);
	    _entryTableView.setMinHeight(0);
	    
	    //set view arrays
	    _entryTableView.setItems(this._listSDOEntry);
	    
	    this._isOkClicked = false;
	    
	    // Enter confirms and Escape cancels, but only while focus is inside this dialog's root
	    // pane.
	    _rootPane.setOnKeyPressed(new EventHandler<KeyEvent> (){
			@Override
			public void handle(KeyEvent event) {
				if(event.getCode() == KeyCode.ENTER) {
					_OnOKClick();
				} else if(event.getCode() == KeyCode.ESCAPE) {
					_OnCancelClick();
				}
			}
       });
	}
	
	@FXML
	private void _OnOKClick() {
		_isOkClicked = true;
		this._stage.close();
	}
	
	@FXML
	private void _OnCancelClick() {
		_isOkClicked = false;
		this._stage.close();
	}
	
	@FXML
	private void _OnAddSDOClick() {
		// Stays null if loading fails or the nested dialog yields no entry, and in that case
		// nothing is added.
		Entry entry = null;
		try {
			//Load New Dialog
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/AddEntryView.fxml"));
			AnchorPane ap = loader.load();
			
			//Create dialog stage
			Scene scene = new Scene(ap);
            Stage dialogStage = new Stage();
            dialogStage.setTitle("Add Entry");
            dialogStage.initModality(Modality.WINDOW_MODAL);
            // Owned by this dialog so it blocks only this window; the showAndWait call below
            // returns once it closes, and only then is the new entry read.
            dialogStage.initOwner(this._stage);
            dialogStage.setScene(scene);
            
            AddEntryController controller = loader.getController();
            controller.setStage(dialogStage);
            
            //Show the dialog
            dialogStage.showAndWait();
            
            //Return newEntry
            entry = controller.getNewEntry();
		} catch (IOException e) {
			// A load failure is only printed, so the click then changes nothing.
			e.printStackTrace();
		}
		
		if(entry != null)
			this._listSDOEntry.add(entry);
	}
	
	@FXML
	private void _OnRemoveSDOClick() {
		// Removes every row equal to a selected one; with nothing selected, the list is unchanged.
		this._listSDOEntry.removeAll(this._entryTableView.getSelectionModel().getSelectedItems());
	}
	
	/**
	 * Copies into the existing list so the table binding stays intact; a null argument makes
	 * addAll throw.
	 */
	public void setSdoList(List<Entry> list) {
		this._listSDOEntry.clear();
		this._listSDOEntry.addAll(list);
	}
	
	public boolean IsOkClicked() {
		return this._isOkClicked;
	}
	
	public List<Entry> getSDOList() {
		return this._listSDOEntry;
	}
	
	public void setStage(Stage stage) {
		this._stage = stage;
		// The image is loaded from the resource URL string, with the path resolved relative to
		// MainApp's package.
		this._stage.getIcons().add(new Image(MainApp.class.getResource("res/NRMKEcatToolIcon.png").toExternalForm()));
	}

}
