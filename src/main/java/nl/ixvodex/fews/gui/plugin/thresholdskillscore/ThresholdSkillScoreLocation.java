/*
 * Tree item that wraps a Location and adds a selection flag and changeable criteria. Criteria
 * start as the constructor's value, which restoreDefaultCriteria brings back; clearCriteria sets
 * them to null.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import nl.ixvodex.fews.system.data.config.region.Location;

public class ThresholdSkillScoreLocation implements ThresholdSkillScoreTreeItem
{
	private final Location location;
	private boolean selected = false;
	/**
	 * Kept so restoreDefaultCriteria can undo later changes. It may be null because the
	 * constructor does not check it.
	 */
	private final SkillScorePeriods defaultLocationCriteria;
	private SkillScorePeriods criteria = null;

	public ThresholdSkillScoreLocation(Location loc, SkillScorePeriods criteria)
	{
		if (loc == null)
		{
			throw new IllegalArgumentException("Argument location is null !");
		}
		else
		{
			this.location = loc;
			this.defaultLocationCriteria = criteria;
			this.criteria = criteria;
		}
	}

	public String getId()
	{
		return this.location.getId();
	}

	public String getName()
	{
		return this.location.getName();
	}

	public boolean isSelected()
	{
		return this.selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public void restoreDefaultCriteria()
	{
		this.criteria = this.defaultLocationCriteria;
	}

	public void clearCriteria()
	{
		this.criteria = null;
	}

	public Location getLocation()
	{
		return this.location;
	}

	public String toString()
	{
		return this.getName();
	}

	/**
	 * Rejects null; clearCriteria is the only way to remove criteria.
	 */
	public void setCriteria(SkillScorePeriods criteria)
	{
		if (criteria == null)
		{
			throw new IllegalArgumentException("Criteria == null");
		}
		else
		{
			this.criteria = criteria;
		}
	}

	public SkillScorePeriods getCriteria()
	{
		return this.criteria;
	}
}
