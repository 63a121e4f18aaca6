/*
 * Implements the clickable tile for one slave in the workspace, together with its right-click menu
 * of actions. The button wraps a SlaveItemController for its graphic and keeps the current Device
 * in _slave. Update Configuration can swap that Device for a new object, so every handler reads
 * _slave at call time. A left click selects the slave and opens its property panels in the
 * workspace. A right click shows the menu, whose actions open modal FXML dialogs for configuration
 * update, SDO lists and online control. Most of these actions end by marking the slave again as
 * the workspace's working slave.
 */
package nrmk.ethercat.view;

import java.io.IOException;
import java.util.Random;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Popup;
import javafx.stage.Stage;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.model.Device;
import nrmk.ethercat.model.Entry;
import nrmk.ethercat.model.EtherCAT;
import nrmk.ethercat.model.PDO;

public class SlaveButton extends Button{
    /**
     * The pressed padding is 6 4 4 6 (top, right, bottom, left) against 5 on each side, so the
     * graphic moves one pixel down and right while the mouse is held.
     */
    private final String STYLE_NORMAL = "-fx-background-color: transparent; -fx-padding: 5, 5, 5, 5;";
    private final String STYLE_PRESSED = "-fx-background-color: transparent; -fx-padding: 6 4 4 6;";

    private Device _slave;
    private EtherCATConfigWorkspaceController _workspace;

    private ContextMenu contextMenu;
    private MenuItem itemConnect, itemDisconnect, itemSetting, itemReadSDOSetting, itemWriteSDOSetting, itemDuplicate, itemRemove, itemOnlineOp;
    private Label _lbIndex;
    private Popup _popup;

    private SlaveItemController _slaveItem;

    public SlaveButton(Device slave, EtherCATConfigWorkspaceController workspace){
        super();

        _slave = slave;
        _workspace = workspace;

        // The item view is built first because its VBox serves both as the button graphic and as
        // the anchor for the context menu.
        _slaveItem = new SlaveItemController();
        _slaveItem.setSlave(slave);
        setGraphic(_slaveItem.getItemView());
        setStyle(STYLE_NORMAL);

        // Context menu items
        contextMenu = new ContextMenu();

        itemConnect = new MenuItem("Connect");
        itemConnect.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Replaces the whole menu with the single Disconnect item; the Disconnect action
                // does the reverse with Connect.
                contextMenu.getItems().clear();
                contextMenu.getItems().add(itemDisconnect);
                _slave.setConnected(true);
                _slaveItem.setConnectedStyle();
                _workspace.setWorkingSlave(_slave);
            }
        });

        itemDisconnect = new MenuItem("Disconnect");
        itemDisconnect.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                contextMenu.getItems().clear();
                contextMenu.getItems().add(itemConnect);
                _slave.setConnected(false);
                _slaveItem.setDisconnectedStyle();
                _workspace.setWorkingSlave(_slave);
            }
        });

        itemSetting = new MenuItem("Update Configuration");
        itemSetting.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try{
                    // Load the fxml file and create a new stage for setting dialog box
                    FXMLLoader loader = new FXMLLoader();
                    loader.setLocation(MainApp.class.getResource("view/UpdatingESIView.fxml"));
                    AnchorPane module = loader.load();

                    // Create the dialog Stage
                    Scene scene = new Scene(module);
                    Stage dialogStage = new Stage();
                    dialogStage.setTitle("Updating Slave Configuration");
                    // Window-modal with the workspace stage as owner; showAndWait blocks this
                    // handler until the dialog closes, so the controller's result can be read
                    // right after.
                    dialogStage.initModality(Modality.WINDOW_MODAL);
                    dialogStage.initOwner(_workspace.getStage());
                    dialogStage.setScene(scene);

                    // Update setting on controller
                    UpdatingESIController controller = loader.getController();
                    controller.setStage(dialogStage);
                    controller.setWorkspace(_workspace);

                    // Show the dialog and wait until the user closes it
                    dialogStage.showAndWait();

                    // Mode 0 rebuilds the selected device through _updateNewSlave, which gives
                    // fresh colours, PDO names and sync managers. Mode 1 copies it with copyDevice
                    // and makes none of those changes. In both modes the new Device keeps the old
                    // alias and position. Any other mode leaves _slave unchanged.
                    if(controller.getUpdateMode() == 0){
                        // The old Device is kept only so that its alias and position can be copied
                        // onto the replacement.
                        Device slaveOld = _slave;
                        _slave = _updateNewSlave(controller.getSelectedDevice()); // get the default value

                        // Reset the attr in old slave to new slave
                        _slave.setAlias(slaveOld.getAlias());
                        _slave.setPosition(slaveOld.getPosition());

                        // Points the item view at the new object; without this the tile would
                        // still show the old Device.
                        _slaveItem.setSlave(_slave);

                        // Update slave(with default pdo and entry value from new slave) on workspace
                        _workspace.updateSlavePane();
                    }else if(controller.getUpdateMode() == 1){
                        Device slave = _slave;
                        _slave = new Device();
                        _slave.copyDevice(controller.getSelectedDevice());

                        // Reset the attr in old slave to new slave
                        _slave.setAlias(slave.getAlias());
                        _slave.setPosition(slave.getPosition());

                        _slaveItem.setSlave(_slave);

                        // Update slave(with default pdo and entry value from new slave) on workspace
                        _workspace.updateSlavePane();
                    }

                    // Update slave setting and PDO binder on workspace
                    _workspace.setWorkingSlave(_slave);
                    _workspace.showPDOPropertiesBar(_slave);
                    _workspace.showSlaveSettingBox(_slave);
                }catch (IOException e){
                    e.printStackTrace();
                }
                // This sits outside the try block, so the working slave is set even when the FXML
                // fails to load.
                _workspace.setWorkingSlave(_slave);
            }
        });

        itemDuplicate = new MenuItem("Duplicate");
        itemDuplicate.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Duplication is left to the workspace, which receives the current Device.
                _workspace.duplicateSlave(_slave);
                _workspace.setWorkingSlave(_slave);
            }
        });

        itemRemove = new MenuItem("Remove");
        itemRemove.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Passes the button itself, not the Device, to the workspace.
                _removeMyself();
                _workspace.setWorkingSlave(_slave);
            }
        });

        itemOnlineOp = new MenuItem("Online Operation");
        itemOnlineOp.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Starts false, so a slave with no enabled RxPDO goes to the plain data view.
                boolean isCoESlave = false;

                // Reads the current slave, which an Update Configuration may have replaced.
                for(PDO pdo : _slave.getRxPdo()){
                    if(pdo.getEnable()){
                        // The index is matched as text in two spellings. The first is any hex form
                        // that contains x6040 after lowercasing, e.g. "0x6040". The second is the
                        // decimal 24640, which equals 0x6040. Entries with a null name are
                        // skipped.
                        for(Entry entry : pdo.getEntry()){
                            // An enabled RxPDO entry at index 0x6040 (Control Word) marks a CoE slave.
                            if(entry.getName() !=null &&
                                    (entry.getIndex().toLowerCase().indexOf("x6040") != -1 ||
                                            entry.getIndex().indexOf("24640") != -1)) {
                                isCoESlave = true;
                                break;
                            }
                        }
                        // Also leaves the outer loop once the inner loop has found a match.
                        if (isCoESlave)
                            break;
                    }
                }

                if(isCoESlave)
                    _showCoEControlView();
                else
                    _showNonCoEControlView();
            }
        });

        itemReadSDOSetting = new MenuItem("Read SDO Setting");
        itemReadSDOSetting.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                _showReadSDOSettingView();
            }
        });

        itemWriteSDOSetting = new MenuItem("Write SDO Setting");
        itemWriteSDOSetting.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                _showWriteSDOSettingView();
            }
        });

        // The menu starts with these six items, in this order.
        contextMenu.getItems().addAll(itemDuplicate, itemRemove, itemSetting, itemReadSDOSetting, itemWriteSDOSetting, itemOnlineOp);

        setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                setStyle(STYLE_PRESSED);
            }
        });

        setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                setStyle(STYLE_NORMAL);
            }
        });

        // Popup menu
        _lbIndex = new Label();
            // The colour is printed in six hex digits, e.g. 0x00FF00 gives "#00ff00".
            _lbIndex.setStyle("-fx-font-size: 12px; -fx-text-background-color:#"+ String.format("%06x", _slave.getColor()) +";" +
                "-fx-background-color:#EEEEEE;");
        // The label colour is taken from the Device present at construction; a later configuration
        // update does not restyle it.
        _popup = new Popup();
        _popup.getContent().add(_lbIndex);

        setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // A secondary (right) click opens the menu at the pointer. Any other button
                // selects the slave, shows its PDO and setting panels and hides an open menu.
                if(event.getButton() == MouseButton.SECONDARY) {
                    contextMenu.show(_slaveItem.getItemView(), event.getScreenX(), event.getScreenY());
                }else{
                    _workspace.setWorkingSlave(_slave);
                    _workspace.showPDOPropertiesBar(_slave);
                    _workspace.showSlaveSettingBox(_slave);
                    contextMenu.hide();
                }
            }
        });
    }

    /**
     * Returns a Device cloned from the given one and changed in several ways. It gets the fixed
     * slave image and a random tag colour, and each PDO gets its own colour. Every RxPDO and TxPDO
     * is renamed, linked back to the clone and assigned a sync manager. Each entry gets its PDO,
     * its mode, its position and a normalised data type.
     */
    private Device _updateNewSlave(Device newSlave) {
        Device slave = new Device(newSlave); // clone the newSlave

        // Update the slave image
        slave.setIcon(new Image(MainApp.class.getResourceAsStream("res/ethercat_slave.jpg")));

        // Update tag color
        Random ran = new Random();
        // Colours are drawn from 0x333333 to 0xCCCCCC inclusive. The bound is 13421772 - 3355443 +
        // 1 = 10066330, so nextInt gives 0..10066329, and adding the minimum gives
        // 3355443..13421772. The limits apply to the packed RGB integer, not to each channel, so a
        // value such as 0x3400FF can come out.
        int iMinColor = Integer.parseInt("333333", 16);
        int iMaxColor = Integer.parseInt("CCCCCC", 16);
        int iRGB = ran.nextInt(iMaxColor - iMinColor + 1) + iMinColor;
        System.out.println(Integer.toHexString(iRGB));
        slave.setColor(iRGB);

        // Update PDOs
        int arrayIndex = 0;
        // Spaces become underscores: for a slave named "Servo Drive", a PDO whose index string is
        // 0x1600 is named RxPDO_Servo_Drive_0x1600.
        String slaveName = slave.getName().replaceAll(" ", "_");
        for(PDO pdo : slave.getRxPdo()){
            // Each PDO draws its own colour, and all of its entries share it.
            iRGB = ran.nextInt(iMaxColor - iMinColor + 1) + iMinColor;

            // Update PDO name & corresponding entry
            pdo.setColor(iRGB);
            pdo.setDevice(slave);
            pdo.setName("RxPDO_" + slaveName + "_" + pdo.getIndex());
            // RxPDOs go to SM 2 with PDO mode MODE_RxPDO; TxPDOs below go to SM 3 with MODE_TxPDO.
            pdo.setSm("2");

            // Entry positions restart at 0 in each PDO, so arrayIndex is the entry's offset within
            // its own PDO.
            arrayIndex = 0;

            // Update entry
            for(Entry entry : pdo.getEntry()){
                entry.setColor(iRGB);
                entry.setPDOMode(EtherCAT.MODE_RxPDO);

                entry.setPDO(pdo);
                entry.setArrayIndex(arrayIndex);

                // Update entry data type
                String dataType = entry.getDataType();
                // Only types containing INT are rewritten, chosen by bit length and by whether any
                // U appears. At 8 bits the result is USINT or SINT, at 16 it is UINT or INT, and
                // at 32 it is UDINT or DINT. For example, DINT with a bit length of 16 becomes
                // INT. Other lengths, such as 64, keep the type unchanged. getBitLen has to parse
                // as a decimal integer here.
                if(dataType != null && dataType.indexOf("INT") != -1) {
                    switch (Integer.parseInt(entry.getBitLen())) {
                        case 8: {
                            if (dataType.indexOf("U") != -1)
                                dataType = "USINT";
                            else
                                dataType = "SINT";
                            break;
                        }
                        case 16: {
                            if (dataType.indexOf("U") != -1)
                                dataType = "UINT";
                            else
                                dataType = "INT";
                            break;
                        }
                        case 32: {
                            if (dataType.indexOf("U") != -1)
                                dataType = "UDINT";
                            else
                                dataType = "DINT";
                            break;
                        }
                    }
                }
                // Always written back, even when unchanged, so a null type stays null.
                entry.setDataType(dataType);

                ++arrayIndex;
            }
        }

        // Same steps as for the RxPDOs, but with the TxPDO_ prefix, sync manager 3 and MODE_TxPDO.
        for(PDO pdo : slave.getTxPdo()){
            iRGB = ran.nextInt(iMaxColor - iMinColor + 1) + iMinColor;

            // Update PDO name & corresponding entry
            pdo.setColor(iRGB);
            pdo.setDevice(slave);
            pdo.setName("TxPDO_" + slaveName + "_" + pdo.getIndex());
            pdo.setSm("3");

            arrayIndex = 0;

            // Update entry
            for(Entry entry : pdo.getEntry()){
                entry.setColor(iRGB);
                entry.setPDOMode(EtherCAT.MODE_TxPDO);

                entry.setPDO(pdo);
                entry.setArrayIndex(arrayIndex);

                // Update entry data type
                String dataType = entry.getDataType();
                if(dataType != null && dataType.indexOf("INT") != -1) {
                    switch (Integer.parseInt(entry.getBitLen())) {
                        case 8: {
                            if (dataType.indexOf("U") != -1)
                                dataType = "USINT";
                            else
                                dataType = "SINT";
                            break;
                        }
                        case 16: {
                            if (dataType.indexOf("U") != -1)
                                dataType = "UINT";
                            else
                                dataType = "INT";
                            break;
                        }
                        case 32: {
                            if (dataType.indexOf("U") != -1)
                                dataType = "UDINT";
                            else
                                dataType = "DINT";
                            break;
                        }
                    }
                }
                entry.setDataType(dataType);

                ++arrayIndex;
            }
        }

        return slave;
    }

    private void _removeMyself(){
        _workspace.removeSlave(this);
    }

    /**
     * Opens the online motion control dialog for CoE slaves and gives its controller the slave's
     * array index. Once the dialog closes, the slave is marked as working again.
     */
    private void _showCoEControlView(){
        try {
            // Load the fxml file and create a new stage for setting dialog box
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("view/OnlineOperationView.fxml"));
            AnchorPane module = loader.load();

            // Create the dialog Stage
            Scene scene = new Scene(module);
            Stage dialogStage = new Stage();
            dialogStage.setTitle("Online Motion Control");
            dialogStage.initModality(Modality.WINDOW_MODAL);
            dialogStage.setScene(scene);

            // Update setting on controller
            OnlineOperationController controller = loader.getController();
            controller.setStage(dialogStage);
            controller.setWorkspace(_workspace);
            controller.setIndex(_slave.getArrayIndex());

            // Show the dialog and wait until the user closes it
            dialogStage.showAndWait();

        }catch (IOException e){
            e.printStackTrace();
        }
        _workspace.setWorkingSlave(_slave);
    }

    /**
     * Same dialog flow as the CoE view, but it loads the data I/O view for slaves with no enabled
     * 0x6040 entry.
     */
    private void _showNonCoEControlView(){
        try {
            // Load the fxml file and create a new stage for setting dialog box
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("view/OnlineDataIOView.fxml"));
            AnchorPane module = loader.load();

            // Create the dialog Stage
            Scene scene = new Scene(module);
            Stage dialogStage = new Stage();
            dialogStage.setTitle("Online Data Control");
            dialogStage.initModality(Modality.WINDOW_MODAL);
            dialogStage.setScene(scene);

            // Update setting on controller
            OnlineDataIOController controller = loader.getController();
            controller.setStage(dialogStage);
            controller.setWorkspace(_workspace);
            controller.setIndex(_slave.getArrayIndex());

            // Show the dialog and wait until the user closes it
            dialogStage.showAndWait();

        }catch (IOException e){
            e.printStackTrace();
        }
        _workspace.setWorkingSlave(_slave);
    }

    /**
     * Edits the slave's read SDO list in a modal dialog. On OK the list is emptied and refilled
     * with the dialog's result; on cancel it is left as it was.
     */
    private void _showReadSDOSettingView() {
        try{
            // Load the fxml file and create a new stage for setting dialog box
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("view/SDOSettingView.fxml"));
            AnchorPane module = loader.load();

            // Create the dialog Stage
            Scene scene = new Scene(module);
            Stage dialogStage = new Stage();
            dialogStage.setTitle("SDO Setting");
            dialogStage.initModality(Modality.WINDOW_MODAL);
            dialogStage.setScene(scene);

            // Update setting on controller
            SDOSettingController controller = loader.getController();
            controller.setStage(dialogStage);
            controller.setSdoList(_slave.getReadSdo());

            // Show the dialog and wait until the user closes it
            dialogStage.showAndWait();

            if(controller.IsOkClicked()){
                // clear and addAll change the list returned by getReadSdo in place instead of
                // setting a new list on the Device.
                _slave.getReadSdo().clear();
                _slave.getReadSdo().addAll(controller.getSDOList());
            }

        }catch (IOException e){
            e.printStackTrace();
        }
        _workspace.setWorkingSlave(_slave);
    }

    /**
     * Same flow as the read dialog, applied to the write SDO list.
     */
    private void _showWriteSDOSettingView() {
        try{
            // Load the fxml file and create a new stage for setting dialog box
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("view/SDOSettingView.fxml"));
            AnchorPane module = loader.load();

            // Create the dialog Stage
            Scene scene = new Scene(module);
            Stage dialogStage = new Stage();
            dialogStage.setTitle("SDO Setting");
            dialogStage.initModality(Modality.WINDOW_MODAL);
            dialogStage.setScene(scene);

            // Update setting on controller
            SDOSettingController controller = loader.getController();
            controller.setStage(dialogStage);
            controller.setSdoList(_slave.getWriteSdo());

            // Show the dialog and wait until the user closes it
            dialogStage.showAndWait();

            if(controller.IsOkClicked()){
                _slave.getWriteSdo().clear();
                _slave.getWriteSdo().addAll(controller.getSDOList());
            }

        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public void updateUI(){
        // Refreshes the name, position and image on the tile from the Device the item view
        // currently holds.
        _slaveItem.updateUI();
    }

    public String getName(){
        // Returns the value of the slave's type, which can differ from the text shown on the tile
        // (Device.toString).
        return _slave.getType().getValue();
    }

    public Device getSlave(){
        // Returns the current Device, which can be a different object after Update Configuration.
        return _slave;
    }
}
