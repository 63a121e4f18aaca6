/*
 * GUI tests on the workspace that WorkspaceTestBase sets up, covering domains and slave settings.
 * They cover PDO entries joining and leaving the Rx and Tx domains, a start value on a domain
 * entry, renaming a domain, the distributed clock dialog, and the read and write SDO dialogs. Each
 * test works the real menus and dialogs through the robot. It then checks the model objects behind
 * the tiles and the domains.
 */
package nrmk.ethercat.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import javafx.application.Platform;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import nrmk.ethercat.model.Entry;

class DomainAndSettingsTest extends WorkspaceTestBase {

	/**
	 * Labels each entry as position:name, so the entries of the two duplicated drives show up as
	 * 0:... and 1:....
	 */
	private List<String> names(List<Entry> entries) {
		return entries.stream().map(e -> e.getSlavePosition() + ":" + e.getName()).collect(Collectors.toList());
	}

	/** Two drives of one parent and an I/O slave; the drive's RxPDO goes to the Rx domain. */
	private SlaveButton driveWithRxEntriesInDomain() throws Exception {
		importTestEsi();
		SlaveButton drive = addDevice("TestDrive");
		// Duplicate adds a second drive of the same parent. Ticking PDO 0 on the first drive and
		// adding the shown entries then fills the Rx domain for both drive positions.
		robot.rightClickOn(drive).clickOn("Duplicate");
		addDevice("TestIO");
		robot.clickOn(drive);
		tickPdo(0);
		addShownEntriesToDomain();
		return drive;
	}

	@Test
	void pdoEntriesGoToTheirDomainForEverySlaveOfTheParentAndLeaveWhenUnticked() throws Exception {
		SlaveButton drive = driveWithRxEntriesInDomain();
		// The entry table lists the three entries of the ticked PDO once, while the domain holds
		// them once per drive, six in all.
		assertEquals(3, robot.lookup("#_vboxEntryProperties .table-view").queryTableView().getItems().size());
		assertEquals(List.of("0:Controlword", "0:TargetPosition", "0:ModesOfOperation", "1:Controlword", "1:TargetPosition", "1:ModesOfOperation"),
				names(workspace.getRxDomain().getConnectedEntries()));
		assertTrue(workspace.getTxDomain().getConnectedEntries().isEmpty());

		// PDO 1 feeds the Tx domain, and adding it leaves the six Rx entries as they are.
		tickPdo(1);
		addShownEntriesToDomain();
		assertEquals(6, workspace.getTxDomain().getConnectedEntries().size());
		assertEquals(6, workspace.getRxDomain().getConnectedEntries().size());

		// Clicking PDO 0 again unticks it, which disables it on the drive and empties the Rx
		// domain for both drives.
		tickPdo(0);
		assertFalse(drive.getSlave().getRxPdo().get(0).getEnable());
		assertTrue(workspace.getRxDomain().getConnectedEntries().isEmpty());

		// Clear is on the context menu of the Tx pane's title, so the TxDomain tab is opened first
		// and then the title node is right-clicked.
		TitledPane txPane = robot.lookup("#_txDomainAccPane .titled-pane").query();
		robot.clickOn("TxDomain");
		robot.rightClickOn(txPane.lookup(".title")).clickOn("Clear");
		assertTrue(workspace.getTxDomain().getConnectedEntries().isEmpty());
	}

	@Test
	void setValueStoresTheValueOnTheDomainEntry() throws Exception {
		driveWithRxEntriesInDomain();
		ListView<?> list = robot.lookup("#_rxDomainAccPane .list-view").queryListView();

		// The second cell is selected first and then right-clicked, so Set Value acts on the entry
		// at index 1 and leaves index 0 without a value.
		robot.clickOn(robot.from(list).lookup(".list-cell").nth(1).queryLabeled());
		robot.rightClickOn(robot.from(list).lookup(".list-cell").nth(1).queryLabeled()).clickOn("Set Value");
		Stage dialog = waitForWindow("Updating Slave Configuration");
		robot.clickOn("#_textfieldInitValue").write("1234");
		clickIn(dialog, "OK");

		Entry target = workspace.getRxDomain().getConnectedEntries().get(1);
		assertEquals("1234", target.getInitValue());
		assertNull(workspace.getRxDomain().getConnectedEntries().get(0).getInitValue());
	}

	@Test
	void renameDialogRenamesTheDomain() throws Exception {
		DomainTitledPane rx = robot.lookup("#_rxDomainAccPane .titled-pane").query();
		// renameDialogShow opens a window, so it is queued on the FX thread while the test thread
		// waits for that window.
		Platform.runLater(rx::renameDialogShow);
		Stage dialog = waitForWindow("Domain Setting");
		// A double-click selects the one-word name, so the typed text replaces it.
		robot.doubleClickOn("#_textfieldDomainName").write("Outputs");
		clickIn(dialog, "OK");
		assertEquals("Outputs", workspace.getRxDomain().getName());
	}

	@Test
	void dcOkKeepsTheBoxCancelClearsItAndNoReferenceClockShowsTheMessage() throws Exception {
		importTestEsi();
		SlaveButton drive = addDevice("TestDrive");
		SlaveButton io = addDevice("TestIO");
		CheckBox dc = robot.lookup("#_dcChkBox").query();

		// Ticking DC opens the setting dialog, and the first slave is already marked as reference
		// clock when it opens.
		robot.clickOn(dc);
		Stage dialog = waitForWindow("Distributed Clock Setting");
		assertTrue(drive.getSlave().getRefClockEnable());
		clickIn(dialog, "OK");
		assertTrue(dc.isSelected());

		// Unticking clears the box without a dialog, and Cancel on the reopened dialog leaves the
		// box unticked.
		robot.clickOn(dc);
		assertFalse(dc.isSelected());
		robot.clickOn(dc);
		clickIn(waitForWindow("Distributed Clock Setting"), "Cancel");
		assertFalse(dc.isSelected());

		robot.clickOn(dc);
		dialog = waitForWindow("Distributed Clock Setting");
		// This unticks the two boxes that start out selected. After that no slave is reference
		// clock and the drive has DC off.
		for (int row = 0; row < 2; row++) {
			// Each click redraws the table, so the boxes are looked up again.
			clickIn(dialog, "#_DCSettingTableView .table-row-cell:filled .check-box:selected");
		}
		assertFalse(drive.getSlave().getDCEnable());
		assertFalse(io.getSlave().getRefClockEnable());
		assertFalse(drive.getSlave().getRefClockEnable());
		// OK with no reference clock brings up a message box, and closing that box leaves the DC
		// dialog open.
		clickIn(dialog, "OK");
		Stage message = waitForWindow("Acme Message Box");
		assertEquals("EtherCAT Slave for reference clock is not defined!", robot.lookup("#_textMsg").queryAs(Text.class).getText());
		clickIn(message, "Close");
		assertTrue(dialog.isShowing());
		assertFalse(message.isShowing());
		clickIn(dialog, "Cancel");
	}

	@Test
	void sdoOkReplacesTheListAndCancelKeepsIt() throws Exception {
		importTestEsi();
		SlaveButton drive = addDevice("TestDrive");

		// Two entries are added, the second with the default index, and the second is removed. OK
		// then stores only 0x6072 as the drive's read SDO list.
		robot.rightClickOn(drive).clickOn("Read SDO Setting");
		Stage sdo = waitForWindow("SDO Setting");
		clickIn(sdo, "Add");
		robot.doubleClickOn("#_tfIndex").write("0x6072");
		clickIn(waitForWindow("Add Entry"), "OK");
		clickIn(sdo, "Add");
		clickIn(waitForWindow("Add Entry"), "OK");
		TableView<?> table = robot.lookup("#_entryTableView").queryTableView();
		robot.interact(() -> table.getSelectionModel().select(1));
		clickIn(sdo, "Remove");
		clickIn(sdo, "OK");
		assertEquals(1, drive.getSlave().getReadSdo().size());
		assertEquals("0x6072", drive.getSlave().getReadSdo().get(0).getIndex());

		// The write SDO list gets an entry and is then cancelled, so it must stay a non-null,
		// empty list.
		robot.rightClickOn(drive).clickOn("Write SDO Setting");
		sdo = waitForWindow("SDO Setting");
		clickIn(sdo, "Add");
		clickIn(waitForWindow("Add Entry"), "OK");
		clickIn(sdo, "Cancel");
		// Pending FX events are run before the checks, so the effects of Cancel have landed.
		WaitForAsyncUtils.waitForFxEvents();
		assertNotNull(drive.getSlave().getWriteSdo());
		assertTrue(drive.getSlave().getWriteSdo().isEmpty());
	}
}
