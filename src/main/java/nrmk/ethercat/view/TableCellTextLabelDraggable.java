package nrmk.ethercat.view;

import java.util.regex.Pattern;

import javafx.event.EventHandler;
import javafx.scene.control.TableCell;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

public class TableCellTextLabelDraggable<S, T> extends TableCell<S, String>{
	public TableCellTextLabelDraggable(){
		super();
		this.setOnDragDetected(new EventHandler<MouseEvent>(){
			@Override
			public void handle(MouseEvent event) {
				// The payload is just the row index as a string, read back by the drag-over and
				// drop handlers.
				Dragboard db = startDragAndDrop(TransferMode.MOVE);
				ClipboardContent content = new ClipboardContent();
				content.putString(String.valueOf(getIndex()));
				db.setContent(content);
				
			}
		});
		
		this.setOnDragOver(new EventHandler<DragEvent>(){
			@Override
			public void handle(DragEvent event) {
				Dragboard db = event.getDragboard();
				
				if (db.hasString()) {
					String str = db.getString();
					// Only accept integer payloads, so drags carrying other text are ignored.
					if(Pattern.matches("-?\\d+", str)){
						try {
							int from = Integer.parseInt(str);
							int to = getIndex();
							// Refuse a drop on the same row, a drag from the empty area (outside
							// the rows), and dropping the last row onto the empty area below,
							// which would leave the order unchanged.
							if(from != to
									&& from >= 0 && from < getTableView().getItems().size()
										&& (!(from >= (getTableView().getItems().size()-1) && to == -1))){
								event.acceptTransferModes(TransferMode.MOVE);
								
							}
						} catch (NumberFormatException e) {
							// digits that do not fit in an int are not a row index
						}
					}
				}
			}
		});

		this.setOnDragDropped(new EventHandler<DragEvent>(){
			@Override
			public void handle(DragEvent event) {
				Dragboard db = event.getDragboard();
				int to = getIndex();	
				// A drop below the last row (index -1 or past the end) moves the item to the end
				// of the list.
				if( to < 0 || to >= (getTableView().getItems().size()) ){
					to = getTableView().getItems().size() - 1;
				}
				int from = Integer.parseInt(db.getString());

				// reorder table row items.
				getTableView().getItems().add(to, getTableView().getItems().remove(from));
				
				event.setDropCompleted(true);
			}
		});

	}
	@Override
	protected void updateItem(String item, boolean empty){
		super.updateItem(item, empty);
		
		if(empty)
			setText(null);
		else
			setText(item);
	}
}
