/*
 * Maps qualifier aggregation names to library AggregationType values, looked up by their text
 * name; NONE also maps to MEAN.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.Nullable;

import nl.ixvodex.util.None;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.timeseries.AggregationType;

public enum QualifierAggregationType implements None {

	NONE("none", AggregationType.MEAN),
	SUM("sum", AggregationType.SUM),
	MEAN("mean", AggregationType.MEAN),
	MIN("min", AggregationType.MIN),
	MAX("max", AggregationType.MAX);

	/**
	 * Indexed by the same name hash that get uses for lookup.
	 */
	private static final UnmodifiableSet<QualifierAggregationType> SET = //
		new UnmodifiableSet<>(QualifierAggregationType.values(), type -> type.name.hashCode());

	private final String name;
	private final AggregationType aggregationType;

	QualifierAggregationType(String name, AggregationType aggregationType) {
		this.name = name;
		this.aggregationType = aggregationType;
	}

	public AggregationType getAggregationType() {
		return aggregationType;
	}

	/**
	 * A null name yields NONE. Otherwise candidates are found by the name's hash code and
	 * confirmed with nameEquals, so a colliding hash cannot return the wrong constant.
	 */
	@Nullable
	public static QualifierAggregationType get(@Nullable String name) {
		return name == null ? NONE : SET.get(name.hashCode(), name, (o, k) -> o.nameEquals(k));
	}

	private boolean nameEquals(String name) {
		return TextUtils.equals(this.name, name);
	}

	public final boolean isNone() {
		return this == NONE;
	}
}
