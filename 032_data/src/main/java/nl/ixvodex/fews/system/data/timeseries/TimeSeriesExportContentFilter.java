/*
 * An immutable set of export switches. Nine omit flags cover original, completed and corrected
 * values at each reliability level. Other options cover missing values, keeping only the last
 * value, manual changes and a flag source column. Builder.build is the only way to get an instance
 * from outside. It returns the shared NONE instance whenever no switch is active, so isNone is an
 * identity check and isActive is its negation. ContentFilterSwitches is a separate holder for the
 * nine quality flags.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

@Immutable
public final class TimeSeriesExportContentFilter implements None {

	/**
	 * Sentinel that isNone checks by identity. It has every flag false, flagSourceColumn NONE and
	 * excludingFlagSourceColumn true.
	 */
	private final static TimeSeriesExportContentFilter NONE = new TimeSeriesExportContentFilter();

	private final boolean omitOriginalReliable;
	private final boolean omitOriginalDoubtful;
	private final boolean omitOriginalUnreliable;
	private final boolean omitCompletedReliable;
	private final boolean omitCompletedDoubtful;
	private final boolean omitCompletedUnreliable;
	private final boolean omitCorrectedReliable;
	private final boolean omitCorrectedDoubtful;
	private final boolean omitCorrectedUnreliable;

	private final boolean omitMissingValues;
	private final boolean omitAllButLast;
	private final boolean omitNonManualChanges;
	/**
	 * If any of the three include flags is set in the builder, build forces omitNonManualChanges
	 * to true.
	 */
	private final boolean includeManualFlagChanges;
	private final boolean includeManualValueChanges;
	private final boolean includeNewManualEntries;
	private final FlagSourceColumn flagSourceColumn;
	/**
	 * checkActive ignores this field, so setting it alone never makes a filter active.
	 */
	private final boolean excludingFlagSourceColumn;

	/**
	 * The constructor is private, so only code in this file can create instances. NoneSwitches is
	 * a single shared instance with every flag false.
	 */
	static final class ContentFilterSwitches {
		boolean omitOriginalReliable = false;
		boolean omitOriginalDoubtful = false;
		boolean omitOriginalUnreliable = false;
		boolean omitCompletedReliable = false;
		boolean omitCompletedDoubtful = false;
		boolean omitCompletedUnreliable = false;
		boolean omitCorrectedReliable = false;
		boolean omitCorrectedDoubtful = false;
		boolean omitCorrectedUnreliable = false;
		private ContentFilterSwitches() {}
		static final ContentFilterSwitches NoneSwitches = new ContentFilterSwitches();
	}

	/**
	 * Defaults match NONE: every flag false, flagSourceColumn NONE and excludingFlagSourceColumn
	 * true. Each setter returns the builder so calls can be chained.
	 */
	public static final class Builder {

		private boolean omitAllButLast = false;
		private boolean omitMissingValues = false;
		private boolean omitOriginalReliable = false;
		private boolean omitOriginalDoubtful = false;
		private boolean omitOriginalUnreliable = false;
		private boolean omitCompletedReliable = false;
		private boolean omitCompletedDoubtful = false;
		private boolean omitCompletedUnreliable = false;
		private boolean omitCorrectedReliable = false;
		private boolean omitCorrectedDoubtful = false;
		private boolean omitCorrectedUnreliable = false;
		private boolean omitNonManualChanges = false;
		private boolean includeManualFlagChanges = false;
		private boolean includeManualValueChanges = false;
		private boolean includeNewManualEntries = false;
		private FlagSourceColumn flagSourceColumn = FlagSourceColumn.NONE;
		private boolean excludingFlagSourceColumn = true;

		public TimeSeriesExportContentFilter build() {
			// This changes the builder's own field. Example: build with includeManualFlagChanges
			// true sets omitNonManualChanges to true. A later build after
			// setIncludeManualFlagChanges(false) still sees omitNonManualChanges true, unless
			// setOmitNonManualChanges(false) is called first.
			if (includeManualFlagChanges || includeManualValueChanges || includeNewManualEntries) this.omitNonManualChanges = true;
			// Reduce to none if there are no interests
			if (!checkActive()) return NONE;
			return new TimeSeriesExportContentFilter(this);
		}

		/**
		 * Returns true as soon as any filtering flag is set or a flag source column other than
		 * NONE is chosen. If none of these hold, build hands back NONE instead of a new instance.
		 */
		private boolean checkActive() {
			if (omitMissingValues) return true;

			if (omitNonManualChanges) return true;
			if (includeManualFlagChanges) return true;
			if (includeManualValueChanges) return true;

			if (omitAllButLast) return true;

			if (omitOriginalReliable) return true;
			if (omitOriginalDoubtful) return true;
			if (omitOriginalUnreliable) return true;
			if (omitCompletedReliable) return true;
			if (omitCompletedDoubtful) return true;
			if (omitCompletedUnreliable) return true;
			if (omitCorrectedReliable) return true;
			if (omitCorrectedDoubtful) return true;
			if (omitCorrectedUnreliable) return true;
			if (includeNewManualEntries) return true;
			if (!flagSourceColumn.isNone()) return true;

			return false;
		}
		public Builder setFlagSourceColumn(FlagSourceColumn flagSourceColumn) {
			this.flagSourceColumn = flagSourceColumn;
			return this;
		}
		public Builder setIsExcludingFlagSourceColumn(boolean excludingFlagSourceColumn) {
			this.excludingFlagSourceColumn = excludingFlagSourceColumn;
			return this;
		}
		public Builder setOmitAllButLast(boolean omitAllButLast) {
			this.omitAllButLast = omitAllButLast;
			return this;
		}
		public Builder setOmitNonManualChanges(boolean omitNonManuelChanges) {
			this.omitNonManualChanges = omitNonManuelChanges;
			return this;
		}
		public Builder setIncludeManualFlagChanges(boolean includeManualFlagChanges) {
			this.includeManualFlagChanges = includeManualFlagChanges;
			return this;
		}
		public Builder seIncludeManualValueChanges(boolean includeManualValueChanges) {
			this.includeManualValueChanges = includeManualValueChanges;
			return this;
		}
		public Builder setIncludeNewManualEntries(boolean includeNewManualEntries) {
			this.includeNewManualEntries = includeNewManualEntries;
			return this;
		}
		public Builder setOmitMissingValues(boolean omitMissingValues) {
			this.omitMissingValues = omitMissingValues;
			return this;
		}
		public Builder setOmitOriginalReliableValues(boolean omitOriginalReliable) {
			this.omitOriginalReliable = omitOriginalReliable;
			return this;
		}
		public Builder setOmitOriginalDoubtfulValues(boolean omitOriginalDoubtful) {
			this.omitOriginalDoubtful = omitOriginalDoubtful;
			return this;
		}
		public Builder setOmitOriginalUnreliableValues(boolean omitOriginalUnreliable) {
			this.omitOriginalUnreliable = omitOriginalUnreliable;
			return this;
		}
		public Builder setOmitCompletedReliableValues(boolean omitCompletedReliable) {
			this.omitCompletedReliable = omitCompletedReliable;
			return this;
		}
		public Builder setOmitCompletedDoubtfulValues(boolean omitCompletedDoubtful) {
			this.omitCompletedDoubtful = omitCompletedDoubtful;
			return this;
		}
		public Builder setOmitCompletedUnreliableValues(boolean omitCompletedUnreliable) {
			this.omitCompletedUnreliable = omitCompletedUnreliable;
			return this;
		}
		public Builder setOmitCorrectedReliableValues(boolean omitCorrectedReliable) {
			this.omitCorrectedReliable = omitCorrectedReliable;
			return this;
		}
		public Builder setOmitCorrectedDoubtfulValues(boolean omitCorrectedDoubtful) {
			this.omitCorrectedDoubtful = omitCorrectedDoubtful;
			return this;
		}
		public Builder setOmitCorrectedUnreliableValues(boolean omitCorrectedUnreliable) {
			this.omitCorrectedUnreliable = omitCorrectedUnreliable;
			return this;
		}
	}

	/**
	 * Builds the sentinel with the same values a fresh Builder holds, so building from an
	 * untouched builder is equivalent to NONE.
	 */
	@NoneConstructor(ReferencesOtherNones.YES)
	private TimeSeriesExportContentFilter() {
		omitOriginalReliable = false;
		omitOriginalDoubtful = false;
		omitOriginalUnreliable = false;
		omitCompletedReliable = false;
		omitCompletedDoubtful = false;
		omitCompletedUnreliable = false;
		omitCorrectedReliable = false;
		omitCorrectedDoubtful = false;
		omitCorrectedUnreliable = false;
		omitMissingValues = false;
		omitAllButLast = false;
		omitNonManualChanges = false;
		includeManualFlagChanges = false;
		includeManualValueChanges = false;
		includeNewManualEntries = false;
		flagSourceColumn = FlagSourceColumn.NONE;
		excludingFlagSourceColumn = true;
	}

	/**
	 * Copies each builder field into a final field. Setter calls made on the builder afterwards do
	 * not change this filter.
	 */
	private TimeSeriesExportContentFilter(Builder builder) {
		this.omitOriginalReliable= builder.omitOriginalReliable;
		this.omitOriginalDoubtful= builder.omitOriginalDoubtful;
		this.omitOriginalUnreliable= builder.omitOriginalUnreliable;
		this.omitCompletedReliable= builder.omitCompletedReliable;
		this.omitCompletedDoubtful= builder.omitCompletedDoubtful;
		this.omitCompletedUnreliable= builder.omitCompletedUnreliable;
		this.omitCorrectedReliable= builder.omitCorrectedReliable;
		this.omitCorrectedDoubtful= builder.omitCorrectedDoubtful;
		this.omitCorrectedUnreliable= builder.omitCorrectedUnreliable;
		this.omitMissingValues= builder.omitMissingValues;
		this.omitAllButLast= builder.omitAllButLast;
		this.omitNonManualChanges= builder.omitNonManualChanges;
		this.includeManualFlagChanges= builder.includeManualFlagChanges;
		this.includeManualValueChanges= builder.includeManualValueChanges;
		this.includeNewManualEntries= builder.includeNewManualEntries;
		this.flagSourceColumn= builder.flagSourceColumn;
		this.excludingFlagSourceColumn= builder.excludingFlagSourceColumn;
	}

	public boolean isOmitMissingValues() {
		return omitMissingValues;
	}

	boolean isOmitAllButLast() {
		return omitAllButLast;
	}

	public boolean isOmitOriginalReliable() {
		return omitOriginalReliable;
	}

	public boolean isOmitOriginalDoubtful() {
		return omitOriginalDoubtful;
	}

	public boolean isOmitOriginalUnreliable() {
		return omitOriginalUnreliable;
	}

	public boolean isOmitCompletedReliable() {
		return omitCompletedReliable;
	}

	public boolean isOmitCompletedDoubtful() {
		return omitCompletedDoubtful;
	}

	public boolean isOmitCompletedUnreliable() {
		return omitCompletedUnreliable;
	}

	public boolean isOmitCorrectedReliable() {
		return omitCorrectedReliable;
	}

	public boolean isOmitCorrectedDoubtful() {
		return omitCorrectedDoubtful;
	}

	public boolean isOmitCorrectedUnreliable() {
		return omitCorrectedUnreliable;
	}

	public boolean isOmitNonManualChanges() {
		return omitNonManualChanges;
	}

	boolean isIncludeManualFlagChanges() {
		return includeManualFlagChanges;
	}

	boolean includeManualValueChanges() {
		return includeManualValueChanges;
	}

	boolean isIncludeNewManualEntries() {
		return includeNewManualEntries;
	}

	/**
	 * Any builder with no active switch yields NONE, so this also returns true for filters built
	 * that way.
	 */
	public boolean isNone() {
		return this==NONE;
	}
	public boolean isActive() {
		return !isNone();
	}

	FlagSourceColumn getFlagSourceColumn() {
		return flagSourceColumn;
	}

	/**
	 * If setIsExcludingFlagSourceColumn(false) is the only change, build returns NONE, and this
	 * method then returns true.
	 */
	boolean isExcludingFlagSourceColumn() {
		return excludingFlagSourceColumn;
	}
}
