/*
 * Builds a JavaFX panel with one table for a slave device's RxPDOs and one for its TxPDOs, and
 * passes user actions on them to the workspace controller. The argument constructor creates the
 * columns, wires cell factories and listeners through _initRxPDOTableView and _initTxPDOTableView,
 * builds a shared context menu and then fills both tables through updatePDOTables. Selecting or
 * clicking a row shows that PDO's entries through _workspace.showEntryPropertyBar. Context menu
 * actions open modal FXML dialogs and write the resulting entries into the selected PDOs. The
 * tables show observable lists that updatePDOTables and updateSlave rebuild in place, so the
 * tables never need new items.
 */
package nrmk.ethercat.view;

import java.io.IOException;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.model.Device;
import nrmk.ethercat.model.Domain;
import nrmk.ethercat.model.Entry;
import nrmk.ethercat.model.EtherCAT;
import nrmk.ethercat.model.PDO;

public class SlavePDOPropertyController {
	/**
	 * Root layout returned by getView: a label, a separator and a table for each direction,
	 * stacked vertically.
	 */
	private VBox 									_vboxPane;

	private TableView<PDO> 							_rxpdoTableView;
	private TableColumn<PDO, Integer> 				_rxpdoColorColumn;	
	private TableColumn<PDO, Boolean> 				_rxpdoEnableColumn;
	private TableColumn<PDO, String> 				_rxpdoIndexColumn;
	private TableColumn<PDO, String> 				_rxpdoNameColumn;
	private TableColumn<PDO, String> 				_rxpdoSmColumn;
	/**
	 * Backing list of the RxPDO table; it is filled from the slave's RxPDO list and cleared and
	 * refilled in place, so the table keeps this same list object.
	 */
	private ObservableList<PDO> 					_rxpdoList;

	private TableView<PDO> 							_txpdoTableView;
	private TableColumn<PDO, Integer> 				_txpdoColorColumn;	
	private TableColumn<PDO, Boolean> 				_txpdoEnableColumn;
	private TableColumn<PDO, String> 				_txpdoIndexColumn;
	private TableColumn<PDO, String> 				_txpdoNameColumn;
	private TableColumn<PDO, String> 				_txpdoSmColumn;
	private ObservableList<PDO> 					_txpdoList;	

	private ObservableList<String> 					_listSm;

	private Domain									_domain;
	private Device 									_slave;

	private EtherCATConfigWorkspaceController 		_workspace;
	/**
	 * One menu shared by both tables; it is shown over whichever table was right-clicked.
	 */
	private ContextMenu 							_contextMenu;
	private MenuItem 								_itemEnable;
	private MenuItem 								_itemDisable;
	private MenuItem 								_itemAdd;
	private MenuItem 								_itemImport;
	/**
	 * Defaults to slave configuration; the argument constructor replaces it with the mode it is
	 * given, and that mode decides both the Enable column and the table filter.
	 */
	private int 									_modeConfiguration = EtherCAT.SLAVE_CONFIGURATION;
	
	/**
	 * Builds only the layout, leaving the PDO lists, slave and workspace unset, so of the public
	 * methods only getView can run on an instance made this way.
	 */
	public SlavePDOPropertyController() {
		_txpdoColorColumn = new TableColumn<PDO, Integer> ("Color");
		_txpdoEnableColumn = new TableColumn<PDO, Boolean> ("Enable");
		_txpdoIndexColumn = new TableColumn<PDO, String> ("Index");
		_txpdoNameColumn = new TableColumn<PDO, String> ("Name");
		_txpdoSmColumn = new TableColumn<PDO, String> ("Sm");
		_txpdoTableView = new TableView<PDO> ();
		// The Enable and Sm columns are created but not placed here; only Color, Index and Name
		// form the table.
		_txpdoTableView.getColumns().addAll(_txpdoColorColumn, _txpdoIndexColumn, _txpdoNameColumn);
		VBox.setVgrow(_txpdoTableView, Priority.ALWAYS);
		
		_rxpdoColorColumn = new TableColumn<PDO, Integer> ("Color");
		_rxpdoEnableColumn = new TableColumn<PDO, Boolean> ("Enable");
		_rxpdoIndexColumn = new TableColumn<PDO, String> ("Index");
		_rxpdoNameColumn = new TableColumn<PDO, String> ("Name");
		_rxpdoSmColumn = new TableColumn<PDO, String> ("Sm");
		_rxpdoTableView = new TableView<PDO> ();
		_rxpdoTableView.getColumns().addAll(_rxpdoColorColumn, _rxpdoIndexColumn, _rxpdoNameColumn);
		VBox.setVgrow(_rxpdoTableView, Priority.ALWAYS);

		Label labelRxPDO = new Label("RxPDO Configuration");
		labelRxPDO.setFont(Font.font("System", FontWeight.BOLD, 12));
		VBox.setMargin(labelRxPDO, new Insets(2.0,2.0,2.0,2.0));

		Label labelTxPDO = new Label("TxPDO Configuration");
		labelTxPDO.setFont(Font.font("System", FontWeight.BOLD, 12));
		VBox.setMargin(labelTxPDO, new Insets(2.0,2.0,2.0,2.0));

		_vboxPane = new VBox();
		_vboxPane.getChildren().addAll(labelRxPDO, new Separator(Orientation.HORIZONTAL), _rxpdoTableView, 
				labelTxPDO, new Separator(Orientation.HORIZONTAL), _txpdoTableView);
		// A minimum size of zero lets a parent container shrink this pane below the preferred size
		// of its tables.
		_vboxPane.setMinHeight(0);
		_vboxPane.setMinWidth(0);
		_vboxPane.setAlignment(Pos.TOP_CENTER);
	}

	/**
	 * Argument order matters: the slave and workspace must be stored before the init methods,
	 * because those read _slave and pass _workspace to the cells.
	 */
	SlavePDOPropertyController(Device eCATDevice, EtherCATConfigWorkspaceController workspace, int modeConfiguration) {
		_slave = eCATDevice;
		_workspace = workspace;
		_modeConfiguration = modeConfiguration;
		
		_listSm = FXCollections.observableArrayList(
				"0",
				"1",
				"2"
				);

		_txpdoColorColumn = new TableColumn<PDO, Integer> ("Color");
		_txpdoEnableColumn = new TableColumn<PDO, Boolean> ("Enable");
		_txpdoIndexColumn = new TableColumn<PDO, String> ("Index");
		_txpdoNameColumn = new TableColumn<PDO, String> ("Name");
		_txpdoSmColumn = new TableColumn<PDO, String> ("Sm");
		_txpdoTableView = new TableView<PDO> ();
		_txpdoTableView.getColumns().addAll(_txpdoColorColumn, _txpdoIndexColumn, _txpdoNameColumn);
		VBox.setVgrow(_txpdoTableView, Priority.ALWAYS);
		
		_rxpdoColorColumn = new TableColumn<PDO, Integer> ("Color");
		_rxpdoEnableColumn = new TableColumn<PDO, Boolean> ("Enable");
		_rxpdoIndexColumn = new TableColumn<PDO, String> ("Index");
		_rxpdoNameColumn = new TableColumn<PDO, String> ("Name");
		_rxpdoSmColumn = new TableColumn<PDO, String> ("Sm");
		_rxpdoTableView = new TableView<PDO> ();
		_rxpdoTableView.getColumns().addAll(_rxpdoColorColumn, _rxpdoIndexColumn, _rxpdoNameColumn);
		VBox.setVgrow(_rxpdoTableView, Priority.ALWAYS);

		// These calls create _rxpdoList and _txpdoList, which the updatePDOTables call at the end
		// of this constructor needs.
		_initRxPDOTableView();
		_initTxPDOTableView();

		Label labelRxPDO = new Label("RxPDO Configuration");
		labelRxPDO.setFont(Font.font("System", FontWeight.BOLD, 12));
		VBox.setMargin(labelRxPDO, new Insets(2.0,2.0,2.0,2.0));

		Label labelTxPDO = new Label("TxPDO Configuration");
		labelTxPDO.setFont(Font.font("System", FontWeight.BOLD, 12));
		VBox.setMargin(labelTxPDO, new Insets(2.0,2.0,2.0,2.0));

		_vboxPane = new VBox();
		_vboxPane.getChildren().addAll(labelRxPDO, new Separator(Orientation.HORIZONTAL), _rxpdoTableView, 
				labelTxPDO, new Separator(Orientation.HORIZONTAL), _txpdoTableView);
		_vboxPane.setMinHeight(0);
		_vboxPane.setMinWidth(0);
		_vboxPane.setAlignment(Pos.TOP_CENTER);

		// The enable column is only shown in the slave configuration mode
		if(_modeConfiguration == EtherCAT.SLAVE_CONFIGURATION) {
			// Index 0 makes Enable the first column, ahead of Color.
			_txpdoTableView.getColumns().add(0, _txpdoEnableColumn);
			_rxpdoTableView.getColumns().add(0, _rxpdoEnableColumn);
		}

		_contextMenu = new ContextMenu();
		_itemEnable = new MenuItem("Enable");
		_itemEnable.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent arg0) {
				_contextMenu.getItems().clear();
				_contextMenu.getItems().add(_itemDisable);
				for (PDO pdo :_rxpdoTableView.getSelectionModel().getSelectedItems()) {
					pdo.setEnable(true);
				}

				for (PDO pdo :_txpdoTableView.getSelectionModel().getSelectedItems()) {
					pdo.setEnable(true);
				}
				// The lists are rebuilt after the flag changes, so in domain configuration mode a PDO that was just
				// disabled drops out of its table at once.
				updatePDOTables();
			}

		});
		_itemDisable = new MenuItem("Disable");
		_itemDisable.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent arg0) {
				_contextMenu.getItems().clear();
				_contextMenu.getItems().add(_itemEnable);
				for (PDO pdo :_rxpdoTableView.getSelectionModel().getSelectedItems()) {
					pdo.setEnable(false);
				}

				for (PDO pdo :_txpdoTableView.getSelectionModel().getSelectedItems()) {
					pdo.setEnable(false);
				}
				updatePDOTables();
			}

		});
		// The dialog returns a single Entry, and this handler adds that same object to each
		// selected PDO and sets its PDO and PDO mode from the table it came from. A right-click
		// clears the other table's selection, so only one table's rows take part. A null result
		// from the dialog means it was cancelled or failed to load, and nothing changes.
		_itemAdd = new MenuItem("Add entry");
		_itemAdd.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent arg0) {
				Entry en = _showAddEntryController();
				if(en != null) {
					for (PDO pdo :_rxpdoTableView.getSelectionModel().getSelectedItems()) {
						en.setPDO(pdo);
						en.setColor(pdo.getColor());
						// The PDO mode recorded here is what removePDO later reads from the first
						// entry to pick the Rx or Tx domain.
						en.setPDOMode(EtherCAT.MODE_RxPDO);
						pdo.getEntry().add(en);
						_workspace.showEntryPropertyBar(pdo.getEntry());
					}

					for (PDO pdo :_txpdoTableView.getSelectionModel().getSelectedItems()) {
						en.setPDO(pdo);
						en.setColor(pdo.getColor());
						en.setPDOMode(EtherCAT.MODE_TxPDO);
						pdo.getEntry().add(en);
						_workspace.showEntryPropertyBar(pdo.getEntry());
					}
				}
			}

		});
		// For each selected PDO, a dialog opens with every PDO of the same direction on that PDO's
		// device. Its result replaces the PDO's entries; if the dialog is cancelled, the PDO is
		// left unchanged.
		_itemImport = new MenuItem("Setting");
		_itemImport.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent arg0) {
				for (PDO pdo :_rxpdoTableView.getSelectionModel().getSelectedItems()) {
					List<Entry> importedEntries = _showImportEntryController(pdo.getDevice().getRxPdo(), pdo);
					_updatePDOConfiguration(pdo, importedEntries);
				}

				for (PDO pdo :_txpdoTableView.getSelectionModel().getSelectedItems()) {
					List<Entry> importedEntries = _showImportEntryController(pdo.getDevice().getTxPdo(), pdo);
					_updatePDOConfiguration(pdo, importedEntries);
				}
			}

		});
		// Only Add entry and Setting are placed in the menu here.
		_contextMenu.getItems().addAll(
				_itemAdd,  
				_itemImport 
				);

		// This fills the tables for the first time and applies the domain configuration mode filter.
		updatePDOTables();
	}

	private void _initRxPDOTableView() {
		final SlavePDOPropertyController pdoPropertyController = this;
        // The table gets its own observable list built from the slave's RxPDOs, so later clear and
        // add calls on it change only what the table shows.
        _rxpdoList = FXCollections.observableArrayList(_slave.getRxPdo());

        _rxpdoColorColumn.setCellValueFactory(cellData -> cellData.getValue().colorProperty());
        _rxpdoColorColumn.setCellFactory(new Callback<TableColumn<PDO, Integer>, TableCell<PDO, Integer>>() {
			@Override
			public TableCell<PDO, Integer> call(TableColumn<PDO, Integer> arg0) {
				// Each colour cell receives the workspace and the configuration mode, so the cell
				// can act on them itself.
				return new TableCellColorLabel<>(_workspace, _modeConfiguration);
			}
        });

        _rxpdoEnableColumn.setCellValueFactory(cellData -> cellData.getValue().enableProperty());
        _rxpdoEnableColumn.setCellFactory(new Callback<TableColumn<PDO, Boolean>, TableCell<PDO, Boolean>>() {
			@Override
			public TableCell<PDO, Boolean> call(TableColumn<PDO, Boolean> arg0) {
				// Each checkbox cell receives this controller, so the cell can call back into it.
				return new TableCellCheckBox<>(pdoPropertyController);
			}
        });

        _rxpdoIndexColumn.setCellValueFactory(cellData -> cellData.getValue().indexProperty());
        _rxpdoIndexColumn.setCellFactory(new Callback<TableColumn<PDO, String>, TableCell<PDO, String>>() {
			@Override
			public TableCell<PDO, String> call(TableColumn<PDO, String> arg0) {
				return new TableCellTextLabel<>();
			}
        });

        _rxpdoNameColumn.setCellValueFactory(cellData -> cellData.getValue().nameProperty());
        Callback<TableColumn<PDO, String>, TableCell<PDO, String>> nameCellFactory = new Callback<TableColumn<PDO, String>, TableCell<PDO, String>>() {
        	@Override
        	public TableCell<PDO, String> call(TableColumn<PDO, String> p) {
        		return new TableCellTextField<>();
        	}
        };
        _rxpdoNameColumn.setCellFactory(nameCellFactory);

        // The Sm column is bound here even though the constructor does not place it in the table.
        _rxpdoSmColumn.setCellValueFactory(cellData -> cellData.getValue().getSmProperty());
        _rxpdoSmColumn.setCellFactory(new Callback<TableColumn<PDO, String>, TableCell<PDO, String>>() {
			@Override
			public TableCell<PDO, String> call(TableColumn<PDO, String> arg0) {
				return new TableCellTextField<>();
			}
        });

        _rxpdoTableView.setItems(_rxpdoList);

        // The listener covers selection changes from the keyboard as well as the mouse. The null
        // check skips the event that occurs when a selection is cleared, for example when the
        // other table clears this one.
        _rxpdoTableView.getSelectionModel().selectedItemProperty().addListener((observable, oldPdo, newPdo) -> {
        	if(newPdo != null)
        		_workspace.showEntryPropertyBar(newPdo.getEntry());
        });

        // Clicking a row that is already selected does not fire the selection listener, so this
        // handler shows the entries again. It also clears the TxPDO selection so that only one
        // table has a selected PDO at a time.
        _rxpdoTableView.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (event.getButton() == MouseButton.SECONDARY) {
					// The menu handlers go through the selections of both tables, so clearing the
					// TxPDO selection before the menu opens limits every menu action to RxPDO
					// rows.
					_txpdoTableView.getSelectionModel().clearSelection();
					_contextMenu.show(_rxpdoTableView, event.getScreenX(), event.getScreenY()); 
				}
				else {
					_contextMenu.hide();
					_txpdoTableView.getSelectionModel().clearSelection();
					if(_rxpdoTableView.getSelectionModel().getSelectedItem() != null)
						_workspace.showEntryPropertyBar(_rxpdoTableView.getSelectionModel().getSelectedItem().getEntry());
				}
			}
        });
    }
	
	private void _initTxPDOTableView() {
		final SlavePDOPropertyController pdoPropertyController = this;
        // Mirrors _initRxPDOTableView for the TxPDO table; the mouse handler here clears the RxPDO
        // selection instead.
        _txpdoList = FXCollections.observableArrayList(_slave.getTxPdo());

        _txpdoColorColumn.setCellValueFactory(cellData -> cellData.getValue().colorProperty());
        _txpdoColorColumn.setCellFactory(new Callback<TableColumn<PDO, Integer>, TableCell<PDO, Integer>>() {
			@Override
			public TableCell<PDO, Integer> call(TableColumn<PDO, Integer> arg0) {
				return new TableCellColorLabel<>(_workspace, _modeConfiguration);
			}
        });

        _txpdoEnableColumn.setCellValueFactory(cellData -> cellData.getValue().enableProperty());
        _txpdoEnableColumn.setCellFactory(new Callback<TableColumn<PDO, Boolean>, TableCell<PDO, Boolean>>() {
			@Override
			public TableCell<PDO, Boolean> call(TableColumn<PDO, Boolean> arg0) {
				return new TableCellCheckBox<>(pdoPropertyController);
			}
        });

        _txpdoIndexColumn.setCellValueFactory(cellData -> cellData.getValue().indexProperty());
        _txpdoIndexColumn.setCellFactory(new Callback<TableColumn<PDO, String>, TableCell<PDO, String>>() {
			@Override
			public TableCell<PDO, String> call(TableColumn<PDO, String> arg0) {
				return new TableCellTextLabel<>();
			}
        });

        _txpdoNameColumn.setCellValueFactory(cellData -> cellData.getValue().nameProperty());
        Callback<TableColumn<PDO, String>, TableCell<PDO, String>> nameCellFactory = new Callback<TableColumn<PDO, String>, TableCell<PDO, String>>() {
        	@Override
        	public TableCell<PDO, String> call(TableColumn<PDO, String> p) {
        		return new TableCellTextField<>();
        	}
        };
        _txpdoNameColumn.setCellFactory(nameCellFactory);

        _txpdoSmColumn.setCellValueFactory(cellData -> cellData.getValue().getSmProperty());
        _txpdoSmColumn.setCellFactory(new Callback<TableColumn<PDO, String>, TableCell<PDO, String>>() {
			@Override
			public TableCell<PDO, String> call(TableColumn<PDO, String> arg0) {
				return new TableCellTextField<>();
			}
        });

        _txpdoTableView.setItems(_txpdoList);

        // Same as the RxPDO listener: nulls from cleared selections are ignored.
        _txpdoTableView.getSelectionModel().selectedItemProperty().addListener((observable, oldPdo, newPdo) -> {
        	if(newPdo != null)
        		_workspace.showEntryPropertyBar(newPdo.getEntry());
        });

        // Right-click clears the RxPDO selection before the shared menu opens, so menu actions
        // apply only to TxPDO rows; any other click hides the menu and shows the selected TxPDO's
        // entries.
        _txpdoTableView.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (event.getButton() == MouseButton.SECONDARY) {
					_rxpdoTableView.getSelectionModel().clearSelection();
					_contextMenu.show(_txpdoTableView, event.getScreenX(), event.getScreenY()); 
				}
				else {
					_contextMenu.hide();
					_rxpdoTableView.getSelectionModel().clearSelection();
					if(_txpdoTableView.getSelectionModel().getSelectedItem() != null)
						_workspace.showEntryPropertyBar(_txpdoTableView.getSelectionModel().getSelectedItem().getEntry());
				}
			}
        });
    }

	/**
	 * This loads every PDO of the new device and does not apply the domain configuration mode enabled-only filter
	 * that updatePDOTables applies.
	 */
	public void updateSlave(Device eCATSlave) {
		// The same list objects are refilled, so the tables update without calling setItems again.
		_slave = eCATSlave;

		_rxpdoList.clear();
		_rxpdoList.addAll(_slave.getRxPdo());

		_txpdoList.clear();
		_txpdoList.addAll(_slave.getTxPdo());
	}
	
	/**
	 * Only shows the PDO's entries; it does not change the PDO or any domain.
	 */
	public void addPDO(PDO pdo) {
		_workspace.showEntryPropertyBar(pdo.getEntry());
	}
	
	public void removePDO(PDO pdo) {
		// PDO mode MODE_RxPDO marks RxPDO entries; a PDO without entries has none in a domain.
		if(!pdo.getEntry().isEmpty()) {
			if(pdo.getEntry().get(0).getPDOMode() == EtherCAT.MODE_RxPDO)
				_workspace.getRxDomain().removeConnectedEntries(pdo);
			else _workspace.getTxDomain().removeConnectedEntries(pdo);
		}
		// Passing null clears the entry property bar after the removal.
		_workspace.showEntryPropertyBar(null);
	}

	/**
	 * Returns the entry built in the Add Entry dialog, or null if the FXML fails to load (the
	 * exception is only printed) or if the dialog's controller yields null.
	 */
	private Entry _showAddEntryController() {
		Entry 	en   = null;
		try {
			// Load the fxml file and create a new stage for the popup dialog.
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/AddEntryView.fxml"));
			AnchorPane page = loader.load();

			// Create the dialog Stage.
			Scene scene = new Scene(page);
			Stage addEntryStage = new Stage();
			addEntryStage.setTitle("Add Entry");
			// WINDOW_MODAL with the workspace stage as owner blocks input to that window while the
			// dialog is open.
			addEntryStage.initModality(Modality.WINDOW_MODAL);
			addEntryStage.initOwner(_workspace.getStage());
			addEntryStage.setScene(scene);

			AddEntryController controller = loader.getController();
			controller.setStage(addEntryStage);

			// Show the dialog and wait until the user closes it
			addEntryStage.showAndWait();
			en = controller.getNewEntry();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return en;	
	}

	/**
	 * Returns the entries chosen in the import dialog, or null if OK was not clicked or the FXML
	 * failed to load; the caller treats null as "leave the PDO as it is".
	 */
	private List<Entry> _showImportEntryController(List<PDO> listPDO, PDO exportedPDO) {
		List<Entry> 				importedEntries   = null;
		try {
			// Load the fxml file and create a new stage for the popup dialog.
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/ImportEntryView.fxml"));
			AnchorPane page = loader.load();

			// Create the dialog Stage.
			Scene scene = new Scene(page);
			Stage importEntryStage = new Stage();
			importEntryStage.setTitle("Add Entry");
			importEntryStage.initModality(Modality.WINDOW_MODAL);
			importEntryStage.initOwner(_workspace.getStage());
			importEntryStage.setScene(scene);

			ImportEntryController controller = loader.getController();
			controller.setStage(importEntryStage);
			// The dialog needs the candidate PDOs and the target PDO before it is shown, because
			// showAndWait blocks until it closes.
			controller.UpdateEntries(listPDO, exportedPDO);

			// Show the dialog and wait until the user closes it
			importEntryStage.showAndWait();
			if(controller.IsOkClicked()) importedEntries = controller.getImportedEntries();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return importedEntries;	
	}

	/**
	 * Replaces the PDO's entries completely: the old list is cleared first, so an empty imported
	 * list leaves the PDO with no entries. Each imported entry is passed to new Entry(...), and
	 * the result is bound to this PDO and given its colour.
	 */
	private void _updatePDOConfiguration(PDO pdo, List<Entry> importedEntries) {
		// A null list means the dialog was cancelled or failed, so the existing entries are kept.
		if(importedEntries == null) return;

		pdo.getEntry().clear();
		for(Entry newEntry : importedEntries) {
			Entry en = new Entry(newEntry);
			en.setPDO(pdo);
			en.setColor(pdo.getColor());
			pdo.getEntry().add(en);
		}	
		_workspace.showEntryPropertyBar(pdo.getEntry());
	}
	
	public void setDomain(Domain domain) { 
		_domain = domain; 
	}
	
	/**
	 * Both lists are cleared and refilled from the slave every time, so PDOs added to or removed
	 * from the slave, or with a changed enable flag, show up after the next call. For example, a
	 * slave with three RxPDOs of which one is enabled shows one row in domain configuration mode
	 * and three rows in any other mode.
	 */
	public void updatePDOTables() {		
		_rxpdoList.clear();
		_txpdoList.clear();

		// In domain configuration mode only enabled PDOs are listed
		if(_modeConfiguration == EtherCAT.DOMAIN_CONFIGURATION) {
			for(PDO pdo : _slave.getRxPdo())
				if(pdo.getEnable()) _rxpdoList.add(pdo);
			for(PDO pdo : _slave.getTxPdo())
				if(pdo.getEnable()) _txpdoList.add(pdo);
		}
		else {
			_rxpdoList.addAll(_slave.getRxPdo());
			_txpdoList.addAll(_slave.getTxPdo());
		}
	}
	
	/**
	 * Returns the same VBox on every call; it is built once in the constructor.
	 */
	public VBox getView() {
		return _vboxPane;
	}
}
