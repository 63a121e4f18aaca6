/*
 * Presents MotionCommData rows as a dialog with a single-selection table. The table has a
 * display-only index column and editable float columns for maximum velocity, acceleration and
 * jerk, and the dialog records whether OK or Cancel closed it. A caller fills the table with
 * setMotionList and hands over the window with setStage before either button is used. After the
 * window closes, the caller reads IsOkClicked and getMotionList. getMotionList returns the same
 * observable list the table shows, not a copy.
 */
package nrmk.ethercat.view;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.util.Callback;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.socketcomm.MotionCommData;

public class MotionSettingController {
	
	@FXML
    private TableView<MotionCommData> _MotionSettingTableView;
	
	private TableColumn<MotionCommData, Integer> _IndexColumn;
	private TableColumn<MotionCommData, Float> _MaxVelColumn;
	private TableColumn<MotionCommData, Float> _MaxAccColumn;
	private TableColumn<MotionCommData, Float> _MaxJerkColumn;
	
	/**
	 * Backs the table directly: setMotionList refills this instance and getMotionList hands it
	 * out, so the binding made in initialize is never replaced.
	 */
	private ObservableList<MotionCommData> _listMotionObjects;
	
	/**
	 * Stays false unless the OK handler ran, so closing the window any other way reads as a
	 * cancel.
	 */
	private boolean _isOkClicked;
	private Task<Void> task;
	
	private Stage _stage;
	private EtherCATConfigWorkspaceController _workspace;
	
	@FXML
	private void initialize() {
		
		//Create Variable
		this._listMotionObjects = FXCollections.observableArrayList();
		
		//Create Column
		_MotionSettingTableView.getColumns().clear();
		_IndexColumn = new TableColumn<MotionCommData, Integer>("Index");
		_MaxVelColumn = new TableColumn<MotionCommData, Float>("Max Velocity");
		_MaxAccColumn = new TableColumn<MotionCommData, Float>("Max Acceleration");
		_MaxJerkColumn = new TableColumn<MotionCommData, Float>("Max Jerk");
		
		// Index uses the default cell and so is display-only, while the three limit columns below
		// get the editable float cell.
		_IndexColumn.setCellValueFactory(features -> features.getValue().indexProperty());
		_MaxVelColumn.setCellValueFactory(features -> features.getValue().maxVelProperty());
		_MaxVelColumn.setCellFactory(new Callback<TableColumn<MotionCommData, Float>, TableCell<MotionCommData, Float>>(){
			@Override
			public TableCell<MotionCommData, Float> call(
					TableColumn<MotionCommData, Float> column) {
				return new TableCellFloatEditableField<MotionCommData, Float>();
			}	
		});
		_MaxAccColumn.setCellValueFactory(features -> features.getValue().maxAccProperty());
		_MaxAccColumn.setCellFactory(new Callback<TableColumn<MotionCommData, Float>, TableCell<MotionCommData, Float>>(){
			@Override
			public TableCell<MotionCommData, Float> call(
					TableColumn<MotionCommData, Float> column) {
				return new TableCellFloatEditableField<MotionCommData, Float>();
			}	
		});
		_MaxJerkColumn.setCellValueFactory(features -> features.getValue().maxJerkProperty());
		_MaxJerkColumn.setCellFactory(new Callback<TableColumn<MotionCommData, Float>, TableCell<MotionCommData, Float>>(){
			@Override
			public TableCell<MotionCommData, Float> call(
					TableColumn<MotionCommData, Float> column) {
				return new TableCellFloatEditableField<MotionCommData, Float>();
			}	
		});
		_MotionSettingTableView.getColumns().addAll(_IndexColumn, _MaxVelColumn, _MaxAccColumn, _MaxJerkColumn);
		_MotionSettingTableView.setItems(_listMotionObjects);
		// Only one row can be selected at a time.
		_MotionSettingTableView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		
		this._isOkClicked = false;
	}
	
	@FXML
	private void _OnOKClick() {
		_isOkClicked = true;
		// setStage must have run first; otherwise _stage is null and closing throws.
		this._stage.close();
	}
	
	@FXML
	private void _OnCancelClick() {
		_isOkClicked = false;
		this._stage.close();
	}

	/**
	 * Copies the elements into the existing list rather than swapping the list, so the table keeps
	 * showing it; a null argument makes addAll throw.
	 */
	public void setMotionList(List<MotionCommData> list) {
		_listMotionObjects.clear();
		_listMotionObjects.addAll(list);
	}
	
	public boolean IsOkClicked() {
		return this._isOkClicked;
	}
	
	/**
	 * Returns the live list, so later table changes are visible to the caller, and changes the
	 * caller makes show in the table.
	 */
	public List<MotionCommData> getMotionList() {
		return this._listMotionObjects;
	}
	
	public void setStage(Stage stage) {
		this._stage = stage;
		// The icon path is resolved relative to MainApp's package.
		this._stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
	}

}
