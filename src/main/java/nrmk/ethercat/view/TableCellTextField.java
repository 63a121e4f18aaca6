package nrmk.ethercat.view;

import java.util.function.Function;

import javafx.beans.value.ObservableValue;
import javafx.beans.value.WritableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;

/**
 * Text field cell; what is typed goes straight into the row's own property. The number cells
 * give a parser, and text that does not parse keeps the old value.
 */
public class TableCellTextField<S, T> extends TableCell<S, T> {
	private final TextField _textField;
	private final Function<String, T> _parser;

	/**
	 * Without a parser the typed String itself becomes the value, so this constructor fits String
	 * columns.
	 */
	@SuppressWarnings("unchecked")
	public TableCellTextField() {
		this(text -> (T) text);
	}

	/**
	 * The parser should throw NumberFormatException on bad text; no other exception from it is
	 * caught.
	 */
	protected TableCellTextField(Function<String, T> parser) {
		super();
		_parser = parser;
		_textField = createTextField(this, parser);
	}

	/**
	 * TableCellTextFieldDraggable uses this too, so both cells write typed text back the same way.
	 */
	@SuppressWarnings("unchecked")
	static <T> TextField createTextField(TableCell<?, T> cell, Function<String, T> parser) {
		TextField textField = new TextField();
		textField.textProperty().addListener((observable, oldText, newText) -> {
			// Cells are reused for other rows, so the row's property is looked up by the cell's
			// current index on every change.
			ObservableValue<T> value = cell.getTableColumn().getCellObservableValue(cell.getIndex());
			// Showing a row's own value writes nothing back.
			if (!(value instanceof WritableValue) || newText.equals(value.getValue() == null ? "" : value.getValue().toString())) {
				return;
			}
			try {
				((WritableValue<T>) value).setValue(parser.apply(newText));
			} catch (NumberFormatException e) {
				// not a number of the cell's type: the row keeps its value
			}
		});
		return textField;
	}

	static <T> void showTextField(TableCell<?, T> cell, TextField textField, Function<String, T> parser, T item, boolean empty) {
		// The field is the graphic, so the cell's own text stays empty.
		cell.setText(null);
		if (empty) {
			cell.setGraphic(null);
			return;
		}
		T shown;
		// Typed "1." parses to Float 1.0. If the row holds 1.0, the field keeps "1." instead of
		// being reset to "1.0" while typing.
		try {
			shown = parser.apply(textField.getText());
		} catch (NumberFormatException e) {
			// Text that does not parse never equals the item, so the item's text replaces it.
			shown = null;
		}
		// Text that already stands for the row's value stays as it is typed.
		if (item == null || !item.equals(shown)) {
			textField.setText(item == null ? "" : item.toString());
		}
		cell.setGraphic(textField);
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		showTextField(this, _textField, _parser, item, empty);
	}
}
