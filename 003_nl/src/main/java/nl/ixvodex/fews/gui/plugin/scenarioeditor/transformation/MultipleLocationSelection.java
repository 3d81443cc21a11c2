/*
 * Wraps a non-null list of location infos as one selection whose text shows the list size followed
 * by a localized label.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import java.util.List;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;

final class MultipleLocationSelection
{
    private final List<TransformationLocationInfo> locations;


    public MultipleLocationSelection(final List<TransformationLocationInfo> locations)
    {
        // An empty list passes and displays a count of 0.
        if (locations == null)
        {
            throw new IllegalArgumentException("locations == null");
        }

        // Keeps the caller's list reference, so later changes to that list show in the count.
        this.locations = locations;
    }


    public List<TransformationLocationInfo> getLocations()
    {
        return locations;
    }

    @Override
    public String toString()
    {
        // With three locations this gives "3 " followed by the multipleSelection message text.
        return (locations.size() + " " + ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.multipleSelection"));
    }

}
