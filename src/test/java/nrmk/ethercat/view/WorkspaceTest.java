/*
 * Drives the main workspace through its trees, tiles, menus and dialogs after the base class
 * imports the test ESI. Each test checks both the model objects behind the tiles and what the
 * views show. Most tests rely on the device tree listing TestDrive and TestIO under Testvendor,
 * since `addDevice` finds devices there by their type name. `treeRoot` returns the root of either
 * tree view by its node id. The cases are: a good and a bad import, the slave settings with
 * unreadable and valid input, entry editing from the PDO bar, the PDO tables' contents, the slave
 * context menu, File New and Help About.
 */
package nrmk.ethercat.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import nrmk.ethercat.model.Entry;
import nrmk.ethercat.model.SlaveInfoTreeNode;

class WorkspaceTest extends WorkspaceTestBase {

	/**
	 * `queryAs` hands back a raw TreeView, so the cast to the typed root is unchecked.
	 */
	@SuppressWarnings("unchecked")
	private TreeItem<SlaveInfoTreeNode> treeRoot(String id) {
		return robot.lookup(id).queryAs(TreeView.class).getRoot();
	}

	@Test
	void importShowsVendorDevicesAndDeviceClickFillsSlaveInfo() throws Exception {
		importTestEsi();

		TreeItem<SlaveInfoTreeNode> vendor = treeRoot("#_etherCATDeviceTreeView").getChildren().get(0);
		assertTrue(vendor.getValue().toString().startsWith("Testvendor"));
		// The test ESI holds two devices under its one vendor.
		assertEquals(2, vendor.getChildren().size());

		// Clicking a device by its tree label fills the slave info tree, whose first child is that
		// device.
		robot.clickOn("TestIO -- 0x00000002 : 0x00000001");
		TreeItem<SlaveInfoTreeNode> device = treeRoot("#_slaveInfoTreeView").getChildren().get(0);
		List<String> nodes = device.getChildren().stream().map(i -> i.getValue().toString()).collect(Collectors.toList());
		assertTrue(nodes.contains("RxPdo -- 0x1601"), nodes.toString());
		assertTrue(nodes.contains("TxPdo -- 0x1A01"), nodes.toString());
	}

	@Test
	void importOfAFileThatIsNoEsiShowsTheErrorAndKeepsTheTree() throws Exception {
		importTestEsi();
		File bad = Files.createTempFile("bad", ".xml").toFile();
		Files.writeString(bad.toPath(), "<NotEsi/>");

		// `runLater` rather than `interact`, so the test thread is not held by a call that shows a
		// modal Error window.
		Platform.runLater(() -> workspace.loadEtherCATInfoFromFile(bad));
		Stage error = waitForWindow("Error");

		// The failed import leaves the earlier vendor as the only child.
		assertEquals(1, treeRoot("#_etherCATDeviceTreeView").getChildren().size());
		robot.interact(error::close);
	}

	@Test
	void addedSlaveShowsItsSettingsAndOkAppliesThemAndResortsTiles() throws Exception {
		importTestEsi();
		SlaveButton drive = addDevice("TestDrive");
		SlaveButton io = addDevice("TestIO");
		assertEquals(List.of(drive, io), tiles());
		// The second added slave takes the next position.
		assertEquals(1, io.getSlave().getPosition());

		robot.clickOn(drive);
		assertEquals("Testvendor", robot.lookup("#_textfieldVendorName").queryAs(TextField.class).getText());
		assertEquals(1, robot.lookup("#_vboxPDOProperties").queryAs(VBox.class).getChildren().size());
		assertTrue(robot.lookup("#_vboxPDOProperties .table-view").tryQuery().isPresent());

		// A double click selects the field's text, so `write` replaces it; the space in "Axis 1"
		// is expected to come back as an underscore.
		robot.doubleClickOn("#_textfieldSlaveName").write("Axis 1");
		robot.doubleClickOn("#_textfieldAlias").write("x");
		robot.clickOn("OK");
		// the handler stops on the alias it cannot read, before it applies anything
		WaitForAsyncUtils.clearExceptions();
		assertEquals("Test_Drive", drive.getSlave().getInterfaceName().get(1));

		robot.doubleClickOn("#_textfieldAlias").write("1");
		robot.doubleClickOn("#_textfieldPosition").write("3");
		robot.clickOn("OK");

		assertEquals("Axis_1", drive.getSlave().getInterfaceName().get(1));
		assertEquals(1, drive.getSlave().getAlias());
		assertEquals(3, drive.getSlave().getPosition());
		// The Rx PDO name is built as RxPDO_, the interface name, an underscore and the PDO index.
		assertEquals("RxPDO_Axis_1_0x1600", drive.getSlave().getRxPdo().get(0).getName());
		// With the drive moved to position 3, it now sorts after the I/O slave at position 1.
		assertEquals(List.of(io, drive), tiles());
	}

	@Test
	void pdoBarAddsAnEntryAndSetsTheEntriesThroughItsDialogs() throws Exception {
		importTestEsi();
		SlaveButton drive = addDevice("TestDrive");
		robot.clickOn(drive);
		Node rxTable = robot.lookup("#_vboxPDOProperties .table-view").query();
		// Takes the third cell of the first row.
		Node rxRow = robot.from(rxTable).lookup(".table-row-cell .table-cell").nth(2).query();

		// The left click selects the row before the context menu opens on it.
		robot.clickOn(rxRow).rightClickOn(rxRow).clickOn("Add entry");
		Stage add = waitForWindow("Add Entry");
		typeInto("#_tfName", "Extra");
		clickIn(add, "OK");
		List<Entry> entries = drive.getSlave().getRxPdo().get(0).getEntry();
		// The three entries from the ESI, followed by the added one.
		assertEquals(List.of("Controlword", "TargetPosition", "ModesOfOperation", "Extra"),
				entries.stream().map(Entry::getName).collect(Collectors.toList()));
		assertEquals(4, robot.lookup("#_vboxEntryProperties .table-view").queryTableView().getItems().size());

		robot.rightClickOn(rxRow).clickOn("Setting");
		Stage setting = waitForWindow("Add Entry");
		// The second table view in the window holds the PDO's entries. Selecting indices 1 and 3
		// picks TargetPosition and Extra, so removing them leaves Controlword and
		// ModesOfOperation.
		TableView<?> imported = (TableView<?>) robot.from(setting.getScene().getRoot()).lookup(".table-view").queryAll().toArray()[1];
		robot.interact(() -> imported.getSelectionModel().selectIndices(1, 3));
		clickIn(setting, "Remove");
		clickIn(setting, "OK");
		assertEquals(List.of("Controlword", "ModesOfOperation"),
				drive.getSlave().getRxPdo().get(0).getEntry().stream().map(Entry::getName).collect(Collectors.toList()));
	}

	@Test
	void pdoTablesShowOnlyTheSlavesPdoIndexes() throws Exception {
		importTestEsi();
		robot.clickOn(addDevice("TestDrive"));
		// Only text-label cells count; empty cells give null text and are dropped. Sorting makes
		// the check independent of table order.
		List<String> shown = robot.lookup("#_vboxPDOProperties .table-cell").match(c -> c instanceof TableCellTextLabel)
				.<TableCellTextLabel<?>>queryAll().stream().map(c -> ((Label) c.getGraphic()).getText())
				.filter(t -> t != null).sorted().collect(Collectors.toList());
		// Only the drive's own Rx and Tx indexes; the I/O device's 0x1601 must not appear.
		assertEquals(List.of("0x1600", "0x1A00"), shown);
	}

	@Test
	void slaveMenuDuplicatesRemovesAndUpdatesTheSlave() throws Exception {
		importTestEsi();
		SlaveButton drive = addDevice("TestDrive");

		robot.rightClickOn(drive).clickOn("Duplicate");
		List<SlaveButton> tiles = tiles();
		assertEquals(2, tiles.size());
		// The copy is placed at the next position and shares the original's parent slave.
		assertEquals(1, tiles.get(1).getSlave().getPosition());
		assertEquals(drive.getSlave().getParentSlave(), tiles.get(1).getSlave().getParentSlave());

		robot.rightClickOn(tiles.get(1)).clickOn("Remove");
		assertEquals(List.of(drive), tiles());

		robot.clickOn(drive);
		// Ticks the drive's Rx PDO before the configuration is replaced.
		tickPdo(0);
		robot.rightClickOn(drive).clickOn("Update Configuration");
		Stage update = waitForWindow("Updating Slave Configuration");
		Node esiTree = robot.from(update.getScene().getRoot()).lookup(".tree-view").query();
		// below the three rows
		robot.clickOn(robot.point(esiTree).atPosition(Pos.CENTER));
		robot.clickOn(robot.from(update.getScene().getRoot()).lookup("TestIO -- 0x00000002 : 0x00000001").queryLabeled());
		robot.clickOn(robot.from(update.getScene().getRoot()).lookup("OK").queryButton());
		WaitForAsyncUtils.waitForFxEvents();
		assertEquals("TestIO", tiles().get(0).getSlave().getType().getValue());
		// The replaced slave takes the PDO index of the chosen device.
		assertEquals("0x1601", tiles().get(0).getSlave().getRxPdo().get(0).getIndex());

		robot.rightClickOn(tiles().get(0)).clickOn("Online Operation");
		robot.interact(waitForWindow("Online Data Control")::close);
	}

	@Test
	void newClearsTheWorkspaceAndTheDeviceList() throws Exception {
		importTestEsi();
		addDevice("TestDrive");

		clickMenu("File", "New");

		assertEquals(0, tiles().size());
		assertEquals(0, treeRoot("#_etherCATDeviceTreeView").getChildren().size());
	}

	@Test
	void aboutOpensItsView() throws Exception {
		clickMenu("Help", "About");
		Stage about = waitForWindow("About NRMK EtherCAT Configuration Tool");
		assertNotNull(robot.lookup("NRMK EtherCAT Configuration Tool").tryQuery().orElse(null));
		robot.type(KeyCode.ESCAPE);
		robot.interact(about::close);
	}
}
