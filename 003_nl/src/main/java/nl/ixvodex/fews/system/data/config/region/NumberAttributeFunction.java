/*
 * Compiles one configured attribute expression once in the constructor, then evaluates it many
 * times for a location at a time, a parameter, or both. There are three evaluation forms. Plain
 * numeric text or a variable-free formula becomes a constant. A lone %id% tag becomes a direct
 * attribute lookup. Any other text has its @id@ tags swapped for JEP variables named a, b, c and
 * so on, and is parsed once. Each evaluator writes attribute values into those shared JEP
 * variables and then reads jep.getValue(), so one instance must not be evaluated from two threads
 * at once. Configuration problems are logged and set the error flag, after which the evaluators
 * return NaN and the count and time queries answer as for a single time-independent value.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.nfunk.jep.JEP;
import org.nfunk.jep.Variable;

/**
 * Immutable after construction except for the JEP variable values, which every getNumber call
 * overwrites before evaluating.
 */
public final class NumberAttributeFunction {
    private static final Logger log = Logger.getLogger(NumberAttributeFunction.class);

    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final String expression;
    /**
     * True when TextUtils.isTagOnly sees the whole expression as one %...% tag. Such an expression
     * is resolved to a single attribute and never goes through JEP.
     */
    private final boolean simpleExpression;
    /**
     * Holds the parsed number for plain numeric text, or the JEP result for a formula without
     * tags. It is NaN in every other case, and it is only read when jepVariableAttributeDefs is
     * empty.
     */
    private final double constantValue;
    private final ConfigFile configFile;
    private final String entityFormat;
    private final Object[] entityArgs;

    /**
     * jepVariableAttributeDefs, jepVariableLocationRelations and jepVariables are parallel arrays
     * in which entry i belongs to the JEP variable named 'a' + i. A simple expression has one
     * entry in each of the first two arrays and leaves jepVariables null.
     */
    private final AttributeDef[] jepVariableAttributeDefs;
    private final LocationRelation[] jepVariableLocationRelations;
    private final Variable[] jepVariables;
    private final JEP jep;
    /**
     * Not final because translate, which runs inside the constructor's tag replacement, sets it
     * when a tag cannot be resolved.
     */
    private boolean error = false;

    public NumberAttributeFunction(final TaskRunDescriptor runningTaskRunDescriptor, final String expression, final ConfigFile configFile, final String entityFormat, final Object... entityArgs) {
        if (runningTaskRunDescriptor == null)
            throw new IllegalArgumentException("runningTaskRunDescriptor == null");
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
        this.expression = expression;
        this.configFile = configFile;
        this.entityFormat = entityFormat;
        this.entityArgs = entityArgs;

        // With no expression, every evaluator short-circuits to NaN and the count methods return
        // 1, so the remaining fields only need harmless defaults.
        if (expression == null) {
            jepVariableAttributeDefs = AttributeDef.EMPTY_ARRAY;
            jepVariableLocationRelations = LocationRelation.EMPTY_ARRAY;
            jepVariables = null;
            jep = null;
            simpleExpression = false;
            constantValue = Double.NaN;
            return;
        }

        // For example, "%area%" is simple, while "@area@ * 2" and "2.5" are not.
        simpleExpression = TextUtils.isTagOnly(expression, '%', '%');
        if (!simpleExpression) {
            // Non-tag text is first tried as a plain number, so "2.5" gives constantValue 2.5 with
            // empty arrays and no JEP instance. Text that does not parse falls through to the
            // formula path.
            final double value = TextUtils.tryParseDouble(expression, Double.NaN);
            if (!Double.isNaN(value)) {
                constantValue = value;
                jepVariableAttributeDefs = AttributeDef.EMPTY_ARRAY;
                jepVariableLocationRelations = LocationRelation.EMPTY_ARRAY;
                jepVariables = null;
                jep = null;
                return;
            }

        }

        if (simpleExpression) {
            constantValue = Double.NaN;
            // Strips the surrounding percent signs, so "%upstream:area%" becomes "upstream:area".
            String attributeId = expression.substring(1, expression.length() - 1);
            // The full id is looked up first. Only when it is unknown is it split at ':' into a
            // location relation and an attribute id, so "upstream:area" reads "area" through the
            // "upstream" relation. An id without a relation keeps LocationRelation.NONE.
            AttributeDef attributeDef = AttributeDefs.get(attributeId);
            LocationRelation locationRelation = LocationRelation.NONE;
            if (attributeDef == null) {
                final String relationId = TextUtils.leftFrom(attributeId, ':');
                if (relationId != null) {
                    locationRelation = LocationRelations.get(relationId);
                    if (locationRelation == null) {
                        // An unknown relation is fatal for this function. The arrays are left
                        // empty and the error flag makes every evaluator return NaN.
                        log.error("Location relation '" + relationId + '\'' + " in " + String.format(entityFormat, entityArgs) + " is not defined for any location\n" + configFile);
                        jepVariableAttributeDefs = AttributeDef.EMPTY_ARRAY;
                        jepVariableLocationRelations = LocationRelation.EMPTY_ARRAY;
                        jepVariables = null;
                        jep = null;
                        error = true;
                        return;
                    }
                    attributeId = TextUtils.rightFrom(attributeId, ':');
                    attributeDef = AttributeDefs.get(attributeId);
                }
            }

            if (attributeDef == null) {
                log.error("Attribute '" + attributeId + '\'' + " in " + String.format(entityFormat, entityArgs) + " is not defined for any location or parameter\n" + configFile);
                jepVariableAttributeDefs = AttributeDef.EMPTY_ARRAY;
                jepVariableLocationRelations = LocationRelation.EMPTY_ARRAY;
                jepVariables = null;
                jep = null;
                error = true;
                return;
            }
            final AttributeDef.Type type = attributeDef.getType();
            // Any type other than NUMBER or BOOLEAN is refused unless the whole expression text
            // contains '='. Here that text is the tag itself, so a text attribute is refused as a
            // simple expression unless its tag text contains '='.
            if (type != AttributeDef.Type.NUMBER && type != AttributeDef.Type.BOOLEAN && expression.indexOf('=') == -1) {
                log.error("Attribute '" + attributeId + '\'' + " in " + String.format(entityFormat, entityArgs) + " is a text attribute instead of a number attribute\n" + configFile);
                jepVariableAttributeDefs = AttributeDef.EMPTY_ARRAY;
                jepVariableLocationRelations = LocationRelation.EMPTY_ARRAY;
                jepVariables = null;
                jep = null;
                error = true;
                return;
            }
            // One-element arrays, which the simple-expression branches of getNumber read at index
            // 0.
            jepVariableAttributeDefs = new AttributeDef[]{attributeDef};
            jepVariableLocationRelations = new LocationRelation[]{ locationRelation};
            jepVariables = null;
            jep = null;
            return;
        }

        final List<AttributeDef> variableAttributeIndicesList = new ArrayList<>();
        final List<LocationRelation> variableLocationRelationsList = new ArrayList<>();
        final List<Variable> variableList = new ArrayList<>();

        // The field is set before tag replacement because translate registers each variable in
        // this JEP's symbol table.
        final JEP jep = this.jep = new JEP();

        final String formula;
        // For example, "@area@ * @factor@" becomes "a * b". The lists then hold area and factor at
        // indices 0 and 1, together with their relations and the JEP variables a and b.
        try {
            // every @attribute@ tag is replaced by a single-letter jep variable
            formula = TextUtils.replaceTags(expression, '@', '@',
                    tag -> translate(tag, entityFormat, entityArgs, configFile, expression, variableAttributeIndicesList, variableLocationRelationsList, variableList));
        } catch (final Exception e) {
            // The jep field was already assigned above and is kept, but the error flag stops any
            // evaluator from reaching it.
            error = true;
            log.error("Can not parse " + expression + " in " + String.format(entityFormat, entityArgs) + '\n' + configFile);
            jepVariableAttributeDefs = AttributeDef.EMPTY_ARRAY;
            jepVariableLocationRelations = LocationRelation.EMPTY_ARRAY;
            jepVariables = null;
            constantValue = Double.NaN;
            return;
        }
        // translate reports a bad tag by setting error and returning text instead of throwing, so
        // replacement completes and the failure is detected here, before parsing.
        if (error) {
            jepVariableAttributeDefs = AttributeDef.EMPTY_ARRAY;
            jepVariableLocationRelations = LocationRelation.EMPTY_ARRAY;
            jepVariables = null;
            constantValue = Double.NaN;
            return;
        }

        // The formula is parsed only once. Later calls just change variable values and
        // re-evaluate.
        jep.parseExpression(formula);
        // A JEP parse failure still fills the arrays below, but the error flag makes the
        // evaluators return NaN before they touch them.
        if (jep.hasError()) {
            log.error("Jep can not parse " + expression + " in " + String.format(entityFormat, entityArgs) + '\n' + jep.getErrorInfo() + '\n' + configFile);
            error = true;
        }

        jepVariableAttributeDefs = variableAttributeIndicesList.toArray(new AttributeDef[variableAttributeIndicesList.size()]);
        jepVariableLocationRelations = variableLocationRelationsList.toArray(new LocationRelation[variableLocationRelationsList.size()]);
        jepVariables = variableList.toArray(new Variable[variableList.size()]);
        // With no tags the formula cannot change, so it is evaluated once here; for example "2*3"
        // gives 6. A formula with variables is only evaluated per call.
        constantValue = variableList.isEmpty() ? jep.getValue() : Double.NaN;
    }

    /**
     * Resolves one @...@ tag in the same way as the simple-expression branch: full id first, then
     * relation:attribute. On success it appends the definition, relation and a new JEP variable to
     * the three parallel lists and returns the variable name to put in the formula. On failure it
     * logs, sets error and returns the id unchanged.
     */
    private String translate(final String attributeId, final String entityFormat,
                             final Object[] entityArgs,
                             final ConfigFile configFile,
                             final String expression,
                             final List<AttributeDef> variableAttributeIndicesList,
                             final List<LocationRelation> variableLocationRelationsList,
                             final List<Variable> variableList) {
        String attribute = attributeId;

        AttributeDef attributeDef = AttributeDefs.get(attribute);
        LocationRelation locationRelation = LocationRelation.NONE;
        if (attributeDef == null) {
            final String relationId = TextUtils.leftFrom(attributeId, ':');
            if (relationId != null) {
                locationRelation = LocationRelations.get(relationId);
                if (locationRelation == null) {
                    log.error("Location relation '" + relationId + '\'' + " in " + String.format(entityFormat, entityArgs) + " is not defined for any location\n" + configFile);
                    error = true;
                    return attributeId;
                }
                attribute = TextUtils.rightFrom(attributeId, ':');
                attributeDef = AttributeDefs.get(attribute);
            }

        }
        if (attributeDef == null) {
            log.error("Attribute '" + attribute + '\'' + " in " + String.format(entityFormat, entityArgs) + " is not defined for any location or parameter\n" + configFile);
            error = true;
            return attribute;
        }
        final AttributeDef.Type type = attributeDef.getType();
        if (type != AttributeDef.Type.NUMBER && type != AttributeDef.Type.BOOLEAN && expression.indexOf('=') == -1) {
            error = true;
            log.error("Attribute '" + attribute + '\'' + " in " + String.format(entityFormat, entityArgs) + " is a text attribute instead of a number attribute\n" + configFile);
            return attribute;
        }

        variableAttributeIndicesList.add(attributeDef);
        variableLocationRelationsList.add(locationRelation);
        // The name comes from the list size before adding, so the first tag gets "a", the second
        // "b", and so on, which keeps names aligned with list indices.
        final String varName = TextUtils.toString((char) ('a' + variableList.size()));
        // Starts as NaN until a getNumber call assigns a real value.
        final Variable var = jep.getSymbolTable().addVariable(varName, Double.NaN);
        variableList.add(var);
        return varName;
    }

    /**
     * Delegates to AttributeFunctionUtils using the variables' relations and definitions. With no
     * expression, or after an error, it reports one time, which matches the single Long.MIN_VALUE
     * returned by getTimes.
     */
    public int getTimeCount(final Location location) {
        if (expression == null)
            return 1;
        if (error)
            return 1;
        return AttributeFunctionUtils.getTimeCount(location, jepVariableLocationRelations, jepVariableAttributeDefs);
    }

    /**
     * Long.MIN_VALUE serves as the one time for results that do not vary over time.
     */
    public long[] getTimes(final Location location) {
        if (expression == null)
            return new long[]{ Long.MIN_VALUE };
        if (error)
            return new long[]{ Long.MIN_VALUE };
        return AttributeFunctionUtils.getTimes(location, jepVariableLocationRelations, jepVariableAttributeDefs);
    }

    /**
     * Delegates with the entity description and config file, which AttributeFunctionUtils can use
     * for its own messages. Null or failed functions report a single value.
     */
    public int getValueCount(final Location location, final long time) {
        if (expression == null)
            return 1;
        if (error)
            return 1;
        return AttributeFunctionUtils.getValueCount(location, jepVariableAttributeDefs, time, entityFormat, entityArgs, configFile);
    }

    /**
     * Checks are made in a fixed order: missing expression, error, constant (empty definitions),
     * simple lookup, and finally JEP evaluation. Each variable is filled from the attributes that
     * its relation selects for this location at this time.
     */
    public double getNumber(final Location location, final long time) {
        if (expression == null)
            return Double.NaN;
        if (error)
            return Double.NaN;
        final AttributeDef[] jepVariableAttributeDefs = this.jepVariableAttributeDefs;
        if (jepVariableAttributeDefs.length == 0)
            return constantValue;
        final TaskRunDescriptor runningTaskRunDescriptor = this.runningTaskRunDescriptor;
        if (simpleExpression)
            return AttributeFunctionUtils.getAttributes(location, this.jepVariableLocationRelations[0], time).getNumber(runningTaskRunDescriptor, jepVariableAttributeDefs[0]);

        final Variable[] jepVariables = this.jepVariables;
        final LocationRelation[] jepVariableLocationRelations = this.jepVariableLocationRelations;
        for (int i = 0; i < jepVariables.length; i++) {
            final Attributes attributes = AttributeFunctionUtils.getAttributes(location, jepVariableLocationRelations[i], time);
            final Variable variable = jepVariables[i];
            final AttributeDef attributeDef = jepVariableAttributeDefs[i];
            // Non-numeric variables exist only when the expression contains '='. They get a
            // string, and a missing text becomes "" so that JEP never receives null.
            if (attributeDef.getType() == AttributeDef.Type.TEXT)
                variable.setValue(ObjectUtils.defaultIfNull(attributes.getText(runningTaskRunDescriptor, attributeDef), ""));
            else
                variable.setValue(attributes.getNumber(runningTaskRunDescriptor, attributeDef));
        }
        assert !jep.hasError();
        return jep.getValue();
    }

    /**
     * Uses only the parameter's own attributes. Location relations are ignored here.
     */
    public double getNumber(final Parameter parameter) {
        if (expression == null)
            return Double.NaN;
        if (error)
            return Double.NaN;
        final AttributeDef[] jepVariableAttributeDefs = this.jepVariableAttributeDefs;
        if (jepVariableAttributeDefs.length == 0)
            return constantValue;

        final Attributes attributes = parameter.getAttributes();
        final TaskRunDescriptor runningTaskRunDescriptor = this.runningTaskRunDescriptor;
        // The simple result is narrowed to float before widening back to double, so 0.1 comes back
        // as about 0.10000000149011612.
        if (simpleExpression)
            return (float) attributes.getNumber(runningTaskRunDescriptor, jepVariableAttributeDefs[0]);

        final Variable[] jepVariables = this.jepVariables;
        for (int i = 0; i < jepVariables.length; i++) {
            final AttributeDef attributeDef = jepVariableAttributeDefs[i];
            final Variable variable = jepVariables[i];
            if (attributeDef.getType() == AttributeDef.Type.TEXT)
                variable.setValue(ObjectUtils.defaultIfNull(attributes.getText(runningTaskRunDescriptor, attributeDef), ""));
            else
                variable.setValue(attributes.getNumber(runningTaskRunDescriptor, attributeDef));
        }
        assert !jep.hasError();
        return jep.getValue();
    }

    /**
     * Each attribute is read from both the parameter and the location at the time, and the
     * location value wins when it is present. For example, a parameter value of 3.0 with a
     * location value of NaN gives 3.0. When both are present, a configuration error is logged but
     * the location value is still used.
     */
    public double getNumber(final Parameter parameter, final Location location, final long time) {
        if (expression == null)
            return Double.NaN;
        if (error)
            return Double.NaN;
        final AttributeDef[] jepVariableAttributeDefs = this.jepVariableAttributeDefs;
        if (jepVariableAttributeDefs.length == 0)
            return constantValue;

        final Variable[] jepVariables = this.jepVariables;
        final LocationRelation[] jepVariableLocationRelations = this.jepVariableLocationRelations;
        final TaskRunDescriptor runningTaskRunDescriptor = this.runningTaskRunDescriptor;
        if (simpleExpression) {
            final AttributeDef attributeDef = jepVariableAttributeDefs[0];
            final double parameterAttribute = parameter.getAttributes().getNumber(runningTaskRunDescriptor, attributeDef);
            // The relation applies only to the location side, because parameter attributes are not
            // reached through a relation.
            final double locationAttribute = AttributeFunctionUtils.getAttributes(location, jepVariableLocationRelations[0], time).getNumber(runningTaskRunDescriptor, attributeDef);
            if (!Double.isNaN(parameterAttribute) && !Double.isNaN(locationAttribute))
                log.error("Config.Error. Attribute " + attributeDef.getId() + " is available for parameter " + parameter.getId() + " AND location " + location.getId() + '\n' + configFile);
            return Double.isNaN(locationAttribute) ? parameterAttribute : locationAttribute;
        }

        for (int i = 0; i < jepVariables.length; i++) {
            final AttributeDef attributeDef = jepVariableAttributeDefs[i];
            final Attributes parameterAttributes = parameter.getAttributes();
            final Attributes locationAttributes = AttributeFunctionUtils.getAttributes(location, jepVariableLocationRelations[i], time);
            final Variable variable = jepVariables[i];
            if (attributeDef.getType() == AttributeDef.Type.TEXT) {
                final String parameterAttribute = parameterAttributes.getText(runningTaskRunDescriptor, attributeDef);
                final String locationAttribute = locationAttributes.getText(runningTaskRunDescriptor, attributeDef);
                if (parameterAttribute != null && locationAttribute != null)
                    log.error("Config.Error. Attribute " + attributeDef.getId() + " is available for parameter " + parameter.getId() + " AND location " + location.getId() + '\n' + configFile);
                // For text, null plays the role that NaN plays for numbers when choosing between
                // location and parameter values.
                final String value = locationAttribute == null ? parameterAttribute : locationAttribute;
                variable.setValue(ObjectUtils.defaultIfNull(value, ""));
            } else {
                double parameterAttribute = parameterAttributes.getNumber(runningTaskRunDescriptor, attributeDef);
                double locationAttribute = locationAttributes.getNumber(runningTaskRunDescriptor, attributeDef);
                if (!Double.isNaN(parameterAttribute) && !Double.isNaN(locationAttribute))
                    log.error("Config.Error. Attribute " + attributeDef.getId() + " is available for parameter " + parameter.getId() + " AND location " + location.getId() + '\n' + configFile);
                final double value = Double.isNaN(locationAttribute) ? parameterAttribute : locationAttribute;
                variable.setValue(value);
            }
        }
        // The message includes the expression, the ids involved and the JEP error info, to help
        // locate a failure when assertions are enabled.
        assert !jep.hasError():"Error in jep '" + expression+"', parameterId " + parameter.getId() + ", locationId " + location.getId() + ", errorInfo "+jep.getErrorInfo();
        return jep.getValue();
    }

    /**
     * A single-valued attribute ignores valueIndex and gives the same value for every index. A
     * multi-valued one is read at that index, so with three values, index 2 reads the third.
     */
    public double getNumber(final Parameter parameter, final int valueIndex) {
        if (expression == null)
            return Double.NaN;
        if (error)
            return Double.NaN;
        final AttributeDef[] jepVariableAttributeDefs = this.jepVariableAttributeDefs;
        if (jepVariableAttributeDefs.length == 0)
            return constantValue;

        final Attributes attributes = parameter.getAttributes();
        final TaskRunDescriptor runningTaskRunDescriptor = this.runningTaskRunDescriptor;
        if (simpleExpression) {
            final AttributeDef def = jepVariableAttributeDefs[0];
            // The value count is checked per definition, so single-valued and multi-valued
            // attributes can be mixed in one formula.
            final int valueCount = attributes.getValueCount(def);
            return valueCount == 1 ? attributes.getNumber(runningTaskRunDescriptor, def) : attributes.getNumber(runningTaskRunDescriptor, def, valueIndex);
        }

        final Variable[] jepVariables = this.jepVariables;
        for (int i = 0; i < jepVariables.length; i++) {
            final AttributeDef def = jepVariableAttributeDefs[i];
            final Variable variable = jepVariables[i];
            final int valueCount = attributes.getValueCount(def);
            if (def.getType() == AttributeDef.Type.TEXT)
                variable.setValue(ObjectUtils.defaultIfNull(valueCount == 1 ? attributes.getText(runningTaskRunDescriptor, def) : attributes.getText(runningTaskRunDescriptor, def, valueIndex), ""));
            else
                variable.setValue(valueCount == 1 ? attributes.getNumber(runningTaskRunDescriptor, def) : attributes.getNumber(runningTaskRunDescriptor, def, valueIndex));
        }
        assert !jep.hasError();
        return jep.getValue();
    }

    /**
     * Same indexing rule as the parameter variant, but the attributes are taken from the location,
     * through each variable's relation, at the given time.
     */
    public double getNumber(final Location location, final long time, final int valueIndex) {
        if (expression == null)
            return Double.NaN;
        if (error)
            return Double.NaN;
        final AttributeDef[] jepVariableAttributeDefs = this.jepVariableAttributeDefs;
        if (jepVariableAttributeDefs.length == 0)
            return constantValue;

        final LocationRelation[] jepVariableLocationRelations = this.jepVariableLocationRelations;
        final TaskRunDescriptor runningTaskRunDescriptor = this.runningTaskRunDescriptor;
        if (simpleExpression) {
            final AttributeDef def = jepVariableAttributeDefs[0];
            final Attributes attributes = AttributeFunctionUtils.getAttributes(location, jepVariableLocationRelations[0], time);
            final int valueCount = attributes.getValueCount(def);
            return valueCount == 1 ? attributes.getNumber(runningTaskRunDescriptor, def) : attributes.getNumber(runningTaskRunDescriptor, def, valueIndex);
        }

        final Variable[] jepVariables = this.jepVariables;
        for (int i = 0; i < jepVariables.length; i++) {
            final AttributeDef def = jepVariableAttributeDefs[i];
            final Attributes attributes = AttributeFunctionUtils.getAttributes(location, jepVariableLocationRelations[i], time);
            final Variable variable = jepVariables[i];
            final int valueCount = attributes.getValueCount(def);
            if (def.getType() == AttributeDef.Type.TEXT)
                variable.setValue(ObjectUtils.defaultIfNull(valueCount == 1 ? attributes.getText(runningTaskRunDescriptor, def) : attributes.getText(runningTaskRunDescriptor, def, valueIndex), ""));
            else
                variable.setValue(valueCount == 1 ? attributes.getNumber(runningTaskRunDescriptor, def) : attributes.getNumber(runningTaskRunDescriptor, def, valueIndex));
        }
        assert !jep.hasError();
        return jep.getValue();
    }

    /**
     * Combines the flags of the referenced attribute definitions. Constant, null and failed
     * functions have empty arrays, so they contribute whatever AttributeDef.getSourceFlags yields
     * for no definitions.
     */
    public int getSourceFlags() {
        return AttributeDef.getSourceFlags(jepVariableAttributeDefs);
    }

    /**
     * Bitwise OR over all functions. A null array gives 0 and null elements are skipped.
     */
    public static int getSourceFlags(final NumberAttributeFunction[] functions) {
        if (functions == null)
            return 0;
        int res = 0;
        for (final NumberAttributeFunction function : functions)
            if (function != null)
                res |= function.getSourceFlags();
        return res;
    }

    /**
     * Same OR over every row of a two-dimensional array, skipping null rows.
     */
    public static int getSourceFlags(final NumberAttributeFunction[][] functionArrays) {
        if (functionArrays == null)
            return 0;
        int res = 0;
        for (final NumberAttributeFunction[] functionArray : functionArrays)
            if (functionArray != null)
                res |= getSourceFlags(functionArray);
        return res;
    }

    /**
     * True after any logged configuration or parse problem, including one found inside translate.
     */
    public boolean isError() {
        return error;
    }

    @Override
    public String toString() {
        // Returns the expression as configured, including its tags. It is null when no expression
        // was given.
        return expression;
    }
}
