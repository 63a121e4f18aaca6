/*
 * Backs a modal prompt for a single initial value: the caller sets the stage and shows the window,
 * and after it closes reads isOKClicked and then getInitValue. OK or Enter stores the field text
 * and closes; Cancel or Escape closes with the flag left false.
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

public class SettingEntryInitValueController {
    @FXML private AnchorPane _rootPane;
    @FXML private TextField _textfieldInitValue;

    private Stage _stage;
    private String _InitValue;
    private boolean _isOKClicked; // False as default

    @FXML
    private void initialize(){
        _isOKClicked = false;
        // A cancelled dialog, or one closed some other way, leaves this null, so the flag has to
        // be checked before the value is used.
        _InitValue = null;

        // Handled on the root pane rather than on the text field, so Enter and Escape apply to any
        // key press that reaches the pane.
        _rootPane.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if(event.getCode() == KeyCode.ENTER)
                    _onOKEvent();
                else if(event.getCode() == KeyCode.ESCAPE)
                    _onCancelEvent();
            }
        });
    }

    @FXML
    private void _onOKEvent(){
        // The text is read only on OK, so edits made before a cancel are discarded.
        _InitValue = _textfieldInitValue.getText();
        _isOKClicked = true;
        _stage.close();
    }

    @FXML
    private void _onCancelEvent(){
        _isOKClicked = false;
        _stage.close();
    }

    public boolean isOKClicked(){
        return _isOKClicked;
    }

    public String getInitValue(){
        return _InitValue;
    }

    public void setStage(Stage stage){
        _stage = stage;
        _stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
    }
}
