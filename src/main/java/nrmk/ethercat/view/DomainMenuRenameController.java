/*
 * Dialog that renames a Domain. setDomain fills the text field with the current name. OK or Enter
 * writes the field's text back to the domain and closes, while Cancel or Escape closes without
 * changing it. setStage and setDomain must both be called before the buttons are used.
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
import nrmk.ethercat.model.Domain;

public class DomainMenuRenameController {
    @FXML
    private AnchorPane _rootPane;
    @FXML
    private TextField _textfieldDomainName;
    private Stage _stage;
    private Domain _domain;
    
    @FXML
    private void initialize() {
        _rootPane.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent t) {
                if(t.getCode() == KeyCode.ENTER) {
                    _onOKEvent();
                } else if(t.getCode() == KeyCode.ESCAPE) {
                    _onCancelEvent();
                }
            }
        });
    }
    
    @FXML
    private void _onOKEvent() {
        // The text is stored as typed, empty or not, and the caller sees the change through the
        // same Domain object.
        _domain.setName(_textfieldDomainName.getText());
        _stage.close();
    }
    
    @FXML
    private void _onCancelEvent() {
        _stage.close();
    }
    
    public void setStage(Stage stage) {
        _stage = stage;
        _stage.getIcons().add(new Image(MainApp.class.getResource("res/NRMKEcatToolIcon.png").toExternalForm()));
    }
    
    public void setDomain(Domain domain) {
        _domain = domain;
        _textfieldDomainName.setText(domain.getName());
    }
}
