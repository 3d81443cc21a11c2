/*
 * Wraps the list of selected locations so it can stand as one entry, labelled by the number of
 * locations and a localized text.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import java.util.List;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;

class MultipleLocationSelection {
    /**
     * Looked up once at class load, so every instance shares the same text.
     */
    private static String text = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.multipleSelection");
    private List<TransformationLocationInfo> locations;
    
    public MultipleLocationSelection(List<TransformationLocationInfo> locations) {
        // An empty list is accepted, but null is rejected.
        if (locations == null) {
            throw new IllegalArgumentException("locations == null");
        }
        this.locations = locations;
    }

    public List<TransformationLocationInfo> getLocations() {
        return locations;
    }
    
    @Override
    public String toString() {
        // For three locations this yields "3 " followed by the localized text.
        return this.locations.size() + " " + text;
    }
}
