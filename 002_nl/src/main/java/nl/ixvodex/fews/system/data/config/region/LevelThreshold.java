/*
 * Holds one threshold level, identified by a required id, with the warning levels and int ids for
 * an up crossing and a down crossing, an index, optional display names and a season. Name lookups
 * fall back to the id, the crossing direction comes from comparing the two warning severities, and
 * two levels are equal when their ids match.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;

public final class LevelThreshold extends Entry implements Threshold, Identifiable {
	public static final Clasz<LevelThreshold> clasz = Clasz.get(LevelThreshold[]::new);

	private final String id;
	private final String name;
	private final int index;
	private final int upIntId;
	private final int downIntId;
	private final String shortName;
	private final ThresholdWarningLevel upWarningLevel;
	private final ThresholdWarningLevel downWarningLevel;
	private final Season season;

	@SuppressWarnings("ConstantConditions")
	public LevelThreshold(final String id,
						  final String name,
						  final int index, final String shortName,
						  final int upIntId,
						  final int downIntId,
						  final ThresholdWarningLevel upWarningLevel,
						  final ThresholdWarningLevel downWarningLevel, final Season season) {
		super(hash(id));
		Arguments.require.notNull(id)
			.notNull(upWarningLevel)
			.notNull(downWarningLevel);
		this.id = id;
		this.name = name;
		this.index = index;
		this.shortName = shortName;
		this.upIntId = upIntId;
		this.downIntId = downIntId;
		this.upWarningLevel = upWarningLevel;
		this.downWarningLevel = downWarningLevel;
		this.season = season;
	}

	@Override
	public String toString() {
		return getName();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		// With no name configured, the id is shown instead; toString uses the same value.
		return name != null ? name : id;
	}

	public int getIndex() {
		return index;
	}

	public String getShortName() {
		// Falls back to the id like getName.
		return shortName != null ? shortName : id;
	}

	public int getUpIntId() {
		return upIntId;
	}

	public int getDownIntId() {
		return downIntId;
	}

	public ThresholdWarningLevel getUpWarningLevel() {
		return upWarningLevel;
	}

	public ThresholdWarningLevel getDownWarningLevel() {
		return downWarningLevel;
	}

	public boolean isUpCrossingThreshold() {
		// True when the up severity is at least the down severity. With equal severities both this
		// and isDownCrossingThreshold return true; for example up 3 and down 1 give up crossing
		// only.
		return upWarningLevel.getSeverity() >= downWarningLevel.getSeverity();
	}

	public boolean isDownCrossingThreshold() {
		return downWarningLevel.getSeverity() >= upWarningLevel.getSeverity();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		// Requires the exact class, so a level never equals an object of any other type.
		if (LevelThreshold.class != o.getClass()) return false;

		final LevelThreshold that = (LevelThreshold)o;

		return equals(that);
	}

	public boolean equals(final LevelThreshold that) {
		if (this == that) return true;
		if (that == null) return false;

		// Only the id decides equality; name, index, warning levels and season are ignored.
		return TextUtils.equals(id, that.id);
	}

	public Season getSeason() {
		return season;
	}
}
