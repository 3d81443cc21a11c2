/*
 * Holds immutable options that decide which values an export keeps: missing values, non-manual
 * changes, manual flag, value and new-entry changes, a flag-source column and a period. Instances
 * come from the Builder or from the short public constructor. The Builder derives two values when
 * building: any include option forces omitNonManualChanges on, and active reflects whether any of
 * the five boolean options is set. Neither the flag-source column nor the period affects active.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;

public class TimeSeriesExportContentFilter {
    private final boolean omitMissingValues;
    private final boolean omitNonManualChanges;
    private final boolean includeManualFlagChanges;
    private final boolean includeManualValueChanges;
    private final boolean includeNewManualEntries;
    private final FlagSourceColumn flagSourceColumn;
    private final boolean active;
    private final Period period;

    public static class Builder {
        private boolean omitMissingValues = false;
        private boolean omitNonManualChanges = false;
        private boolean includeManualFlagChanges = false;
        private boolean includeManualValueChanges = false;
        private boolean includeNewManualEntries = false;
        /**
         * These defaults mean a builder with nothing set produces an inactive filter over any
         * time.
         */
        private FlagSourceColumn flagSourceColumn = FlagSourceColumn.NONE;
        private boolean active = false;
        private Period period = Period.ANY_TIME;

        public TimeSeriesExportContentFilter build() {
            // Any include option implies omitting non-manual changes. This writes the builder's
            // own field, so a reused builder keeps omitNonManualChanges true even if the include
            // options are later cleared.
            if (includeManualFlagChanges || includeManualValueChanges || includeNewManualEntries) {
                omitNonManualChanges = true;
            }
            // active is derived here, after the implication above, rather than being settable by
            // the caller.
            this.active = checkActive();
            return new TimeSeriesExportContentFilter(omitMissingValues, omitNonManualChanges, includeManualFlagChanges,
                    includeManualValueChanges, includeNewManualEntries, active, this.flagSourceColumn, period);
        }

        /**
         * A filter that only sets a period or a flag-source column yields false, for example
         * applyPeriod(p) alone.
         */
        private boolean checkActive() {
            if (this.omitMissingValues) {
                return true;
            }
            if (this.omitNonManualChanges) {
                return true;
            }
            if (this.includeManualFlagChanges) {
                return true;
            }
            if (this.includeManualValueChanges) {
                return true;
            }
            return this.includeNewManualEntries;
        }

        public Builder filterOnfFlagSourceColumn(final FlagSourceColumn flagSourceColumn) {
            this.flagSourceColumn = flagSourceColumn;
            return this;
        }

        public Builder omitMissingValues(final boolean omitMissingValues) {
            this.omitMissingValues = omitMissingValues;
            return this;
        }

        public Builder omitNonManualChanges(final boolean omitNonManualChanges) {
            this.omitNonManualChanges = omitNonManualChanges;
            return this;
        }

        public Builder includeManualFlagChanges(final boolean includeManualFlagChanges) {
            this.includeManualFlagChanges = includeManualFlagChanges;
            return this;
        }

        public Builder includeManualValueChanges(final boolean includeManualValueChanges) {
            this.includeManualValueChanges = includeManualValueChanges;
            return this;
        }

        public Builder includeNewManualEntries(final boolean includeNewManualEntries) {
            this.includeNewManualEntries = includeNewManualEntries;
            return this;
        }

        public Builder applyPeriod(final Period period) {
            this.period = period;
            return this;
        }
    }

    public TimeSeriesExportContentFilter(boolean omitMissingValues, FlagSourceColumn flagSourceColumn, Period period) {
        // In this form, active equals omitMissingValues, because no other boolean option can be
        // set.
        this(omitMissingValues, false, false, false, false, omitMissingValues, flagSourceColumn, period);
    }

    private TimeSeriesExportContentFilter(
            boolean omitMissingValues,
            boolean omitNonManualChanges,
            boolean includeManualFlagChanges,
            boolean includeManualValueChanges,
            boolean includeNewManualEntries,
            boolean active,
            final FlagSourceColumn flagSourceColumn,
            final Period period) {
        // flagSourceColumn must not be null, and FlagSourceColumn.NONE is the "no column" value;
        // period is not checked.
        Arguments.require.notNull(flagSourceColumn);
        this.omitMissingValues = omitMissingValues;
        this.omitNonManualChanges = omitNonManualChanges;
        this.includeManualFlagChanges = includeManualFlagChanges;
        this.includeManualValueChanges = includeManualValueChanges;
        this.includeNewManualEntries = includeNewManualEntries;
        this.active = active;
        this.flagSourceColumn = flagSourceColumn;
        this.period = period;
    }

    public boolean omitMissingValues() {
        return omitMissingValues;
    }

    public boolean omitNonManualChanges() {
        return omitNonManualChanges;
    }

    public boolean includeManualFlagChanges() {
        return includeManualFlagChanges;
    }

    public boolean includeManualValueChanges() {
        return includeManualValueChanges;
    }

    public boolean includeNewManualEntries() {
        return includeNewManualEntries;
    }

    public boolean isActive() {
        return active;
    }

    public FlagSourceColumn filterOnFlagSourceColumn() {
        return flagSourceColumn;
    }

    public Period appliedPeriod() {
        return period;
    }
}
