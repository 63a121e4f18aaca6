/*
 * Builds the list view that shows the entries connected to one Domain, with a right-click menu for
 * setting an entry's initial value. The view is given the domain's own connected-entries list
 * object, and each row is drawn by DomainEntryListItem. Set Value opens a modal dialog, stores the
 * chosen value on the domain for the selected entry, and asks the workspace to refresh.
 * _reindexEntry numbers entries within each run of neighbouring entries that share a PDO index.
 */
package nrmk.ethercat.view;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import nrmk.ethercat.MainApp;
import nrmk.ethercat.model.Domain;
import nrmk.ethercat.model.Entry;

public class DomainEntryListController {

    private ListView<Entry> _listviewEntry;
    private ObservableList<Entry> _listEntry;
    private ContextMenu _contextMenu;
    private MenuItem _itemRemove;
    private MenuItem _itemSetValue;
    private Domain _domain;
    private EtherCATConfigWorkspaceController _workspace;

    /**
     * Builds a list holding a single Entry with an empty name, and no domain, workspace or context
     * menu.
     */
    public DomainEntryListController() {
        Entry entry = new Entry();
        entry.setName("");
        _listEntry = FXCollections.observableArrayList(entry);
        _listviewEntry = new ListView<>(_listEntry);
        _listviewEntry.setMinWidth(0.0);
        _listviewEntry.setCellFactory(new Callback<ListView<Entry>, ListCell<Entry>>() {
            @Override
            public ListCell<Entry> call(ListView<Entry> param) {
                return new DomainEntryListItem<Entry>();
            }
        });
    }
    
    /**
     * Both arguments are used later by the Set Value handler: the domain stores the value, and the
     * workspace owns the dialog and refreshes the UI.
     */
    public DomainEntryListController(Domain domain, EtherCATConfigWorkspaceController workspace) {
        _workspace = workspace;
        _domain = domain;

        /*_contextMenu and item*/
        _contextMenu = new ContextMenu();
        _itemRemove = new MenuItem("Remove");
        _itemRemove.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // A copy is taken because removing items changes the selection model's live index
                // list.
                ArrayList<Integer> selectedIdx = new ArrayList<>(_listviewEntry.getSelectionModel().getSelectedIndices());
                /* remove from the back so earlier indices stay valid */
                Collections.reverse(selectedIdx);
                for (int i : selectedIdx) {
                    _listEntry.remove(i);
                }
            }
        });
        _itemSetValue = new MenuItem("Set Value");
        _itemSetValue.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                FXMLLoader loader;
                AnchorPane rootPane;
                Stage dialogStage;
                SettingEntryInitValueController controller;
                try {
                    loader = new FXMLLoader();
                    loader.setLocation(MainApp.class.getResource("view/SettingEntryInitValueView.fxml"));
                    rootPane = loader.load();
                    dialogStage = new Stage();
                    dialogStage.setTitle("Updating Slave Configuration");
                    // Window-modal with the workspace stage as owner, so that window is blocked
                    // while the dialog is open; showAndWait returns only after the dialog closes.
                    dialogStage.initModality(Modality.WINDOW_MODAL);
                    dialogStage.initOwner(_workspace.getStage());
                    dialogStage.setScene(new Scene(rootPane));
                    controller = loader.getController();
                    controller.setStage(dialogStage);
                    dialogStage.showAndWait();

                    // Nothing changes when the dialog was cancelled.
                    if (controller.isOKClicked()) {
                        String initValue = controller.getInitValue();
                        // The value is set through the domain for the currently selected entry,
                        // then the whole workspace UI is rebuilt to show it.
                        _domain.setEntryInitValue(_listviewEntry.getSelectionModel().getSelectedItem(), initValue);
                        _workspace.updateUI();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        });

        _contextMenu.getItems().add(_itemSetValue);

        _listEntry = _domain.getConnectedEntries();
        _listviewEntry = new ListView<>(_listEntry);
        _listviewEntry.setMinWidth(0.0);
        // Single selection means Set Value applies to at most one entry.
        _listviewEntry.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        _listviewEntry.setCellFactory(new Callback<ListView<Entry>, ListCell<Entry>>() {
            @Override
            public ListCell<Entry> call(ListView<Entry> param) {
                return new DomainEntryListItem<Entry>();
            }
        });

        _listviewEntry.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                // A right click opens the menu at the pointer's screen position; any other button
                // closes it.
                if (event.getButton() == MouseButton.SECONDARY) {
                    _contextMenu.show(_listviewEntry, event.getScreenX(), event.getScreenY());
                } else {
                    _contextMenu.hide();
                }
            }
        });
    }

    public ListView<Entry> getView() {
        return this._listviewEntry;
    }

    /**
     * Gives each entry its position within its run of consecutive entries sharing a PDO index,
     * restarting at 0 whenever the index changes. Example: PDO indices A, A, B, B, B, A get 0, 1,
     * 0, 1, 2, 0, because only the neighbouring index is compared.
     */
    public void _reindexEntry() {
        String prevIndex;
        String newIndex;
        int idx;
        if (_listEntry == null || _listEntry.size() == 0) {
            return;
        }
        // The first entry's own index seeds the comparison, so it always takes the equal branch
        // and gets 0.
        prevIndex = _listEntry.get(0).getPDO().getIndex();
        idx = 0;
        for (Entry entry : _listEntry) {
            newIndex = entry.getPDO().getIndex();
            if (prevIndex.equals(newIndex)) {
                entry.setDomainIndex(idx);
                idx++;
            } else {
                prevIndex = newIndex;
                entry.setDomainIndex(0);
                idx = 1;
            }
        }
        /*Update UI refresh*/
        _listviewEntry.setItems(null);
        _listviewEntry.setItems(_listEntry);
    }
}
