/*
 * Table cell whose typed text is parsed with Byte.valueOf before it is stored.
 */
package nrmk.ethercat.view;

public class TableCellByteEditableField<S, T> extends TableCellTextField<S, T> {
	@SuppressWarnings("unchecked")
	public TableCellByteEditableField() {
		super(text -> (T) Byte.valueOf(text));
	}
}
