/*
 * Stand-in for the robot controller's two servers, which are not here: the EcatService that
 * answers a bus scan (TCP 8888) and the motion server (TCP 6868). It listens on this machine only,
 * reports the slaves given on its command line, and keeps a state per slave that the motion
 * commands it receives drive. Frames are the ones the tool's ServiceSocketComm and
 * ClientSocketComm read and write: little-endian, one frame per write, about 100 ms apart.
 *
 * Start it from the repository root:
 *   java stubs/standin/ControllerStandIn.java [--verbose] SLAVE...
 * where each SLAVE is VENDOR:PRODUCT:ALIAS:POSITION[:REVISION:SERIAL], numbers in decimal or 0x hex.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ControllerStandIn {
	static final int SERVICE_PORT = 8888;
	static final int MOTION_PORT = 6868;
	static final int PERIOD_MS = 100;

	/** One slave on the simulated bus, with the motion state its commands drive. */
	static class Slave {
		int vendor, product, revision, serial;
		short alias, position;
		byte mode;
		float target, maxVel;
		int actPos, actVel;
		short actTor;

		/** Moves the actual values one period toward what the last command asked for. */
		synchronized void step() {
			int previous = actPos;
			switch (mode) {
			case 8: // cyclic synchronous position, at most maxVel per second
				float limit = Math.max(1, maxVel * PERIOD_MS / 1000f);
				actPos += (int) Math.max(-limit, Math.min(limit, target - actPos));
				break;
			case 9: // cyclic synchronous velocity
				actPos += (int) (target * PERIOD_MS / 1000f);
				break;
			case 10: // cyclic synchronous torque
				actTor = (short) target;
				break;
			default: // a plain I/O slave reads back what was written to it
				actPos = (int) target;
			}
			actVel = (actPos - previous) * 1000 / PERIOD_MS;
		}

		/** Status word: operation enabled once a motion mode runs, switch on disabled before. */
		synchronized short status() {
			return (short) (mode >= 8 && mode <= 10 ? 0x0237 : 0x0250);
		}

		synchronized void command(byte newMode, float newTarget, float newMaxVel) {
			mode = newMode;
			target = newTarget;
			maxVel = newMaxVel;
		}
	}

	public static void main(String[] args) throws Exception {
		boolean verbose = false;
		List<Slave> slaves = new ArrayList<>();
		for (String arg : args) {
			if (arg.equals("--verbose")) {
				verbose = true;
				continue;
			}
			String[] f = arg.split(":");
			Slave s = new Slave();
			s.vendor = (int) Long.decode(f[0]).longValue();
			s.product = (int) Long.decode(f[1]).longValue();
			s.alias = Short.decode(f[2]);
			s.position = Short.decode(f[3]);
			if (f.length > 5) {
				s.revision = (int) Long.decode(f[4]).longValue();
				s.serial = (int) Long.decode(f[5]).longValue();
			}
			slaves.add(s);
		}
		Thread simulation = new Thread(() -> {
			while (true) {
				slaves.forEach(Slave::step);
				try {
					Thread.sleep(PERIOD_MS);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		simulation.start();
		final boolean verboseScan = verbose;
		serve(SERVICE_PORT, client -> answerScan(client, slaves, verboseScan));
		serve(MOTION_PORT, client -> runMotion(client, slaves));
		System.out.println("EcatService on 127.0.0.1:" + SERVICE_PORT + ", motion server on 127.0.0.1:" + MOTION_PORT
				+ ", " + slaves.size() + " slave(s)" + (verbose ? ", verbose records" : ""));
	}

	interface Session {
		void run(Socket client) throws Exception;
	}

	/** Accepts clients on the loopback port, each in a thread of its own. */
	static void serve(int port, Session session) throws IOException {
		ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					client.setTcpNoDelay(true);
					new Thread(() -> {
						try (client) {
							session.run(client);
						} catch (Exception e) {
							System.out.println("client gone: " + e);
						}
					}).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.start();
	}

	/** After the client's 'O', one short ('N','S') or verbose ('N','B') record per slave. */
	static void answerScan(Socket client, List<Slave> slaves, boolean verbose) throws Exception {
		DataInputStream in = new DataInputStream(client.getInputStream());
		in.readByte();
		OutputStream out = client.getOutputStream();
		for (Slave s : slaves) {
			ByteBuffer frame = ByteBuffer.allocate(verbose ? 26 : 18).order(ByteOrder.LITTLE_ENDIAN);
			frame.put((byte) 'N').put((byte) (verbose ? 'B' : 'S')).putInt(slaves.size());
			frame.putShort(s.alias).putShort(s.position).putInt(s.vendor).putInt(s.product);
			if (verbose) {
				frame.putInt(s.revision).putInt(s.serial);
			}
			out.write(frame.array());
			out.flush();
			Thread.sleep(PERIOD_MS);
		}
		// the client closes the connection once it has every record
		while (in.read() != -1) {
		}
	}

	/** Sends a status frame every period and applies the command frames that come back. */
	static void runMotion(Socket client, List<Slave> slaves) throws Exception {
		DataInputStream in = new DataInputStream(client.getInputStream());
		in.readByte();
		Thread commands = new Thread(() -> {
			try {
				while (true) {
					readCommand(in, slaves);
				}
			} catch (IOException e) {
				// client closed
			}
		});
		commands.setDaemon(true);
		commands.start();
		OutputStream out = client.getOutputStream();
		while (commands.isAlive()) {
			ByteBuffer frame = ByteBuffer.allocate(3 + 13 * slaves.size()).order(ByteOrder.LITTLE_ENDIAN);
			frame.put((byte) 'N').put((byte) 'S').put((byte) slaves.size());
			for (Slave s : slaves) {
				synchronized (s) {
					frame.put(s.mode).putShort(s.status()).putInt(s.actPos).putInt(s.actVel).putShort(s.actTor);
				}
			}
			out.write(frame.array());
			out.flush();
			Thread.sleep(PERIOD_MS);
		}
	}

	/** 'N','S', a count, per slave a mode byte and four floats (target, max vel, acc, jerk), 'N','E'. */
	static void readCommand(DataInputStream in, List<Slave> slaves) throws IOException {
		if (in.readByte() != 'N' || in.readByte() != 'S') {
			return;
		}
		int count = in.readUnsignedByte();
		byte[] body = new byte[count * 17 + 2];
		in.readFully(body);
		ByteBuffer buffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < count; i++) {
			byte mode = buffer.get();
			float target = buffer.getFloat();
			float maxVel = buffer.getFloat();
			buffer.getFloat();
			buffer.getFloat();
			if (i < slaves.size()) {
				slaves.get(i).command(mode, target, maxVel);
			}
		}
	}
}
