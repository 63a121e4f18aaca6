/*
 * Builds and shows a window-modal message box. The constructor loads the dialog layout with this
 * object as its controller, then fills in the message text and a warning icon. show blocks until
 * the window closes, either through onCloseEvent from the layout or by pressing Enter or Escape.
 */
package nrmk.ethercat.view;

import java.io.IOException;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

import nrmk.ethercat.MainApp;

public class MsgDialogController {
	
	@FXML
    private AnchorPane _rootPane;
	
	@FXML
	private Text _textMsg;
	
	@FXML
	private ImageView _msgIcon;
	
	private Stage _dialogStage;
	
    /**
     * All setup happens here so that show only has to display the window. An IOException from
     * loading the layout is rethrown unchecked, so construction fails instead of producing a
     * half-built dialog.
     */
    public MsgDialogController(int type, String msg, Stage owner) {	
    	try {
    		FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/MsgDialog.fxml"));
			// Setting the controller before load lets the fields of this class be injected; the
			// layout file must not name a controller class of its own.
			loader.setController(this);
            AnchorPane ap = loader.load();
            
            _dialogStage = new Stage();
            _dialogStage.setTitle("Acme Message Box");
            _dialogStage.initModality(Modality.WINDOW_MODAL);
            // Without an owner the dialog blocks no other window, even though its modality is set.
            if(owner != null)
            	_dialogStage.initOwner(owner);
            Scene scene = new Scene(ap);
            _dialogStage.setScene(scene);
            _dialogStage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
            
            // The handler sits on the root pane, so it reacts only while keyboard focus is inside
            // the dialog.
            ap.setOnKeyPressed(new EventHandler<KeyEvent> (){
				@Override
				public void handle(KeyEvent event) {
					if(event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.ESCAPE) {
						onCloseEvent();
					}
				}
            });
            
            _textMsg.setText(msg);
            
            _msgIcon.setImage(new Image(MainApp.class.getResourceAsStream("res/warning_icon.png")));
            
    	} catch(IOException e) {
    		throw new RuntimeException(e);
    	}
    	
    }
	
	public void show() {
		_dialogStage.showAndWait();
	}
	
	@FXML
	private void onCloseEvent() {
		_dialogStage.close();
	}
}
