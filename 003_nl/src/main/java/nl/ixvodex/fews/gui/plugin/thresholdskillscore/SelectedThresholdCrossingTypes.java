/*
 * Holds the threshold crossing types chosen for skill scoring and answers whether a given
 * threshold id, threshold type and crossing direction is among them. The constructor keeps a
 * reference to the caller's list rather than a copy, so later changes the caller makes to that
 * list show up in both containsType and getIterator.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.ArrayList;
import java.util.Iterator;

import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;

public class SelectedThresholdCrossingTypes
{
    private final ArrayList<SkillScoreThresholdCrossingType> selectedThresholdCrossingTypes;

    public SelectedThresholdCrossingTypes(ArrayList<SkillScoreThresholdCrossingType> selectedThresholdCrossingTypes)
    {
        // Rejecting null here means containsType and getIterator can use the list without a null
        // check; an empty list is accepted, and then containsType always returns false.
        if (selectedThresholdCrossingTypes == null)
        {
            throw new IllegalArgumentException("selectedThresholdCrossingTypes is null.");
        }
        this.selectedThresholdCrossingTypes = selectedThresholdCrossingTypes;
    }

    /**
     * Checks whether the threshold crossing parameters are present in this list of threshold crossing types.
     *
     * @param thresholdId
     * @param thresholdType
     * @param thresholdCrossingDirection
     * @return true if present, false otherwise
     */
    public boolean containsType(String thresholdId, ThresholdEvent.ThresholdType thresholdType, ThresholdEvent.ThresholdCrossingDirection thresholdCrossingDirection)
    {
        boolean present = false;
        // This is a linear scan, and the first entry that matches stops it. Only the id, the type
        // and the direction are compared, so two entries that differ only in name count as the
        // same type.
        for (SkillScoreThresholdCrossingType skillScoreThresholdCrossingType : selectedThresholdCrossingTypes)
        {
            // The id is compared with equals on the stored id, while the two enum values are
            // compared by identity, so all three must agree for a match.
            if (skillScoreThresholdCrossingType.getThresholdId().equals(thresholdId) &&
                    skillScoreThresholdCrossingType.getThresholdType() == thresholdType &&
                    skillScoreThresholdCrossingType.getThresholdCrossingDirection() == thresholdCrossingDirection)
            {
                present = true;
                break;
            }
        }
        return present;
    }

    public Iterator<SkillScoreThresholdCrossingType> getIterator()
    {
        return selectedThresholdCrossingTypes.iterator();
    }

}
