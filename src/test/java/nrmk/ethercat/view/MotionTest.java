/*
 * Tests the online dialogs against a local motion server on the loopback address. The server
 * thread waits for one byte and then sends status frames for two slaves, each split across two
 * writes. A second thread reads command frames into a queue. Each test connects a dialog from the
 * EtherCAT menu and waits for the status values to reach the view. It then clicks commands and
 * decodes the frame that the server received.
 */
package nrmk.ethercat.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import nrmk.ethercat.socketcomm.MotionCommData;

class MotionTest extends WorkspaceTestBase {
	private ServerSocket server;
	/** Each command frame the server reads, as a buffer after 'N','S' with the count first. */
	private final BlockingQueue<ByteBuffer> commands = new LinkedBlockingQueue<>();
	/**
	 * Counted down when either server thread ends on an exception, which happens when the client
	 * closes, so Disconnect can be checked through it.
	 */
	private final CountDownLatch clientClosed = new CountDownLatch(1);
	private SlaveButton drive;
	private SlaveButton io;

	/**
	 * A local motion server: after the client's 'O' it sends a status frame every 50 ms (drive:
	 * mode 8, status 0x237, position 1234, velocity 10, torque 5; I/O slave: position 42), each in
	 * two writes, and reads the command frames.
	 */
	@BeforeEach
	void motionServer() throws Exception {
		// Port 0 picks a free port, with a backlog of 1 on the loopback address.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			try (Socket client = server.accept()) {
				client.setTcpNoDelay(true);
				DataInputStream in = new DataInputStream(client.getInputStream());
				// Discards the client's opening byte, and only then are status frames sent.
				in.readByte();
				OutputStream out = client.getOutputStream();
				Thread reader = new Thread(() -> {
					try {
						while (true) {
							// Bytes are skipped until 'N' is followed by 'S'. A mismatch consumes
							// both bytes that were read.
							if (in.readByte() != 'N' || in.readByte() != 'S') {
								continue;
							}
							int count = in.readUnsignedByte();
							// The body is the count byte, 17 bytes per slave and the 2 trailer
							// bytes. With count 2 that is 1 + 34 + 2 = 37 bytes.
							byte[] body = new byte[1 + count * 17 + 2];
							body[0] = (byte) count;
							in.readFully(body, 1, body.length - 1);
							commands.add(ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN));
						}
					} catch (Exception e) {
						clientClosed.countDown();
					}
				});
				reader.setDaemon(true);
				reader.start();
				// Status frames go out only while the reader thread is alive, and the reader ends
				// when the client closes.
				while (reader.isAlive()) {
					// The frame is 3 header bytes plus 13 bytes per slave: mode 1 byte, status 2,
					// position 4, velocity 4 and torque 2.
					ByteBuffer frame = ByteBuffer.allocate(3 + 26).order(ByteOrder.LITTLE_ENDIAN);
					frame.put((byte) 'N').put((byte) 'S').put((byte) 2);
					frame.put((byte) 8).putShort((short) 0x237).putInt(1234).putInt(10).putShort((short) 5);
					frame.put((byte) 0).putShort((short) 0).putInt(42).putInt(0).putShort((short) 0);
					// The first write is the header plus the first slave (3 + 13 = 16 bytes) and
					// the second write is the other slave's 13 bytes, so the client has to join
					// one frame from two reads.
					out.write(frame.array(), 0, 16);
					out.flush();
					Thread.sleep(5);
					out.write(frame.array(), 16, 13);
					out.flush();
					Thread.sleep(50);
				}
			} catch (Exception e) {
				clientClosed.countDown();
			}
		});
		thread.setDaemon(true);
		thread.start();

		importTestEsi();
		drive = addDevice("TestDrive");
		io = addDevice("TestIO");
		robot.clickOn(drive);
		// Ticking PDO 0 on the drive gives it process data for the dialogs to show.
		tickPdo(0);
	}

	@AfterEach
	void closeServer() throws Exception {
		server.close();
	}

	private String port() {
		return String.valueOf(server.getLocalPort());
	}

	/** Opens a dialog from the EtherCAT menu and connects it to the local server. */
	private Stage connect(String menuItem, String title) throws Exception {
		clickMenu("EtherCAT", menuItem);
		Stage dialog = waitForWindow(title);
		typeInto("#_ipAddr", "127.0.0.1");
		typeInto("#_port", port());
		clickIn(dialog, "Connect");
		return dialog;
	}

	private Stage openMonitor() throws Exception {
		Stage monitor = connect("System Monitor", "System Monitor");
		// Row 0 is the drive, and the wait ends once the first status frame has been applied to
		// it.
		MotionCommData axis = motionRows().getItems().get(0);
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> axis.getActPos() == 1234);
		return monitor;
	}

	@SuppressWarnings("unchecked")
	private TableView<MotionCommData> motionRows() {
		return robot.lookup("#_SystemCoETableView").queryTableView();
	}

	/** Asserts one slave's part of a command frame: mode, target and the limits. */
	private static void assertCommand(ByteBuffer frame, int slave, int mode, float target, float maxVel, float maxAcc) {
		// Each slave's part starts at 1 + slave * 17, so slave 1 starts at offset 18. Only its
		// first 13 bytes, the mode and three floats, are checked.
		frame.position(1 + slave * 17);
		assertEquals(mode, frame.get());
		assertEquals(target, frame.getFloat());
		assertEquals(maxVel, frame.getFloat());
		assertEquals(maxAcc, frame.getFloat());
	}

	private ByteBuffer nextCommand() throws Exception {
		// If nothing arrives within 5 seconds, poll returns null and the next line fails the test.
		ByteBuffer frame = commands.poll(5, TimeUnit.SECONDS);
		// Checks the count byte 2 and the 'N','E' trailer in the last two bytes.
		assertEquals(2, frame.get(0));
		assertEquals('N', frame.get(frame.limit() - 2));
		assertEquals('E', frame.get(frame.limit() - 1));
		return frame;
	}

	@Test
	void monitorShowsStatusInItsRowsAndSendsCommandsUntilDisconnect() throws Exception {
		Stage monitor = openMonitor();
		MotionCommData axis = motionRows().getItems().get(0);
		assertEquals((short) 0x237, axis.getStatus());
		assertEquals(10, axis.getActVel());
		TableView<?> data = robot.lookup("#_SystemDataTableView").queryTableView();
		assertEquals(1, data.getItems().size());
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> ((MotionCommData) data.getItems().get(0)).getActPos() == 42);

		typeInto("#_tfMoveGap", "100");
		clickIn(monitor, "CSP Forward");
		// CSP Forward sends mode 8 with target = actual position + gap, 1234 + 100 = 1334. The
		// limits are 10000 and 5000.
		assertCommand(nextCommand(), 0, 8, 1334f, 10000f, 5000f);
		clickIn(monitor, "CSP Backward");
		// Backward subtracts the gap instead, 1234 - 100 = 1134.
		assertCommand(nextCommand(), 0, 8, 1134f, 10000f, 5000f);
		clickIn(monitor, "CSV Execute");
		// CSV and CST send modes 9 and 10, each with target 0.
		assertCommand(nextCommand(), 0, 9, 0f, 10000f, 5000f);
		clickIn(monitor, "CST Execute");
		assertCommand(nextCommand(), 0, 10, 0f, 10000f, 5000f);

		// The value typed into the I/O slave's row, 77, goes out in slave slot 1 with mode 0.
		robot.clickOn(robot.from(data).lookup(".text-field").<TextField>query()).push(KeyCode.SHORTCUT, KeyCode.A).write("77");
		clickIn(monitor, "Send");
		assertCommand(nextCommand(), 1, 0, 77f, 10000f, 5000f);

		typeInto("#_tfMoveGap", "far");
		clickIn(monitor, "CSP Forward");
		// the handler stops on the number it cannot read
		WaitForAsyncUtils.clearExceptions();
		// The FX exception from that handler is cleared above so that it does not fail the test,
		// and no command frame may arrive within 500 ms.
		assertNull(commands.poll(500, TimeUnit.MILLISECONDS));

		clickIn(monitor, "Disconnect");
		// Disconnect closes the socket, which ends the server's reader on an exception and counts
		// the latch down.
		assertTrue(clientClosed.await(5, TimeUnit.SECONDS));
	}

	@Test
	void motionSettingLimitsTravelWithTheNextCommand() throws Exception {
		Stage monitor = openMonitor();
		clickIn(monitor, "Motion Setting");
		Stage setting = waitForWindow("Motion Setting");
		TableView<?> limits = robot.lookup("#_MotionSettingTableView").queryTableView();
		// The first text field of the limits table holds the drive's maximum velocity, so 2500
		// replaces 10000 in the next command.
		robot.clickOn(robot.from(limits).lookup(".text-field").<TextField>query()).push(KeyCode.SHORTCUT, KeyCode.A).write("2500");
		clickIn(setting, "OK");

		clickIn(monitor, "CSP Execute");
		// CSP Execute sends mode 8 with target 0 and the new velocity limit.
		assertCommand(nextCommand(), 0, 8, 0f, 2500f, 5000f);
		clickIn(monitor, "Disconnect");
	}

	@Test
	void connectionToTheControllerReportsTheDataInItsMessageArea() throws Exception {
		Stage dialog = connect("Connect to Controller", "Socket Connection");

		TextArea messages = (TextArea) dialog.getScene().lookup("#_msgContent");
		// Each slave's mode, status in hex digits and position appear tab-separated: 8, 237 and
		// 1234 for the drive, then 0, 0 and 42 for the I/O slave.
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> messages.getText().contains("8\t237\t1234"));
		assertTrue(messages.getText().contains("0\t0\t42"));
	}

	@Test
	void onlineOperationOpensTheMotionDialogForTheDriveAndTheDataDialogForTheIoSlave() throws Exception {
		connect("Connect to Controller", "Socket Connection");

		robot.rightClickOn(drive).clickOn("Online Operation");
		Stage motion = waitForWindow("Online Motion Control");
		TextField actPos = robot.lookup("#_actPosTF").query();
		// The motion dialog shows position 1234, and its status field shows 0x237.
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> actPos.getText().equals("1234"));
		assertEquals("0x237", robot.lookup("#_statusTF").queryTextInputControl().getText());
		typeInto("#_dist", "66");
		clickIn(motion, "Forward");
		// Forward adds the distance to the actual position, 1234 + 66 = 1300, and sends it in slot
		// 0 with mode 8.
		assertCommand(nextCommand(), 0, 8, 1300f, 10000f, 5000f);
		robot.interact(motion::close);

		robot.rightClickOn(io).clickOn("Online Operation");
		Stage dataDialog = waitForWindow("Online Data Control");
		TextField dataIn = robot.lookup("#_dataIn").query();
		// The data dialog shows the I/O slave's 42 as 0x2a. The 0x10 that is sent goes out as 16.0
		// in slot 1 with mode 0.
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> dataIn.getText().equals("0x2a"));
		typeInto("#_dataOut", "0x10");
		clickIn(dataDialog, "Send");
		assertCommand(nextCommand(), 1, 0, 16f, 10000f, 5000f);
		robot.interact(dataDialog::close);
	}
}
