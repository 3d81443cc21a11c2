/*
 * Compiles an expression, in which location attribute ids stand between '@' signs, into a JEP
 * formula and evaluates it for a given location. The constructor replaces each tagged id with a
 * one-letter JEP variable and records that attribute's definition at the same index, so the two
 * arrays stay parallel. The count methods merge the period or value counts of all referenced
 * attributes, and the getNumber overloads copy attribute numbers into the variables before asking
 * JEP for the value. A null expression gives neutral results, and a set error flag makes the
 * methods return -1, null, 1 or NaN.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;
import org.nfunk.jep.JEP;
import org.nfunk.jep.Variable;

/**
 * Class to calculate a number based on the attributes of a location
 */
public class LocationNumberAttributeFunction {
    private static final Logger log = Logger.getLogger(LocationNumberAttributeFunction.class);

    private final String expression;
    private ConfigFile configFile;
    private String entityFormat;
    private Object[] entityArgs;

    /**
     * Parallel to jepVariables: entry i holds the attribute whose number is copied into variable
     * i. Both are null when the expression is null or translation fails.
     */
    private final LocationAttributeDef[] jepVariableAttributeDefs;
    private final Variable[] jepVariables;

    private final JEP jep;
    /**
     * Set from inside the translator as well as by the constructor, and checked first by every
     * evaluation method.
     */
    private boolean error = false;

    /**
     * entityFormat and entityArgs are only passed to String.format to name the owning entity in
     * error messages.
     */
    public LocationNumberAttributeFunction(String expression, ConfigFile configFile, String entityFormat, Object... entityArgs) {
        this.expression = expression;
        this.configFile = configFile;
        this.entityFormat = entityFormat;
        this.entityArgs = entityArgs;

        if (expression == null) {
            jepVariableAttributeDefs = null;
            jepVariables = null;
            jep = null;
        } else {
            final List<LocationAttributeDef> variableAttributeIndicesList = new ArrayList<LocationAttributeDef>();
            final List<Variable> variableList = new ArrayList<Variable>();

            // A one-element array, so the anonymous translator can advance the counter.
            final int[] index = {0};

            jep = new JEP();

            Translator translator = new Translator() {
                public String translate(String attributeId) throws ParseException {
                    LocationAttributeDef attributeDef = LocationAttributeDefs.get(attributeId);

                    if (attributeDef == null) {
                        // Returning the id unchanged lets the replacement carry on, so every bad
                        // attribute in the expression is logged, not just the first.
                        LocationNumberAttributeFunction.log.error("Attribute '" + attributeId + '\'' + " in " + String.format(entityFormat, entityArgs) + " is not defined for any location\n" + configFile);
                        error = true;
                        return attributeId;
                    }

                    LocationAttributeDef.Type type = attributeDef.getType();
                    if (type != LocationAttributeDef.Type.NUMBER) {
                        error = true;
                        LocationNumberAttributeFunction.log.error("Attribute '" + attributeId + '\'' + " in " + String.format(entityFormat, entityArgs) + " is a text attribute instead of a number attribute\n" + configFile);
                        return attributeId;
                    }

                    variableAttributeIndicesList.add(attributeDef);

                    // Variables are named by letter in order of translation: the first tag becomes
                    // "a" and the second "b".
                    char ch = (char) ('a' + index[0]++);
                    String varName = String.valueOf(ch);
                    // Starts as NaN; the getNumber methods overwrite it before each evaluation.
                    Variable var = jep.getSymbolTable().addVariable(varName, Double.NaN);
                    variableList.add(var);
                    return varName;
                }
            };

            String formula;
            try {
                formula = TextUtils.replaceTags(expression, '@', '@', translator);
            } catch (Exception e) {
                error = true;
                log.error("Can not parse " + expression + " in " + String.format(entityFormat, entityArgs) + '\n' + configFile);
                // jep is already assigned at this point, so only the two arrays are left to set
                // before returning.
                jepVariableAttributeDefs = null;
                jepVariables = null;
                return;
            }

            // The formula still holds raw attribute ids, so parsing it would only add a second,
            // confusing error.
            if (error) {
                jepVariableAttributeDefs = null;
                jepVariables = null;
                return;
            }

            // A JEP parse error still fills the arrays below, but the error flag keeps every
            // method from evaluating.
            jep.parseExpression(formula);
            if (jep.hasError()) {
                log.error("Jep can not parse " + expression + " in " + String.format(entityFormat, entityArgs) + '\n' +
                        jep.getErrorInfo() + '\n' + configFile);
                error = true;
            }

            jepVariableAttributeDefs = variableAttributeIndicesList.toArray(new LocationAttributeDef[variableAttributeIndicesList.size()]);
            jepVariables = variableList.toArray(new Variable[variableList.size()]);
        }
    }

    /**
     * Attributes without periods (count 0) are ignored; the first nonzero count is kept and the
     * others must match it. For counts 0, 3, 3 the result is 3; for 3, 2 a mismatch is logged and
     * 3 is returned.
     */
    public int getPeriodCount(Location location) {
        if (expression == null) return 0;
        if (error) return -1;

        int res = 0;

        LocationAttributes attributes = location.getAttributes();
        for (int i = 0; i < jepVariables.length; i++) {
            LocationAttributeDef def = jepVariableAttributeDefs[i];
            int count = attributes.getPeriodCount(def);
            if (count == 0) {
                // ignore
            } else if (res == 0 || res == count) {
                if (count > res)
                    res = count;
            } else {
                log.error("Period count off all attributes '" + def.getId() + '\'' + " in " + String.format(entityFormat, entityArgs) + " should be the same\n" + configFile);
            }
        }
        return res;
    }

    /**
     * Takes the periods of the first referenced attribute that has any, relying on the others
     * matching as getPeriodCount checks. Returns null when no attribute has periods.
     */
    public Period[] getPeriods(Location location) {
        if (expression == null) return null;
        if (error) return null;

        LocationAttributes attributes = location.getAttributes();
        for (int i = 0; i < jepVariables.length; i++) {
            LocationAttributeDef def = jepVariableAttributeDefs[i];
            int attributePeriodCount = attributes.getPeriodCount(def);
            if (attributePeriodCount > 0) {
                final Period[] periods = new Period[attributePeriodCount];
                for (int periodIndex = 0; periodIndex < attributePeriodCount; periodIndex++) {
                    periods[periodIndex] = attributes.getPeriod(def, periodIndex);
                }
                return periods;
            }
        }
        return null;
    }

    /**
     * Same merge rule as getPeriodCount, with 1 as the neutral count. For counts 1, 4, 4 the
     * result is 4; for 4, 5 a mismatch is logged and 4 is returned.
     */
    public int getValueCount(Location location) {
        if (expression == null) return 1;
        if (error) return 1;

        int res = 1;

        LocationAttributes attributes = location.getAttributes();
        for (int i = 0; i < jepVariables.length; i++) {
            LocationAttributeDef def = jepVariableAttributeDefs[i];
            int count = attributes.getValueCount(def);
            if (count == 1) {
                // ignore
            } else if (res == 1 || res == count) {
                if (count > res)
                    res = count;
            } else {
                log.error("Value count off all attributes '" + def.getId() + '\'' + " in " + String.format(entityFormat, entityArgs) + " should be the same\n" + configFile);
            }
        }
        return res;
    }

    /**
     * Like getValueCount(Location), but counts the values inside one period of each attribute.
     */
    public int getValueCount(Location location, int periodIndex) {
        if (expression == null) return 1;
        if (error) return 1;

        int res = 1;

        LocationAttributes attributes = location.getAttributes();
        for (int i = 0; i < jepVariables.length; i++) {
            LocationAttributeDef def = jepVariableAttributeDefs[i];
            int count = attributes.getValueCount(def, periodIndex);
            if (count == 1) {
                // ignore
            } else if (res == 1 || res == count) {
                if (count > res)
                    res = count;
            } else {
                log.error("Value count off all attributes '" + def.getId() + '\'' + " in " + String.format(entityFormat, entityArgs) + " should be the same\n" + configFile);
            }
        }
        return res;
    }

    /**
     * Uses each attribute's single number; the double result of JEP is narrowed to float.
     */
    public float getNumber(Location location) {
        if (expression == null) return Float.NaN;
        if (error) return Float.NaN;

        LocationAttributes attributes = location.getAttributes();
        for (int i = 0; i < jepVariables.length; i++) {
            float number = attributes.getNumber(jepVariableAttributeDefs[i]);
            jepVariables[i].setValue(new Double(number));
        }
        return (float) jep.getValue();
    }

    public float getNumber(Location location, int valueIndex) {
        if (expression == null) return Float.NaN;
        if (error) return Float.NaN;

        LocationAttributes attributes = location.getAttributes();
        for (int i = 0; i < jepVariables.length; i++) {
            LocationAttributeDef def = jepVariableAttributeDefs[i];

            int valueCount = attributes.getValueCount(def);
            // An attribute with one value is used at every valueIndex, so a scalar can be combined
            // with a list. If a has the single value 2 and b the values 1, 2, 3, then valueIndex 2
            // evaluates with a = 2 and b = 3.
            float number = valueCount == 1 ? attributes.getNumber(def) : attributes.getNumber(def, valueIndex);
            jepVariables[i].setValue(new Double(number));
        }
        return (float) jep.getValue();
    }

    public float getNumber(Location location, int periodIndex, int valueIndex) {
        if (expression == null) return Float.NaN;
        if (error) return Float.NaN;

        LocationAttributes attributes = location.getAttributes();
        for (int i = 0; i < jepVariables.length; i++) {
            LocationAttributeDef def = jepVariableAttributeDefs[i];

            // Attributes without periods use their location-wide values, and those with periods
            // use the values of periodIndex.
            int periodCount = attributes.getPeriodCount(def);
            int valueCount = periodCount == 0 ? attributes.getValueCount(def) : attributes.getValueCount(def, periodIndex);
            // A single value collapses the index to 0, broadcasting the value as in the
            // two-argument overload.
            int vi = valueCount == 1 ? 0 : valueIndex;
            float number = periodCount == 0 ? attributes.getNumber(def, vi) : attributes.getNumber(def, periodIndex, vi);
            jepVariables[i].setValue(new Double(number));
        }
        return (float) jep.getValue();
    }

    /**
     * Lets a caller detect a bad configuration right after construction, before asking for any
     * values.
     */
    public boolean isError() {
        return error;
    }

    /**
     * Returns the raw expression with its '@' tags, which is null when no expression was given.
     */
    public String toString() {
        return expression;
    }
}
