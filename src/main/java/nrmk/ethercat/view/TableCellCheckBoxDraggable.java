/*
 * Check-box table cell whose rows can be reordered by drag and drop, or whose box can remove a PDO
 * through the PDO property controller; the no-argument constructor sets up the drag handlers and
 * the controller constructor sets up the click handler. Dragging puts the source row index on the
 * dragboard as text, drag-over accepts a move only for a valid index other than the target's, and
 * the drop moves that item within the table's list. updateItem rebinds the box to the column's
 * Boolean property for the row shown.
 */
package nrmk.ethercat.view;

import java.util.regex.Pattern;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

import nrmk.ethercat.model.PDO;

public class TableCellCheckBoxDraggable <S,T> extends TableCell<S,T>{
    private final CheckBox _checkBox;
    private ObservableValue<T> _value;
    private SlavePDOPropertyController _pdoPropertyController;
    
    /**
     * Its box has no click handler, so ticks here only change the bound property.
     */
    public TableCellCheckBoxDraggable() {
        _checkBox = new CheckBox();
        _checkBox.setAlignment(Pos.CENTER);
        setAlignment(Pos.CENTER);
        setGraphic(_checkBox);
        
        // Drag cell
        setOnDragDetected(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Begin dragging
                Dragboard db = startDragAndDrop(TransferMode.MOVE);
                
                // Send row index to clipboard
                ClipboardContent content = new ClipboardContent();
                // The index travels as plain text, so drag-over has to check that it is an integer
                // before using it.
                content.putString(String.valueOf(getIndex()));
                db.setContent(content);
            }
        });
        
        setOnDragOver(new EventHandler<DragEvent>(){
            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                
                if (db.hasString()) {
                    String content = db.getString();
                    
                    // Check whether clipboard content is matched with the format or not.
                    if (Pattern.matches("-?\\d+", content)) {
                        try {   // Parse integer
                            // The move is accepted only when the source lies inside the list and
                            // differs from this cell's row; with 3 rows, row 1 over row 1 is
                            // refused, and row 2 is refused over a cell with index -1.
                            int rowIndex = Integer.parseInt(content);
                            
                            // Check row index
                            // A drag from the empty area (outside the rows) is refused.
                            if (rowIndex != getIndex() &&
                                rowIndex >= 0 && rowIndex < getTableView().getItems().size() &&
                                (rowIndex < getTableView().getItems().size() - 1 || getIndex() != -1)){
                                event.acceptTransferModes(TransferMode.MOVE);
                            }
                        } catch(NumberFormatException e) {
                            // Nothing
                        }
                    }
                }
            }
        });
        
        setOnDragDropped(new EventHandler<DragEvent>(){
            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                // An index outside the rows moves the item to the last position.
                int dropIndex = getIndex();
                
                if (dropIndex < 0 || dropIndex >= getTableView().getItems().size()) {
                    dropIndex = getTableView().getItems().size() - 1;
                }
                
                // A drop is only delivered after drag-over accepted it, which required a numeric
                // in-range string. The item is removed before it is inserted, so dropIndex counts
                // in the shortened list: with [A, B, C], row 0 dropped on row 2 gives [B, C, A],
                // and row 2 dropped on row 1 gives [A, C, B].
                int index = Integer.parseInt(db.getString());
                getTableView().getItems().add(dropIndex, getTableView().getItems().remove(index));
                
                event.setDropCompleted(true);
            }
        });
    }
    
    /**
     * Unlike the no-argument constructor, this one adds no drag handlers.
     */
    public TableCellCheckBoxDraggable(SlavePDOPropertyController pdoPropertyController) {
        this._pdoPropertyController = pdoPropertyController;
        
        _checkBox = new CheckBox();
        _checkBox.setAlignment(Pos.CENTER);
        setAlignment(Pos.CENTER);
        setGraphic(_checkBox);
        
        _checkBox.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ObservableList<S> items = getTableView().getItems();
                
                // Only unticking acts and removes the row's PDO; ticking changes the bound
                // property alone. The tables are refreshed in both cases.
                if (_checkBox.isSelected() == false) {
                    _pdoPropertyController.removePDO(((PDO)(items.get(getIndex()))));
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
            
            // The old binding is dropped before the reused cell binds to the new row's property,
            // so a tick never writes into a row the cell no longer shows.
            if (_value instanceof BooleanProperty) {
                _checkBox.selectedProperty().unbindBidirectional((BooleanProperty) _value);
            }
            
            _value = getTableColumn().getCellObservableValue(getIndex());
            if (_value instanceof BooleanProperty) {
                _checkBox.selectedProperty().bindBidirectional((BooleanProperty) _value);
            }
        }
    }
}
