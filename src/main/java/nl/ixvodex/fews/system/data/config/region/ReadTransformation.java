/*
 * Describes how values read for a series are adjusted: a delay in milliseconds, a multiplier, a
 * divider and an incrementer. It also holds a flag to clear negative values, two flag source
 * columns and a qualifier aggregation type. create validates the numbers and returns the shared
 * NONE instance when every setting is an identity, so NONE can be recognised by reference. The
 * createFor methods change one setting and return this when nothing changes. Otherwise they go
 * through create and then keepClearNegativeValues, so the clear-negative flag, which create never
 * sets, is kept. The hash code is computed once in the constructor and also serves as a quick
 * reject in fastEquals.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.timeseries.QualifierAggregationType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

@Immutable
public final class ReadTransformation implements MemorySizeProvider, None, FastEquals<ReadTransformation> {
	public static final Clasz<ReadTransformation> clasz = Clasz.get(ReadTransformation.class);
	public static final ReadTransformation NONE = new ReadTransformation();

	private final long delayMillis;
	private final float multiplier;
	private final float divider;
	private final float incrementer;
	private final boolean clearNegativeValues;
	private final FlagSourceColumn visibilityControllingFlagSourceColumn;
	private final FlagSourceColumn onlyReliableFlagSourceColumn;
	private final QualifierAggregationType qualifierAggregationType;
	/**
	 * Precomputed in the constructor; since every field is final, it cannot go stale.
	 */
	private final int hashCode;

	@NoneConstructor(ReferencesOtherNones.YES)
	private ReadTransformation() {
		// Identity settings: no delay, multiply and divide by 1, add 0, and no columns or
		// aggregation.
		this(0L, 1F, 1F, 0F, false, FlagSourceColumn.NONE, FlagSourceColumn.NONE, QualifierAggregationType.NONE);
	}

	private ReadTransformation(final long delayMillis, final float multiplier, final float divider, final float incrementer, final boolean clearNegativeValues
			, final FlagSourceColumn visibilityControllingFlagSourceColumn
			, final FlagSourceColumn onlyReliableFlagSourceColumn
			, final QualifierAggregationType qualifierAggregationType) {
		this.delayMillis = delayMillis;
		this.multiplier = multiplier;
		this.divider = divider;
		this.incrementer = incrementer;
		this.clearNegativeValues = clearNegativeValues;
		this.visibilityControllingFlagSourceColumn = visibilityControllingFlagSourceColumn;
		this.onlyReliableFlagSourceColumn = onlyReliableFlagSourceColumn;
		this.qualifierAggregationType = qualifierAggregationType;
		// The hash leaves out clearNegativeValues and onlyReliableFlagSourceColumn, so instances
		// that differ only there share a hash and fastEquals tells them apart. Floats equal to
		// zero hash as 0, so +0.0f and -0.0f, which the != checks treat as equal, also hash the
		// same.
		int result = (int) (delayMillis ^ (delayMillis >>> 32));
		result = 31 * result + (multiplier != +0.0f ? Float.floatToIntBits(multiplier) : 0);
		result = 31 * result + (divider != +0.0f ? Float.floatToIntBits(divider) : 0);
		result = 31 * result + (incrementer != +0.0f ? Float.floatToIntBits(incrementer) : 0);
		result = 31 * result + visibilityControllingFlagSourceColumn.hashCode();
		result = 31 * result + qualifierAggregationType.hashCode();
		this.hashCode = result;
	}

	@Override
	public boolean equals(final @Nullable Object other) {
		return this == other || other instanceof ReadTransformation && fastEquals((ReadTransformation) other);
	}

	@Override
	public boolean fastEquals(final @Nullable ReadTransformation other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		// Cheap reject first: unequal hashes mean unequal objects, while equal hashes still need
		// every field checked.
		if (hashCode() != other.hashCode()) {
			return false;
		}
		if (this.delayMillis != other.delayMillis) {
			return false;
		}
		if (this.divider != other.divider) {
			return false;
		}
		if (this.incrementer != other.incrementer) {
			return false;
		}
		if (this.multiplier != other.multiplier) {
			return false;
		}
		if (this.clearNegativeValues != other.clearNegativeValues) {
			return false;
		}
		// Flag source columns and the aggregation type are compared by reference.
		if (this.visibilityControllingFlagSourceColumn != other.visibilityControllingFlagSourceColumn) {
			return false;
		}
		if (this.onlyReliableFlagSourceColumn != other.onlyReliableFlagSourceColumn) {
			return false;
		}
		return this.qualifierAggregationType == other.qualifierAggregationType;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	public long getDelayMillis() {
		return delayMillis;
	}

	public float getMultiplier() {
		return multiplier;
	}

	public float getDivider() {
		return divider;
	}

	public float getIncrementer() {
		return incrementer;
	}

	public FlagSourceColumn getVisibilityControllingFlagSourceColumn() {
		return visibilityControllingFlagSourceColumn;
	}

	public FlagSourceColumn getOnlyReliableFlagSourceColumn() {
		return onlyReliableFlagSourceColumn;
	}

	public QualifierAggregationType getQualifierAggregationType() {
		return qualifierAggregationType;
	}

	@Override
	public String toString() {
		if (this == NONE) return "NONE";
		// The delay is shown in whole minutes by integer division, so 90000 ms prints as 1.
		// Columns, aggregation type and the clear flag are not shown.
		return String.format("delay minutes=%d; multiplier=%s;divider=%s;incrementer=%s", delayMillis / 60000L, multiplier, divider, incrementer);
	}

	public static ReadTransformation create(final long delayMillis, final float multiplier, final float divider, final float incrementer
			, final FlagSourceColumn visibilityControllingFlagSourceColumn
			, final FlagSourceColumn onlyReliableFlagSourceColumn
			, final QualifierAggregationType qualifierAggregationType) {
		// Rejects a zero divider, NaN factors, and a null visibility column or aggregation type.
		// The result from create never has clearNegativeValues set.
		Arguments.require.notEquals(0f, divider)
				.notNaN(multiplier).notNaN(divider).notNaN(incrementer)
				.notNull(visibilityControllingFlagSourceColumn).notNull(qualifierAggregationType);
		return isNone(delayMillis, multiplier, divider, incrementer, visibilityControllingFlagSourceColumn, onlyReliableFlagSourceColumn, qualifierAggregationType)
				? NONE
				: new ReadTransformation(delayMillis, multiplier, divider, incrementer, false, visibilityControllingFlagSourceColumn, onlyReliableFlagSourceColumn, qualifierAggregationType);
	}

	private static boolean isNone(final long delayMillis, final float multiplier, final float divider, final float incrementer
			, final FlagSourceColumn visibilityControllingFlagSourceColumn, final FlagSourceColumn onlyReliableFlagSourceColumn, final QualifierAggregationType qualifierAggregationType) {
		// All seven settings must be identities. clearNegativeValues is not a parameter, so the
		// callers of create handle it.
		if (delayMillis != 0L) return false;
		if (multiplier != 1F) return false;
		if (divider != 1F) return false;
		if (incrementer != 0F) return false;
		if (!visibilityControllingFlagSourceColumn.isNone()) return false;
		if (!onlyReliableFlagSourceColumn.isNone()) return false;
		if (!qualifierAggregationType.isNone()) return false;
		return true;
	}

	public boolean isClearNegativeValues() {
		return clearNegativeValues;
	}

	/**
	 * Builds directly, skipping the checks and the collapse to NONE in create. The result is
	 * always a new instance for which isNone is false, even when its settings match NONE.
	 */
	public ReadTransformation addIncrement(final float increment) {
		return new ReadTransformation(delayMillis, multiplier, divider, incrementer + increment, clearNegativeValues, visibilityControllingFlagSourceColumn, onlyReliableFlagSourceColumn, qualifierAggregationType);
	}

	/**
	 * Always a new instance, also when called on NONE, whose flag is false.
	 */
	public ReadTransformation clearNegativeValues() {
		return new ReadTransformation(delayMillis, multiplier, divider, incrementer, true, visibilityControllingFlagSourceColumn, onlyReliableFlagSourceColumn, qualifierAggregationType);
	}

	/**
	 * Returns this when the delay is unchanged. Otherwise create may collapse to NONE. For
	 * example, a transformation whose only setting is a 60000 ms delay becomes NONE when asked for
	 * delay 0. If it clears negative values, it becomes a new copy of NONE's settings with that
	 * flag set.
	 */
	public ReadTransformation createForDelay(final long delayMillis) {
		if (this.delayMillis == delayMillis) return this;
		return keepClearNegativeValues(create(delayMillis, getMultiplier(), getDivider(), getIncrementer(), visibilityControllingFlagSourceColumn, onlyReliableFlagSourceColumn, qualifierAggregationType));
	}

	public ReadTransformation createForQualifierAggregationType(final QualifierAggregationType qualifierAggregationType) {
		if (this.qualifierAggregationType == qualifierAggregationType) return this;
		return keepClearNegativeValues(create(delayMillis, getMultiplier(), getDivider(), getIncrementer(), visibilityControllingFlagSourceColumn, onlyReliableFlagSourceColumn, qualifierAggregationType));
	}

	public ReadTransformation createForVisibilityControllingFlagSourceColumn(final FlagSourceColumn visibilityControllingFlagSourceColumn) {
		if (this.visibilityControllingFlagSourceColumn == visibilityControllingFlagSourceColumn) return this;
		return keepClearNegativeValues(create(delayMillis, getMultiplier(), getDivider(), getIncrementer(), visibilityControllingFlagSourceColumn, onlyReliableFlagSourceColumn, qualifierAggregationType));
	}

	public ReadTransformation createForOnlyReliableFlagSourceColumn(final FlagSourceColumn onlyReliableFlagSourceColumn) {
		if (this.onlyReliableFlagSourceColumn == onlyReliableFlagSourceColumn)
			return this;
		return keepClearNegativeValues(create(delayMillis, getMultiplier(), getDivider(), getIncrementer(), visibilityControllingFlagSourceColumn, onlyReliableFlagSourceColumn, qualifierAggregationType));
	}

	/**
	 * Restores, from this instance's setting, the flag that create always drops.
	 */
	private ReadTransformation keepClearNegativeValues(final ReadTransformation transformation) {
		return clearNegativeValues ? transformation.clearNegativeValues() : transformation;
	}

	@Override
	public long getMemorySize() {
		// Counts only this object's shallow size, not the referenced columns or aggregation type.
		return MemorySizeUtils.isAlreadyCounted(this) ? 0 : clasz.getShallowMemorySize();
	}

	@Override
	public boolean isNone() {
		// A reference check against the singleton, so instances made by addIncrement or
		// clearNegativeValues are never none.
		return this == NONE;
	}
}
