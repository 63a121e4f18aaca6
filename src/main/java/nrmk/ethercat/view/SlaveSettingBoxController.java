package nrmk.ethercat.view;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javafx.embed.swing.SwingFXUtils;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import javax.imageio.ImageIO;

import nrmk.ethercat.model.Device;
import nrmk.ethercat.model.PDO;

/**
 * Builds its own view from SlaveSettingBoxView.fxml and acts as its controller, so the injected
 * fields exist once the constructor returns.
 */
public class SlaveSettingBoxController {
    @FXML VBox _rootPane;
    
    @FXML private TextField _textfieldVendorName;
    @FXML private TextField _textfieldSlaveName;
    @FXML private TextField _textfieldAlias;
    @FXML private TextField _textfieldPosition;
    @FXML private ImageView _iconView;
    
    private String _iconPath = null;
    private Device _slave;
    private EtherCATConfigWorkspaceController _workspace;
    
    public SlaveSettingBoxController(EtherCATConfigWorkspaceController workspace) {
        _workspace = workspace;
        
        try {
            // Load the FXML
            FXMLLoader loader = new FXMLLoader(getClass().getResource("SlaveSettingBoxView.fxml"));
            
            // Controller of the FXML
            loader.setController(this);
            
            // Loading must come before the key handler is set, because _rootPane is injected by
            // load().
            loader.load();
            
            // Key Handle event
            _rootPane.setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override public void handle(KeyEvent event) {
                    // Escape is caught but does nothing here.
                    if (event.getCode() == KeyCode.ENTER)   onOKEvent();
                    else if (event.getCode() == KeyCode.ESCAPE)   ;
                }
            });
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Expects getInterfaceName() to hold at least two entries: index 0 is the vendor name and
     * index 1 is the slave name.
     */
    public void setSlave(Device slave) {
        this._slave = slave;
        
        _textfieldVendorName.setText(slave.getInterfaceName().get(0));
        _textfieldSlaveName.setText(slave.getInterfaceName().get(1));
        
        _textfieldAlias.setText(slave.getAlias() + "");
        _textfieldPosition.setText(slave.getPosition() + "");
        
        _iconView.setImage(slave.getIcon());
    }
    
    @FXML private void onChangeIconEvent() {
        FileChooser fileChooser = new FileChooser();
        
        // Filtering
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Image files (*.jpg, *.jpeg, *.png, *.bmp)", "*.jpg", "*.jpeg", "*.png", "*.bmp");
        fileChooser.getExtensionFilters().add(extFilter);
        
        fileChooser.setInitialDirectory(new File(".."));
        File chooseFile = fileChooser.showOpenDialog(_workspace.getStage());
        
        if (chooseFile != null) {
            // The copy goes under the relative Images folder, with the chosen file's name; the
            // path is kept only once the copy is written.
            String iconPath = "Images/" + chooseFile.getName();
            
            File outputFile = new File(iconPath);
            
            // Create image directory if it doesn't exist.
            if (!new File("Images").exists())   new File("Images").mkdir();
            
            try {
                // Copy image to directory
                BufferedImage bufferedImage = ImageIO.read(chooseFile);    // Read original image file
                if (bufferedImage == null)   throw new IOException("No image reader for " + chooseFile);
                WritableImage image = SwingFXUtils.toFXImage(bufferedImage, null);
                _iconView.setImage(image);
                // The output format is the text after the last dot, e.g. "Images/logo.png" is
                // written as "png".
                ImageIO.write(bufferedImage, iconPath.substring(iconPath.lastIndexOf(".") + 1), outputFile);
                _iconPath = iconPath;
                
                // Applying at once stores the new icon and its path on the slave without a
                // separate OK.
                onOKEvent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    @FXML private void onOKEvent() {
        // A non-numeric alias or position throws NumberFormatException here, before anything is
        // applied to the slave.
        int alias = Integer.parseInt(_textfieldAlias.getText(), 10);
        int position = Integer.parseInt(_textfieldPosition.getText(), 10);
        
        // Spaces and every other non-alphanumeric character become '_', e.g. "My Drive-1" gives
        // "My_Drive_1".
        String vendorName = _verifyString(_textfieldVendorName.getText().replaceAll(" ", "_"));
        String slaveName = _verifyString(_textfieldSlaveName.getText().replaceAll(" ", "_"));
        
        vendorName = _verifyVendorName(vendorName);
        
        _textfieldVendorName.setText(vendorName);
        _textfieldSlaveName.setText(slaveName);
        
        _slave.setInterfaceName(vendorName, slaveName);
        
        _slave.setAlias(alias);
        _slave.setPosition(position);
        
        _slave.setIcon(_iconView.getImage());
        _slave.setIconPath(_iconPath);
        
        for (PDO pdo : _slave.getRxPdo()) {
            pdo.setName("RxPDO_" + slaveName + "_" + pdo.getIndex());
        }
        
        for (PDO pdo : _slave.getTxPdo()) {
            pdo.setName("TxPDO_" + slaveName + "_" + pdo.getIndex());
        }
        
        // Lets the workspace react to a possibly changed position.
        _workspace._onUpdatePosition(_slave);
    }
    
    /**
     * Verify input text. Every character that is not a letter or digit is replaced with '_'.
     * @param text : input text
     * @return verified text
     */
    private String _verifyString(String text) {
        String check = "";
        
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetterOrDigit(text.charAt(i))) {
                check += text.charAt(i);
            } else {
                check += '_';
            }
        }
        
        return check;
    }
    
    /**
     * Verify vendor name.
     * @param text : input text
     * @return verified text
     */
    private String _verifyVendorName(String text) {
        String verifyText = text.replaceFirst("#", "0").toLowerCase();
        
        // Capitalises only the first character and lowercases the rest, e.g. "ACME#X" gives
        // "Acme0x"; an empty string stays empty.
        if (verifyText.isEmpty())   return verifyText;
        return Character.toUpperCase(verifyText.charAt(0)) + verifyText.substring(1, verifyText.length());
    }
    
    /**
     * Get view of controller.
     * @return View
     */
    public VBox getView() {
        return _rootPane;
    }

}
