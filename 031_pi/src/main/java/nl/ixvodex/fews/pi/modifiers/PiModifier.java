/*
 * Holds one modifier: its name, owner, creation time, enabled flag, validity period and valid
 * time, and optional parts such as location attribute, rating curve, time series and module
 * parameter modifiers. Instances are made only through the nested Builder. The Builder constructor
 * takes the six mandatory values, the other Builder methods set optional fields and return the
 * same builder so calls can be chained, and build() passes the builder to the private constructor,
 * which copies each field. Array parts are read back through a count method and an index getter.
 */
package nl.ixvodex.fews.pi.modifiers;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;

public final class PiModifier {
    public static final Clasz<PiModifier> clasz = Clasz.get(PiModifier.class);
    private final String name;

    /**
     * Stays -1, with a null systemActivityDescriptor, unless the builder's primaryKeys was called.
     */
    private final int modifierId;
    private final String systemActivityDescriptor;

    private final Properties userDefinedDescriptions;
    private final String modType;
    private final boolean enabled;
    private final String userId;
    private final long creationTime;
    /**
     * If the builder's period and validTime were never called, these are Period.ANY_TIME and
     * Long.MAX_VALUE.
     */
    private final Period period;
    private final long validTime;

    /**
     * Each part is null when its builder method was never called. For array parts the count
     * methods then return 0, while the index getters throw a NullPointerException.
     */
    private final PiLocationAttributeModifier[] piLocationAttributeModifiers;
    private final PiTableRatingCurveModifier piTableRatingCurveModifier;
    private final PiTimeValueTimeSeriesModifier[] piTimeValueTimeSeriesModifiers;
    private final PiTypicalProfileTimeSeriesModifier[] piTypicalProfileTimeSeriesModifiers;
    private final PiConstantValueTimeSeriesModifier[] piConstantValueTimeSeriesModifiers;
    private final PiModuleParameterModifiers piModuleParameterModifiers;
    private final PiMultipleModelParameterModifier piMultipleModelParameterModifier;
    private final PiTransformationRatingCurveModifier piTransformationRatingCurveModifier;
    private final PiTransformationTimeSeriesModifier[] piTransformationTimeSeriesModifiers;
    private PiQualityTimeSeriesModifier[] piQualityTimeSeriesModifiers;

    /**
     * Collects mandatory values through its constructor and optional values through chained
     * methods, then build() freezes them into a PiModifier.
     */
    public final static class Builder {
        /**
         * -1 marks that primaryKeys was not called; build() passes it through unchanged.
         */
        private int modifierId = -1;
        private String systemActivityDescriptor = null;
        // mandatory
        private final String name;
        private final Properties userDefinedDescriptions;
        private final String modType;
        private final String userId;
        private final long creationTime;
        private final boolean enabled;
        // optional
        private PiTableRatingCurveModifier tableRatingCurveModifier = null;
        private PiLocationAttributeModifier[] piLocationAttributeModifiers = null;
        private PiTimeValueTimeSeriesModifier[] piTimeValueTimeSeriesModifiers = null;
        private PiTypicalProfileTimeSeriesModifier[] piTypicalProfileTimeSeriesModifiers = null;
        private PiConstantValueTimeSeriesModifier[] piConstantValueTimeSeriesModifiers = null;
        private PiModuleParameterModifiers piModuleParameterModifiers = null;
        private PiMultipleModelParameterModifier piMultipleModelParameterModifier = null;
        private PiTransformationRatingCurveModifier piTransformationRatingCurveModifier = null;
        private PiTransformationTimeSeriesModifier[] piTransformationTimeSeriesModifier = null;
        private PiQualityTimeSeriesModifier[] piQualityTimeSeriesModifiers = null;

        /**
         * Defaults used when period() or validTime() is not called.
         */
        private Period period = Period.ANY_TIME;
        private long validTime = Long.MAX_VALUE;


        /**
         * The argument order is name, descriptions, modType, userId, creationTime, enabled, and
         * each value goes to the field of the same name.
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
         * Sets both parts of the key in one call; a later call overwrites both.
         */
        public Builder primaryKeys(int id, String activity) {
            modifierId = id;
            systemActivityDescriptor = activity;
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

        /**
         * Stores the whole array; passing null clears any earlier value, so the modifier then
         * reports a count of 0.
         */
        public Builder piQualityTimeSeriesModifier(PiQualityTimeSeriesModifier[] piQualityTimeSeriesModifiers) {
            this.piQualityTimeSeriesModifiers = piQualityTimeSeriesModifiers;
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
         * Reads back the value last given to piMultipleModelParametersModifier, or null. It leaves
         * the builder unchanged and can be called before build().
         */
        public PiMultipleModelParameterModifier getPiMultipleModelParameterModifier() {
            return piMultipleModelParameterModifier;
        }

        public Builder piMultipleModelParametersModifier(PiMultipleModelParameterModifier piMultipleModelParameterModifier) {
            this.piMultipleModelParameterModifier = piMultipleModelParameterModifier;
            return this;
        }

        /**
         * A single object, not an array, unlike the time series parts.
         */
        public Builder piModuleParameterModifier(PiModuleParameterModifiers piModuleParameterModifiers) {
            this.piModuleParameterModifiers = piModuleParameterModifiers;
            return this;
        }

        public Builder piTableRatingCurveModifier(PiTableRatingCurveModifier tableRatingCurveModifier) {
            this.tableRatingCurveModifier = tableRatingCurveModifier;
            return this;
        }

        /**
         * Like the other array setters, this stores the array reference itself, so edits the
         * caller makes to the array later are visible through the built modifier.
         */
        public Builder timeValueTimeSeriesModifier(PiTimeValueTimeSeriesModifier[] piTimeValueTimeSeriesModifiers) {
            this.piTimeValueTimeSeriesModifiers = piTimeValueTimeSeriesModifiers;
            return this;
        }

        public Builder typicalProfileTimeSeriesModifier(PiTypicalProfileTimeSeriesModifier[] piTypicalProfileTimeSeriesModifiers) {
            this.piTypicalProfileTimeSeriesModifiers = piTypicalProfileTimeSeriesModifiers;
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
         * Each call creates a new PiModifier from the current builder state, so one builder can
         * yield several modifiers. These share the same part objects and arrays, because the
         * constructor assigns references.
         */
        public PiModifier build() {
            return new PiModifier(this);
        }
    }

    /**
     * Copies every builder field by reference. The builder field
     * piTransformationTimeSeriesModifier, singular, feeds the plural array field.
     */
    private PiModifier(Builder builder) {
        this.name = builder.name;
        this.period = builder.period;
        this.validTime = builder.validTime;
        this.userDefinedDescriptions = builder.userDefinedDescriptions;
        this.modType = builder.modType;
        this.enabled = builder.enabled;
        this.userId = builder.userId;
        this.creationTime = builder.creationTime;

        this.piTableRatingCurveModifier = builder.tableRatingCurveModifier;
        this.piLocationAttributeModifiers = builder.piLocationAttributeModifiers;
        this.piTimeValueTimeSeriesModifiers = builder.piTimeValueTimeSeriesModifiers;
        this.piTypicalProfileTimeSeriesModifiers = builder.piTypicalProfileTimeSeriesModifiers;
        this.piConstantValueTimeSeriesModifiers = builder.piConstantValueTimeSeriesModifiers;
        this.piModuleParameterModifiers = builder.piModuleParameterModifiers;

        this.systemActivityDescriptor = builder.systemActivityDescriptor;
        this.piTransformationRatingCurveModifier = builder.piTransformationRatingCurveModifier;
        this.piTransformationTimeSeriesModifiers = builder.piTransformationTimeSeriesModifier;
        this.piQualityTimeSeriesModifiers = builder.piQualityTimeSeriesModifiers;

        this.piMultipleModelParameterModifier = builder.piMultipleModelParameterModifier;
        this.modifierId = builder.modifierId;
    }

    /**
     * Counts treat a null array as empty. For example, a modifier built without
     * locationAttributeModifiers returns 0, and a loop from 0 to the count then never calls the
     * index getter.
     */
    public int getLocationAttributeModifiersCount() {
        if (piLocationAttributeModifiers == null) return 0;
        return piLocationAttributeModifiers.length;
    }

    public int getTransformationTimeSeriesModifiersCount() {
        if (piTransformationTimeSeriesModifiers == null) return 0;
        return piTransformationTimeSeriesModifiers.length;
    }

    public PiMultipleModelParameterModifier getPiMultipleModelParameterModifier() {
        return piMultipleModelParameterModifier;
    }

    /**
     * There is no bounds or null check here, so indexes must lie in 0 to count-1. Otherwise the
     * array access throws.
     */
    public PiTransformationTimeSeriesModifier getPiTransformationTimeSeriesModifier(int index) {
        return piTransformationTimeSeriesModifiers[index];
    }

    public PiLocationAttributeModifier getPiLocationAttributeModifier(int index) {
        return piLocationAttributeModifiers[index];
    }

    public PiTableRatingCurveModifier getPiTableRatingCurveModifier() {
        return piTableRatingCurveModifier;
    }

    public PiQualityTimeSeriesModifier getPiQualityTimeSeriesModifier(int index) {
        return piQualityTimeSeriesModifiers[index];
    }

    public PiTransformationRatingCurveModifier getPiTransformationRatingCurveModifier() {
        return piTransformationRatingCurveModifier;
    }

    public PiModuleParameterModifiers getPiModuleParameterModifiers() {
        return piModuleParameterModifiers;
    }

    /**
     * Use this as the loop bound for getPiTimeValueTimeSeriesModifier.
     */
    public int getPiTimeValueTimeSeriesModifiersCount() {
        if (piTimeValueTimeSeriesModifiers == null) return 0;
        return piTimeValueTimeSeriesModifiers.length;
    }

    public PiTimeValueTimeSeriesModifier getPiTimeValueTimeSeriesModifier(int index) {
        return piTimeValueTimeSeriesModifiers[index];
    }

    public int getPiTypicalProfileTimeSeriesModifiersCount() {
        if (piTypicalProfileTimeSeriesModifiers == null)return 0;
        return piTypicalProfileTimeSeriesModifiers.length;
    }

    public PiTypicalProfileTimeSeriesModifier getPiTypicalProfileTimeSeriesModifier(int index) {
        return piTypicalProfileTimeSeriesModifiers[index];
    }

    /**
     * Paired with getPiConstantValueTimeSeriesModifier below; the method names differ, but both
     * read the same array.
     */
    public int getPiConstantValueModifiersCount() {
        if (piConstantValueTimeSeriesModifiers == null)return 0;
        return piConstantValueTimeSeriesModifiers.length;
    }

    /**
     * Paired with getPiQualityTimeSeriesModifier.
     */
    public int getPiQualityTimeSeriesModifiersCount() {
        if (piQualityTimeSeriesModifiers == null)return 0;
        return piQualityTimeSeriesModifiers.length;
    }

    public PiConstantValueTimeSeriesModifier getPiConstantValueTimeSeriesModifier(int index) {
        return piConstantValueTimeSeriesModifiers[index];
    }

    /**
     * Long.MAX_VALUE when the builder's validTime was not called.
     */
    public long getValidTime() {
        return validTime;
    }

    public Period getPeriod() {
        return period;
    }

    public String getName() {
        return name;
    }

    /**
     * -1 when primaryKeys was not called on the builder.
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

    public long getCreationTime() {
        return creationTime;
    }
}
