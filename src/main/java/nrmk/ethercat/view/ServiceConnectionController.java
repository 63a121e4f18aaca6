/*
 * Runs a small connection window that asks a remote service for the EtherCAT slaves on a network
 * and passes them to the workspace. The caller must set the stage and the workspace through
 * setStage and setWorkspace before the user acts, because results and disconnect both use _stage
 * and _workspace. Pressing Enter in either field starts a ServiceSocketComm on a daemon thread, as
 * does the connect control. The task receives this controller, whose setMsg and updateDataComm
 * append lines to the info area. The task's value listener decides whether the window closes.
 */
package nrmk.ethercat.view;

import java.util.List;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.socketcomm.ServiceCommData;
import nrmk.ethercat.socketcomm.ServiceSocketComm;

public class ServiceConnectionController {
    @FXML private AnchorPane _rootPane;

    @FXML private TextArea _infoContent;

    @FXML private TextField _ipAddr;
    @FXML private TextField _port;

    /**
     * Handed to the workspace together with the found slaves; it stays false unless
     * setCheckVerbose is called.
     */
    private boolean _isCheckVerbose;
    private ServiceSocketComm _commTask;
    private Stage _stage;
    private EtherCATConfigWorkspaceController _workspace;

    @FXML
    private void initialize(){
        // The fields start filled with an address prefix and a port, so for addresses on that
        // prefix only the last octet needs typing.
        _ipAddr.setText("192.168.0.");
        _port.setText("8888");
        _isCheckVerbose = false;

        _ipAddr.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                _onKeyPressed(event.getCode());
            }
        });
        _port.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                _onKeyPressed(event.getCode());
            }
        });
    }

    /**
     * Enter connects and Escape disconnects from either text field; other keys are ignored.
     */
    private void _onKeyPressed(KeyCode code){
        if(code == KeyCode.ENTER)
            connect();
        else if(code == KeyCode.ESCAPE)
            disconnect();
    }

    @FXML
    private void connect(){
        // Each call builds a fresh task from the current field text, and the port is passed on as
        // the raw string.
        _commTask = new ServiceSocketComm(_ipAddr.getText(), _port.getText(), this);

        // Update UI
        _commTask.valueProperty().addListener((observable, oldValue, newValue) -> _updateEcatSlaves(newValue));
        _commTask.setOnFailed(event -> setMsg("Connection failed: " + event.getSource().getException().getMessage()));

        // A daemon thread does not keep the JVM running once the application windows have closed.
        Thread thread = new Thread(_commTask);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * An empty result keeps the window open with a message so the user can try again; a non-empty
     * one goes to the workspace, after which the task is cancelled and the window closes.
     */
    private void _updateEcatSlaves(List<ServiceCommData> list){
        if(list.size() == 0){
            setMsg("Slave not found!");
        }else {
            _workspace.updateEcatSlaves(list, _isCheckVerbose);
            _commTask.cancel();
            _stage.close();
        }
    }

    @FXML
    private void disconnect(){
        // Works even before any connect: the task is cancelled only if one was created, and the
        // window closes either way.
        if(_commTask != null)
            _commTask.cancel();
        _stage.close();
    }

    public void setCheckVerbose(boolean b){
        _isCheckVerbose = b;
    }

    public void setMsg(String msg){
        _infoContent.appendText(msg +"\n");
    }

    public void updateDataComm(ServiceCommData device){
        // Hex fields use Integer.toHexString, which is lowercase and has no leading zeros, e.g. a
        // vendor ID of 0x0000ABCD prints as 0xabcd, while a negative value prints all eight
        // digits.
        setMsg("Slave Alias: " + device.getAlias() + "\t" +
                "Slave Position: " + device.getPosition() + "\t" +
                "Slave VendorID: 0x" + Integer.toHexString(device.getVendorID()) + "\t" +
                "Slave ProductCode: 0x" + Integer.toHexString(device.getProdCode()) + "\t" +
                "Slave RevisionNo: 0x" + Integer.toHexString(device.getRevisionNo()) + "\t" +
                "Slave SerialNo: 0x" + Integer.toHexString(device.getSerialNo()) + "\n");
    }

    public void setWorkspace(EtherCATConfigWorkspaceController workspace){
        _workspace = workspace;
    }

    public void setStage(Stage stage){
        // Must be called before the window is used, since results and disconnect close this stage;
        // the window icon is loaded from a resource relative to MainApp.
        _stage = stage;
        _stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
    }

}
