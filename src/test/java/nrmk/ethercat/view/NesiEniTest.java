/*
 * Tests writing and reading workspace files. A NESI file saved from the drive and I/O workspace is
 * loaded again and compared slave by slave and entry by entry. A file without NESI content must
 * open an error window. An ENI XML file is written and read back with XPath to check the slaves,
 * the sync managers and the process image. Each saver is fed the domains and the tile slaves, plus
 * the ESI brands for NESI, and runs on the FX thread.
 */
package nrmk.ethercat.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import javafx.application.Platform;

import nrmk.ethercat.eni.ENISavingController;
import nrmk.ethercat.model.Device;
import nrmk.ethercat.model.Domain;
import nrmk.ethercat.model.Entry;
import nrmk.ethercat.model.PDO;
import nrmk.ethercat.model.SlaveInfo;
import nrmk.ethercat.nesi.NesiLoadingController;
import nrmk.ethercat.nesi.NesiSavingController;

class NesiEniTest extends WorkspaceTestBase {

	/** The drive and I/O workspace, with a value on the drive's target position. */
	private void buildWorkspace() throws Exception {
		buildDriveAndIoWorkspace();
		Entry target = workspace.getRxDomain().getConnectedEntries().get(1);
		// Entry 1 of the Rx domain is the drive's TargetPosition, as the later check for
		// 0:TargetPosition=250 shows.
		robot.interact(() -> workspace.getRxDomain().setEntryInitValue(target, "250"));
	}

	private List<String> entries(Domain domain) {
		// Builds position:name=value strings, so two lists compare on order, slave, name and start
		// value together.
		return domain.getConnectedEntries().stream()
				.map(e -> e.getSlavePosition() + ":" + e.getName() + "=" + e.getInitValue())
				.collect(Collectors.toList());
	}

	@Test
	void savedNesiLoadsTheSameSlavesDomainsValuesAndDescriptions() throws Exception {
		buildWorkspace();
		List<String> rx = entries(workspace.getRxDomain());
		List<String> tx = entries(workspace.getTxDomain());
		File file = Files.createTempFile("setup", ".nesi").toFile();

		robot.interact(() -> {
			NesiSavingController saver = new NesiSavingController(file);
			saver.addDomain(workspace.getRxDomain());
			saver.addDomain(workspace.getTxDomain());
			tiles().forEach(t -> saver.addSlave(t.getSlave()));
			workspace.getAllBrands().forEach(saver::addESI);
			saver.generateNESI();
		});
		// File > New clears the workspace before the file is read back.
		clickMenu("File", "New");

		// Slaves, domains and ESI are all taken from the loader itself, not from the workspace.
		NesiLoadingController loader = new NesiLoadingController(file);
		robot.interact(loader::loadNESI);

		List<Device> slaves = loader.getSlaves();
		assertEquals(List.of("Testvendor_Test_Drive", "Testvendor_Test_IO"), slaves.stream().map(Device::getName).collect(Collectors.toList()));
		// Positions come back as 0 and 1, in the order of the tiles.
		assertEquals(List.of(0, 1), slaves.stream().map(Device::getPosition).collect(Collectors.toList()));
		for (Device slave : slaves) {
			// Every PDO of a loaded slave comes back enabled.
			assertTrue(slave.getRxPdo().stream().allMatch(PDO::getEnable));
			assertTrue(slave.getTxPdo().stream().allMatch(PDO::getEnable));
		}
		Domain loadedRx = loader.getDomains().get(0);
		Domain loadedTx = loader.getDomains().get(1);
		assertEquals("RxDomain", loadedRx.getName());
		assertEquals("TxDomain", loadedTx.getName());
		assertEquals(rx, entries(loadedRx));
		assertEquals(tx, entries(loadedTx));
		assertTrue(rx.contains("0:TargetPosition=250"), rx.toString());
		List<SlaveInfo> esi = loader.getESI();
		assertEquals("Testvendor", esi.get(0).getVendor().getName());
		// The single brand keeps both of its device descriptions.
		assertEquals(2, esi.get(0).getDescriptions().getDevices().getDevices().size());
	}

	@Test
	void loadingAFileThatIsNoNesiShowsTheError() throws Exception {
		File file = Files.createTempFile("bad", ".nesi").toFile();
		Files.writeString(file.toPath(), "<EtherCATInfo/>");
		// loadNESI on a file whose root is an empty EtherCATInfo must open an Error window.
		// runLater lets the test thread wait for that window and close it.
		Platform.runLater(() -> new NesiLoadingController(file).loadNESI());
		robot.interact(waitForWindow("Error")::close);
	}

	/** An entry of the PDO's first entry's kind, with its own name, width and type. */
	private Entry entryOf(PDO pdo, String name, String bitLen, String dataType) {
		// The entry copies the first entry and then gets its own subindex, name, width and type.
		Entry entry = new Entry(pdo.getEntry().get(0));
		entry.setSubIndex("9");
		entry.setName(name);
		entry.setBitLen(bitLen);
		entry.setDataType(dataType);
		return entry;
	}

	@Test
	void eniHoldsTheSlavesTheirSyncManagersAndTheProcessImage() throws Exception {
		buildWorkspace();
		// A BOOL input bit and a REAL output on the I/O slave: only BitLen gives their widths.
		Device io = tiles().get(1).getSlave();
		robot.interact(() -> {
			workspace.getTxDomain().addConnectedEntry(io, entryOf(io.getTxPdo().get(0), "InputBit", "1", "BOOL"));
			workspace.getRxDomain().addConnectedEntry(io, entryOf(io.getRxPdo().get(0), "OutputValue", "32", "REAL"));
		});
		File file = Files.createTempFile("eni", ".xml").toFile();

		robot.interact(() -> {
			ENISavingController eni = new ENISavingController(file);
			eni.addDomain(workspace.getRxDomain());
			eni.addDomain(workspace.getTxDomain());
			tiles().forEach(t -> eni.addSlave(t.getSlave()));
			eni.generateENI();
		});

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		XPath xp = XPathFactory.newInstance().newXPath();
		assertEquals("2", xp.evaluate("count(/EtherCATConfig/Config/Slave)", doc));
		// Slave[1] is the drive and Slave[2] the I/O slave, in tile order, so the second one has
		// AutoIncAddr 1.
		assertEquals("Testvendor_Test_IO", xp.evaluate("/EtherCATConfig/Config/Slave[2]/Info/Name", doc));
		assertEquals("153", xp.evaluate("/EtherCATConfig/Config/Slave[1]/Info/VendorId", doc));
		assertEquals("2", xp.evaluate("/EtherCATConfig/Config/Slave[2]/Info/ProductCode", doc));
		assertEquals("1", xp.evaluate("/EtherCATConfig/Config/Slave[2]/Info/AutoIncAddr", doc));
		assertEquals("4352", xp.evaluate("/EtherCATConfig/Config/Slave[1]/ProcessData/Sm2/StartAddress", doc));
		assertEquals("5632", xp.evaluate("/EtherCATConfig/Config/Slave[1]/ProcessData/Sm2/Pdo", doc));
		assertEquals("6656", xp.evaluate("/EtherCATConfig/Config/Slave[1]/ProcessData/Sm3/Pdo", doc));
		assertEquals("#x1601", xp.evaluate("/EtherCATConfig/Config/Slave[2]/ProcessData/RxPdo/Index", doc));

		String inputs = "/EtherCATConfig/Config/ProcessImage/Inputs/";
		// Five input variables are expected, and the added 1-bit InputBit is Variable[5].
		assertEquals("5", xp.evaluate("count(" + inputs + "Variable)", doc));
		assertEquals("Testvendor_Test_Drive.TxPDO_TestDrive_0x1A00.PositionActualValue", xp.evaluate(inputs + "Variable[2]/Name", doc));
		assertEquals("16", xp.evaluate(inputs + "Variable[2]/BitOffs", doc));
		assertEquals("1", xp.evaluate(inputs + "Variable[5]/BitSize", doc));
		assertEquals("9", xp.evaluate(inputs + "ByteSize", doc));
		String outputs = "/EtherCATConfig/Config/ProcessImage/Outputs/";
		assertEquals("Testvendor_Test_IO.RxPDO_TestIO_0x1601.Output", xp.evaluate(outputs + "Variable[4]/Name", doc));
		assertEquals("64", xp.evaluate(outputs + "Variable[5]/BitOffs", doc));
		assertEquals("32", xp.evaluate(outputs + "Variable[5]/BitSize", doc));
		// OutputValue starts at bit 64 and is 32 bits wide, which ends at bit 96, and 96 / 8 gives
		// the 12-byte output size.
		assertEquals("12", xp.evaluate(outputs + "ByteSize", doc));
	}
}
