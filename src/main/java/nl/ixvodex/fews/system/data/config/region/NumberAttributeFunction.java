/*
 * Turns a configured numeric expression into one of three evaluable forms: a fixed constant, a
 * single @tag@ read straight from one attribute, or a JEP expression where each @tag@ becomes a
 * JEP variable named a, b, c and so on. All classification happens in the constructor, which fills
 * the parallel arrays of attribute definitions, location relations and JEP variables. Each
 * getNumber overload then reads attribute values from a location, a parameter or both and writes
 * them into the shared Variable objects before asking JEP for the value. Because of that, every
 * JEP evaluation depends on the variable values written just before it within the same call.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.nfunk.jep.JEP;
import org.nfunk.jep.Variable;

@Immutable
public final class NumberAttributeFunction implements MemorySizeProvider, None {
    private static final Logger log = LogManager.getLogger();

    public static final Clasz<NumberAttributeFunction> clasz = Clasz.get(NumberAttributeFunction.class);
    /**
     * Shared sentinel, recognised by identity in isNone. The other constructors reuse its empty
     * jepVariables array.
     */
    public static final NumberAttributeFunction NONE = new NumberAttributeFunction();
    private static final Clasz<Variable> VARIABLE_CLASZ = Clasz.get(Variable.class);


    private final TaskRunDescriptor runningTaskRunDescriptor;
    @Nullable
    private final String expression;
    private final boolean simpleExpression; //expression consisting of a single @tag@
    /**
     * Returned whenever jepVariableAttributeDefs is empty. It holds the literal or constructor
     * value, the once-evaluated result of a tag-free JEP expression, or NaN for a null expression
     * and for every error path.
     */
    private final double constantValue;
    private final ConfigFile configFile;
    private final Object source;


    /**
     * Index i of this array, jepVariableLocationRelations and jepVariables describe the same tag
     * occurrence. For a simple expression the first two hold one element while jepVariables stays
     * empty.
     */
    private final AttributeDef[] jepVariableAttributeDefs;
    private final LocationRelation[] jepVariableLocationRelations;
    private final Variable[] jepVariables;
    @Nullable
    private final JEP jep;
    /**
     * Not final because translate sets it from inside the replaceTags lambda while the constructor
     * is still running.
     */
    private boolean error = false;


    //for none
    @NoneConstructor(ReferencesOtherNones.YES)
    private NumberAttributeFunction() {
        this.runningTaskRunDescriptor = TaskRunDescriptor.NONE;
        this.expression = (null);
        this.configFile = (ConfigFile.NONE);
        this.source = "none";
        this.constantValue = Double.NaN;

        this.jepVariableAttributeDefs = Clasz.get(AttributeDef.class).emptyArray();
        this.jepVariableLocationRelations = Clasz.get(LocationRelation.class).emptyArray();
        // VARIABLE_CLASZ is not yet initialized while NONE is being constructed
        this.jepVariables = Clasz.get(Variable.class).emptyArray();
        this.jep = (null);
        this.simpleExpression = false;
    }


    /**
     * Builds a constant with no expression, so toString prints the number and every time or value
     * count is 1.
     */
    public NumberAttributeFunction(double value) {
        this.runningTaskRunDescriptor = TaskRunDescriptor.NONE;
        this.expression = (null);
        this.configFile = (ConfigFile.NONE);
        this.source = "constant";
        this.constantValue = value;

        this.jepVariableAttributeDefs = AttributeDef.clasz.emptyArray();
        this.jepVariableLocationRelations = LocationRelation.clasz.emptyArray();
        this.jepVariables = NONE.jepVariables;
        this.jep = null;
        this.simpleExpression = false;
    }


    public NumberAttributeFunction(RegionConfig regionConfig, TaskRunDescriptor runningTaskRunDescriptor, String expression, ConfigFile configFile, Object source) {
        this(regionConfig.getAttributeDefs(), regionConfig.getLocations().getRelations(), runningTaskRunDescriptor, expression, configFile, source);
    }


    /**
     * Classifies the expression in this order: null, numeric literal, single tag, full JEP
     * expression. Each branch returns after assigning all final fields.
     */
    public NumberAttributeFunction(AttributeDefs attributeDefs, LocationRelations locationRelations, TaskRunDescriptor runningTaskRunDescriptor, @Nullable String expression, ConfigFile configFile, Object source) {
        Arguments.require.notNull(runningTaskRunDescriptor);
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
        this.expression = expression;
        this.configFile = configFile;
        this.source = source;
        // With no expression, getNumber yields NaN, because the arrays are empty and constantValue
        // is NaN.
        if (expression == null) {
            this.jepVariableAttributeDefs = AttributeDef.clasz.emptyArray();
            this.jepVariableLocationRelations = LocationRelation.clasz.emptyArray();
            this.jepVariables = NONE.jepVariables;
            this.jep = null;
            this.simpleExpression = false;
            this.constantValue = Double.NaN;
            return;
        }
        // True when the whole expression is one tag delimited by '@', for example "@area@".
        simpleExpression = TextUtils.isTagOnly(expression, '@', '@');
        if (!simpleExpression) {
            // A plain number such as "2.5" is stored as constantValue 2.5, and no JEP instance is
            // created.
            double constant = TextUtils.tryParseDouble(expression, Double.NaN);
            if (!Double.isNaN(constant)) {
                this.constantValue = constant;
                this.jepVariableAttributeDefs = AttributeDef.clasz.emptyArray();
                this.jepVariableLocationRelations = LocationRelation.clasz.emptyArray();
                this.jepVariables = NONE.jepVariables;
                this.jep = null;
                return;
            }
        }
        if (simpleExpression) {
            this.constantValue = Double.NaN;
            // Strips the surrounding '@' characters, so "@area@" gives the tag "area".
            String tag = expression.substring(1, expression.length() - 1);
            Box<AttributeDef, LocationRelation> relationTuple = AttributeFunctionUtils.parseTag(tag, attributeDefs, locationRelations, configFile, source);
            // An unresolvable tag marks the function as an error. The empty arrays then make
            // getNumber return the NaN constantValue.
            if (relationTuple == null) {
                this.jepVariableAttributeDefs = AttributeDef.clasz.emptyArray();
                this.jepVariableLocationRelations = LocationRelation.clasz.emptyArray();
                this.jepVariables = NONE.jepVariables;
                this.jep = null;
                this.error = true;
                return;
            }
            final AttributeDef attributeDef = relationTuple.getObject0();
            final LocationRelation locationRelation = relationTuple.getObject1();
            final AttributeDef.Type attributeType = attributeDef.getType();
            // Only number and boolean attributes are accepted, unless the expression contains '='.
            // Any other type is logged and treated as an error.
            if ((attributeType != AttributeDef.Type.NUMBER && attributeType != AttributeDef.Type.BOOLEAN) && expression.indexOf('=') == -1) {
                log.error("Attribute '%s' in %s is a text or datetime attribute instead of a number attribute%n%s", tag, source, configFile);
                this.jepVariableAttributeDefs = AttributeDef.clasz.emptyArray();
                this.jepVariableLocationRelations = LocationRelation.clasz.emptyArray();
                this.jepVariables = NONE.jepVariables;
                this.jep = null;
                this.error = true;
                return;
            }
            // One attribute and one relation with no JEP variable. The simpleExpression branches
            // of getNumber read this attribute directly.
            this.jepVariableAttributeDefs = new AttributeDef[]{attributeDef};
            this.jepVariableLocationRelations = new LocationRelation[]{locationRelation};
            this.jepVariables = NONE.jepVariables;
            this.jep = null;
            return;
        }
        final ArrayBuilder<AttributeDef> attributeDefBuilder = AttributeDef.clasz.newArrayBuilder();
        final ArrayBuilder<LocationRelation> locationRelationBuilder = LocationRelation.clasz.newArrayBuilder();
        final ArrayBuilder<Variable> variableBuilder = VARIABLE_CLASZ.newArrayBuilder();
        // Created before the tags are replaced because translate registers each variable in this
        // JEP symbol table.
        this.jep = new JEP();
        String string;

        try {
            // Each tag is swapped for its variable name, so "@a1@ * 2 + @b1@" becomes "a * 2 + b",
            // and the builders grow in step.
            string = TextUtils.replaceTags(expression, '@', '@',
                tag -> translate(attributeDefs, locationRelations, tag, source, configFile, expression, attributeDefBuilder, locationRelationBuilder, variableBuilder));
        } catch (Exception e) {
            // Inside a running task run a parse failure is fatal. Without one it is only logged
            // and flagged. The jep field stays non-null in this case.
            if (!runningTaskRunDescriptor.isNone())
                throw new RuntimeException(String.format("Config.Error: Can not parse %s in %s%n%s", expression, source, configFile));
            error = true;
            log.error("Can not parse %s in %s%n%s", expression, source, configFile);
            this.jepVariableAttributeDefs = AttributeDef.clasz.emptyArray();
            this.jepVariableLocationRelations = LocationRelation.clasz.emptyArray();
            this.jepVariables = NONE.jepVariables;
            this.constantValue = Double.NaN;
            return;
        }

        // translate reports an unknown tag or a wrong attribute type through this flag rather than
        // by throwing.
        if (error) {
            this.jepVariableAttributeDefs = AttributeDef.clasz.emptyArray();
            this.jepVariableLocationRelations = LocationRelation.clasz.emptyArray();
            this.jepVariables = NONE.jepVariables;
            this.constantValue = Double.NaN;
            return;
        }
        jep.parseExpression(string);
        if (jep.hasError()) {
            log.error("Jep can not parse %s in %s%n%s%n%s", expression, source, jep.getErrorInfo(), configFile);
            this.jepVariableAttributeDefs = AttributeDef.clasz.emptyArray();
            this.jepVariableLocationRelations = LocationRelation.clasz.emptyArray();
            this.jepVariables = NONE.jepVariables;
            this.constantValue = Double.NaN;
            this.error = true;
            return;
        }
        this.jepVariableAttributeDefs = attributeDefBuilder.build();
        this.jepVariableLocationRelations = locationRelationBuilder.build();
        this.jepVariables = variableBuilder.build();

        // With no variables the expression is evaluated once here. For example "1+2" stores 3.0,
        // which getNumber then returns without touching JEP.
        this.constantValue = variableBuilder.isEmpty() ? jep.getValue() : Double.NaN;
    }

    /**
     * Resolves one tag and returns the replacement text. On failure it sets error and returns the
     * raw tag, and the constructor then abandons the expression. A tag that appears twice gets two
     * separate variables and two entries in each builder.
     */
    private String translate(AttributeDefs attributeDefs, LocationRelations locationRelations, String tag, Object source, ConfigFile configFile, String expression, ArrayBuilder<AttributeDef> attributeDefBuilder, ArrayBuilder<LocationRelation> locationRelationBuilder, ArrayBuilder<Variable> variableBuilder) {
        Box<AttributeDef, LocationRelation> relationTuple = AttributeFunctionUtils.parseTag(tag, attributeDefs, locationRelations, configFile, source);
        if (relationTuple == null) {
            error = true;
            return tag;
        }
        final AttributeDef attributeDef = relationTuple.getObject0();
        final LocationRelation locationRelation = relationTuple.getObject1();
        final AttributeDef.Type attributeType = attributeDef.getType();
        if (attributeType != AttributeDef.Type.NUMBER && attributeType != AttributeDef.Type.BOOLEAN && expression.indexOf('=') == -1) {
            error = true;
            log.error("Config.Error: Attribute '%s' in %s is a text or datetime attribute instead of a number attribute%n%s", tag, source, configFile);
            return tag;
        }
        attributeDefBuilder.add(attributeDef);
        locationRelationBuilder.add(locationRelation);

        // The n-th accepted tag gets the letter 'a' + (n - 1): the first is "a" and the third is
        // "c".
        final String variableName = TextUtils.toString((char) ('a' + variableBuilder.size()));
        assert jep != null;
        // Starts as NaN. The getNumber overloads overwrite it before every evaluation.
        variableBuilder.add(jep.getSymbolTable().addVariable(variableName, Double.NaN));
        return variableName;
    }


    /**
     * Null or erroneous expressions report a single time. Otherwise the count comes from the
     * attributes reached through the stored relations.
     */
    public int getTimeCount(Location location) {
        if (expression == null)
            return 1;
        if (error) return 1;
        return AttributeFunctionUtils.getTimeCount(location, jepVariableLocationRelations, jepVariableAttributeDefs);
    }


    /**
     * Matches getTimeCount: a single entry of Long.MIN_VALUE when there is nothing to look up.
     */
    public long[] getTimes(Location location) {
        if (expression == null)
            return new long[]{Long.MIN_VALUE};
        if (error)
            return new long[]{Long.MIN_VALUE};
        return AttributeFunctionUtils.getTimes(location, jepVariableLocationRelations, jepVariableAttributeDefs);
    }


    /**
     * Same fallback of 1 as getTimeCount. Otherwise the count comes from the stored attribute
     * definitions at the given time.
     */
    public int getValueCount(Location location, long time) {
        if (expression == null)
            return 1;
        if (error)
            return 1;
        return AttributeFunctionUtils.getValueCount(location, jepVariableAttributeDefs, time, source, configFile);
    }


    /**
     * Empty definitions cover constants, null expressions and every error path, and all of them
     * return constantValue.
     */
    public double getNumber(Location location, long time) {
        final AttributeDef[] defs = jepVariableAttributeDefs;
        if (defs.length == 0)
            return constantValue;
        final TaskRunDescriptor runningTaskRunDescriptor = this.runningTaskRunDescriptor;
        if (this.simpleExpression) {
            // Reads the single attribute from the location reached through the first relation at
            // the given time.
            return getNumber(location, AttributeFunctionUtils.getAttributes(location, jepVariableLocationRelations[0], time), runningTaskRunDescriptor, defs[0]);
        } else {
            final Variable[] vars = jepVariables;
            final LocationRelation[] relations = this.jepVariableLocationRelations;
            // Each variable reads its attribute through its own relation. Text attributes are
            // passed to JEP as strings and all others as numbers.
            for (int i = 0; i < vars.length; i++) {
                final Attributes attributes = AttributeFunctionUtils.getAttributes(location, relations[i], time);
                final Variable var = vars[i];
                final AttributeDef def = defs[i];
                if (def.getType() == AttributeDef.Type.TEXT)
                    var.setValue(getText(location, attributes, runningTaskRunDescriptor, def));
                else
                    var.setValue(getNumber(location, attributes, runningTaskRunDescriptor, def));
            }
            assert jep != null;
            assert !jep.hasError();
            return jep.getValue();
        }
    }

    /**
     * Like the location overload, but every attribute comes from the parameter itself, so no
     * location relation is used.
     */
    public double getNumber(Parameter parameter) {
        final AttributeDef[] defs = jepVariableAttributeDefs;
        if (defs.length == 0)
            return constantValue;
        final Attributes attributes = parameter.getAttributes();
        final TaskRunDescriptor runningTaskRunDescriptor = this.runningTaskRunDescriptor;
        if (this.simpleExpression) {
            return getNumber(parameter, attributes, runningTaskRunDescriptor, defs[0]);
        } else {
            final Variable[] vars = jepVariables;
            for (int i = 0; i < vars.length; i++) {
                final AttributeDef def = defs[i];

                final Variable var = vars[i];
                if (def.getType() == AttributeDef.Type.TEXT)
                    var.setValue(getText(parameter, attributes, runningTaskRunDescriptor, def));
                else
                    var.setValue(getNumber(parameter, attributes, runningTaskRunDescriptor, def));
            }
            assert jep != null;
            assert !jep.hasError();
            return jep.getValue();
        }
    }

    /**
     * Looks each attribute up on both the parameter and the location. The location value wins when
     * it is present. For example, parameter 3 with location NaN gives 3, and parameter 3 with
     * location 5 gives 5 and logs a configuration error.
     */
    public double getNumber(Parameter parameter, Location location, long time) {
        final AttributeDef[] defs = jepVariableAttributeDefs;
        if (defs.length == 0)
            return constantValue;
        final Variable[] vars = jepVariables;
        final LocationRelation[] relations = this.jepVariableLocationRelations;
        final TaskRunDescriptor runningTaskRunDescriptor = this.runningTaskRunDescriptor;

        if (this.simpleExpression) {
            AttributeDef def = defs[0];
            final double parameterValue = getNumber(parameter, parameter.getAttributes(), runningTaskRunDescriptor, def);
            final double locationValue = getNumber(location, AttributeFunctionUtils.getAttributes(location, relations[0], time), runningTaskRunDescriptor, def);
            if (!Double.isNaN(parameterValue) && !Double.isNaN(locationValue))
                log.error("Config.Error. Attribute %s is available for parameter %s AND location %s%n%s", def.getId(), parameter.getId(), location.getId(), configFile);
            return Double.isNaN(locationValue) ? parameterValue : locationValue;
        } else {
            for (int i = 0; i < vars.length; i++) {
                final AttributeDef def = defs[i];
                final Attributes parameterAttributes = parameter.getAttributes();
                final Attributes locationAttributes = AttributeFunctionUtils.getAttributes(location, relations[i], time);
                final Variable var = vars[i];
                if (def.getType() == AttributeDef.Type.TEXT) {
                    final String parameterValue = getText(parameter, parameterAttributes, runningTaskRunDescriptor, def);
                    final String locationValue = getText(location, locationAttributes, runningTaskRunDescriptor, def);
                    // An empty string counts as absent for text, just as NaN does for numbers.
                    if (!parameterValue.isEmpty() && !locationValue.isEmpty())
                        log.error("Config.Error. Attribute %s is available for parameter %s AND location %s%n%s", def.getId(), parameter.getId(), location.getId(), configFile);
                    var.setValue(locationValue.isEmpty() ? parameterValue : locationValue);
                } else {
                    final double parameterValue = getNumber(parameter, parameterAttributes, runningTaskRunDescriptor, def);
                    final double locationValue = getNumber(location, locationAttributes, runningTaskRunDescriptor, def);
                    if (!Double.isNaN(parameterValue) && !Double.isNaN(locationValue))
                        log.error("Config.Error. Attribute %s is available for parameter %s AND location %s%n%s", def.getId(), parameter.getId(), location.getId(), configFile);
                    var.setValue(Double.isNaN(locationValue) ? parameterValue : locationValue);
                }
            }
            assert jep != null;
            assert !jep.hasError(): String.format("Error in jep '%s', parameterId %s, locationId %s, errorInfo %s", expression, parameter.getId(), location.getId(), jep.getErrorInfo());
            return jep.getValue();
        }
    }


    /**
     * For array attributes valueIndex picks the element, while scalar attributes ignore it. Text
     * values that come back null become "".
     */
    public double getNumber(Parameter parameter, int valueIndex) {
        final AttributeDef[] jepVariableAttributeDefs = this.jepVariableAttributeDefs;
        if (jepVariableAttributeDefs.length == 0)
            return constantValue;
        final Attributes attributes = parameter.getAttributes();
        final TaskRunDescriptor runningTaskRunDescriptor = this.runningTaskRunDescriptor;
        if (this.simpleExpression) {
            final AttributeDef def = jepVariableAttributeDefs[0];
            return attributes.isArray(def) ?
                attributes.getNumber(runningTaskRunDescriptor, def, valueIndex) :
                attributes.getNumber(runningTaskRunDescriptor, def);
        } else {
            final Variable[] vars = this.jepVariables;
            for (int i = 0; i < vars.length; i++) {
                final AttributeDef def = jepVariableAttributeDefs[i];
                final Variable var = vars[i];
                if (def.getType() == AttributeDef.Type.TEXT)
                    var.setValue(ObjectUtils.defaultIfNull(attributes.isArray(def) ?
                        attributes.getText(runningTaskRunDescriptor, def, valueIndex) :
                        attributes.getText(runningTaskRunDescriptor, def), ""));
                else
                    var.setValue(attributes.isArray(def) ?
                        attributes.getNumber(runningTaskRunDescriptor, def, valueIndex) :
                        attributes.getNumber(runningTaskRunDescriptor, def));
            }
            assert jep != null;
            assert !jep.hasError();
            return jep.getValue();
        }
    }

    /**
     * Location variant of the indexed lookup, with each attribute reached through its own relation
     * at the given time.
     */
    public double getNumber(Location location, long time, int valueIndex) {
        final AttributeDef[] jepVariableAttributeDefs = this.jepVariableAttributeDefs;
        if (jepVariableAttributeDefs.length == 0)
            return constantValue;
        final LocationRelation[] jepVariableLocationRelations = this.jepVariableLocationRelations;
        final TaskRunDescriptor runningTaskRunDescriptor = this.runningTaskRunDescriptor;
        if (this.simpleExpression) {
            final AttributeDef def = jepVariableAttributeDefs[0];
            final Attributes attributes = AttributeFunctionUtils.getAttributes(location, jepVariableLocationRelations[0], time);
            return attributes.isArray(def) ?
                attributes.getNumber(runningTaskRunDescriptor, def, valueIndex) :
                attributes.getNumber(runningTaskRunDescriptor, def);
        } else {
            final Variable[] vars = this.jepVariables;
            for (int i = 0; i < vars.length; i++) {
                final AttributeDef def = jepVariableAttributeDefs[i];
                final Attributes attributes = AttributeFunctionUtils.getAttributes(location, jepVariableLocationRelations[i], time);
                final Variable var = vars[i];
                if (def.getType() == AttributeDef.Type.TEXT)
                    var.setValue(ObjectUtils.defaultIfNull(attributes.isArray(def) ?
                        attributes.getText(runningTaskRunDescriptor, def, valueIndex) :
                        attributes.getText(runningTaskRunDescriptor, def), ""));
                else
                    var.setValue(attributes.isArray(def) ?
                        attributes.getNumber(runningTaskRunDescriptor, def, valueIndex) :
                        attributes.getNumber(runningTaskRunDescriptor, def));
            }
            assert jep != null;
            assert !jep.hasError();
            return jep.getValue();
        }
    }


    /**
     * Combines the source flags of the attribute definitions this function reads.
     */
    private int getSourceFlags() {
        return AttributeDef.getSourceFlags(jepVariableAttributeDefs);
    }

    /**
     * ORs the flags of all functions and skips null entries. An empty array gives 0.
     */
    static int getSourceFlags(final NumberAttributeFunction[] funcs) {
        int flags = 0;
        for (final NumberAttributeFunction func : funcs) {
            if (func != null)
                flags |= func.getSourceFlags();
        }
        return flags;
    }


    public boolean isError() {
        return error;
    }


    /**
     * True as soon as one function reads an attribute that is not constant over all time at this
     * location. Functions without attribute definitions never count.
     */
    public static boolean isTimeDependent(NumberAttributeFunction[] attributeFunctions, Location location) {
        for (NumberAttributeFunction f : attributeFunctions) {
            if (f.isTimeDependent(location))
                return true;
        }
        return false;
    }

    private boolean isTimeDependent(Location location) {
        for (AttributeDef def : jepVariableAttributeDefs) {
            if (!location.isAttributeConstant(def, Period.ANY_TIME))
                return true;
        }
        return false;
    }


    /**
     * NONE prints "none" and the constant constructor prints its number. A null expression built
     * by the other constructors prints "NaN". Everything else prints the raw expression text.
     */
    @Override
    public String toString() {
        if (isNone())
            return "none";
        if (expression == null)
            return String.valueOf(constantValue);
        return expression;
    }

    /**
     * A failed lookup on an array attribute is logged as multiple values and yields "". Any other
     * failure is rethrown.
     */
    private String getText(Identifiable location, Attributes attributes, TaskRunDescriptor runningTaskRunDescriptor, AttributeDef def) {
        try {
            return TextUtils.defaultIfNull(attributes.getText(runningTaskRunDescriptor, def), "");
        } catch (Exception e) {
            if (attributes.isArray(def)) {
                log.error("Config.Error: Attribute %s has multiple values for %s%n%s", def, location, configFile);
                return "";
            }
            throw e;
        }
    }

    /**
     * Numeric twin of getText: a failed lookup on an array attribute yields NaN after logging, and
     * any other failure is rethrown.
     */
    private double getNumber(Identifiable location, Attributes attributes, TaskRunDescriptor runningTaskRunDescriptor, AttributeDef def) {
        try {
            return attributes.getNumber(runningTaskRunDescriptor, def);
        } catch (Exception e) {
            if (attributes.isArray(def)) {
                log.error("Config.Error: Attribute %s has multiple values for %s%n%s", def, location, configFile);
                return Double.NaN;
            }
            throw e;
        }
    }


    boolean isSimpleExpression() {
        return simpleExpression;
    }


    @Override
    public long getMemorySize() {
        // Counts each instance only once per measurement.
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        long size = clasz.getShallowMemorySize()
            + MemorySizeUtils.getShallowSizeOf(this.jepVariableAttributeDefs)
            + MemorySizeUtils.getShallowSizeOf(this.jepVariableLocationRelations)
            + MemorySizeUtils.sizeOf(this.jepVariables);
        // Adds a fixed amount whenever a JEP instance exists, including the error paths taken
        // after it was created.
        if (jep != null)
            size += 59392;
        return size;
    }


    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
