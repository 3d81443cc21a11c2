/*
 * Evaluates a configured boolean expression for locations and parameters. The constructor settles
 * the expression once into one of four states: absent (null), a constant from the literal true or
 * false, a reference to one boolean attribute optionally read through a location relation, or an
 * error after a failed parse. The getters check these states first. Absent and error states answer
 * false, a count of 1 or a single Long.MIN_VALUE time. A parsed reference is read through
 * AttributeFunctionUtils or a Parameter, using the running task run descriptor fixed at
 * construction.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class BooleanAttributeFunction implements None {

    public final static Clasz<BooleanAttributeFunction> clasz = Clasz.get(BooleanAttributeFunction.class);
    /**
     * This is the shared none instance; isNone tests identity with it, so any other instance never
     * reports none, even one with a null expression.
     */
    public final static BooleanAttributeFunction NONE = new BooleanAttributeFunction();
    
    private static final Logger log = LogManager.getLogger();

	//############################################################
    // Attributes
    //############################################################

    private final TaskRunDescriptor runningTaskRunDescriptor;

    /**
     * Null when nothing is configured; the getters then return false, 1 or a single Long.MIN_VALUE
     * time.
     */
    @Nullable    
    private final String expression;
    private final ConfigFile configFile;
    private final Object source;

    private final AttributeDef attributeDef;
    private final LocationRelation locationRelation;
	/**
	 * Set only for the literals true and false, in any letter case; null otherwise.
	 */
	@Nullable
    private final Boolean constantValue;
    /**
     * True only when a non-constant expression failed to parse into a boolean attribute.
     */
    private final boolean error;

    //############################################################
    // Construction
    //############################################################

    @NoneConstructor(ReferencesOtherNones.YES)
    private BooleanAttributeFunction() {
        // Every field takes its none counterpart, and error stays false.
        this.runningTaskRunDescriptor = TaskRunDescriptor.NONE;
        this.expression = null;
        this.configFile = ConfigFile.NONE;
        this.source = "none";
        this.attributeDef = AttributeDef.NONE;
        this.locationRelation = LocationRelation.NONE;
        this.constantValue = null;
        this.error = false;
    }

    /**
     * Takes the attribute definitions and location relations used for parsing from the region
     * config.
     */
    public BooleanAttributeFunction(final RegionConfig regionConfig, final TaskRunDescriptor runningTaskRunDescriptor, final String expression, final ConfigFile configFile, final Object source) {
        this(regionConfig.getAttributeDefs(), regionConfig.getLocations().getRelations(),
            runningTaskRunDescriptor, expression, configFile, source);
    }

    BooleanAttributeFunction(final AttributeDefs attributeDefs,
                             final LocationRelations relations,
                             final TaskRunDescriptor runningTaskRunDescriptor,
                             @Nullable final String expression,
                             final ConfigFile configFile,
                             Object source) {
        // The descriptor must be non-null and either none or in RUNNING status; it is passed to
        // each boolean attribute read.
        Arguments.require.notNull(runningTaskRunDescriptor).isTrue(
    			runningTaskRunDescriptor.isNone() || runningTaskRunDescriptor.getStatus() == TaskRunStatus.RUNNING);
		this.runningTaskRunDescriptor = runningTaskRunDescriptor;
    	this.configFile = configFile;
        this.source = source;

        // A missing expression returns early, with every final field set to its none or default
        // value.
        if (expression == null) {
            this.expression = null;
            attributeDef = AttributeDef.NONE;
            locationRelation = LocationRelation.NONE;
            constantValue = null;
            error = false;
            return;
        }

        this.expression = expression;

        // Matching ignores case but does not trim, so 'TRUE' becomes a constant while ' true' goes
        // on to tag parsing.
        if (expression.equalsIgnoreCase("true"))
            constantValue = true;
        else if (expression.equalsIgnoreCase("false"))
            constantValue = false;
        else
            constantValue = null;

        if (constantValue != null) {
            attributeDef = AttributeDef.NONE;
            locationRelation = LocationRelation.NONE;
            error = false;
            return;
        }

        final Box<AttributeDef, LocationRelation> defs = parseExpression(attributeDefs, relations, expression);
        // A failed parse is recorded in error instead of being thrown, so the getters keep
        // answering with defaults.
        if (defs == null) {
            error = true;
            this.attributeDef = AttributeDef.NONE;
            this.locationRelation = LocationRelation.NONE;
        } else {
            error = false;
            this.attributeDef = defs.getObject0();
            this.locationRelation = defs.getObject1();
        }
    }

    //############################################################
    // Parse Expression
    //############################################################

    @Nullable
    private Box<AttributeDef, LocationRelation> parseExpression(AttributeDefs attributeDefs, LocationRelations relations, String expression) {
		// Only an expression that is a single tag between '@' signs is accepted; anything else is
		// logged as a config error.
		if (!TextUtils.isTagOnly(expression, '@', '@')) {
			log.error("Config.Error: expression for %s can not be interpreted as a simple boolean value. Ensure the configured expression is " +
					"either 'true', 'false' or contains a single attribute tag starting and ending with '@'.", source);
			return null;
		}

		// Drops the first and last character, so '@flood@' yields the tag 'flood'.
		String tag = expression.substring(1, expression.length() - 1);
        Box<AttributeDef, LocationRelation> defs = AttributeFunctionUtils.parseTag(tag, attributeDefs, relations, configFile, source);

		// A null from parseTag is passed on as a failure.
		if (defs == null)
			return null;

		// Text, number and datetime attributes are rejected with a logged error.
		if (defs.getObject0().getType() != AttributeDef.Type.BOOLEAN) {
			log.error("Attribute '%s' in %s is a text, number or datetime attribute instead of a boolean attribute%n%s", tag, source, configFile);
			return null;
		}
		return defs;
    }

    //############################################################
    // Getters
    //############################################################


    public int getTimeCount(final Location location) {
        // Unlike getValueCount and getBoolean, a constant expression is not short-circuited here;
        // it reaches AttributeFunctionUtils with the none definition and relation.
        if (expression == null)
            return 1;
        if (error)
            return 1;
        return AttributeFunctionUtils.getTimeCount(location, new LocationRelation[]{locationRelation}, new AttributeDef[]{attributeDef});
    }

    /**
     * Absent and error states yield one Long.MIN_VALUE time, matching the count of 1 from
     * getTimeCount.
     */
    public long[] getTimes(final Location location) {
        if (expression == null)
            return new long[]{Long.MIN_VALUE};
        if (error)
            return new long[]{Long.MIN_VALUE};
        return AttributeFunctionUtils.getTimes(location, new LocationRelation[]{locationRelation}, new AttributeDef[]{attributeDef});
    }

    public int getValueCount(final Location location, final long time) {
        if (expression == null)
            return 1;
        if (error)
            return 1;
        if (constantValue != null)
            return 1;
        return AttributeFunctionUtils.getValueCount(location, new AttributeDef[]{attributeDef}, time, source, configFile);
    }

    public boolean getBoolean(final Location location, final long time) {
        if (expression == null)
            return false;
        if (error)
            return false;
        if (constantValue != null)
            return constantValue;
        // Looks up the attributes through the relation at that time, then reads them in the
        // helper, which maps null to false.
        final Attributes attributes = AttributeFunctionUtils.getAttributes(location, locationRelation, time);
        return getBoolean(location, attributes, runningTaskRunDescriptor, attributeDef);
    }

    public boolean getBoolean(final Location location, final long time, final int index) {
        if (expression == null)
            return false;
        if (error)
            return false;
        if (constantValue != null)
            return constantValue;
        final Attributes attributes = AttributeFunctionUtils.getAttributes(location, locationRelation, time);
        // Reads the indexed value directly, without the helper's multi-value handling; a null
        // value gives false.
        final Boolean result = attributes.getBoolean(runningTaskRunDescriptor, attributeDef, index);
        return result == null ? false : result;
    }

    public boolean getBoolean(final Parameter parameter) {
        if (expression == null)
            return false;
        if (error)
            return false;
        if (constantValue != null)
            return constantValue;
        // Reads the parameter's own attributes, with no relation or time involved.
        final Attributes attributes = parameter.getAttributes();
        return getBoolean(parameter, attributes, runningTaskRunDescriptor, attributeDef);
    }

    //############################################################
	// internals
	//############################################################

	private boolean getBoolean(Identifiable identifiable, Attributes attributes, TaskRunDescriptor runDescriptor, AttributeDef attributeDef) {
		// A missing value reads as false. If the read throws and the attribute holds an array, it
		// is logged as having multiple values and false is returned; otherwise the exception
		// propagates.
		try {
			final Boolean result = attributes.getBoolean(runDescriptor, attributeDef);
			return result == null ? false : result;
		} catch (Exception e) {
			if (!attributes.isArray(attributeDef))
				throw e;
			log.error("Config.Error: Attribute %s has multiple values for %s%n%s", attributeDef, identifiable, configFile);
			return false;
		}
	}

    //############################################################
    // true/false/None
    //############################################################

    public boolean isError() {
        return error;
    }

    public boolean isNone() {
        return this == NONE;
    }
}
