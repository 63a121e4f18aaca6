/*
 * Table cell that shows a centred radio button for each Device row to choose the reference clock;
 * all cells share the given toggle group, so at most one button is selected at a time. Selection
 * changes are written to the row's Device, and updateItem ties the button's state to the Device's
 * DC setting.
 */
package nrmk.ethercat.view;

import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.ToggleGroup;

import nrmk.ethercat.model.Device;

public class TableCellRadioButton<S> extends TableCell<S, Boolean> {
    private final RadioButton _radioButton = new RadioButton();
    private ObservableValue<Boolean> _value;
    
    public TableCellRadioButton(ToggleGroup group) {
        _radioButton.setAlignment(Pos.CENTER);
        _radioButton.setToggleGroup(group);
        // Selecting one row deselects the previous button in the group, and that change runs the
        // other cell's listener too, clearing its Device's flag.
        _radioButton.selectedProperty().addListener((obs, wasSelected, isNowSelected) -> {
            // Any selection change, including one made by updateItem, is written back to the row's
            // Device; indexes outside the rows, as an empty cell has, are skipped.
            if (getIndex() >= 0 && getIndex() < getTableView().getItems().size())    ((Device)getTableView().getItems().get(getIndex())).setRefClockEnable(isNowSelected);
        });
        setAlignment(Pos.CENTER);
        setGraphic(_radioButton);
    }
    
    @Override
    public void updateItem(Boolean item, boolean empty) {
        super.updateItem(item, empty);
        
        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            setGraphic(_radioButton);
            
            Object obj = getTableView().getItems().get(getIndex());
            if (obj instanceof Device) {
                // With DC off the button is cleared and disabled; if it was selected, clearing it
                // runs the listener and sets the Device's reference clock flag to false.
                if (((Device)obj).getDCEnable() == false) {
                    _radioButton.setSelected(false);
                    _radioButton.setDisable(true);
                } else {
                    _radioButton.setDisable(false);
                    // With DC on, the button mirrors the Device's stored flag.
                    _radioButton.setSelected(((Device)obj).getRefClockEnable());
                }
            }
        }
    }
}
