/*
 * Starts the whole application under TestFX and checks the workspace it shows: the device tree,
 * the RxDomain and TxDomain tabs with their accordion panes, and the master tile as the first tile
 * of the slave pane. The stages of each test are cleaned up after it runs.
 */
package nrmk.ethercat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;

import javafx.scene.control.Accordion;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeView;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;

class MainAppTest {
	private final FxRobot robot = new FxRobot();

	@AfterEach
	void tearDown() throws Exception {
		FxToolkit.cleanupStages();
	}

	@Test
	void startShowsDeviceTreeDomainsAndMasterTile() throws Exception {
		// The primary stage has to be registered first so that setupApplication can start the app
		// on it.
		FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(MainApp.class);

		assertNotNull(robot.lookup("#_etherCATDeviceTreeView").queryAs(TreeView.class));

		TabPane domains = robot.lookup("#_tpDomains").queryAs(TabPane.class);
		assertEquals("RxDomain", domains.getTabs().get(0).getText());
		assertEquals("TxDomain", domains.getTabs().get(1).getText());
		TitledPane rx = robot.lookup("#_rxDomainAccPane").queryAs(Accordion.class).getPanes().get(0);
		TitledPane tx = robot.lookup("#_txDomainAccPane").queryAs(Accordion.class).getPanes().get(0);
		assertEquals("RxDomain", rx.getText());
		assertEquals("TxDomain", tx.getText());

		// The master tile is a VBox, and its second child is the label with its name.
		VBox master = (VBox) robot.lookup("#_tilepaneSlaves").queryAs(TilePane.class).getChildren().get(0);
		assertEquals("EtherCAT Master", ((Label) master.getChildren().get(1)).getText());
	}
}
