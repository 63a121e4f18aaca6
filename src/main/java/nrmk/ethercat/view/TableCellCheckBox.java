/*
 * Table cell that shows a centred check box bound both ways to the column's Boolean property for
 * its row. The constructor chosen sets what a click does: nothing, a DC setting update for the row
 * Device's parent slave, or adding or removing the row's PDO in the PDO property controller, each
 * followed by a table refresh. For PDO rows, updateItem also disables the box when an enabled PDO
 * in the same table lists this PDO's index as excluded.
 */
package nrmk.ethercat.view;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.input.MouseEvent;

import nrmk.ethercat.model.Device;
import nrmk.ethercat.model.PDO;

public class TableCellCheckBox<S,T> extends TableCell<S, T> {
    private final CheckBox _checkBox;
    private ObservableValue<T> _value;
    private SlavePDOPropertyController _pdoPropertyController;
    private DCSettingController _dcSettingController;
    
    /**
     * Display only: with no click handler, the box changes only through its bound property.
     */
    public TableCellCheckBox() {
        _checkBox = new CheckBox();
        _checkBox.setAlignment(Pos.CENTER);
        setAlignment(Pos.CENTER);
        setGraphic(_checkBox);
    }
    
    public TableCellCheckBox(DCSettingController dcSettingController) {
        this._dcSettingController = dcSettingController;
        
        _checkBox = new CheckBox();
        _checkBox.setAlignment(Pos.CENTER);
        setAlignment(Pos.CENTER);
        setGraphic(_checkBox);
        
        _checkBox.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ObservableList<S> items = getTableView().getItems();
                
                // The click event arrives after the box has toggled, so isSelected() passes the
                // new state along with the row Device's parent slave.
                _dcSettingController.updateDCSlaves(((Device)items.get(getIndex())).getParentSlave(), _checkBox.isSelected());
                
                _dcSettingController.updateSlavesTable();
            }
        });
    }
    
    public TableCellCheckBox(SlavePDOPropertyController pdoPropertyController) {
        this._pdoPropertyController = pdoPropertyController;
        
        _checkBox = new CheckBox();
        _checkBox.setAlignment(Pos.CENTER);
        setAlignment(Pos.CENTER);
        setGraphic(_checkBox);
        
        _checkBox.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ObservableList<S> items = getTableView().getItems();
                
                // A cleared box removes the row's PDO and a ticked one adds it, and the tables are
                // refreshed afterwards in both cases.
                if (_checkBox.isSelected() == false) {
                    _pdoPropertyController.removePDO(((PDO)(items.get(getIndex()))));
                } else {
                    _pdoPropertyController.addPDO(((PDO)(items.get(getIndex()))));
                }
                
                _pdoPropertyController.updatePDOTables();
            }
        });
    }
    
    @Override
    public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);

        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            setGraphic(_checkBox);
            
            // Cells are reused for other rows, so the binding to the previous row's property is
            // dropped first; otherwise a tick would also write into that row.
            if (_value instanceof BooleanProperty) {
                _checkBox.selectedProperty().unbindBidirectional((BooleanProperty) _value);
            }
            
            // A value that is not a BooleanProperty leaves the box unbound.
            _value = getTableColumn().getCellObservableValue(getIndex());
            if (_value instanceof BooleanProperty) {
                _checkBox.selectedProperty().bindBidirectional((BooleanProperty) _value);
            }
            
            Object obj = getTableView().getItems().get(getIndex());
            
            if (obj instanceof PDO) {
                // Disable the check box if an enabled PDO excludes this one
                for (PDO thisPDO : (ObservableList<PDO>)(getTableView().getItems())) {
                    if (thisPDO.getEnable() == true) {
                        if (thisPDO.getExclude().indexOf(((PDO)obj).getIndex()) != -1) {
                            _checkBox.setDisable(true);
                            return;
                        }
                    }
                }
                
                _checkBox.setDisable(false);
            }
        }
    }
}
