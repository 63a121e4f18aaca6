/*
 * Runs a monitoring window that places each slave of a workspace in one of two tables and sends
 * operator commands back to that workspace. Slaves with a matching entry index in an enabled
 * receive PDO go to the motion table, and every other slave goes to the data table. Each row's
 * index is the slave's position in the workspace. Connecting starts a socket task that is given
 * the workspace, plus a polling task that copies the workspace's received list and refreshes the
 * rows on the FX thread. The motion buttons build new command objects from the rows and pass them
 * to the workspace through addCommand.
 */
package nrmk.ethercat.view;

import java.io.IOException;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.model.Device;
import nrmk.ethercat.model.Entry;
import nrmk.ethercat.model.PDO;
import nrmk.ethercat.socketcomm.ClientSocketComm;
import nrmk.ethercat.socketcomm.MotionCommData;

public class SystemMonitorController
{
	/**
	 * _ipAddr and _port are read only when a connection starts, so edits made while connected take
	 * effect on the next Connect.
	 */
	@FXML
	private TextField _ipAddr;

	@FXML
	private TextField _port;

	//////////// COE Table View
	@FXML
	private TableView<MotionCommData>     _SystemCoETableView;
	/**
	 * These column objects are built in code rather than injected, and _initMotionTable clears any
	 * columns the FXML layout declared before adding them.
	 */
	private TableColumn<MotionCommData, Integer> _IndexCoEColumn;
	private TableColumn<MotionCommData, String>  _NameCoEColumn;
	private TableColumn<MotionCommData, Short>   _StatusColumn;
	private TableColumn<MotionCommData, Byte>    _ModeOpDispColumn;
	private TableColumn<MotionCommData, Integer> _ActPosColumn;
	private TableColumn<MotionCommData, Integer> _ActVelColumn;
	private TableColumn<MotionCommData, Integer> _ActTorColumn;
	private TableColumn<MotionCommData, Byte>    _ModeOpColumn;
	private TableColumn<MotionCommData, Float>   _TarPosColumn;
	private TableColumn<MotionCommData, Float>   _TarVelColumn;
	private TableColumn<MotionCommData, Float>   _TarTorColumn;
	private TableColumn<MotionCommData, String>  _ExecuteColumn;
	/**
	 * Holds the rows of the motion table. Every row's index must be a valid position in the list
	 * returned by the workspace's getDataComm, because _updateUI looks rows up by that index.
	 */
	private ObservableList<MotionCommData> _listMotionObjects;

	//////////// DATA Table View
	@FXML
	private TableView<MotionCommData>     _SystemDataTableView;
	private TableColumn<MotionCommData, String>  _NameDataColumn;
	private TableColumn<MotionCommData, Integer> _IndexDataColumn;
	private TableColumn<MotionCommData, Integer> _DataInColumn;
	private TableColumn<MotionCommData, Integer> _DataOutColumn;
	private TableColumn<MotionCommData, String>  _SendColumn;
	/**
	 * Holds the rows of the data table, which follow the same indexing rule as the motion rows.
	 */
	private ObservableList<MotionCommData> _listDataObjects;
	
	//////////// CSP Control
	@FXML
	private TextField _tfMoveGap;

	/**
	 * The polling thread writes this list and _updateUI reads it on the FX thread. Each poll
	 * replaces the reference with whatever getDataComm returns at that moment.
	 */
	private List<MotionCommData> _listCommData;
	/**
	 * The running background jobs are kept here so that a new Connect or a Disconnect can cancel
	 * them.
	 */
	private ClientSocketComm     _commTask;
	private Task<Void>           _updatingTask;
	private Stage                _stage;
	/**
	 * The workspace is used by the button cells, the command handlers, the polling loop and the
	 * row rebuilding, so setWorkspace must run before the window is shown or used.
	 */
	private EtherCATConfigWorkspaceController _workspace;

	/**
	 * The FXML loader calls this after injecting the fields. The row lists are created here, so
	 * setWorkspace and the onShowing handler depend on it having run first.
	 */
	@FXML
	private void initialize()
	{
		_ipAddr.setText("192.168.0.");
		_port.setText("6868");
		// The CSP forward and backward handlers parse this text as a float each time they run.
		_tfMoveGap.setText("5000");

		_initMotionTable();
		_initDataTable();
	}

	/**
	 * Builds the twelve motion columns. Index and actual values show as centred text, status shows
	 * in hex, and the mode and target columns use editable cell types. The last column holds a
	 * button cell built with the workspace.
	 */
	private void _initMotionTable()
	{
		_listMotionObjects = FXCollections.observableArrayList();
		_SystemCoETableView.getColumns().clear();

		_IndexCoEColumn   = new TableColumn<MotionCommData, Integer>("Index");
		_NameCoEColumn    = new TableColumn<MotionCommData, String> ("Name");
		_StatusColumn     = new TableColumn<MotionCommData, Short>  ("Status");
		_ModeOpDispColumn = new TableColumn<MotionCommData, Byte>   ("Mode Op Disp");
		_ActPosColumn     = new TableColumn<MotionCommData, Integer>("Actual Position");
		_ActVelColumn     = new TableColumn<MotionCommData, Integer>("Actual Velocity");
		_ActTorColumn     = new TableColumn<MotionCommData, Integer>("Actual Torque");
		_ModeOpColumn     = new TableColumn<MotionCommData, Byte>   ("Mode Op");
		_TarPosColumn     = new TableColumn<MotionCommData, Float>  ("Target Position");
		_TarVelColumn     = new TableColumn<MotionCommData, Float>  ("Target Velocity");
		_TarTorColumn     = new TableColumn<MotionCommData, Float>  ("Target Torque");
		_ExecuteColumn    = new TableColumn<MotionCommData, String> ("");

		// One factory serves the index column and all three actual-value columns. Each call
		// returns a new cell, so no cell is shared. Null or empty items clear the text, so a
		// reused cell never shows a stale number.
		Callback<TableColumn<MotionCommData, Integer>, TableCell<MotionCommData, Integer>> cellFactory = new Callback<TableColumn<MotionCommData, Integer>, TableCell<MotionCommData, Integer>>()
		{
			@Override
			public TableCell<MotionCommData, Integer> call(TableColumn<MotionCommData, Integer> param)
			{
				TableCell<MotionCommData, Integer> cell = new TableCell<MotionCommData, Integer>()
				{
					@Override
					protected void updateItem(Integer item, boolean empty)
					{
						super.updateItem(item, empty);
						this.setAlignment(Pos.CENTER);

						if (item != null && empty == false)
						{
							this.setText(item.toString());
						}
						else
						{
							this.setText(null);
						}
					}
				};
				return cell;
			}
		};


		_NameCoEColumn.setCellValueFactory(cellData -> cellData.getValue().nameProperty());
		_IndexCoEColumn.setCellValueFactory(cellData -> cellData.getValue().indexProperty());
		_IndexCoEColumn.setCellFactory(cellFactory);
		_ActPosColumn.setCellValueFactory(cellData -> cellData.getValue().actPosProperty());				
		_ActPosColumn.setCellFactory(cellFactory);
		_ActVelColumn.setCellValueFactory(cellData -> cellData.getValue().actVelProperty());				
		_ActVelColumn.setCellFactory(cellFactory);
		_ActTorColumn.setCellValueFactory(cellData -> cellData.getValue().actTorProperty());
		_ActTorColumn.setCellFactory(cellFactory);

		_ModeOpDispColumn.setCellValueFactory(cellData -> cellData.getValue().modeOpDispProperty());
		_ModeOpDispColumn.setCellFactory(p -> new TableCell<MotionCommData, Byte>() 
		{
			@Override
			protected void updateItem(Byte item, boolean empty)
			{
				super.updateItem(item, empty);
				this.setAlignment(Pos.CENTER);

				if (item != null && empty == false)
				{
					this.setText(item.toString());
				}
				else
				{
					this.setText(null);
				}
			}
		});


		_StatusColumn.setCellValueFactory(cellData -> cellData.getValue().statusProperty());				
		// The Short is widened to int before hex conversion, so 567 shows as 0x237 and a negative
		// value such as -1 is sign-extended and shows as 0xffffffff.
		_StatusColumn.setCellFactory(p -> new TableCell<MotionCommData, Short>() 
		{
			@Override
			protected void updateItem(Short item, boolean empty)
			{
				super.updateItem(item, empty);
				this.setAlignment(Pos.CENTER);
				if (item != null && empty == false)
				{
					this.setText("0x" + Integer.toHexString(item));
				}
				else
				{
					this.setText(null);
				}
			}
		});

		_ModeOpColumn.setCellValueFactory(cellData -> cellData.getValue().modeOpProperty());
		_ModeOpColumn.setCellFactory(new Callback<TableColumn<MotionCommData, Byte>, TableCell<MotionCommData, Byte>>() 
		{
			@Override
			public TableCell<MotionCommData, Byte> call(TableColumn<MotionCommData, Byte> p) 
			{
				return new TableCellByteEditableField<MotionCommData, Byte>();
			}
		});

		_TarPosColumn.setCellValueFactory(cellData -> cellData.getValue().tarPosProperty());
		_TarPosColumn.setCellFactory(new Callback<TableColumn<MotionCommData, Float>, TableCell<MotionCommData, Float>>() 
		{
			@Override
			public TableCell<MotionCommData, Float> call(TableColumn<MotionCommData, Float> param)
			{
				return new TableCellFloatEditableField<MotionCommData, Float>();
			}
		});

		_TarPosColumn.setCellValueFactory(cellData -> cellData.getValue().tarPosProperty());
		_TarPosColumn.setCellFactory(new Callback<TableColumn<MotionCommData, Float>, TableCell<MotionCommData, Float>>() 
		{
			@Override
			public TableCell<MotionCommData, Float> call(TableColumn<MotionCommData, Float> param)
			{
				return new TableCellFloatEditableField<MotionCommData, Float>();
			}
		});

		_TarVelColumn.setCellValueFactory(cellData -> cellData.getValue().tarVelProperty());
		_TarVelColumn.setCellFactory(new Callback<TableColumn<MotionCommData, Float>, TableCell<MotionCommData, Float>>() 
		{
			@Override
			public TableCell<MotionCommData, Float> call(TableColumn<MotionCommData, Float> param)
			{
				return new TableCellFloatEditableField<MotionCommData, Float>();
			}
		});

		_TarTorColumn.setCellValueFactory(cellData -> cellData.getValue().tarTorProperty());
		_TarTorColumn.setCellFactory(new Callback<TableColumn<MotionCommData, Float>, TableCell<MotionCommData, Float>>() 
		{
			@Override
			public TableCell<MotionCommData, Float> call(TableColumn<MotionCommData, Float> param)
			{
				return new TableCellFloatEditableField<MotionCommData, Float>();
			}
		});
		
		// Every row shows the same constant label. The _workspace field is read when the factory
		// runs, so rows rendered before setWorkspace would get a null workspace.
		_ExecuteColumn.setCellValueFactory(cellData -> new SimpleStringProperty("Execute"));
		_ExecuteColumn.setCellFactory(new Callback<TableColumn<MotionCommData, String>, TableCell<MotionCommData, String>>() 
		{
			@Override
			public TableCell<MotionCommData, String> call(TableColumn<MotionCommData, String> param)
			{
				return new TableCellButton<MotionCommData, String>(_workspace);
			}
		});

		// The order of this list is the left-to-right column order on screen.
		_SystemCoETableView.getColumns().addAll(_IndexCoEColumn, _NameCoEColumn, _StatusColumn,
				_ModeOpDispColumn, _ActPosColumn, _ActVelColumn,  _ActTorColumn,
				_ModeOpColumn, _TarPosColumn, _TarVelColumn, _TarTorColumn, _ExecuteColumn);
		_SystemCoETableView.setItems(_listMotionObjects);
		_SystemCoETableView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
	}

	/**
	 * Builds the five data columns. Data In shows the row's actPos property and Data Out shows its
	 * tarData property, so data rows reuse a motion field for their input value.
	 */
	private void _initDataTable()
	{
		_listDataObjects = FXCollections.observableArrayList();
		_SystemDataTableView.getColumns().clear();

		_NameDataColumn  = new TableColumn<MotionCommData, String> ("Name");
		_IndexDataColumn = new TableColumn<MotionCommData, Integer>("Index");
		_DataInColumn    = new TableColumn<MotionCommData, Integer>("Data In");
		_DataOutColumn   = new TableColumn<MotionCommData, Integer>("Data Out");
		_SendColumn      = new TableColumn<MotionCommData, String> ("");


		Callback<TableColumn<MotionCommData, Integer>, TableCell<MotionCommData, Integer>> cellFactory = new Callback<TableColumn<MotionCommData, Integer>, TableCell<MotionCommData, Integer>>()
		{
			@Override
			public TableCell<MotionCommData, Integer> call(TableColumn<MotionCommData, Integer> param)
			{
				TableCell<MotionCommData, Integer> cell = new TableCell<MotionCommData, Integer>()
				{
					@Override
					protected void updateItem(Integer item, boolean empty)
					{
						super.updateItem(item, empty);
						this.setAlignment(Pos.CENTER);

						if (item != null && empty == false)
						{
							this.setText(item.toString());
						}
						else
						{
							this.setText(null);
						}
					}
				};
				return cell;
			}
		};


		_NameDataColumn.setCellValueFactory(cellData -> cellData.getValue().nameProperty());
		_IndexDataColumn.setCellValueFactory(cellData -> cellData.getValue().indexProperty());
		_IndexDataColumn.setCellFactory(cellFactory);

		_DataInColumn.setCellValueFactory(cellData -> cellData.getValue().actPosProperty());
		_DataOutColumn.setCellValueFactory(cellData -> cellData.getValue().tarDataProperty());

		_DataInColumn.setCellFactory(p -> new TableCell<MotionCommData, Integer>() 
		{
			@Override
			protected void updateItem(Integer item, boolean empty)
			{
				super.updateItem(item, empty);
				this.setAlignment(Pos.CENTER);

				if (item != null && empty == false)
				{
					// The value is shown in decimal and in hex, e.g. 255 shows "255 / 0xff", and
					// -1 shows "-1 / 0xffffffff" because toHexString prints the 32-bit two's
					// complement.
					this.setText(item + " / 0x" + Integer.toHexString(item));
				}
				else
				{
					this.setText(null);
				}
			}
		});

		_DataOutColumn.setCellFactory(new Callback<TableColumn<MotionCommData, Integer>, TableCell<MotionCommData, Integer>>() 
		{
			@Override
			public TableCell<MotionCommData, Integer> call(TableColumn<MotionCommData, Integer> param)
			{
				return new TableCellIntegerEditableField<MotionCommData, Integer>();
			}
		});

		// The Send button cell is built with the same workspace reference as the motion table's
		// Execute cell.
		_SendColumn.setCellValueFactory(cellData -> new SimpleStringProperty("Send"));
		_SendColumn.setCellFactory(new Callback<TableColumn<MotionCommData, String>, TableCell<MotionCommData, String>>() 
		{
			@Override
			public TableCell<MotionCommData, String> call(TableColumn<MotionCommData, String> param)
			{
				return new TableCellButton<MotionCommData, String>(_workspace);
			}
		});

		_SystemDataTableView.getColumns().addAll(_IndexDataColumn, _NameDataColumn, _DataInColumn, _DataOutColumn, _SendColumn);
		_SystemDataTableView.setItems(_listDataObjects);
		_SystemDataTableView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
	}

	/**
	 * Each start method cancels its previous task before starting a new one, so clicking Connect
	 * again replaces both background jobs.
	 */
	@FXML
	private void _OnConnectClick()
	{
		_startCommThread();
		_startDataThread();
	}

	@FXML
	private void _OnDisconnectClick()
	{
		// cancel(true) also interrupts the thread. The polling loop then leaves either at its next
		// isCancelled check or from inside the interrupted sleep.
		if (_commTask != null)
			_commTask.cancel(true);
		if (_updatingTask != null)
			_updatingTask.cancel(true);
	}

	@FXML
	private void _OnCloseClick()
	{
		// Closing does not cancel the background tasks. Their threads are daemons and keep running
		// until Disconnect is clicked or the JVM exits.
		_stage.close();
	}
	
	/**
	 * Each motion row's target becomes its actual position plus the gap, e.g. an actual position
	 * of 12000 with a gap of 5000 gives 17000.0. The row is switched to mode 8, and a command
	 * carrying the target and the row's motion limits is queued. Non-numeric gap text throws
	 * NumberFormatException on the first row before anything is changed or queued.
	 */
	@FXML
	private void  _OnCSPForwardClick()
	{
		for (MotionCommData data : _listMotionObjects)
		{
			data.setTarPos(data.getActPos() + Float.parseFloat(_tfMoveGap.getText()));
			data.setModeOp((byte) 8);

			// The queued command is a separate object from the table row, so later polling updates
			// of the row do not change its fields.
			MotionCommData command = new MotionCommData();
			command.setIndex(data.getIndex());
			command.setModeOp(data.getModeOp());
			command.setTarVal(data.getTarPos());
			command.setMaxVel(data.getMaxVel());
			command.setMaxAcc(data.getMaxAcc());
			command.setMaxDec(data.getMaxDec());
			command.setMaxJerk(data.getMaxJerk());

			_workspace.addCommand(command);
		}
	}
	
	@FXML
	private void  _OnCSPBackwardClick()
	{
		// This works like the forward handler but subtracts the gap, so an actual position of
		// 12000 with a gap of 5000 gives a target of 7000.0.
		for (MotionCommData data : _listMotionObjects)
		{
			data.setTarPos(data.getActPos() - Float.parseFloat(_tfMoveGap.getText()));
			data.setModeOp((byte) 8);

			MotionCommData command = new MotionCommData();
			command.setIndex(data.getIndex());
			command.setModeOp(data.getModeOp());
			command.setTarVal(data.getTarPos());
			command.setMaxVel(data.getMaxVel());
			command.setMaxAcc(data.getMaxAcc());
			command.setMaxDec(data.getMaxDec());
			command.setMaxJerk(data.getMaxJerk());

			_workspace.addCommand(command);
		}
	}

	/**
	 * The targets currently shown in the table, including any edits, are sent as they are. Only
	 * the mode of each row is changed before queuing.
	 */
	@FXML
	private void _OnCSPExecuteClick()
	{
		for (MotionCommData data : _listMotionObjects)
		{
			data.setModeOp((byte) 8);
			MotionCommData command = new MotionCommData();
			command.setIndex(data.getIndex());
			command.setModeOp(data.getModeOp());
			command.setTarVal(data.getTarPos());
			command.setMaxVel(data.getMaxVel());
			command.setMaxAcc(data.getMaxAcc());
			command.setMaxDec(data.getMaxDec());
			command.setMaxJerk(data.getMaxJerk());

			_workspace.addCommand(command);
		}
	}

	/**
	 * Mode 9 commands carry only the index, the mode and the row's target velocity. The motion
	 * limits are not copied.
	 */
	@FXML
	private void _OnCSVExecuteClick()
	{
		for (MotionCommData data : _listMotionObjects)
		{
			data.setModeOp((byte) 9);
			MotionCommData command = new MotionCommData();
			command.setIndex(data.getIndex());
			command.setModeOp(data.getModeOp());
			command.setTarVal(data.getTarVel());
			_workspace.addCommand(command);
		}
	}

	/**
	 * Mode 10 commands carry only the index, the mode and the row's target torque.
	 */
	@FXML
	private void _OnCSTExecuteClick()
	{
		for (MotionCommData data : _listMotionObjects)
		{
			data.setModeOp((byte) 10);
			MotionCommData command = new MotionCommData();
			command.setIndex(data.getIndex());
			command.setModeOp(data.getModeOp());
			command.setTarVal(data.getTarTor());
			_workspace.addCommand(command);
		}
	}

	/**
	 * Opens a dialog that is window-modal to this stage. showAndWait blocks this handler until the
	 * dialog closes. The dialog receives the same motion list object, so changes it makes to those
	 * rows appear in this table. If loading fails, the stack trace is printed and no dialog opens.
	 */
	@FXML
	private void _OnMotionSettingClick()
	{
		try
		{
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/MotionSettingView.fxml"));
			AnchorPane pane = loader.load();

			Scene scene = new Scene(pane);
			Stage stage = new Stage();
			stage.setTitle("Motion Setting");
			stage.initModality(Modality.WINDOW_MODAL);

			stage.initOwner(_stage);
			stage.setScene(scene);

			MotionSettingController controller = loader.getController();
			controller.setStage(stage);
			controller.setMotionList(_listMotionObjects);

			stage.showAndWait();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Scans only enabled receive PDOs and skips entries whose name is null. It returns true at the
	 * first entry whose index text contains either marker. The hex marker is compared in lower
	 * case, and the all-digit marker is matched as written. It returns false if nothing matches,
	 * including when the slave has no enabled PDO.
	 */
	private boolean _isCoESlave(Device slave)
	{
		for (PDO pdo : slave.getRxPdo())
		{
			if (pdo.getEnable() == false)
				continue;

			for (Entry entry : pdo.getEntry())
			{
				if (entry.getName() == null)
					continue;

				if (entry.getIndex().toLowerCase().indexOf("x6040") != -1
					|| entry.getIndex().indexOf("24640") != -1)
					return true;
			}
		}
		return false;
	}

	/**
	 * The address and port text are read at click time, so the task uses the values shown when
	 * Connect was pressed. The thread is a daemon, so it does not keep the JVM alive.
	 */
	private void _startCommThread()
	{
		if (_commTask != null)
			_commTask.cancel(true);

		_commTask = new ClientSocketComm(_ipAddr.getText(), _port.getText(), _workspace);

		Thread th = new Thread(_commTask);
		th.setDaemon(true);
		th.start();
	}

	/**
	 * Any previous poller is cancelled before a new one is created, so at most one polling task
	 * started here is tracked at a time.
	 */
	private void _startDataThread()
	{
		if (_updatingTask != null)
			_updatingTask.cancel(true);

		_updatingTask = new Task<Void>()
		{
			@Override
			public Void call()
			{
				// This loop polls the workspace about every 10 ms until the task is cancelled.
				// Like the comm thread, this thread is a daemon, so an uncancelled task does not
				// keep the JVM alive after the windows close.
				while (isCancelled() == false)
				{
					try
					{
						Thread.sleep(10);
					}
					catch (InterruptedException e)
					{
						if (isCancelled())
						{
							updateMessage("Cancelled");
							return null;
						}
					}

					// A runLater is posted on every pass while data exists, about every 10 ms,
					// whether or not the previous update has already run on the FX thread.
					if (_workspace.getDataComm() != null)
					{
						_listCommData = _workspace.getDataComm();
						Platform.runLater(new Runnable()
						{
							@Override
							public void run() 
							{
								_updateUI();
							}
						});
					}
				}
				return null;
			}
		};
		Thread th = new Thread(_updatingTask);
		th.setDaemon(true);
		th.start();
	}

	/**
	 * Rows are matched to received data by their own index, not by their position in the table,
	 * e.g. a motion row with index 3 reads element 3. The received list must therefore reach the
	 * highest slave index, or get throws IndexOutOfBoundsException. Data rows copy status and mode
	 * display as well, although their table shows only the actual value.
	 */
	private void _updateUI()
	{
		for (MotionCommData row : _listMotionObjects)
		{
			MotionCommData received = _listCommData.get(row.getIndex());
			row.setStatus(received.getStatus());
			row.setModeOpDisp(received.getModeOpDisp());
			row.setActPos(received.getActPos());
			row.setActVel(received.getActVel());
			row.setActTor(received.getActTor());
		}

		for (MotionCommData row : _listDataObjects)
		{
			MotionCommData received = _listCommData.get(row.getIndex());
			row.setStatus(received.getStatus());
			row.setModeOpDisp(received.getModeOpDisp());
			row.setActPos(received.getActPos());
		}
	}

	/**
	 * Besides storing the stage, this sets its icon and rebuilds both row lists each time the
	 * window starts to show.
	 */
	public void setStage(Stage stage)
	{
		this._stage = stage;
		this._stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("res/NRMKEcatToolIcon.png")));
		this._stage.setOnShowing(new EventHandler<WindowEvent>()
		{
			@Override
			public void handle(WindowEvent arg0)
			{
				// runLater defers the rebuild until after the showing event. The new rows carry
				// slave names, which the rows built by setWorkspace lack.
				Platform.runLater(new Runnable()
				{
					@Override
					public void run()
					{
						// Clearing first means every show starts from the workspace's current
						// slave count, and any edited targets in the old rows are lost.
						_listMotionObjects.clear();
						_listDataObjects.clear();

						for (int i = 0; i < _workspace.getTotalNumSlaves(); ++i)
						{
							Device slave = _workspace.getSlaveAtIndex(i);

							MotionCommData data = new MotionCommData();
							data.setIndex(i);
							data.setName(slave.getName());

							if (_isCoESlave(slave)) // Motion
							{
								_listMotionObjects.add(data);
							}
							else // Data
							{
								_listDataObjects.add(data);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Looks through the connected entries of the receive and transmit domains for this slave,
	 * matching on both alias and position. If no entry with the marker index is found, the row's
	 * target or actual property for that quantity is set to null, e.g. a slave with no
	 * target-torque entry gets a null target-torque property.
	 */
	private void _verifyCoEAxis(Device slave, MotionCommData data)
	{
		boolean tarPosInside = false;
		boolean tarVelInside = false;
		boolean tarTorInside = false;

		for (Entry entry : _workspace.getRxDomain().getConnectedEntries())
		{
			if (entry.getSlaveAlias() != slave.getAlias() || entry.getSlavePosition() != slave.getPosition())
				continue;

			if (entry.getIndex().toLowerCase().indexOf("x607a") != -1 || entry.getIndex().indexOf("24698") != -1)
				tarPosInside = true;

			if (entry.getIndex().toLowerCase().indexOf("x6071") != -1 || entry.getIndex().indexOf("24689") != -1)
				tarVelInside = true;

			if (entry.getIndex().toLowerCase().indexOf("x60ff") != -1 || entry.getIndex().indexOf("24831") != -1)
				tarTorInside = true;
		}
		if (tarPosInside == false) data.setTarPosProperty(null);
		if (tarVelInside == false) data.setTarVelProperty(null);
		if (tarTorInside == false) data.setTarTorProperty(null);

		boolean actPosInside = false;
		boolean actVelInside = false;
		boolean actTorInside = false;

		for (Entry entry : _workspace.getTxDomain().getConnectedEntries())
		{
			if (entry.getSlaveAlias() != slave.getAlias() || entry.getSlavePosition() != slave.getPosition())
				continue;

			// In this transmit loop the index text is not lowercased, so a hex marker matches only
			// when the letter case of the entry's index equals the marker's.
			if (entry.getIndex().indexOf("x6064") != -1 || entry.getIndex().indexOf("24676") != -1)
				actPosInside = true;

			if (entry.getIndex().indexOf("x606C") != -1 || entry.getIndex().indexOf("24684") != -1)
				actVelInside = true;

			if (entry.getIndex().indexOf("x6077") != -1 || entry.getIndex().indexOf("24695") != -1)
				actTorInside = true;
		}
		if (actPosInside == false) data.setActPosProperty(null);
		if (actVelInside == false) data.setActVelProperty(null);
		if (actTorInside == false) data.setActTorProperty(null);
	}

	/**
	 * Any connected entry of the slave counts, whatever its index. Each loop stops at the first
	 * entry that matches both alias and position, and the property is set to null only when no
	 * such entry exists.
	 */
	private void _verifyDataAxis(Device slave, MotionCommData data)
	{
		boolean tarPosInside = false;
		for (Entry entry : _workspace.getRxDomain().getConnectedEntries())
		{
			if (entry.getSlaveAlias() == slave.getAlias() && entry.getSlavePosition() == slave.getPosition())
			{
				tarPosInside = true;
				break;
			}
		}
		if (tarPosInside == false) data.setTarDataProperty(null);

		boolean actPosInside = false;
		for (Entry entry : _workspace.getTxDomain().getConnectedEntries())
		{
			if (entry.getSlaveAlias() == slave.getAlias() && entry.getSlavePosition() == slave.getPosition())
			{
				actPosInside = true;
				break;
			}
		}
		if (actPosInside == false) data.setActPosProperty(null);
	}

	public Stage getStage() {return this._stage;}
	/**
	 * Fills both lists with unnamed rows indexed by slave position, using the same split as the
	 * onShowing handler. Earlier rows and their edits are discarded. The onShowing handler later
	 * rebuilds the lists with names.
	 */
	public void  setWorkspace(EtherCATConfigWorkspaceController workspace)
	{
		this._workspace = workspace;
		_listMotionObjects.clear();
		_listDataObjects.clear();

		for (int i = 0; i < _workspace.getTotalNumSlaves(); ++i)
		{
			MotionCommData data = new MotionCommData();
			data.setIndex(i);
			if (_isCoESlave(_workspace.getSlaveAtIndex(i))) // Motion
			{
				_listMotionObjects.add(data);
			}
			else // Data
			{
				_listDataObjects.add(data);
			}
		}
	}
}
