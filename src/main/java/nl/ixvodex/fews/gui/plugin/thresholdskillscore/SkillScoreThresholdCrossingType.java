/*
 * Describes one kind of threshold crossing: a threshold id, a threshold type, a crossing direction
 * and a display name, all fixed at construction. SelectedThresholdCrossingTypes matches entries on
 * the first three fields only, so the name is used for display and plays no part in selection.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;

public class SkillScoreThresholdCrossingType
{
    private final String thresholdId;
    private final ThresholdEvent.ThresholdType thresholdType;
    private final ThresholdEvent.ThresholdCrossingDirection thresholdCrossingDirection;
    /**
     * The name is not compared in containsType, so entries that share id, type and direction match
     * the same query whatever their names.
     */
    private final String name;

    public SkillScoreThresholdCrossingType(String thresholdId, ThresholdEvent.ThresholdType thresholdType, ThresholdEvent.ThresholdCrossingDirection thresholdCrossingDirection, String name)
    {
        this.thresholdId = thresholdId;
        this.thresholdType = thresholdType;
        this.thresholdCrossingDirection = thresholdCrossingDirection;
        this.name = name;
    }

    public String getThresholdId()
    {
        return thresholdId;
    }

    public ThresholdEvent.ThresholdType getThresholdType()
    {
        return thresholdType;
    }

    public ThresholdEvent.ThresholdCrossingDirection getThresholdCrossingDirection()
    {
        return thresholdCrossingDirection;
    }

    public String getName()
    {
        return name;
    }
}
