/*
 * Table cell that shows its string item as a button; a click builds a new MotionCommData from the
 * row's motion command and queues it in the workspace. The target value copied depends on the
 * operating mode, so the queued command carries one target in place of the row's separate
 * position, velocity and torque values.
 */
package nrmk.ethercat.view;

import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.input.MouseEvent;

import nrmk.ethercat.socketcomm.MotionCommData;

public class TableCellButton <S, T> extends TableCell<S, String> {
    private Button _btCell;
    private EtherCATConfigWorkspaceController _workspace;
    
    public TableCellButton(EtherCATConfigWorkspaceController workspace) {
        _workspace = workspace;
        
        _btCell = new Button();
        _btCell.setMinSize(50, 20);
        _btCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // The row item is cast to MotionCommData, so this cell only works in tables of
                // that type; the queue receives the new object, not the row itself.
                MotionCommData motionCommand = ((MotionCommData)getTableView().getItems().get(getIndex()));
                MotionCommData dataCopy = new MotionCommData();
                
                // Copy data from the original Motion command
                dataCopy.setIndex(motionCommand.getIndex());
                dataCopy.setModeOp(motionCommand.getModeOp());
                dataCopy.setMaxVel(motionCommand.getMaxVel());
                dataCopy.setMaxAcc(motionCommand.getMaxAcc());
                dataCopy.setMaxDec(motionCommand.getMaxDec());
                dataCopy.setMaxJerk(motionCommand.getMaxJerk());
                
                // Check Operating mode
                if (motionCommand.getModeOp() == 8) {           // Position
                    dataCopy.setTarVal(motionCommand.getTarPos());
                } else if (motionCommand.getModeOp() == 9) {    // Velocity
                    dataCopy.setTarVal(motionCommand.getTarVel());
                } else if (motionCommand.getModeOp() == 10) {   // Torque
                    dataCopy.setTarVal(motionCommand.getTarTor());
                } else {                                        // Default
                    dataCopy.setTarVal(motionCommand.getTarData());
                }
                
                // Add new command to Command queue
                _workspace.addCommand(dataCopy);
            }
        });
    }
    
    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);

        // A null or empty item shows no button, so blank rows cannot be clicked.
        if (item != null && !empty) {
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            
            _btCell.setText(item);
            setGraphic(_btCell);
        } else {
            setGraphic(null);
        }
    }
}
