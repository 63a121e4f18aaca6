/*
 * Shows the live input value of one entry in the workspace's communication data and sends an
 * output value to that entry. A background Task polls the data every 10 ms, takes the entry at the
 * index given by setIndex, and hands the display update to the FX thread. The Send handler builds
 * a command for the same index and queues it on the workspace. The caller supplies setIndex,
 * setWorkspace and setStage, and hiding the stage cancels the polling task.
 */
package nrmk.ethercat.view;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.socketcomm.MotionCommData;

public class OnlineDataIOController {
	
	@FXML
	private TextField _dataIn;
	@FXML
	private TextField _dataOut;
	
	// Both are set on the FX thread and read by the polling thread.
	private volatile int _Index;
	/**
	 * Written by the polling thread and read inside the runLater callback that the same loop pass
	 * schedules.
	 */
	private MotionCommData _MotionData;
	private Task<Void> task;
	
	private Stage _stage;
	private volatile EtherCATConfigWorkspaceController _workspace;
	
	@FXML
	private void initialize() {
		_dataIn.setText("0x00");
		_dataOut.setText("0x00");
		
		// Started from initialize, before a caller can set the index or workspace, so early passes
		// either skip or read index 0.
		task = new Task<Void>() {
			@Override
			public Void call() {
				while (!isCancelled()) {
	                try {
	                    Thread.sleep(10);
	                } catch (InterruptedException e) {
	                    // InterruptedExceptions are caught here because the cancel method interrupts the thread.
	                    if (isCancelled()) {
	                        updateMessage("Cancelled");
	                        break;
	                    }
	                }
	                // The poll is skipped until the workspace is set and has communication data.
	                if(_workspace == null || _workspace.getDataComm() == null)
	                	continue;
	                // The index must lie within the data list, or get throws and the task ends.
	                _MotionData = _workspace.getDataComm().get(_Index);

	                Platform.runLater(new Runnable() {
	                    @Override
	                    public void run() {
	                    	_updateUI();
	                    }
	                });
	            }
	            return null;
			    }
		};
		
		new Thread(task).start();
	}
	
	@FXML
	private void _OnSendClick() {
		float value;
		// Text containing 0x is read as hexadecimal after the prefix is removed, so "0x1F" and
		// "31" both send 31. Any other non-numeric text throws NumberFormatException.
		if(_dataOut.getText().indexOf("0x") == -1)
			value = Integer.parseInt(_dataOut.getText());
		else
			value = Integer.parseInt(_dataOut.getText().replace("0x", ""), 16);
		MotionCommData data = new MotionCommData();
		data.setIndex(_Index);
		data.setModeOp((byte)0);
		data.setTarVal(value);
		_workspace.addCommand(data);
	}
	
	private void _updateUI() {
		// Shows the actual position in hex; for example, a value of 255 appears as 0xff.
		_dataIn.setText("0x" + Integer.toHexString(_MotionData.getActPos()));
	}
	
	public void setIndex(int i) {
		_Index = i;
	}
	
	public void setStage(Stage stage) {
		this._stage = stage;
		this._stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
		// stop the polling task when the window closes
	    stage.setOnHiding(new EventHandler<WindowEvent>() {
	    @Override
	        public void handle(WindowEvent event) {
	            Platform.runLater(new Runnable() {
	                @Override
	                public void run() {
	                	// cancel interrupts the sleeping poll thread, and the loop treats that as
	                	// its signal to exit.
	                	task.cancel();
	                	System.out.println("Online Data Closed");
	                }
	            });
	        }
	    });
	}
	
	public void setWorkspace(EtherCATConfigWorkspaceController workspace) {
		this._workspace = workspace;
	}

}
