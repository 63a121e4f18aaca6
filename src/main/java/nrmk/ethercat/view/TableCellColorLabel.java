/*
 * Table cell that paints its Integer item as the background colour of a small text field, and
 * opens the workspace's entry property bar for the row's PDO when that field is clicked. The field
 * is disabled for PDO rows that are not enabled.
 */
package nrmk.ethercat.view;

import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;

import nrmk.ethercat.model.PDO;

public class TableCellColorLabel<S> extends TableCell<S, Integer> {
    private TextField _textLabel;
    private StringProperty _value;
    private EtherCATConfigWorkspaceController _workspace;
    
    public TableCellColorLabel(EtherCATConfigWorkspaceController workspace, int modeConfiguration) {
        _workspace = workspace;
        
        _textLabel = new TextField();
        
        _textLabel.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override public void handle(MouseEvent event) {
                // The row item is cast to PDO, so the click only works in tables of PDO rows; that
                // PDO's entry is what the property bar shows.
                ObservableList<S> items = getTableView().getItems();
                _workspace.showEntryPropertyBar(((PDO)(items.get(getIndex()))).getEntry());
            }
        });
        
        setGraphic(_textLabel);
    }
    
    @Override
    protected void updateItem(Integer item, boolean empty) {
        super.updateItem(item, empty);

        if (!empty) {
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            
            // The colour is the value in six hex digits, e.g. 0x00FF00 gives "#00ff00".
            _textLabel.setStyle("-fx-font-size: 12px; -fx-text-background-color:#FFFFFF;-fx-background-color:#" + String.format("%06x", item) + ";");
            _textLabel.setPrefWidth(5);
            _textLabel.setPrefHeight(5);
            setStyle("-fx-padding: 5px; ");
            
            Object obj = getTableView().getItems().get(getIndex());
            
            if (obj instanceof PDO) {
                // A disabled PDO gets a disabled swatch, which also ignores clicks, and an enabled
                // one is switched back on because cells are reused.
                if (((PDO)obj).getEnable() == false) {
                    _textLabel.setDisable(true);
                } else {
                    _textLabel.setDisable(false);
                }
            }
        } else {
            // Empty rows switch to text only, which hides the swatch without removing it.
            setContentDisplay(ContentDisplay.TEXT_ONLY);
        }
    }
}
