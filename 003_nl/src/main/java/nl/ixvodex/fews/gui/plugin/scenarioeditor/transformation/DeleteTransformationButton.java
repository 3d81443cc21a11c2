/*
 * Handles a click on a delete button for one transformation location. Unless the location's data
 * set is persistent, the transformation is first removed from the shared TransformationManager and
 * then from the LocationDetailsPanel. After that the panel updates its descriptions and refreshes.
 * The button is its own action listener, so each instance acts only on the
 * TransformationLocationInfo given at construction.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ImageButton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class DeleteTransformationButton extends ImageButton implements ActionListener {
    private static Logger log = LogManager.getLogger();

    private static final long serialVersionUID = 1L;

    private final LocationDetailsPanel locationDetailsPanel;
    private final TransformationLocationInfo transformationLocationInfo;
    private final TransformationManager transformationManager;

    DeleteTransformationButton(LocationDetailsPanel locationDetailsPanel,
                               ImageIcon icon,
                               ImageIcon rolloverIcon,
                               ImageIcon pressedIcon,
                               TransformationLocationInfo transformationLocationInfo,
                               TransformationManager transformationManager) {
        super(null, icon, rolloverIcon, pressedIcon, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Del"));
        this.locationDetailsPanel = locationDetailsPanel;
        this.transformationLocationInfo = transformationLocationInfo;
        this.transformationManager = transformationManager;
        // Registering itself here makes actionPerformed run on every click, with no listener
        // wiring needed by the caller.
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        // Persistent data sets are left untouched: the click only logs an error, and nothing is
        // removed or refreshed.
        if (transformationLocationInfo.getDataSet().isPersistent()) {
            log.error("Cannot delete transformation of persistent scenario.");
            return;
        }
        // The guard skips building the message and calling getAddedLocation when debug logging is
        // off.
        if (log.isDebugEnabled()) {
            log.debug("Deleting transformation for location: " + transformationLocationInfo.getAddedLocation().getVariable());
        }

        // The manager's model changes before the panel does. Descriptions are updated only after
        // the panel has dropped the entry, and refresh comes last so the redraw reflects both
        // changes.
        transformationManager.removeTransformation(transformationLocationInfo);
        locationDetailsPanel.removeTransformation(transformationLocationInfo);
        locationDetailsPanel.updateDescriptions(transformationLocationInfo);
        locationDetailsPanel.refresh();
    }
}
