package nrmk.ethercat.view;

import javafx.scene.control.TextField;

/**
 * Text field cell whose rows reorder by drag, as in TableCellTextLabelDraggable.
 */
public class TableCellTextFieldDraggable<S, T> extends TableCellTextLabelDraggable<S, T> {
	private final TextField _textField = TableCellTextField.createTextField(this, text -> text);

	/**
	 * This runs after super.updateItem, so the text field replaces whatever text and graphic were
	 * set there.
	 */
	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		TableCellTextField.showTextField(this, _textField, text -> text, item, empty);
	}
}
