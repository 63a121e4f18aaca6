/*
 * A table cell that shows its String value in a Label graphic and, for PDO rows, greys the label
 * out when that PDO is not enabled.
 */
package nrmk.ethercat.view;

import javafx.scene.control.Label;
import javafx.scene.control.TableCell;

import nrmk.ethercat.model.PDO;

public class TableCellTextLabel<S> extends TableCell<S,String>{
	private Label _textLabel;
	public TableCellTextLabel(){
		super();
		_textLabel = new Label();
		setGraphic(_textLabel);
	}
	
	@Override
	protected void updateItem(String item, boolean empty){
		super.updateItem(item, empty);
		
		if(empty)
			_textLabel.setText(null);
		else {
			_textLabel.setText(item);
			
			// The row object is fetched by this cell's index. Only PDO rows change the label's
			// disabled state; rows of other types leave it as it was.
			Object object = this.getTableView().getItems().get(this.getIndex());
			if(object instanceof PDO){
				PDO pdo = (PDO)object;
				if(pdo.getEnable())
					_textLabel.setDisable(false);
				else
					_textLabel.setDisable(true);	
			}
		}
	}
	
}
