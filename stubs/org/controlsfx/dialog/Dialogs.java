/*
 * Stand-in for ControlsFX's org.controlsfx.dialog.Dialogs. Every served ControlsFX that still has
 * this class needs JavaFX 8 internals and fails on JavaFX 17, so this small replacement keeps only
 * the members the tool calls and shows a plain JavaFX Alert.
 */
package org.controlsfx.dialog;

import java.io.PrintWriter;
import java.io.StringWriter;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.TextArea;
import javafx.stage.Window;

public class Dialogs {
	private Window _owner;
	private String _title;
	private String _masthead;
	private String _message;

	public static Dialogs create() {
		return new Dialogs();
	}

	public Dialogs owner(Window owner) {
		_owner = owner;
		return this;
	}

	public Dialogs title(String title) {
		_title = title;
		return this;
	}

	public Dialogs masthead(String masthead) {
		_masthead = masthead;
		return this;
	}

	public Dialogs message(String message) {
		_message = message;
		return this;
	}

	public void showError() {
		_createAlert().showAndWait();
	}

	public void showException(Throwable exception) {
		StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));

		Alert alert = _createAlert();
		if (_message == null) {
			alert.setContentText(exception.getMessage());
		}
		alert.getDialogPane().setExpandableContent(new TextArea(trace.toString()));
		alert.showAndWait();
	}

	private Alert _createAlert() {
		Alert alert = new Alert(AlertType.ERROR);
		if (_owner != null) {
			alert.initOwner(_owner);
		}
		alert.setTitle(_title);
		alert.setHeaderText(_masthead);
		alert.setContentText(_message);
		return alert;
	}
}
