/*
 * Runs on a JavaFX background task that queries a server for slave identities over TCP. After
 * connecting and sending "O", it reads records framed 'N','S' (16 bytes) or 'N','B' (24 bytes),
 * each describing one slave. Every record is appended to the result list and also passed to the
 * JavaFX thread. Once the list size equals the slave count carried in the record, the socket is
 * closed, the loop sees that and exits, and the list becomes the task's value.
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
import nrmk.ethercat.view.ServiceConnectionController;

public class ServiceSocketComm extends Task<List<ServiceCommData>> {

	private String _IPAddress;
	private int _Port;
	
	private Socket _ClientSocket;	
	private BufferedReader _InFromServer;
	private BufferedWriter _OutToServer;
	
	private DataOutputStream _writer;
	private DataInputStream _reader;
	
	private ServiceCommData _data;
	/**
	 * Records collect across frames in arrival order; this list is what call() returns.
	 */
	private List<ServiceCommData> _listSlaveInfos;
	
	private ServiceConnectionController _serviceWorkspace;
	private EtherCATConfigWorkspaceController _workspace;
	
	public ServiceSocketComm(String ipAddress, String port, ServiceConnectionController workspace) {
		
		_IPAddress = ipAddress;
		_Port = Integer.parseInt(port);
		_serviceWorkspace = workspace;
		
		_listSlaveInfos = new ArrayList<ServiceCommData>();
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
			
			Thread.sleep(10);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected List<ServiceCommData> call() throws Exception {
		
		_openComm();
		
		try {
			//initialize communication
			_OutToServer.write("O");
			_OutToServer.flush();
			
			while (!this.isCancelled() && !_ClientSocket.isClosed()) {

				if(_reader.available() >= 0) {
					
					// Both start bytes are consumed together, so resynchronising after stray data
					// moves two bytes at a time.
					byte start1 = _reader.readByte();
					byte start2 = _reader.readByte();
					
					//if not start command, skip
					if(start1 != 'N' || (start2 != 'S' && start2 != 'B'))
						continue;
					
					byte[] readBuffer = new byte[1024];
					// Exactly one record: 16 bytes short, 24 bytes verbose.
					_reader.readFully(readBuffer, 0, start2 == 'S' ? 16 : 24);
					ByteBuffer buffer = ByteBuffer.wrap(readBuffer).order(ByteOrder.LITTLE_ENDIAN);
										
					// The second start byte picks the parser; only 'S' or 'B' can reach this
					// point.
					if(start2 == 'S')
						_processData(buffer);
					else
						_processDataVerbose(buffer);
				}
				
				if(_writer == null)
					continue;	
			}

			_closeComm();

		}
		catch(Exception e) {
			e.printStackTrace();
			_closeComm();
		}
		
		// On an I/O error the records gathered so far are still returned; only a failed connect
		// makes the task fail.
		return _listSlaveInfos;
	}
	
	/**
	 * Short record, little-endian: slave count int, alias short, position short, vendor int,
	 * product int, 16 bytes in all.
	 */
	private void _processData(ByteBuffer buffer) {
		
		// Every record repeats the total slave count, which is compared with how many records have
		// been collected.
		int slaveCount = buffer.getInt();
		// This call runs on the background thread, not through Platform.runLater.
		_serviceWorkspace.setCheckVerbose(false);
				
		System.out.println(slaveCount + "");		
		
		_data = new ServiceCommData();
		_data.setAlias(buffer.getShort());
		_data.setPosition(buffer.getShort());
		_data.setVendorID(buffer.getInt());
		_data.setProdCode(buffer.getInt());
			
		_listSlaveInfos.add(_data);
		
		// The runnable keeps this frame's record, since a later frame may replace _data before it
		// runs.
		ServiceCommData data = _data;
		Platform.runLater(new Runnable() {
			@Override 
			public void run() {
				_serviceWorkspace.updateDataComm(data);
			}
		});
		
		// Example: with a count of 3, the third record closes the socket, and the while condition
		// then ends the loop.
		if(_listSlaveInfos.size() == slaveCount) {
			_closeComm();
		}
		
	}
	
	/**
	 * Verbose record, little-endian: count int, alias short, position short, vendor int, product
	 * int, revision int, serial int, 24 bytes in all.
	 */
	private void _processDataVerbose(ByteBuffer buffer) {
		
		int slaveCount = buffer.getInt();
		_serviceWorkspace.setCheckVerbose(true);
		
		System.out.println(slaveCount + "");
		
		_data = new ServiceCommData();
		_data.setAlias(buffer.getShort());
		_data.setPosition(buffer.getShort());
		_data.setVendorID(buffer.getInt());
		_data.setProdCode(buffer.getInt());
		_data.setRevisionNo(buffer.getInt());
		_data.setSerialNo(buffer.getInt());
			
		_listSlaveInfos.add(_data);
		
		// As in the short path, the runnable keeps this record rather than reading _data later.
		ServiceCommData data = _data;
		Platform.runLater(new Runnable() {
			@Override 
			public void run() {
				_serviceWorkspace.updateDataComm(data);
			}
		});
		
		if(_listSlaveInfos.size() == slaveCount) {
			_closeComm();
		}

	}
}
