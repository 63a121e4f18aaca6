/*
 * Runs a dialog for choosing a PDO's entries. A source table lists the unique, non-zero-index
 * entries gathered from a set of PDOs, and a destination table starts with the base PDO's current
 * entries. Import copies the selected source rows into the destination list, and Remove drops the
 * selected destination rows. OK and Cancel record a flag and close the stage. Callers need to call
 * `setStage` and `UpdateEntries` before the dialog is used, and afterwards read `IsOkClicked` and
 * `getImportedEntries`.
 */
package nrmk.ethercat.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Callback;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.model.Entry;
import nrmk.ethercat.model.PDO;

public class ImportEntryController {
	@FXML
    private VBox _vbSrcEntry;
	
	@FXML
    private VBox _vbDstEntry;
	
	@FXML
    private Label _lbDstEntryList;
	
	private TableView<Entry> _srcEntryTableView;
	private TableColumn<Entry, String> _srcEntryIndexColumn;
	private TableColumn<Entry, String> _srcEntrySubIndexColumn;
	private TableColumn<Entry, String> _srcEntryNameColumn;
	
	private TableView<Entry> _dstEntryTableView;
	private TableColumn<Entry, String> _dstEntryIndexColumn;
	private TableColumn<Entry, String> _dstEntrySubIndexColumn;
	private TableColumn<Entry, String> _dstEntryNameColumn;
	
	private ObservableList<Entry> _listSrcEntries;
	/**
	 * Rows of the destination table. It starts with the base PDO's entries and is the list
	 * `getImportedEntries` hands back.
	 */
	private ObservableList<Entry> _listImportedEntries;
	
	private Stage _stage;
	/**
	 * True only after OK closes the dialog; Cancel and `initialize` reset it to false.
	 */
	private boolean _IsOkClicked;
	
	public ImportEntryController() {}
	@FXML
	private void initialize(){
		_listSrcEntries = FXCollections.observableArrayList();
		_listImportedEntries = FXCollections.observableArrayList();
		
		Callback<TableColumn<Entry, String>, TableCell<Entry, String>> labelCellFactory = new Callback<TableColumn<Entry, String>, TableCell<Entry, String>>() {

			@Override
			public TableCell<Entry, String> call(TableColumn<Entry, String> arg0) {
				return new TableCellTextLabelDraggable<Entry,String>();
			}
        };
        
		_srcEntryIndexColumn = new TableColumn<Entry, String>("Index");
		_srcEntrySubIndexColumn = new TableColumn<Entry, String>("SubIndex");
		_srcEntryNameColumn = new TableColumn<Entry, String>("Name");
		
		_srcEntryIndexColumn.setCellValueFactory(cellData -> cellData.getValue().getIndexProperty());
		_srcEntrySubIndexColumn.setCellValueFactory(cellData -> cellData.getValue().getSubIndexProperty());
		_srcEntryNameColumn.setCellValueFactory(cellData -> cellData.getValue().getNameProperty());
        
		_srcEntryTableView = new TableView<Entry>();
		_srcEntryTableView.getColumns().addAll(_srcEntryIndexColumn,_srcEntrySubIndexColumn,_srcEntryNameColumn);
		_srcEntryTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		_srcEntryTableView.setMinWidth(0);
		_srcEntryTableView.setMinHeight(0);
		_srcEntryTableView.setEditable(true);
		_srcEntryTableView.setItems(_listSrcEntries);
		_srcEntryTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		
		_dstEntryIndexColumn = new TableColumn<Entry, String>("Index");
		_dstEntrySubIndexColumn = new TableColumn<Entry, String>("SubIndex");
		_dstEntryNameColumn = new TableColumn<Entry, String>("Name");
		
		_dstEntryIndexColumn.setCellValueFactory(cellData -> cellData.getValue().getIndexProperty());
		_dstEntrySubIndexColumn.setCellValueFactory(cellData -> cellData.getValue().getSubIndexProperty());
		_dstEntryNameColumn.setCellValueFactory(cellData -> cellData.getValue().getNameProperty());
				
		// Only the destination name column gets an editable text cell. The source table keeps
		// default cells in all its columns.
		_dstEntryNameColumn.setCellFactory(new Callback<TableColumn<Entry, String>, TableCell<Entry, String>>() {

			@Override
			public TableCell<Entry, String> call(TableColumn<Entry, String> arg0) {
				return new TableCellTextFieldDraggable<Entry,String>();
			}
		});
		
        
        _dstEntryIndexColumn.setCellFactory(labelCellFactory);
        _dstEntrySubIndexColumn.setCellFactory(labelCellFactory);
		
		_dstEntryTableView = new TableView<Entry>();
		_dstEntryTableView.getColumns().addAll(_dstEntryIndexColumn,_dstEntrySubIndexColumn,_dstEntryNameColumn);
		_dstEntryTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		_dstEntryTableView.setMinWidth(0);
		_dstEntryTableView.setMinHeight(0);
		_dstEntryTableView.setEditable(true);
		_dstEntryTableView.setItems(_listImportedEntries);
		_dstEntryTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		
		
		_vbSrcEntry.getChildren().add(_srcEntryTableView);
		// Vgrow lets each table take the remaining height of its VBox.
		VBox.setVgrow(_srcEntryTableView, Priority.ALWAYS);
		_vbDstEntry.getChildren().add(_dstEntryTableView);
		VBox.setVgrow(_dstEntryTableView, Priority.ALWAYS);
		
		_IsOkClicked = false;
	}
	@FXML
    private void _OnOKClick() {
		_IsOkClicked = true;
		_stage.close();
    }
	@FXML
    private void _OnCancelClick() {
		_IsOkClicked = false;
		_stage.close();
    }
	@FXML
    private void _OnImportClick() {
		// Appends the selected source rows without checking for duplicates, so importing an entry
		// twice lists it twice.
		_listImportedEntries.addAll(_srcEntryTableView.getSelectionModel().getSelectedItems());
    }
	@FXML
    private void _OnRemoveClick() {
		// `removeAll` drops every destination element equal to a selected one, repeats included.
		_listImportedEntries.removeAll(_dstEntryTableView.getSelectionModel().getSelectedItems());
    }

	public boolean IsOkClicked(){
		return _IsOkClicked;
	}

	public void setStage(Stage stage){
		_stage = stage;
		// The icon resource path is resolved relative to `MainApp`'s package.
		_stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
	}

	/**
	 * Fills the source table with entries from every PDO and the destination table with the base
	 * PDO's entries. Neither list is cleared first, so a second call adds to what is already
	 * shown.
	 */
	public void UpdateEntries(List<PDO> pdoList,PDO base){
		_lbDstEntryList.setText("Configuration of "+base.getIndex());
		
		Iterator<PDO> iPdo = pdoList.iterator();
		// "index:subindex" keys already listed, to skip duplicates
		List<String> idxList = new ArrayList<String>();
		while(iPdo.hasNext()){
			PDO pdo = iPdo.next();
			List<Entry> entries = pdo.getEntry();
			Iterator<Entry> iterator = entries.iterator();
			while (iterator.hasNext()) {
				Entry entry = iterator.next();
				if(!_isEntryNull(entry)){
					// The key is the raw text, so the first PDO holding a given index and subindex
					// wins. "0x6040" and "24640" count as different keys.
					if(idxList.indexOf(entry.getIndex()+":"+entry.getSubIndex())==-1){
						_listSrcEntries.add(entry);
						idxList.add(entry.getIndex()+":"+entry.getSubIndex());
					}
				}
			}
		}
		idxList.clear();
		_listImportedEntries.addAll(base.getEntry());
	}
	/**
	 * Reports whether an entry's index is zero. Text containing an 'x' has every 'x' removed and
	 * is read as hex, for example "0x6040" becomes "06040", which is 24640. Other text is read as
	 * decimal. Non-numeric text throws `NumberFormatException` out of `UpdateEntries`.
	 */
	private boolean _isEntryNull(Entry e){
		int idx=0;
		
		if(e.getIndex().indexOf('x')!=-1){
			idx = Integer.parseInt(e.getIndex().replace("x", ""), 16);
		}else{
			idx = Integer.parseInt(e.getIndex());
		}
		 
		if(idx!=0) return false;
		
		return true;
	}

	/**
	 * Returns the live destination list, not a copy, so later changes made in the dialog show
	 * through.
	 */
	public List<Entry> getImportedEntries(){
		return _listImportedEntries;
	}
}
