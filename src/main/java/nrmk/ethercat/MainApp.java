/*
 * Launches the JavaFX workspace: start loads the workspace layout from an FXML resource next to
 * this class, gives the layout's controller the primary stage, and then titles and shows that
 * stage.
 */
package nrmk.ethercat;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import nrmk.ethercat.view.EtherCATConfigWorkspaceController;

public class MainApp extends Application {

	@Override
	public void start(Stage primaryStage) throws Exception {
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(MainApp.class.getResource("view/EtherCATConfigWorkspaceView.fxml"));
		AnchorPane view = loader.load();
		
		// The controller exists only after load has run, so it is fetched here and handed the
		// stage before the window is shown.
		EtherCATConfigWorkspaceController controller = loader.getController();
		controller.setStage(primaryStage);
		
		primaryStage.setTitle("NRMK EtherCAT Configuration Tool");
		primaryStage.setScene(new Scene(view));
		primaryStage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
