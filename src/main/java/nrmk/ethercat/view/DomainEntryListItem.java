/*
 * List cell that shows an Entry as alias, position and name, plus the initial value when one is
 * set, on a background colored from the entry. Items are cast to Entry, so T must be Entry in
 * practice. A selection listener swaps between a fixed selected style and the entry's color style,
 * using the entry stored by the last updateItem.
 */
package nrmk.ethercat.view;

import javafx.scene.control.Label;
import javafx.scene.control.ListCell;

import nrmk.ethercat.model.Entry;

public class DomainEntryListItem<T> extends ListCell<T> {

    private Label _label;
    private T _entry;
    private String _normalStyle;

    public DomainEntryListItem() {
        super();
        // Style captured before any change, restored when the cell becomes empty.
        _normalStyle = getStyle();
        this.selectedProperty().addListener((observable, oldValue, newValue) -> {
            String selectedStyle = "-fx-font-size: 12px; -fx-text-background-color:#FFFFFF;"
                    + "-fx-background-color:#0096C9;";
            String colorStyle = "-fx-font-size: 12px; -fx-text-background-color:#FFFFFF;"
                    + "-fx-background-color:#"
                    + String.format("%06x", ((Entry)_entry).getColor() + 0x10101) + ";";
            if (newValue) {
                setStyle(selectedStyle);
            } else {
                setStyle(colorStyle);
            }
        });
    }

    @Override
    public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        // Empty cells drop the entry's color and label, so a reused cell shows nothing stale.
        if(empty){
            /*Reset List Cell Style*/
            setStyle(_normalStyle);
            setGraphic(null);
        }
        if (item != null) {
            _entry = item;
            _label = new Label();
            _label.setText(((Entry) item).getSlaveAlias() + " : "
                    + ((Entry) item).getSlavePosition() + " : "
                    + ((Entry) item).getName());
            if(((Entry) item).getInitValue() != null)
                _label.setText(((Entry) item).getSlaveAlias() + " : "
                        + ((Entry) item).getSlavePosition() + " : "
                        + ((Entry) item).getName() + " = " + ((Entry) item).getInitValue());
            int color = ((Entry) item).getColor() + 0x10101;
            setStyle("-fx-font-size: 12px; -fx-text-background-color:#FFFFFF;"
                    + "-fx-background-color:#" + String.format("%06x", color) + ";");
            _label.setMinWidth(0.0);
            this.setMinWidth(0.0);
            setGraphic(_label);
        }
    }

    void setWorkspace(EtherCATConfigWorkspaceController ecc) {
    }
}
