/*
 * Dialog that starts or stops a background socket client and shows text messages from it. Connect
 * cancels any running ClientSocketComm and starts a new one on a daemon thread, using the typed
 * address, the port and the workspace controller, then closes the window. Disconnect cancels the
 * task and closes the window. setWorkspace and setStage must be called before connecting, since
 * the workspace is handed to the task and the stage is closed.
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
import nrmk.ethercat.socketcomm.ClientSocketComm;
import nrmk.ethercat.socketcomm.MotionCommData;

public class ConnectionController {

    @FXML
    private AnchorPane _rootPane;
    @FXML
    private TextArea _msgContent;
    @FXML
    private TextField _ipAddr;
    @FXML
    private TextField _port;
    private ClientSocketComm _commTask;
    private Stage _stage;
    private EtherCATConfigWorkspaceController _workspace;

    @FXML
    private void initialize() {
        _ipAddr.setText("192.168.0.");
        _port.setText("6868");
        // Enter in either text field connects and Escape disconnects; both also close the dialog.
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

    private void _onKeyPressed(KeyCode keycode) {
        if (keycode == KeyCode.ENTER) {
            connect();
        } else if (keycode == KeyCode.ESCAPE) {
            disconnect();
        }
    }

    @FXML
    private void connect() {

        /*cancel old socket comm task*/
        if (_commTask != null) {
            // The old task is cancelled before its reference is replaced, because afterwards this
            // controller can no longer reach it.
            _commTask.cancel(true);
        }

        /*create new socket comm task and start*/
        _commTask = new ClientSocketComm(_ipAddr.getText(), _port.getText(), _workspace);
        Thread t = new Thread(_commTask);
        // A daemon thread does not keep the JVM alive, so a running connection does not stop the
        // application from exiting.
        t.setDaemon(true);
        t.start();

        /*close dialog*/
        _stage.close();
    }

    @FXML
    private void disconnect() {
        if (_commTask != null) {
            _commTask.cancel(true);
        }
        _stage.close();
    }

    public void setMsg(String msg) {
        // Each message is appended as its own line and earlier text is kept.
        _msgContent.appendText(msg + "\n");
    }

    public void updateDataComm(List<MotionCommData> devices) {
        for (MotionCommData device : devices) {
            // Writes one tab-separated line per device: mode display, status in lowercase hex
            // without padding (status 4663 prints as 1237), and actual position.
            setMsg(device.getModeOpDisp() + "\t" + Integer.toHexString(device.getStatus()) + "\t" + device.getActPos());
        }
    }

    public void setWorkspace(EtherCATConfigWorkspaceController workspace) {
        _workspace = workspace;
    }

    public void setStage(Stage stage) {
        _stage = stage;
        _stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
    }

    public Stage getStage() {
        return _stage;
    }
}
