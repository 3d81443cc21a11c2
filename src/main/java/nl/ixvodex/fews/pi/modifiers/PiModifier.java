/*
 * Holds one modifier's description and the modifier data of its kind as read-only values. Required
 * descriptive fields go into the Builder constructor; keys, validity and payloads are set through
 * chained Builder methods. build hands the Builder to the private constructor, which copies each
 * field across. Array payloads are read through a count method, which returns 0 for an absent
 * array, plus an indexed getter; single payloads are returned directly and are null when never
 * set.
 */
package nl.ixvodex.fews.pi.modifiers;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;

/**
 * Holds the data for a modifier.
 * It is built with the Builder, which accepts the different kinds of modifiers.
 */
public final class PiModifier {
	/**
	 * Shared Clasz instance for this type, created from the array constructor PiModifier[]::new.
	 */
	public static final Clasz<PiModifier> clasz = Clasz.get(PiModifier[]::new);
	private final String name;
	private final int modifierId;
	private final String systemActivityDescriptor;
	private final Properties userDefinedDescriptions;
	private final String modType;
	private final boolean enabled;
	private final String userId;
	/**
	 * Taken unchanged from the Builder constructor's creationTime argument.
	 */
	private final long
			  creationTime;
	private final Period period;
	private final long validTime;
	/**
	 * Array payloads are null when the matching Builder method was never called; the count getters
	 * treat null as an empty array.
	 */
	private final PiLocationAttributeModifier[] piLocationAttributeModifiers;
	private final PiTableRatingCurveModifier piTableRatingCurveModifier;
	private final PiTimeValueTimeSeriesModifier[] piTimeValueTimeSeriesModifiers;
	private final PiConstantValueTimeSeriesModifier[] piConstantValueTimeSeriesModifiers;
	private final PiModuleParameterModifiers piModuleParameterModifiers;
	private final PiMultipleModelParameterModifier piMultipleModelParameterModifier;
	private final PiTransformationRatingCurveModifier piTransformationRatingCurveModifier;
	private final PiTransformationTimeSeriesModifier[] piTransformationTimeSeriesModifiers;
	/**
	 * Unlike the other fields this one is not final; in the shown code only the constructor writes
	 * it, after the explicit null initializer.
	 */
	private PiQualityTimeSeriesModifier piQualityTimeSeriesModifier =null;

	/**
	 * Collects values in any order; each setter overwrites the previous value and returns the same
	 * Builder so calls can be chained. build may be called more than once, and each result shares
	 * the array references the Builder holds at that time.
	 */
	public static class Builder {
		/**
		 * Stays -1, with a null descriptor, unless primaryKeys is called.
		 */
		private int modifierId = -1;
		private String systemActivityDescriptor = null;
		private final String        name;
		private final Properties    userDefinedDescriptions;
		private final String        modType;
		private final String        userId;
		private final long          creationTime;
		private final boolean       enabled;
		private PiTableRatingCurveModifier tableRatingCurveModifier = null;
		private PiLocationAttributeModifier[] piLocationAttributeModifiers = null;
		private PiTimeValueTimeSeriesModifier[] piTimeValueTimeSeriesModifiers = null;
		private PiConstantValueTimeSeriesModifier[] piConstantValueTimeSeriesModifiers = null;
		private PiModuleParameterModifiers piModuleParameterModifiers = null;
		private PiMultipleModelParameterModifier piMultipleModelParameterModifier = null;
		private PiTransformationRatingCurveModifier piTransformationRatingCurveModifier = null;
		private PiTransformationTimeSeriesModifier[] piTransformationTimeSeriesModifier = null;
		private PiQualityTimeSeriesModifier piQualityTimeSeriesModifier = null;

		/**
		 * Defaults used when period or validTime is not called: an unrestricted period and the
		 * largest long value.
		 */
		private Period period = Period.ANY_TIME;
		private long validTime = Long.MAX_VALUE;

		/**
		 * Only these six values are required; every payload starts as null.
		 */
		public Builder(String name, Properties userDefinedDescriptions, String modType, String userId, long creationTime, boolean enabled) {
			this.name = name;
			this.userDefinedDescriptions = userDefinedDescriptions;
			this.modType = modType;
			this.userId = userId;
			this.creationTime = creationTime;
			this.enabled = enabled;
		}

		/**
		 * Sets the id and descriptor in one call, so they are updated as a pair.
		 */
		public Builder primaryKeys(int modifierId, String systemActivityDescriptor) {
			this.modifierId = modifierId;
			this.systemActivityDescriptor = systemActivityDescriptor;
			return this;
		}

		public Builder validTime(long validTime) {
			this.validTime = validTime;
			return this;
		}

		public Builder period(Period period) {
			this.period = period;
			return this;
		}
		public Builder piQualityTimeSeriesModifier(PiQualityTimeSeriesModifier piQualityTimeSeriesModifier) {
			this.piQualityTimeSeriesModifier = piQualityTimeSeriesModifier;
			return this;
		}
		public Builder piTransformationTimeSeriesModifier(PiTransformationTimeSeriesModifier[] piTransformationTimeSeriesModifier) {
			this.piTransformationTimeSeriesModifier = piTransformationTimeSeriesModifier;
			return this;
		}

		public Builder piTransformationRatingCurveModifier(PiTransformationRatingCurveModifier piTransformationRatingCurveModifier) {
			this.piTransformationRatingCurveModifier = piTransformationRatingCurveModifier;
			return this;
		}

		/**
		 * The only Builder getter; it returns the value last set, or null.
		 */
		public PiMultipleModelParameterModifier getPiMultipleModelParameterModifier() {
			return piMultipleModelParameterModifier;
		}

		public Builder piMultipleModelParametersModifier(PiMultipleModelParameterModifier piMultipleModelParameterModifier) {
			this.piMultipleModelParameterModifier = piMultipleModelParameterModifier;
			return this;
		}

		public Builder piModuleParameterModifier(PiModuleParameterModifiers piModuleParameterModifiers) {
			this.piModuleParameterModifiers = piModuleParameterModifiers;
			return this;
		}

		public Builder piTableRatingCurveModifier(PiTableRatingCurveModifier tableRatingCurveModifier) {
			this.tableRatingCurveModifier = tableRatingCurveModifier;
			return this;
		}

		public Builder timeValueTimeSeriesModifier(PiTimeValueTimeSeriesModifier[] piTimeValueTimeSeriesModifiers) {
			this.piTimeValueTimeSeriesModifiers = piTimeValueTimeSeriesModifiers;
			return this;
		}

		public Builder constantValueTimeSeriesModifier(PiConstantValueTimeSeriesModifier[] piConstantValueTimeSeriesModifiers) {
			this.piConstantValueTimeSeriesModifiers = piConstantValueTimeSeriesModifiers;
			return this;
		}

		public Builder locationAttributeModifiers(PiLocationAttributeModifier[] piLocationAttributeModifiers) {
			this.piLocationAttributeModifiers = piLocationAttributeModifiers;
			return this;
		}

		/**
		 * No checks are made here, so a modifier with no payload, or with several, is built as
		 * given.
		 */
		public PiModifier build() {
			return new PiModifier(this);
		}
	}

	/**
	 * Assigns each Builder field to the matching field. Array references are stored directly, so a
	 * later change to an array passed to the Builder shows through this modifier.
	 */
	private PiModifier(Builder builder) {
		name = builder.name;
		period = builder.period;
		validTime = builder.validTime;
		userDefinedDescriptions = builder.userDefinedDescriptions;
		modType = builder.modType;
		enabled = builder.enabled;
		userId = builder.userId;
		creationTime = builder.creationTime;
		piTableRatingCurveModifier = builder.tableRatingCurveModifier;
		piLocationAttributeModifiers = builder.piLocationAttributeModifiers;
		piTimeValueTimeSeriesModifiers = builder.piTimeValueTimeSeriesModifiers;
		piConstantValueTimeSeriesModifiers = builder.piConstantValueTimeSeriesModifiers;
		piModuleParameterModifiers = builder.piModuleParameterModifiers;
		systemActivityDescriptor = builder.systemActivityDescriptor;
		piTransformationRatingCurveModifier = builder.piTransformationRatingCurveModifier;
		piTransformationTimeSeriesModifiers = builder.piTransformationTimeSeriesModifier;
		piQualityTimeSeriesModifier = builder.piQualityTimeSeriesModifier;
		piMultipleModelParameterModifier = builder.piMultipleModelParameterModifier;
		modifierId = builder.modifierId;
	}

	/**
	 * Returns 0 when no location attribute array was set; e.g. an array of three entries gives 3,
	 * and the valid indexes for getPiLocationAttributeModifier are 0 to 2.
	 */
	public int getLocationAttributeModifiersCount() {
		return piLocationAttributeModifiers == null ? 0 : piLocationAttributeModifiers.length;
	}

	public int getTransformationTimeSeriesModifiersCount() {
		return piTransformationTimeSeriesModifiers == null ? 0 : piTransformationTimeSeriesModifiers.length;
	}

	public PiMultipleModelParameterModifier getPiMultipleModelParameterModifier() {
		return piMultipleModelParameterModifier;
	}

	/**
	 * No bounds or null check: an index outside 0 to count-1 throws ArrayIndexOutOfBoundsException
	 * and an absent array throws NullPointerException, so callers read the count first.
	 */
	public PiTransformationTimeSeriesModifier getPiTransformationTimeSeriesModifier(int i) {
		return piTransformationTimeSeriesModifiers[i];
	}

	public PiLocationAttributeModifier getPiLocationAttributeModifier(int i) {
		return piLocationAttributeModifiers[i];
	}

	public PiTableRatingCurveModifier getPiTableRatingCurveModifier() {
		return piTableRatingCurveModifier;
	}

	public PiQualityTimeSeriesModifier getPiQualityTimeSeriesModifier() {
		return piQualityTimeSeriesModifier;
	}

	public PiTransformationRatingCurveModifier getPiTransformationRatingCurveModifier() {
		return piTransformationRatingCurveModifier;
	}

	public PiModuleParameterModifiers getPiModuleParameterModifiers() {
		return piModuleParameterModifiers;
	}

	public int getPiTimeValueModifiersCount() {
		return piTimeValueTimeSeriesModifiers == null ? 0 : piTimeValueTimeSeriesModifiers.length;
	}

	/**
	 * Same contract as the other indexed getters: read getPiTimeValueModifiersCount first.
	 */
	public PiTimeValueTimeSeriesModifier getPiTimeValueTimeSeriesModifier(int i) {
		return piTimeValueTimeSeriesModifiers[i];
	}

	public int getPiConstantValueModifiersCount() {
		return piConstantValueTimeSeriesModifiers == null ? 0 : piConstantValueTimeSeriesModifiers.length;
	}

	public PiConstantValueTimeSeriesModifier getPiConstantValueTimeSeriesModifier(int i) {
		return piConstantValueTimeSeriesModifiers[i];
	}

	/**
	 * Long.MAX_VALUE unless validTime was set on the Builder.
	 */
	public long getValidTime() {
		return validTime;
	}

	/**
	 * Period.ANY_TIME unless period was set; a null passed to the Builder comes back as null.
	 */
	public Period getPeriod() {
		return period;
	}

	public String getName() {
		return name;
	}

	/**
	 * -1 when primaryKeys was never called.
	 */
	public int getModifierId() {
		return modifierId;
	}

	public String getSystemActivityDescriptor() {
		return systemActivityDescriptor;
	}

	public Properties getUserDefinedDescriptions() {
		return userDefinedDescriptions;
	}

	public String getModType() {
		return modType;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returned exactly as given to the Builder constructor.
	 */
	public long getCreationTime() {
		return creationTime;
	}


}
