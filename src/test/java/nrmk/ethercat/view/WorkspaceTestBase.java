package nrmk.ethercat.view;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeCell;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.TilePane;
import javafx.stage.Stage;
import javafx.stage.Window;

import nrmk.ethercat.MainApp;

/**
 * Opens the main window as MainApp does and keeps its controller, so tests drive the workspace
 * through its own menus and calls.
 */
abstract class WorkspaceTestBase {
	protected final FxRobot robot = new FxRobot();
	protected EtherCATConfigWorkspaceController workspace;

	@BeforeEach
	void openWorkspace() throws Exception {
		// Returns the same primary stage each time, starting the toolkit on first use.
		Stage stage = FxToolkit.registerPrimaryStage();
		// Runs on the FX thread and waits for it to finish. The Runnable cannot throw checked
		// exceptions, so they are wrapped.
		FxToolkit.setupFixture(() -> {
			try {
				FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("view/EtherCATConfigWorkspaceView.fxml"));
				AnchorPane view = loader.load();
				workspace = loader.getController();
				workspace.setStage(stage);
				stage.setScene(new Scene(view));
				stage.show();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Hides every stage a test opened, so findWindow in the next test cannot match a leftover
		// window.
		FxToolkit.cleanupStages();
	}

	protected static File testEsi() throws Exception {
		return new File(WorkspaceTestBase.class.getResource("/esi/TestVendor.xml").toURI());
	}

	protected void importTestEsi() throws Exception {
		// Runs the load on the FX thread and waits for it to finish.
		robot.interact(() -> {
			try {
				workspace.loadEtherCATInfoFromFile(testEsi());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Right-clicks a device in the device tree and chooses Add device, as a user does. */
	protected SlaveButton addDevice(String type) {
		// Picks the first tree cell whose text starts with the type name.
		Node cell = robot.lookup(".tree-cell").match((TreeCell<?> c) -> c.getText() != null && c.getText().startsWith(type)).query();
		robot.clickOn(cell);
		robot.rightClickOn(cell);
		robot.clickOn("Add device");
		List<SlaveButton> tiles = tiles();
		// The last tile of that type is the one just added. get() throws if the menu added none.
		return tiles.stream().filter(t -> t.getSlave().getType().getValue().equals(type))
				.reduce((first, second) -> second).get();
	}

	/** Ticks a PDO's check box in the slave's PDO bar: table 0 is Rx, 1 is Tx. */
	protected void tickPdo(int table) {
		// The tables are taken in lookup order.
		Node pdoTable = robot.lookup("#_vboxPDOProperties .table-view").queryAll().toArray(new Node[0])[table];
		robot.clickOn(robot.from(pdoTable).lookup(".check-box").<Node>query());
	}

	/** Selects every entry in the entry bar and chooses Add to Domain from its menu. */
	protected void addShownEntriesToDomain() {
		TableView<?> entries = robot.lookup("#_vboxEntryProperties .table-view").queryTableView();
		// Selection is changed on the FX thread.
		robot.interact(() -> entries.getSelectionModel().selectAll());
		robot.rightClickOn(robot.from(entries).lookup(".table-row-cell .table-cell").<Node>query());
		robot.clickOn("Add to Domain");
	}

	/** A drive at 0 and an I/O slave at 1, both with their Rx and Tx PDOs in the domains. */
	protected void buildDriveAndIoWorkspace() throws Exception {
		importTestEsi();
		for (SlaveButton slave : List.of(addDevice("TestDrive"), addDevice("TestIO"))) {
			robot.clickOn(slave);
			tickPdo(0);
			addShownEntriesToDomain();
			tickPdo(1);
			addShownEntriesToDomain();
		}
	}

	protected List<SlaveButton> tiles() {
		// Lets pending FX updates land before the children are read.
		WaitForAsyncUtils.waitForFxEvents();
		return robot.lookup("#_tilepaneSlaves").queryAs(TilePane.class).getChildren().stream()
				.filter(n -> n instanceof SlaveButton).map(n -> (SlaveButton) n).collect(Collectors.toList());
	}

	protected void clickMenu(String menu, String item) {
		robot.clickOn(menu);
		robot.clickOn(item);
	}

	/** Clicks the node of a query inside one window, so equal labels in other windows are left alone. */
	protected void clickIn(Stage window, String query) {
		robot.clickOn(robot.from(window.getScene().getRoot()).lookup(query).<Node>query());
	}

	/** Selects all of a text field's text and types over it. */
	protected void typeInto(String query, String text) {
		// SHORTCUT is Ctrl, or Cmd on macOS.
		robot.clickOn(query).push(KeyCode.SHORTCUT, KeyCode.A).write(text);
	}

	/**
	 * Waits for a window with the title to show with its scene sized and laid out, so its nodes count as
	 * visible and can be clicked; returns it.
	 */
	protected Stage waitForWindow(String title) throws Exception {
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> {
			Stage window = findWindow(title);
			// Scene size and layout state are read on the FX thread, and get() blocks until that
			// read is done.
			return window != null && WaitForAsyncUtils.asyncFx(() -> isLaidOut(window.getScene())).get();
		});
		return findWindow(title);
	}

	private static boolean isLaidOut(Scene scene) {
		return scene.getWidth() > 0 && scene.getHeight() > 0 && !scene.getRoot().isNeedsLayout();
	}

	protected Stage findWindow(String title) {
		for (Window window : robot.listWindows()) {
			// Only showing stages count, so a closed window with the same title is passed over.
			if (window instanceof Stage && window.isShowing() && title.equals(((Stage) window).getTitle())) {
				return (Stage) window;
			}
		}
		return null;
	}
}
