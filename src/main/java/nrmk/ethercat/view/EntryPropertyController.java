/*
 * Shows a PDO's entries in a JavaFX table, with editable text cells for name and data type and
 * read-only label cells for index, subindex and bit length. A right-click menu sends the selected
 * entries to the workspace's Rx or Tx domain. Rows can also be reordered by drag and drop. At drag
 * start the selected row's index goes onto the dragboard as text. The drag-over handler checks
 * that index against the current selection and the row count, and the drop handler moves that row
 * to the selected position. All three handlers work on one observable list that backs the table,
 * and `updateEntries` refills that same list.
 */
package nrmk.ethercat.view;

import java.util.List;
import java.util.regex.Pattern;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.util.Callback;

import nrmk.ethercat.model.Entry;
import nrmk.ethercat.model.EtherCAT;
import nrmk.ethercat.model.PDO;

public class EntryPropertyController {
	private TableView<Entry> _entryTableView;
	private TableColumn<Entry, Boolean> _entryEnableColumn;
	private TableColumn<Entry, String> _entryIndexColumn;
	private TableColumn<Entry, String> _entrySubIndexColumn;
	private TableColumn<Entry, String> _entryBitLenColumn;
	private TableColumn<Entry, String> _entryNameColumn;
	private TableColumn<Entry, String> _entryDataTypeColumn;
	/**
	 * Observable copy of the list passed to the second constructor, which backs the table. Drag
	 * reordering and `updateEntries` therefore change this copy and not the caller's list. The
	 * no-argument constructor leaves it unset.
	 */
	private ObservableList<Entry> _listEntry;
	private ContextMenu _contextMenu;
	private MenuItem _itemAdd;
	private MenuItem _itemRemove;
	private EtherCATConfigWorkspaceController _workspace;
	
	/**
	 * Builds only an empty, editable table with four column headers. No cell value factories,
	 * items, menu or drag handlers are attached here.
	 */
	public EntryPropertyController(){
		_entryEnableColumn = new TableColumn<Entry, Boolean>("Enable");
		_entryIndexColumn = new TableColumn<Entry, String>("Index");
		_entrySubIndexColumn = new TableColumn<Entry, String>("SubIndex");
		_entryBitLenColumn = new TableColumn<Entry, String>("BitLen");
		_entryNameColumn = new TableColumn<Entry, String>("Name");
		_entryDataTypeColumn = new TableColumn<Entry, String>("DataType");
		
		_entryTableView = new TableView<Entry>();
		_entryTableView.getColumns().addAll(_entryIndexColumn,_entryBitLenColumn,_entryNameColumn,_entryDataTypeColumn);
		_entryTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		_entryTableView.setMinWidth(0);
		_entryTableView.setMinHeight(0);
		_entryTableView.setEditable(true);
	}

	/**
	 * Binds every column to the matching `Entry` property. It then builds the table, the
	 * right-click menu and drag-and-drop row reordering, all over one shared observable list.
	 */
	public EntryPropertyController(List<Entry> list,EtherCATConfigWorkspaceController workspace){
		_listEntry = FXCollections.observableArrayList(list);
		_workspace = workspace;
		
		_entryEnableColumn = new TableColumn<Entry, Boolean>("Enable");
		_entryIndexColumn = new TableColumn<Entry, String>("Index");
		_entrySubIndexColumn = new TableColumn<Entry, String>("SubIndex");
		_entryBitLenColumn = new TableColumn<Entry, String>("BitLen");
		_entryNameColumn = new TableColumn<Entry, String>("Name");
		_entryDataTypeColumn = new TableColumn<Entry, String>("DataType");
		
		_entryEnableColumn.setCellValueFactory(cellData -> cellData.getValue().enableProperty());
		_entryIndexColumn.setCellValueFactory(cellData -> cellData.getValue().getIndexProperty());
		_entrySubIndexColumn.setCellValueFactory(cellData -> cellData.getValue().getSubIndexProperty());
		_entryBitLenColumn.setCellValueFactory(cellData -> cellData.getValue().getBitLenProperty());
		_entryNameColumn.setCellValueFactory(cellData -> cellData.getValue().getNameProperty());
		_entryDataTypeColumn.setCellValueFactory(cellData -> cellData.getValue().getDataTypeProperty());
		
		_entryDataTypeColumn.setCellFactory(new Callback<TableColumn<Entry, String>, TableCell<Entry, String>>() {

			@Override
			public TableCell<Entry, String> call(TableColumn<Entry, String> arg0) {
				return new TableCellTextFieldDraggable<Entry,String>();
			}
        });
		_entryEnableColumn.setCellFactory(new Callback<TableColumn<Entry, Boolean>, TableCell<Entry, Boolean>>(){

			@Override
			public TableCell<Entry, Boolean> call(TableColumn<Entry, Boolean> arg0) {
				return new TableCellCheckBoxDraggable<Entry,Boolean>();
			}
        	
        });
		_entryNameColumn.setCellFactory(new Callback<TableColumn<Entry, String>, TableCell<Entry, String>>() {

			@Override
			public TableCell<Entry, String> call(TableColumn<Entry, String> arg0) {
				return new TableCellTextFieldDraggable<Entry,String>();
			}
		});
		
		// One factory instance serves the three read-only columns, but each call still creates a
		// new cell.
		Callback<TableColumn<Entry, String>, TableCell<Entry, String>> labelCellFactory = new Callback<TableColumn<Entry, String>, TableCell<Entry, String>>() {

			@Override
			public TableCell<Entry, String> call(TableColumn<Entry, String> arg0) {
				return new TableCellTextLabelDraggable<Entry,String>();
			}
        };
        
        _entryIndexColumn.setCellFactory(labelCellFactory);
        _entrySubIndexColumn.setCellFactory(labelCellFactory);
        _entryBitLenColumn.setCellFactory(labelCellFactory);
        
		_entryTableView = new TableView<Entry>();
		_entryTableView.getColumns().addAll(_entryIndexColumn,_entrySubIndexColumn,_entryNameColumn,_entryDataTypeColumn);
		_entryTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		_entryTableView.setMinWidth(0);
		_entryTableView.setMinHeight(0);
		_entryTableView.setItems(_listEntry);
		
		_contextMenu = new ContextMenu();
		
		_itemAdd = new MenuItem("Add to Domain");
		_itemAdd.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// RxPDO entries go to the Rx domain, all others to the Tx domain
				if(_entryTableView.getSelectionModel().getSelectedItems().get(0).getPDOMode()==EtherCAT.MODE_RxPDO){
					// The PDO mode of the first selected entry decides the domain for the whole
					// selection, so a mixed selection all goes to that one domain.
					_workspace.addEntriesToRxDomain(_entryTableView.getSelectionModel().getSelectedItems());
				}else{
					_workspace.addEntriesToTxDomain(_entryTableView.getSelectionModel().getSelectedItems());
				}
			}
        });
		_itemRemove = new MenuItem("Remove");
		_itemRemove.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Removes the single selected entry from its owning PDO's list. It then passes
				// that updated list to the workspace, because this table's own list is a separate
				// copy and does not see the removal.
				PDO pdo = _entryTableView.getSelectionModel().getSelectedItem().getPDO();
				pdo.getEntry().remove(_entryTableView.getSelectionModel().getSelectedItem());
				_workspace.showEntryPropertyBar(pdo.getEntry());
			}
        	
        });
		
		_contextMenu.getItems().addAll(_itemAdd);
		
		// Multiple selection lets Add to Domain send several entries at once. The drag handlers
		// still work from a single selected index.
		_entryTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		_entryTableView.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// A right click opens the menu only if a row is selected and that row's PDO is
				// enabled. Any other button closes an open menu.
				if(event.getButton()==MouseButton.SECONDARY){
					if(_entryTableView.getSelectionModel().getSelectedItem()==null) return;
					if(_entryTableView.getSelectionModel().getSelectedItem().getPDO().getEnable()==false) return;
					
					_contextMenu.show(_entryTableView, event.getScreenX(), event.getScreenY());
				}else{
					_contextMenu.hide();
				}
			}
        	
        });
		_entryTableView.setOnDragDetected(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent e) {
				Entry entry = _entryTableView.getSelectionModel().getSelectedItem();
				if(entry==null) return;
				Dragboard db = _entryTableView.startDragAndDrop(TransferMode.MOVE);
				ClipboardContent content = new ClipboardContent();
				// The dragboard carries just the selected row's index as decimal text, so one row
				// moves per drag even under multiple selection. The drag-over and drop handlers
				// parse this text back.
				content.putString(String.valueOf(_entryTableView.getSelectionModel().getSelectedIndex()));
				db.setContent(content);
			}
        	
        });
		
		_entryTableView.setOnDragOver(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent evt) {
				Dragboard db = evt.getDragboard();
				if(!db.hasString()) return;
				String str = db.getString();
				// The regex admits only an optional minus sign and digits. A long digit string can
				// still overflow int, and the catch below turns that into a refusal.
				if(Pattern.matches("-?\\d+",str)==false) return;
				int draggedIdx;
				try{
					draggedIdx = Integer.parseInt(str);
				}catch(NumberFormatException ex){
					return;
				}

				// Dropping on the dragged row itself, or with an index outside the rows, is refused.
				if(draggedIdx==_entryTableView.getSelectionModel().getSelectedIndex()) return;
				if(draggedIdx<0 || draggedIdx>=_entryTableView.getItems().size()) return;
				// With no row selected, the drop falls back to the last row, so dragging the last
				// row with nothing selected would be a no-op and is refused. For example, with 5
				// rows, dragged index 4 and selection -1, the transfer is not accepted.
				if(draggedIdx>=_entryTableView.getItems().size()-1 && _entryTableView.getSelectionModel().getSelectedIndex()==-1) return;
				
                /* allow for moving */
                evt.acceptTransferModes(TransferMode.MOVE);
			}
        	
        });
		
		_entryTableView.setOnDragDropped(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent evt) {
				Dragboard db = evt.getDragboard();
				// The target is the currently selected row. If no row is selected, or the index is
				// out of range, the target becomes the last row.
				int dropIdx=_entryTableView.getSelectionModel().getSelectedIndex();
				if(dropIdx<0 || dropIdx>=_entryTableView.getItems().size()) dropIdx = _entryTableView.getItems().size()-1;
				// Parsed without checks because the drag-over handler accepts only transfers whose
				// string is a valid row index.
				int draggedIdx = Integer.parseInt(db.getString());
				// Removal happens before insertion, so indexes past the dragged row shift down by
				// one. With rows A B C D E, dragging 1 (B) onto 3 gives A C D B E, while dragging
				// 3 (D) onto 1 gives A D B C E.
				_entryTableView.getItems().add(dropIdx, _entryTableView.getItems().remove(draggedIdx));
				/* let the source know whether the string was successfully 
                 * transferred and used */
                evt.setDropCompleted(true);
			}
        	
        });
	}

	/**
	 * Replaces the table's rows in place, so the view refreshes without new columns or handlers.
	 * Needs the list-taking constructor, since only it creates the backing list. An empty list
	 * leaves the table empty.
	 */
	public void updateEntries(List<Entry> list){
		_listEntry.clear();
		_listEntry.addAll(list);
	}

	/**
	 * Returns the table node for the caller to place in a layout; the menu and drag handlers are
	 * attached to this node.
	 */
	public TableView<Entry> getView(){
		return _entryTableView;
	}
}
