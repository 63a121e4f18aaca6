/*
 * Collapsible pane for one Domain, titled with the domain name, whose content is the entry list
 * built by DomainEntryListController. Any click expands the pane. A right click opens a menu that
 * clears the domain, and any other click makes this domain the workspace's working domain.
 * renameDialogShow opens a modal rename dialog and afterwards rebuilds the title and content
 * through updateUI.
 */
package nrmk.ethercat.view;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.model.Domain;

public class DomainTitledPane extends TitledPane {
    private Domain _domain;
    private DomainTitledPane _domainTitledPane;
    private EtherCATConfigWorkspaceController _workspace;
    private DomainEntryListController _entryListController;
    private ContextMenu contextMenu;
    private MenuItem itemRename;
    private MenuItem itemRemove;
    private MenuItem itemClear;

    public DomainTitledPane(Domain domain, EtherCATConfigWorkspaceController workspace) {
        _domain = domain;
        _workspace = workspace;
        // Kept because inside the anonymous handlers below, this would refer to the handler rather
        // than the pane.
        _domainTitledPane = this;
        _entryListController = new DomainEntryListController(domain, workspace);
        
        this.setText(domain.getName());
        this.setContent(_entryListController.getView());
        this.setExpanded(false);
        
        itemRename = new MenuItem("Rename");
        itemRename.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                renameDialogShow();
            }
        });
        itemRemove = new MenuItem("Remove");
        itemRemove.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                _removeMyself();
            }
        });
        itemClear = new MenuItem("Clear");
        itemClear.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                _clearMyself();
            }
        });
        contextMenu = new ContextMenu();
        contextMenu.getItems().addAll(itemClear);
        // autoHide lets the menu close when the user clicks outside it.
        contextMenu.setAutoHide(true);

        this.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                // Every click, left or right, expands the pane before the button is checked.
                _domainTitledPane.setExpanded(true);
                if (t.getButton() == MouseButton.SECONDARY) {
                    contextMenu.show(_domainTitledPane, t.getScreenX(), t.getScreenY());
                } else {
                    System.out.println(_domain.getName() +" Clicked");
                    _workspace.setWorkingDomain(_domain);
                    contextMenu.hide();
                }
            }
        });
    }
    
    /**
     * Blocks until the rename dialog closes, then rebuilds the title and content and sets this
     * domain as the working domain, whether the user pressed OK or Cancel.
     */
    public void renameDialogShow() {
        FXMLLoader loader;
        AnchorPane rootPane;
        Stage dialogStage;
        DomainMenuRenameController controller;
        try {
            loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("view/DomainMenuRenameView.fxml"));
            rootPane = loader.load();
            dialogStage = new Stage();
            dialogStage.setTitle("Domain Setting");
            // Window-modal with the workspace stage as owner, which blocks input to that window
            // while the dialog is shown.
            dialogStage.initModality(Modality.WINDOW_MODAL);
            dialogStage.initOwner(_workspace.getStage());
            dialogStage.setScene(new Scene(rootPane));
            controller = loader.getController();
            controller.setStage(dialogStage);
            controller.setDomain(_domain);
            dialogStage.showAndWait();
            updateUI();
            _workspace.setWorkingDomain(_domain);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    private void _removeMyself() {
        // Removal is delegated to the workspace, which receives this pane.
        _workspace.removeDomain(this);
    }
    
    /**
     * Empties three collections of the domain; the pane's title and content are not rebuilt here.
     */
    private void _clearMyself() {
        _domain.getDevices().clear();
        _domain.getConnectedEntries().clear();
        _domain.getNumDevices().clear();
    }
    
    public void updateUI() {
        // A new list controller is created each time, so the view is built from the domain's
        // current entries with a fresh context menu and handlers.
        _entryListController = new DomainEntryListController(_domain, _workspace);
        this.setText(_domain.getName());
        this.setContent(_entryListController.getView());
        contextMenu.hide();
    }
    
    public Domain getDomain() {
        return _domain;
    }
    
    public void setDomain(Domain domain) {
        // Only swaps the reference; the title and content keep showing the old domain until
        // updateUI is called.
        _domain = domain;
    }
    
    public void setWorkspace(EtherCATConfigWorkspaceController workspace) {
        _workspace = workspace;
    }
}
