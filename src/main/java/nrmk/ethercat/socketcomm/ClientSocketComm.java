/*
 * Runs on a JavaFX background task and exchanges binary frames with a motion server over TCP.
 * After connecting it sends "O". Each pass of the loop then blocks until it has read one 'N','S'
 * reply, decodes the per-slave state, and hands it to the JavaFX thread. Next it drains pending
 * commands from the workspace into a fixed per-slave list and, if any arrived, sends the whole
 * list framed by 'N','S',count and 'N','E'. The socket is closed when the task is cancelled or any
 * I/O error occurs.
 */
package nrmk.ethercat.socketcomm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Task;

import nrmk.ethercat.view.EtherCATConfigWorkspaceController;

public class ClientSocketComm extends Task<Void> {

	private String _IPAddress;
	private int _Port;
	
	private Socket _ClientSocket;	
	private BufferedReader _InFromServer;
	private BufferedWriter _OutToServer;
	
	private DataOutputStream _writer;
	private DataInputStream _reader;
	
	/**
	 * One entry per slave, where each index equals the list position; the entry keeps the last
	 * values commanded for that slave, because every send includes all slaves.
	 */
	private List<MotionCommData> _listCommData;
	
	private EtherCATConfigWorkspaceController _workspace;
	
	public ClientSocketComm(String ipAddress, String port, EtherCATConfigWorkspaceController workspace) {
		
		_IPAddress = ipAddress;
		_Port = Integer.parseInt(port);
		
		_workspace = workspace;
		// The slave count is read once here, so the list size and the count in each sent frame
		// stay fixed for the life of the task.
		_listCommData = new ArrayList<MotionCommData>(workspace.getTotalNumSlaves());
		
		for(int i = 0; i < workspace.getTotalNumSlaves(); ++i) {
			MotionCommData commData = new MotionCommData();
			commData.setIndex(i);
			_listCommData.add(i, commData);
		}
	}
	
	/**
	 * A connection that cannot be made is passed on, so the task fails.
	 */
	private void _openComm() throws Exception {
		try {
			
			_ClientSocket = new Socket(_IPAddress, _Port);
			_OutToServer = new BufferedWriter(new OutputStreamWriter(_ClientSocket.getOutputStream()));
			_writer = new DataOutputStream(new BufferedOutputStream(_ClientSocket.getOutputStream()));
			_reader = new DataInputStream(new BufferedInputStream(_ClientSocket.getInputStream()));
			
			System.out.println("Start Socket");
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	private void _closeComm() {
		try {
			_writer.close();
			_reader.close();
			_OutToServer.close();
			_ClientSocket.close();
			System.out.println("Close Socket");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected Void call() throws Exception {
		
		_openComm();

		try {
			//initialize communication
			_OutToServer.write("O");
			_OutToServer.flush();
			
			while (!this.isCancelled() && !_ClientSocket.isClosed()) {
				
				if(_reader.available() >= 0) {
					//if not start command, skip
					byte start1 = _reader.readByte();
					// Bytes are dropped until 'N' is followed by 'S'; a non-'S' byte after 'N' is
					// also consumed before the search restarts.
					if(start1 != 'N' || _reader.readByte() != 'S')
						continue;
					

					// The buffer is sized for the largest count a byte can hold: 1 + 255 * 13 =
					// 3316 bytes.
					byte[] readBuffer = new byte[1 + 255 * 13];
					// Reads exactly one reply: the count byte, then 13 bytes per slave.
					readBuffer[0] = _reader.readByte();
					// The count byte is signed, so it is masked first: 200 reads as -56 and
					// becomes 200 again, giving 2600 bytes. Each 13-byte slave block holds mode
					// (1), status (2), position (4), velocity (4) and torque (2).
					_reader.readFully(readBuffer, 1, (readBuffer[0] & 0xFF) * 13);
					ByteBuffer buffer = ByteBuffer.wrap(readBuffer).order(ByteOrder.LITTLE_ENDIAN);
					

					_processData(buffer);
				}
				
				if(_writer == null)
					continue;
				
				//getcommand and organize comm data				
				MotionCommData command = _workspace.getCommand();
				
				int dataCount = 0;

				// At most one command per slave slot is taken each pass. A later command for the
				// same index overwrites an earlier one, and an index outside the list throws,
				// which ends the loop through the catch below.
				while(command != null && dataCount < _listCommData.size()) {
					
					int index = command.getIndex();
					byte modeOp = command.getModeOp();
					float tarVal = command.getTarVal();
					float maxVel = command.getMaxVel();
					float maxAcc = command.getMaxAcc();
					float maxJerk = command.getMaxJerk();
					
					_listCommData.get(index).setModeOp(modeOp);
					_listCommData.get(index).setTarVal(tarVal);
					_listCommData.get(index).setMaxVel(maxVel);
					_listCommData.get(index).setMaxAcc(maxAcc);
					_listCommData.get(index).setMaxJerk(maxJerk);
					
					System.out.println("Index " + index + " _maxVel " + maxVel + " _maxAcc " + maxAcc + " ");

					Thread.sleep(100);

					command = _workspace.getCommand();
					
					dataCount++;
				}

				//no new commands, nothing to send
				if(dataCount == 0)
					continue;
				
				//send command to server via socket
				_writer.writeByte('N');
				_writer.writeByte('S');
				// A count above 127 is sent as a negative byte with the same low 8 bits; a count
				// above 255 wraps.
				_writer.writeByte((byte) _listCommData.size());
				
				// Each slave is sent on every frame as 17 bytes: a mode byte and four floats.
				// Slaves with no new command repeat their stored or default values.
				for(MotionCommData comm : _listCommData) {
					_writer.writeByte(comm.getModeOp());
					// writeFloat is big-endian, so swapping first puts the float on the wire
					// little-endian, matching the order used to read replies.
					_writer.writeFloat(ByteSwapper.swap(comm.getTarVal()));
					_writer.writeFloat(ByteSwapper.swap(comm.getMaxVel()));
					_writer.writeFloat(ByteSwapper.swap(comm.getMaxAcc()));
					_writer.writeFloat(ByteSwapper.swap(comm.getMaxJerk()));
				}
					
				_writer.writeByte('N');
				_writer.writeByte('E');
					
				// Frames stay in the BufferedOutputStream until this flush.
				_writer.flush();
				Thread.sleep(10);
			}

			_closeComm();
		}
		catch(Exception e) {
			// Read failures, for example EOFException when the server closes the connection, end
			// the task here.
			e.printStackTrace();
			_closeComm();
		}
		
		return null;
	}
	
	private void _processData(ByteBuffer buffer) {
		
		// The buffer is positioned at the count byte; slaves are numbered 0..count-1 in arrival
		// order.
		int length = buffer.get() & 0xFF;
		
		final List<MotionCommData> listDataComm = new ArrayList<MotionCommData>();
				
		for(int i = 0; i < length; ++i) {
			MotionCommData data = new MotionCommData();
			data.setIndex(i);
			data.setModeOpDisp(buffer.get());
			data.setStatus(buffer.getShort());
			data.setActPos(buffer.getInt());
			data.setActVel(buffer.getInt());
			// The 16-bit torque is sign-extended to int for the property.
			data.setActTor(buffer.getShort());
			listDataComm.add(data);
		}
		
		// A new list is built for each frame and is not touched afterward, so the JavaFX thread
		// can read it without sharing it with this task.
		Platform.runLater(new Runnable() {
			
			@Override 
			public void run() {
				_workspace.updateDataComm(listDataComm);
			}
		});		
	}
}
