/*
 * Dialog that collects a system name, a control period and a choice between two platform radio
 * buttons, and reports them to its caller through getters after the stage closes. initialize sets
 * the defaults, the opener calls setStage and setName, and isOKClicked tells whether the values
 * were confirmed. OK replaces spaces in the name and parses the period, while cancel only clears
 * the flag and closes.
 */
package nrmk.ethercat.view;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import nrmk.ethercat.MainApp;

public class SystemRenameController {
    @FXML private AnchorPane _rootPane;
    @FXML private TextField _textfieldSystemName;
    @FXML private TextField _textfieldControlPeriod;
    private ToggleGroup _tgPlatform;
    @FXML private RadioButton _rbPC;
    @FXML private RadioButton _rbPC3;
    
    private Stage _stage;
    private String _systemName;
    private int _controlPeriod;
    private boolean _isOKClicked;
    
    @FXML private void initialize() {
        _isOKClicked = false;
        
        // Key Handle event
        _rootPane.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER)   _onOKEvent();
                else if (event.getCode() == KeyCode.ESCAPE)   _onCancelEvent();
            }
        });
        
        // The toggle group is built here in code, so the two buttons exclude each other and the PC
        // button starts selected.
        _tgPlatform = new ToggleGroup();
        
        _rbPC.setSelected(true);
        _rbPC.setToggleGroup(_tgPlatform);
        _rbPC3.setSelected(false);
        _rbPC3.setToggleGroup(_tgPlatform);
        
        // The stored value and the field start equal, so a caller that reads getControlPeriod
        // without a successful OK gets 1000000.
        _controlPeriod = 1000000;
        _textfieldControlPeriod.setText("1000000");
    }
    
    @FXML private void _onOKEvent() {
        try {
            // The name is stored before the period is parsed, so a non-numeric period leaves the
            // new name stored, the OK flag unchanged and the dialog open, with only a message
            // printed.
            _systemName = _textfieldSystemName.getText().replace(" ", "_");
            _controlPeriod = Integer.parseInt(_textfieldControlPeriod.getText());
            _isOKClicked = true;
        
            _stage.close();
        } catch (Exception e) {
            System.out.print("OK Error");
        }
    }
    
    @FXML private void _onCancelEvent() {
        _isOKClicked = false;
        
        _stage.close();
    }
    
    /**
     * Reads the button directly, so it reports the current choice even after cancel.
     */
    public boolean isPC3Selected() {
        return _rbPC3.isSelected();
    }

    /**
     * Get OK button is clicked or not
     * @return clicked or not
     */
    public boolean isOKClicked() {
        return _isOKClicked;
    }
    
    /**
     * Set name of system.
     * @param name : Name of system
     */
    public void setName(String name) {
        _systemName = name;
        _textfieldSystemName.setText(name);
    }
    
    /**
     * Get name of system.
     * @return Name of system
     */
    public String getName() {
        return _systemName;
    }
    
    /**
     * Returns the parsed period, or 1000000 if OK never succeeded.
     */
    public int getControlPeriod() {
        return _controlPeriod;
    }
    
    /**
     * Must be called before OK or cancel, because both close this stage; it also adds the
     * application icon to the window.
     */
    public void setStage(Stage stage) {
        _stage = stage;
        _stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
    }
}
