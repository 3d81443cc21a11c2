/*
 * Wraps a caller-supplied list of threshold crossing types, stored as given rather than copied,
 * and answers whether a given combination of threshold id, type and crossing direction appears in
 * it.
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
		if(selectedThresholdCrossingTypes==null)
			throw new IllegalArgumentException("selectedThresholdCrossingTypes is null.");
		this.selectedThresholdCrossingTypes=selectedThresholdCrossingTypes;
	}

	/**
	 * Linear scan. An entry matches only when all three agree: the id by equals, and the type and
	 * direction by identity. An empty list always gives false.
	 */
	public boolean containsType(String thresholdId, ThresholdEvent.ThresholdType thresholdType, ThresholdEvent.ThresholdCrossingDirection thresholdCrossingDirection)
	{
		for(SkillScoreThresholdCrossingType selectedThresholdCrossingType : selectedThresholdCrossingTypes)
		{
			if(selectedThresholdCrossingType.getThresholdId().equals(thresholdId)
					&& selectedThresholdCrossingType.getThresholdType()==thresholdType
					&& selectedThresholdCrossingType.getThresholdCrossingDirection()==thresholdCrossingDirection)
				return true;
		}
		return false;
	}

	/**
	 * The iterator walks the stored list itself, so its remove changes the list held by this
	 * object.
	 */
	public Iterator<SkillScoreThresholdCrossingType> getIterator()
	{
		return selectedThresholdCrossingTypes.iterator();
	}
}
