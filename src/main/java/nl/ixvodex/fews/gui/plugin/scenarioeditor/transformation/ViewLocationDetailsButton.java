/*
 * Image button that, on each click, tells its parent LocationDetailsPanel to select the location
 * it was built for. The constructor passes the three icons and a localized "View" text to
 * ImageButton and registers the button as its own action listener.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ImageButton;

public class ViewLocationDetailsButton extends ImageButton implements ActionListener {
    
    private TransformationLocationInfo myLocation;
    private LocationDetailsPanel myParentPanel;

    private static final long serialVersionUID = 1L;

    public ViewLocationDetailsButton(LocationDetailsPanel theParentPanel, ImageIcon viewIcon, ImageIcon viewRolloverIcon,
            ImageIcon viewPressedIcon, TransformationLocationInfo theLocation) {
        super(null, viewIcon, viewRolloverIcon, viewPressedIcon,
                ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.View"));
        this.myParentPanel = theParentPanel;
        this.myLocation = theLocation;
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The location is fixed when the button is built, so clicks always select the same
        // location.
        myParentPanel.setSelectedLocation(myLocation);
    }

}
