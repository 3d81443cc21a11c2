/*
 * Image button that, when clicked, makes the location details panel show the location entry it was
 * created for. It registers itself as its own action listener in the constructor, so every click
 * goes straight to actionPerformed without outside wiring.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ImageButton;

final class ViewLocationDetailsButton extends ImageButton implements ActionListener
{
    private static final long serialVersionUID = 1L;
    /**
     * Fixed at construction, so each location entry needs its own button.
     */
    private final TransformationLocationInfo transformationLocationInfo;
    private final LocationDetailsPanel locationDetailsPanel;

    ViewLocationDetailsButton(
        LocationDetailsPanel locationDetailsPanel,
        ImageIcon normalImage, ImageIcon rolloverImage, ImageIcon activeImage,
        TransformationLocationInfo transformationLocationInfo)
    {
        super(null, normalImage, rolloverImage, activeImage,
            ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.View"));

        this.locationDetailsPanel = locationDetailsPanel;
        this.transformationLocationInfo = transformationLocationInfo;

        this.addActionListener(this);
    }

    public void actionPerformed(ActionEvent event)
    {
        this.locationDetailsPanel.setSelectedLocation(this.transformationLocationInfo);
    }
}
