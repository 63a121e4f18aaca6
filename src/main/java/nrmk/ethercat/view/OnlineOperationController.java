/*
 * Operator panel for one entry of the workspace's communication data, chosen by setIndex. A
 * background Task reads that entry every 10 ms and posts status, mode, actual position and actual
 * velocity to the text fields on the FX thread. The move buttons build a MotionCommData for the
 * same index and queue it with the workspace's addCommand. Relative and absolute position moves
 * share one mode byte, while the torque and velocity buttons each use their own. The caller
 * supplies setIndex, setWorkspace and setStage, and hiding the stage cancels the polling task.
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

public class OnlineOperationController {
	
	@FXML
	private TextField _statusTF;
	@FXML
	private TextField _modeOpTF;
	@FXML
	private TextField _actPosTF;
	@FXML
	private TextField _actVelTF;
	@FXML
	private TextField _tarPosTF;
	@FXML
	private TextField _tarTorTF;
	@FXML
	private TextField _tarVelTF;
	@FXML
	private TextField _dist;
	
	// Both are set on the FX thread and read by the polling thread.
	private volatile int _Index;
	/**
	 * Written by the polling thread and read in the runLater callback that follows it.
	 */
	private MotionCommData _MotionData;
	private Task<Void> task;
	
	private Stage _stage;
	private volatile EtherCATConfigWorkspaceController _workspace;
	
	@FXML
	private void initialize() {
		_statusTF.setText("0x00");
		_modeOpTF.setText("0");
		_actPosTF.setText("0");
		_actVelTF.setText("0");
		// setIndex cannot have run yet during loading, so this always starts as "0".
		_tarPosTF.setText(_Index+"");
		// The torque, velocity and distance fields start with editable default values that the
		// buttons below read.
		_tarTorTF.setText("100");
		_tarVelTF.setText("50000");
		_dist.setText("5000");
		
		// Runs off the FX thread and only touches controls through Platform.runLater. It waits
		// until the workspace is set and has data.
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
	private void _moveBackward() {
		// Relative move from the last displayed actual position: with an actual position of 12000
		// and a distance of 5000, the target is 7000.0, and that value is also written into the
		// target field. Non-numeric text in either field throws before anything is sent.
		float target = Float.parseFloat(_actPosTF.getText()) - Float.parseFloat(_dist.getText());
		_tarPosTF.setText(target+"");
		MotionCommData data = new MotionCommData();
		data.setIndex(_Index);
		data.setModeOp((byte)0x08);
		data.setTarVal(target);
		_workspace.addCommand(data);
	}
	
	@FXML
	private void _moveForward() {
		// Same as the backward move with the sign flipped: 12000 plus 5000 gives a target of
		// 17000.0.
		float target = Float.parseFloat(_actPosTF.getText()) + Float.parseFloat(_dist.getText());
		_tarPosTF.setText(target+"");
		MotionCommData data = new MotionCommData();
		data.setIndex(_Index);
		data.setModeOp((byte)0x08);
		data.setTarVal(target);
		_workspace.addCommand(data);
	}
	
	@FXML
	private void _moveAbsolute() {
		// Sends whatever the target field holds, which may be a value left there by a relative
		// move.
		float tarVal = Float.parseFloat(_tarPosTF.getText());
		MotionCommData data = new MotionCommData();
		data.setIndex(_Index);
		data.setModeOp((byte)0x08);
		data.setTarVal(tarVal);
		_workspace.addCommand(data);
	}
	
	@FXML
	private void _moveTor() {
		float tarVal = Float.parseFloat(_tarTorTF.getText());
		MotionCommData data = new MotionCommData();
		data.setIndex(_Index);
		data.setModeOp((byte)0x0A);
		data.setTarVal(tarVal);
		_workspace.addCommand(data);
	}
	
	@FXML
	private void _moveVel() {
		float tarVal = Float.parseFloat(_tarVelTF.getText());
		MotionCommData data = new MotionCommData();
		data.setIndex(_Index);
		data.setModeOp((byte)0x09);
		data.setTarVal(tarVal);
		_workspace.addCommand(data);
	}
	
	private void _updateUI() {
		// Status is shown in hex and the other values in decimal; these fields are also the inputs
		// that the relative moves read.
		_statusTF.setText("0x" + Integer.toHexString(_MotionData.getStatus()));
		_modeOpTF.setText(_MotionData.getModeOpDisp() + "");
		_actPosTF.setText(_MotionData.getActPos() + "");
		_actVelTF.setText(_MotionData.getActVel() + "");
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
	                	// cancel interrupts the sleeping poll thread, which ends its loop.
	                	task.cancel();
	                	System.out.println("Online Operation Closed");
	                }
	            });
	        }
	    });
	}
	
	public void setWorkspace(EtherCATConfigWorkspaceController workspace) {
		this._workspace = workspace;
	}
	

}
