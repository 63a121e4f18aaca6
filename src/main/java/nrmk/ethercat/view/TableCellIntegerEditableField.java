/*
 * Table cell whose typed text is parsed with Integer.valueOf before it is stored.
 */
package nrmk.ethercat.view;

public class TableCellIntegerEditableField<S, T> extends TableCellTextField<S, T> {
	@SuppressWarnings("unchecked")
	public TableCellIntegerEditableField() {
		super(text -> (T) Integer.valueOf(text));
	}
}
