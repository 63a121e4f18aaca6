/*
 * Tests the bus scan end to end against a loopback server thread that plays the service side.
 * `serve` sends the little-endian records that `record` builds, one per write. `scan` connects
 * through the EtherCAT menu and returns the dialog's info area once the dialog has closed. Before
 * any test runs, `esiLibrary` puts the test ESI into ../resources, so the scan can turn reported
 * vendor and product codes into devices. `slaves` renders each tile as type@alias:position, so a
 * whole layout can be compared as a list of strings.
 */
package nrmk.ethercat.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import javafx.scene.control.TextArea;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;

class ScanTest extends WorkspaceTestBase {

	/** The scan searches ../resources beside the working directory, which Surefire sets apart. */
	@BeforeAll
	static void esiLibrary() throws Exception {
		File resources = new File("../resources");
		resources.mkdirs();
		// REPLACE_EXISTING lets the copy succeed when the file is still there from an earlier run.
		Files.copy(testEsi().toPath(), new File(resources, "TestVendor.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** One record as the EcatService sends it: 'N','S' short or 'N','B' verbose, little-endian. */
	private static byte[] record(int count, int alias, int position, int vendor, int product, Integer revision, int serial) {
		// The short form is 2 tag bytes + 4 count + 2 alias + 2 position + 4 vendor + 4 product =
		// 18 bytes. A non-null revision selects the verbose form, which adds 4-byte revision and
		// serial fields for 26; in the short form, serial is ignored.
		ByteBuffer frame = ByteBuffer.allocate(revision == null ? 18 : 26).order(ByteOrder.LITTLE_ENDIAN);
		frame.put((byte) 'N').put((byte) (revision == null ? 'S' : 'B')).putInt(count);
		frame.putShort((short) alias).putShort((short) position).putInt(vendor).putInt(product);
		if (revision != null) {
			frame.putInt(revision).putInt(serial);
		}
		return frame.array();
	}

	/** A local service that answers the client's 'O' with the records, one per read. */
	private static int serve(List<byte[]> records) throws Exception {
		// Port 0 lets the system pick a free port; only one client is expected.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			// The try-with-resources closes both the server and the accepted socket when the
			// thread ends, so each call serves exactly one connection.
			try (server; Socket client = server.accept()) {
				client.setTcpNoDelay(true);
				InputStream in = client.getInputStream();
				// Discards the client's one-byte request before any record is sent.
				in.read();
				OutputStream out = client.getOutputStream();
				for (byte[] record : records) {
					out.write(record);
					out.flush();
					Thread.sleep(100);
				}
				// Reads until the client closes, so the socket is not closed while the client may
				// still be reading.
				while (in.read() != -1) {
				}
			} catch (Exception e) {
				// the client went away
			}
		});
		// As a daemon, a thread whose client never connects cannot keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	private Stage connect(int port) throws Exception {
		clickMenu("EtherCAT", "Connect to Service");
		Stage dialog = waitForWindow("EcatService Connection");
		typeInto("#_ipAddr", "127.0.0.1");
		typeInto("#_port", String.valueOf(port));
		clickIn(dialog, "Connect");
		return dialog;
	}

	private TextArea scan(int port) throws Exception {
		Stage dialog = connect(port);
		// A successful scan closes the dialog; the wait gives up after 10 seconds.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> !dialog.isShowing());
		return (TextArea) dialog.getScene().lookup("#_infoContent");
	}

	private List<String> slaves() {
		return tiles().stream().map(t -> t.getSlave().getType().getValue() + "@" + t.getSlave().getAlias() + ":" + t.getSlave().getPosition())
				.collect(Collectors.toList());
	}

	@Test
	void shortRecordsAddTheReportedSlavesFromTheEsiLibrary() throws Exception {
		// Both records back to back in one write.
		byte[] records = ByteBuffer.allocate(36).put(record(2, 0, 0, 0x99, 1, null, 0)).put(record(2, 0, 1, 0x99, 2, null, 0)).array();
		int port = serve(List.of(records));

		TextArea info = scan(port);

		assertTrue(info.getText().contains("Slave Position: 0\tSlave VendorID: 0x99\tSlave ProductCode: 0x1"), info.getText());
		assertTrue(info.getText().contains("Slave Position: 1\tSlave VendorID: 0x99\tSlave ProductCode: 0x2"), info.getText());
		// The expected tiles show vendor 0x99 with product 1 resolving to TestDrive and product 2
		// to TestIO, at alias 0 and positions 0 and 1.
		assertEquals(List.of("TestDrive@0:0", "TestIO@0:1"), slaves());
		TreeView<?> devices = robot.lookup("#_etherCATDeviceTreeView").queryAs(TreeView.class);
		assertTrue(devices.getRoot().getChildren().get(0).getValue().toString().startsWith("Testvendor"));
	}

	@Test
	void aServiceThatCannotBeReachedIsReportedAsSuch() throws Exception {
		// A port that was bound and then closed gives a loopback address with nothing listening on
		// it.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		Stage dialog = connect(closed.getLocalPort());
		TextArea info = (TextArea) dialog.getScene().lookup("#_infoContent");

		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> !info.getText().isEmpty());
		assertTrue(info.getText().startsWith("Connection failed: "), info.getText());
		// On failure the dialog stays open and no tile is added.
		assertTrue(dialog.isShowing());
		assertTrue(tiles().isEmpty());
	}

	@Test
	void aSlaveMissingFromTheLibraryIsSkippedAndABrokenFileReported() throws Exception {
		File broken = new File("../resources/Broken.xml");
		Files.writeString(broken.toPath(), "<EtherCATInfo>");
		try {
			// Vendor 0x77 is expected to find no device in the library, so no tile should appear.
			Stage dialog = connect(serve(List.of(record(1, 0, 0, 0x77, 1, null, 0))));
			// The Error window raised for Broken.xml is closed before the test waits on the
			// dialog.
			robot.interact(waitForWindow("Error")::close);
			WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> !dialog.isShowing());
			assertTrue(tiles().isEmpty());
		} finally {
			// Deleted in finally, so the broken file cannot reach the other tests that share
			// ../resources.
			broken.delete();
		}
	}

	@Test
	void verboseRecordsMatchRevisionsAndSlavesTakeTheAliasGroupBefore() throws Exception {
		int port = serve(List.of(
				record(4, 0, 0, 0x99, 1, 2, 0),
				record(4, 5, 1, 0x99, 2, 1, 0),
				record(4, 0, 2, 0x99, 1, 2, 0),
				record(4, 0, 3, 0x99, 2, 9, 0)));

		scan(port);

		// Traced: record 0 gives TestDrive@0:0. Record 1 starts alias group 5 at position 0,
		// giving TestIO@5:0. Record 2 reports alias 0 but joins the group before it as
		// TestDrive@5:1. Record 3 asks for revision 9 of product 2 and yields no tile.
		assertEquals(List.of("TestDrive@0:0", "TestIO@5:0", "TestDrive@5:1"), slaves());
	}
}
