/*
 * Tests the Device copy constructor and Domain device removal directly on model objects, with no
 * stage shown. The objects come from the two helpers device and entry.
 */
package nrmk.ethercat.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The workspace model's copy and domain removal rules, without the views. */
class ModelTest {

	/** A device with one PDO of the given entries in its Rx or Tx list. */
	private static Device device(String name, boolean rx, Entry... entries) {
		Device device = new Device();
		device.setName(name);
		PDO pdo = new PDO();
		pdo.setIndex("0x1600");
		pdo.setDevice(device);
		// The links run both ways, from each entry to its PDO and from the PDO to its device.
		for (Entry entry : entries) {
			entry.setPDO(pdo);
			pdo.getEntry().add(entry);
		}
		(rx ? device.getRxPdo() : device.getTxPdo()).add(pdo);
		return device;
	}

	private static Entry entry(String name) {
		Entry entry = new Entry();
		entry.setIndex("0x6040");
		entry.setName(name);
		return entry;
	}

	@Test
	void copyingADeviceWithoutVendorKeepsItsName() {
		Device copy = new Device(device("Drive", true, entry("Controlword")));
		// In the copy, the device name sits at index 1 of the interface name list.
		assertEquals("Drive", copy.getInterfaceName().get(1));
		assertEquals(1, copy.getRxPdo().get(0).getEntry().size());
	}

	@Test
	void removingADeviceByIndexLeavesTheOtherDevices() {
		Entry control = entry("Controlword");
		Device drive = device("Drive", true, control);
		Device io = device("IO", false, entry("Input"));
		Domain domain = new Domain("RxDomain");
		domain.addDevice(drive);
		domain.addDevice(io);
		// The drive's entry is marked as connected, so removing the drive must drop it as well.
		domain.resetConnectedEntries(List.of(control));

		// Removal by index 0 removes the first device added, which is the drive.
		domain.removeDevice(0);
		assertEquals(List.of(io), domain.getDevices());
		assertTrue(domain.getConnectedEntries().isEmpty());
	}

	@Test
	void removingADeviceWithAnEmptyPdoRemovesItsEntries() {
		Entry input = entry("Input");
		Device io = device("IO", false, input);
		// This adds an extra Rx PDO with no entries, and the device's Tx entry must still be
		// dropped on removal.
		io.getRxPdo().add(new PDO());
		Domain domain = new Domain("TxDomain");
		domain.addDevice(io);
		domain.resetConnectedEntries(List.of(input));

		domain.removeDevice(io);
		assertTrue(domain.getDevices().isEmpty());
		assertTrue(domain.getConnectedEntries().isEmpty());
	}
}
