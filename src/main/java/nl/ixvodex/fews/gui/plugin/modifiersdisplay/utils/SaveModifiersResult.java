/*
 * Holds the descriptors that a save added and deleted; the package-private constructor copies both
 * lists, so later changes to the caller's lists are not seen.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;

public class SaveModifiersResult {
    private final ArrayList<ModifierDescriptor> newModifies;
    private final ArrayList<ModifierDescriptor> deleted;

    SaveModifiersResult(List<ModifierDescriptor> newModifies, List<ModifierDescriptor> deleted) {
        this.newModifies = new ArrayList<ModifierDescriptor>(newModifies);
        this.deleted = new ArrayList<ModifierDescriptor>(deleted);
    }

    public boolean isEmpty() {
        return newModifies.isEmpty() && deleted.isEmpty();
    }

    /**
     * Returns ModifierDescriptor.NONE rather than null when nothing was added; otherwise returns
     * the last added descriptor.
     */
    public ModifierDescriptor getLastAddedDescriptor() {
        if(newModifies.isEmpty())
            return ModifierDescriptor.NONE;
        return newModifies.get(newModifies.size() - 1);
    }
}
