/*
 * Edits a slave Device's name in a dialog and shows read-only details: product code, revision
 * number and the sizes of its Sm, RxPdo and TxPdo lists. The opener must call setSlave and
 * setStage before OK or cancel can run, since onOKEvent writes to the slave and both handlers
 * close the stage. Confirming also renames every Rx and Tx PDO after the new slave name.
 */
package nrmk.ethercat.view;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.model.Device;
import nrmk.ethercat.model.PDO;

public class SlaveMenuSettingController {
    @FXML AnchorPane _rootPane;
    
    @FXML private TextField _textfieldSlaveName;
    @FXML private Label _labelProductCode;
    @FXML private Label _labelRevisionNo;
    @FXML private Label _labelSm;
    @FXML private Label _labelRxPDO;
    @FXML private Label _labelTxPDO;
    
    private Device _slave;
    private Stage _stage;
    
    @FXML private void initialize() {
        // Enter and Escape on the root pane act as the OK and cancel buttons.
        _rootPane.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    onOKEvent();
                } else if (event.getCode() == KeyCode.ESCAPE) {
                    onCancelEvent();
                }
            }
        });
    }
    
    public void setSlave(Device _slave) {
        this._slave = _slave;
        
        _textfieldSlaveName.setText(_slave.getName());
        _labelProductCode.setText(_slave.getType().getProductCode());
        _labelRevisionNo.setText(_slave.getType().getRevisionNo());
        // The three labels show list sizes as text, e.g. a four-entry Sm list displays "4".
        _labelSm.setText(_slave.getSm().size() + "");
        _labelRxPDO.setText(_slave.getRxPdo().size() + "");
        _labelTxPDO.setText(_slave.getTxPdo().size() + "");
    }
    
    public void setStage(Stage stage) {
        _stage = stage;
        _stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
    }

    @FXML private void onOKEvent() {
        _slave.setName(_textfieldSlaveName.getText());
        
        // Only spaces become underscores, and each PDO name is this text plus "_" and the PDO
        // index, so "Motor 1" gives names starting with "Motor_1_".
        String slaveName = _slave.getName().replaceAll(" ", "_");
        
        for (PDO pdo : _slave.getRxPdo()) {
            pdo.setName(slaveName + "_" + pdo.getIndex());
        }
        
        for (PDO pdo : _slave.getTxPdo()) {
            pdo.setName(slaveName + "_" + pdo.getIndex());
        }
        
        _stage.close();
    }
    
    /**
     * Cancel leaves the slave untouched, so edits in the text field are discarded.
     */
    @FXML private void onCancelEvent() {
        _stage.close();
    }

}
