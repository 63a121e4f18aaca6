/*
 * Table cell whose typed text is parsed with Float.valueOf before it is stored.
 */
package nrmk.ethercat.view;

public class TableCellFloatEditableField<S, T> extends TableCellTextField<S, T> {
	@SuppressWarnings("unchecked")
	public TableCellFloatEditableField() {
		super(text -> (T) Float.valueOf(text));
	}
}
