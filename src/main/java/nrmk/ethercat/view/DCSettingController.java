/*
 * Dialog for the DC settings of slaves, shown as a table with one row per added Device. The
 * columns are built in code and bound to each device's properties. Custom cells render the DC
 * check box, the reference-clock radio button and the assign-activate text. Callers fill the table
 * with addSlave, show the window, then read isOKClicked. OK closes the window only when at least
 * one device has its reference clock enabled.
 */
package nrmk.ethercat.view;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.util.Callback;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.model.Device;

public class DCSettingController {

    @FXML
    private TableView<Device> _DCSettingTableView;
    private TableColumn<Device, Integer> _IndexColumn;
    private TableColumn<Device, String> _NameColumn;
    private TableColumn<Device, String> _AssignActivateColumn;
    private TableColumn<Device, Boolean> _DCColumn;
    private TableColumn<Device, Boolean> _RefClockColumn;
    private ObservableList<Device> _listSlaves;
    private ToggleGroup _toggleRefClock;
    private boolean _isOKClicked;
    private Stage _stage;
    private EtherCATConfigWorkspaceController _workspace;
    /**
     * Holds this controller so the anonymous cell factory below can pass it to each check-box
     * cell; inside that Callback a bare this would mean the Callback.
     */
    private DCSettingController _selfController;

    @FXML
    private void initialize() {
        _selfController = this;
        // All reference-clock cells receive this same group, and a JavaFX ToggleGroup allows at
        // most one selected toggle.
        _toggleRefClock = new ToggleGroup();
        _listSlaves = FXCollections.observableArrayList();

        _IndexColumn = new TableColumn<>("Index");
        _NameColumn = new TableColumn<>("Name");
        _DCColumn = new TableColumn<>("Enable DC");
        _RefClockColumn = new TableColumn<>("Reference Clock");
        _AssignActivateColumn = new TableColumn<>("Assign Activate");

        _IndexColumn.setCellValueFactory(cd -> cd.getValue().getArrayIndexProperty());
        _NameColumn.setCellValueFactory(cd -> cd.getValue().getNameProperty());
        _AssignActivateColumn.setCellValueFactory(cd -> cd.getValue().getDc().getAssignActivateProperty());
        _DCColumn.setCellValueFactory(cd -> cd.getValue().getDCEnableProperty());
        _DCColumn.setCellFactory(new Callback<TableColumn<Device, Boolean>, TableCell<Device, Boolean>>() {
            @Override
            public TableCell<Device, Boolean> call(TableColumn<Device, Boolean> param) {
                return new TableCellCheckBox<>(_selfController);
            }
        });
        _RefClockColumn.setCellValueFactory(cd -> cd.getValue().getRefClockProperty());
        _RefClockColumn.setCellFactory(new Callback<TableColumn<Device, Boolean>, TableCell<Device, Boolean>>() {
            @Override
            public TableCell<Device, Boolean> call(TableColumn<Device, Boolean> param) {
                return new TableCellRadioButton<>(_toggleRefClock);
            }
        });
        _AssignActivateColumn.setCellFactory(new Callback<TableColumn<Device, String>, TableCell<Device, String>>() {
            @Override
            public TableCell<Device, String> call(TableColumn<Device, String> param) {
                return new TableCellTextField<>();
            }
        });

        // Column order here is the display order: index, name, DC enable, reference clock, assign
        // activate.
        _DCSettingTableView.getColumns().addAll(_IndexColumn, _NameColumn, _DCColumn, _RefClockColumn, _AssignActivateColumn);
        _DCSettingTableView.setItems(_listSlaves);
        _DCSettingTableView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        _isOKClicked = false;
    }

    /**
     * Sets the DC flag on every listed device whose parent slave is the given object. The match is
     * by reference, so an equal but distinct Device is not matched.
     */
    public void updateDCSlaves(Device parentSlave, boolean isDCEnable) {
        for (Device device : _listSlaves) {
            if (device.getParentSlave() == parentSlave) {
                device.setDCEnable(isDCEnable);
            }
        }
    }

    /**
     * Reads no data and only redraws rows from the devices already listed. It relies on initialize
     * having added the columns, since get(0) needs a non-empty column list.
     */
    public void updateSlavesTable() {
        /* Toggle the first column's visibility to force the table to refresh */
        _DCSettingTableView.getColumns().get(0).setVisible(false);
        _DCSettingTableView.getColumns().get(0).setVisible(true);
    }

    /**
     * Rows appear in the order devices are added, and a device added twice shows twice.
     */
    public void addSlave(Device device) {
        _listSlaves.add(device);
    }

    public boolean isOKClicked() {
        return _isOKClicked;
    }

    @FXML
    private void _onOKEvent() {
        /* Check DC Reference clock selected*/
        _isOKClicked = false;
        // Every device is scanned. With an empty list, or with no reference clock chosen, the flag
        // stays false and the warning below is shown.
        for (Device device : _listSlaves) {
            System.out.println(device.getArrayIndex() + " " + device.getRefClockEnable() + " ");
            if (device.getRefClockEnable()) {
                _isOKClicked = true;
            }
        }

        if (!_isOKClicked) {
            // The window stays open after the warning, so the user can pick a reference clock and
            // press OK again.
            new MsgDialogController(0, "EtherCAT Slave for reference clock is not defined!", _stage).show();
            return;
        }

        _stage.close();
    }

    @FXML
    private void _onCancelEvent() {
        // Cancel always reports false, even if a reference clock is set.
        _isOKClicked = false;
        _stage.close();
    }

    public void setStage(Stage stage) {
        _stage = stage;
        _stage.getIcons().add(new Image(MainApp.class.getResource("res/NRMKEcatToolIcon.png").toExternalForm()));
    }
}
