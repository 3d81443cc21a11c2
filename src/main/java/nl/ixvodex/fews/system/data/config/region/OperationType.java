/*
 * Lists the operations by which a time series can be modified. Each carries a configuration name,
 * a localized display name and a TimeSeriesModifierType category. getByName maps configuration
 * text to a constant, and toString returns the localized name, so only getName round-trips through
 * getByName.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;

public enum OperationType {
    ADD("Add", Messages.get("OperationType.Add"), TimeSeriesModifierType.TRANSFORMATION),
    SUBSTRACT("Subtract", Messages.get("OperationType.Subtract"), TimeSeriesModifierType.TRANSFORMATION),
    MULTIPLY("Multiply", Messages.get("OperationType.Multiply"), TimeSeriesModifierType.TRANSFORMATION),
    DIVIDE("Divide", Messages.get("OperationType.Divide"), TimeSeriesModifierType.TRANSFORMATION),
    REPLACE("Replace", Messages.get("OperationType.Replace"), TimeSeriesModifierType.CONSTANT),
    MISSING("Missing", Messages.get("OperationType.Missing"), TimeSeriesModifierType.CONSTANT),
    IGNORE_TIMESERIES("IgnoreTimeSeries", Messages.get("OperationType.IgnoreTimeSeries"), TimeSeriesModifierType.QUALITY),
    TIMESERIES("TimeSeries", Messages.get("OperationType.TimeSeries"), TimeSeriesModifierType.VALUES),
    TYPICAL_PROFILE("TypicalProfile", Messages.get("OperationType.TypicalProfile"), TimeSeriesModifierType.TYPICAL_PROFILE),;

    /**
     * Indexes the constants by the hash of their configuration name for getByName.
     */
    private static final UnmodifiableSet<OperationType> SET = new UnmodifiableSet<>(values(), operation -> operation.name.hashCode());

    private final String name;
    private final String localizedName;
    private final TimeSeriesModifierType type;

    OperationType(String name, String localizedName, TimeSeriesModifierType type) {
        this.name = name;
        this.localizedName = localizedName;
        this.type = type;
    }

    /**
     * Finds candidates by hash and confirms them with an exact name comparison, returning null for
     * unknown names. For example, "Subtract" yields SUBSTRACT. A null name throws
     * NullPointerException at hashCode.
     */
    public @Nullable
    static OperationType getByName(String name) {
        return SET.get(name.hashCode(), name, OperationType::nameEquals);
    }

    private boolean nameEquals(String otherName) {
        return TextUtils.equals(name, otherName);
    }

    public String getName() {
        return name;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public TimeSeriesModifierType getType() {
        return type;
    }

    @Override
    public String toString() {
        return localizedName;
    }
}
