/*
 * Runs a small dialog that collects the fields of a new Entry. The fields start with default text.
 * OK copies them into a fresh Entry and closes the window, while Cancel clears the result and
 * closes it. The caller reads the result through getNewEntry once the window has closed. setStage
 * must be called before either button or key is used, because both close the stored stage.
 */
package nrmk.ethercat.view;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.model.Entry;

public class AddEntryController {

    @FXML
    private AnchorPane _rootPane;
    @FXML
    private TextField _tfIndex;
    @FXML
    private TextField _tfSubIndex;
    @FXML
    private TextField _tfBitLen;
    @FXML
    private TextField _tfName;
    @FXML
    private TextField _tfDataType;
    private Entry _AddedEntry;
    private Stage _stage;

    @FXML
    private void initialize() {
        _tfIndex.setText("0x00");
        _tfSubIndex.setText("0x00");
        _tfName.setText("New Entry");
        _tfBitLen.setText("8");
        _tfDataType.setText("USINT");
        
        // Enter and Escape pressed anywhere in the root pane act like OK and Cancel.
        _rootPane.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode() == KeyCode.ENTER) {
                    _OnOKClick();
                } else if (t.getCode() == KeyCode.ESCAPE) {
                    _OnCancelClick();
                }
            }
        });
    }
    
    @FXML
    private void _OnOKClick() {
        // Text is copied as typed, with no parsing or range check here.
        _AddedEntry = new Entry();
        _AddedEntry.setIndex(_tfIndex.getText());
        _AddedEntry.setSubIndex(_tfSubIndex.getText());
        _AddedEntry.setName(_tfName.getText());
        _AddedEntry.setBitLen(_tfBitLen.getText());
        _AddedEntry.setDataType(_tfDataType.getText());
        _stage.close();
    }
    
    @FXML
    private void _OnCancelClick() {
        _AddedEntry = null;
        _stage.close();
    }
    
    public void setStage(Stage stage) {
        _stage = stage;
        _stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
    }
    
    /**
     * Null if Cancel was used or if the window was closed before OK was pressed.
     */
    public Entry getNewEntry() {
        return _AddedEntry;
    }
}
