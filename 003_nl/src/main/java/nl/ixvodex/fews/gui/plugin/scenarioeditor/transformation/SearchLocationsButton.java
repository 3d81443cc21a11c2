/*
 * Opens a new SearchDialog over the scenario editor on each click, handing it the transformation
 * dialog and the current list of transformation locations to search. The list can be replaced
 * through setLocations. Because a dialog is created per click, each opening searches whichever
 * list was set most recently.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ImageButton;

final class SearchLocationsButton extends ImageButton implements ActionListener {

    private static final long serialVersionUID = 1L;
    private final TransformationDialog transformationDialog;
    private final ScenarioEditorDialog scenarioEditorDialog;
    /**
     * Not final: setLocations replaces it, and the next click passes the new list to the dialog.
     */
    private List<TransformationLocationInfo> transformationLocationInfoList;

    SearchLocationsButton(final TransformationDialog transformationDialog,
            final ScenarioEditorDialog scenarioEditorDialog,
            ImageIcon icon,
            List<TransformationLocationInfo> transformationLocationInfoList) {

        super(null, icon, null, null, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.tooltip.Search"));

        this.transformationDialog = transformationDialog;
        this.scenarioEditorDialog = scenarioEditorDialog;

        this.transformationLocationInfoList = transformationLocationInfoList;
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {

        SearchDialog searchDialog = new SearchDialog(scenarioEditorDialog, transformationDialog, transformationLocationInfoList);

        searchDialog.pack();
        // Calling setSize after pack overrides both the packed size and the size set in the
        // SearchDialog constructor, so the dialog opens at 850 by 600 pixels.
        searchDialog.setSize(new Dimension(850, 600));
        searchDialog.setLocationRelativeTo(scenarioEditorDialog.getView());
        searchDialog.validate();
        searchDialog.setVisible(true);
    }

    public void setLocations(List<TransformationLocationInfo> locations) {
        transformationLocationInfoList = locations;
    }

}
