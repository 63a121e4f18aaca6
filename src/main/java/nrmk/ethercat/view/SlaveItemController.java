/*
 * Loads the small view of a slave tile (name, alias and position, image) and fills it from either
 * a catalogue brand or a Device. The constructor loads the FXML with this object as its
 * controller, so the labels and the image exist before any setter runs. Style and refresh methods
 * read the Device given to setSlave.
 */
package nrmk.ethercat.view;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

import nrmk.ethercat.model.Device;
import nrmk.ethercat.model.EtherCATSlaveBrand;

public class SlaveItemController {
    @FXML private VBox _vbox;
    @FXML private Label _slaveName;
    @FXML private Label _slavePosition;
    @FXML private ImageView _image;

    private EtherCATSlaveBrand _slaveBrand;
    private Device _slave;

    public SlaveItemController(){
        FXMLLoader fxmlLoader = null;
        try {
            fxmlLoader = new FXMLLoader(getClass().getResource("SlaveItemView.fxml"));
            fxmlLoader.setController(this);
            fxmlLoader.load();
        }catch(IOException e){
            // A load failure is rethrown unchecked, so the constructor never returns a half-built
            // item.
            throw new RuntimeException(e);
        }
    }

    public void setSlave(EtherCATSlaveBrand slaveBrand){
        // Sets only the name; _slave stays null, so setConnectedStyle and updateUI need
        // setSlave(Device) first.
        _slaveBrand = slaveBrand;
        _slaveName.setText(_slaveBrand.getName());
    }

    public void setSlave(Device slave){
        _slave = slave;
        _slaveName.setText(_slave.toString());
        _image.setImage(_slave.getIcon());
        // The position text is alias and position joined by " : ", e.g. alias 0 and position 3
        // give "0 : 3".
        _slavePosition.setText(_slave.getAlias() + " : " + _slave.getPosition());
        // New items start in the connected style, coloured by the Device.
        setConnectedStyle();
    }

    public VBox getItemView(){
        return _vbox;
    }

    public void setDisconnectedStyle(){
        // The disconnected style uses a fixed light grey instead of the slave colour.
        _slaveName.setStyle("-fx-font-size: 15px; -fx-text-background-color:#EEEEEE;");
    }

    public void setConnectedStyle(){
        // The colour is printed in six hex digits, e.g. 0x00FF00 gives "#00ff00".
        _slaveName.setStyle("-fx-font-size: 15px; -fx-text-background-color:#"+ String.format("%06x", _slave.getColor()) +";");
    }

    public void updateUI(){
        // Update slave name, slave position & slave image on slave button
        _slaveName.setText(_slave.toString());
        _slavePosition.setText(_slave.getAlias() + " : " + _slave.getPosition());
        _image.setImage(_slave.getIcon());
    }
}
