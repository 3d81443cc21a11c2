package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TextAttributeFunction implements MemorySizeProvider {
    public static final Clasz<TextAttributeFunction> clasz = Clasz.get(TextAttributeFunction.class);

    private static final Logger log = LogManager.getLogger();

    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final String expression;
    private final boolean simpleExpression;
    private final ConfigFile configFile;
    private final String entityFormat;
    private final Object[] entityArgs;
    private final AttributeDef[] varAttributeDefs;
    private final LocationRelation[] varLocationRelations;
    private final String[] literalParts;
    private boolean error = false;

    public TextAttributeFunction(RegionConfig regionConfig, TaskRunDescriptor runningTaskRunDescriptor,
                                 String expression, ConfigFile configFile,
                                 String entityFormat, Object... entityArgs) {
        this(regionConfig.getAttributeDefs(), regionConfig.getLocations().getRelations(), runningTaskRunDescriptor,
                expression, configFile, entityFormat, entityArgs);
    }

    public TextAttributeFunction(AttributeDefs attributeDefs, LocationRelations locationRelations,
                                 TaskRunDescriptor runningTaskRunDescriptor,
                                 String expression, ConfigFile configFile,
                                 String entityFormat, Object... entityArgs) {
        Arguments.require.notNull(runningTaskRunDescriptor).isTrue(runningTaskRunDescriptor == TaskRunDescriptor.NONE
                || runningTaskRunDescriptor.getStatus() == TaskRunStatus.RUNNING);
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
        this.configFile = configFile;
        this.entityFormat = entityFormat;
        this.entityArgs = entityArgs;

        if (expression == null) {
            this.expression = null;
            this.varAttributeDefs = null;
            this.varLocationRelations = null;
            this.literalParts = null;
            this.simpleExpression = false;
            return;
        }
        this.simpleExpression = TextUtils.isTagOnly(expression, '@', '@');
        List<AttributeDef> attributeDefList = new ArrayList<AttributeDef>(1);
        List<LocationRelation> locationRelationList = new ArrayList<LocationRelation>(1);
        String expressionCopy;
        if (simpleExpression) {
            parseTag(attributeDefs, locationRelations, configFile, entityFormat, attributeDefList, locationRelationList,
                    expression.substring(1, expression.length() - 1), entityArgs);
            // dummy assigned for simple expressions
            expressionCopy = "";
        } else {
            Translator translator = s -> parseTag(attributeDefs, locationRelations, configFile, entityFormat,
                    attributeDefList, locationRelationList, s, entityArgs);
            try {
                expressionCopy = TextUtils.replaceTags(expression, '@', '@', translator);
            } catch (Exception e) {
                log.error("Config.Error: Can not parse function " + expression + " in " + String.format(entityFormat, entityArgs) + "\n" + configFile);
                expressionCopy = "";
                error = true;
            }
        }
        varAttributeDefs = (AttributeDef[]) AttributeDef.clasz.newArrayFrom(attributeDefList);
        varLocationRelations = (LocationRelation[]) LocationRelation.clasz.newArrayFrom(locationRelationList);
        literalParts = TextUtils.split(expressionCopy, '\u0000');//null character marks a replaced tag
        assert simpleExpression || literalParts.length == varAttributeDefs.length + 1;
        this.expression = varAttributeDefs.length == 0 ? TextUtils.replaceAll(expression, "@@", "@") : expression;
    }

    private String parseTag(AttributeDefs attributeDefs, LocationRelations locationRelations,
                            ConfigFile configFile, String entityFormat,
                            List<AttributeDef> attributeDefList, List<LocationRelation> locationRelationList,
                            String tag, Object[] entityArgs) {
        Box<AttributeDef, LocationRelation> box = AttributeFunctionUtils.parseTag(tag, attributeDefs,
                locationRelations, configFile, entityFormat, entityArgs);
        if (box == null) {
            error = true;
            return "@" + tag + "@";
        }
        attributeDefList.add(box.getObject0());
        locationRelationList.add(box.getObject1());
        return "\u0000";
    }

    public int getTimeCount(Location location) {
        if (expression == null) return 1;
        if (error) return 1;
        return AttributeFunctionUtils.getTimeCount(location, varLocationRelations, varAttributeDefs);
    }

    public long[] getTimes(Location location) {
        if (expression == null) return new long[]{Long.MIN_VALUE};
        if (error) return new long[]{Long.MIN_VALUE};
        return AttributeFunctionUtils.getTimes(location, varLocationRelations, varAttributeDefs);
    }

    public int getValueCount(Location location, long time) {
        if (expression == null) return 1;
        if (error) return 1;
        return AttributeFunctionUtils.getValueCount(location, varAttributeDefs, time, entityFormat, entityArgs, configFile);
    }

    public boolean hasValue(Location location, long time) {
        if (expression == null) return false;
        if (error) return false;
        return AttributeFunctionUtils.hasValue(location, varLocationRelations, varAttributeDefs, time);
    }

    public String getText(Parameter parameter) {
        return getText(parameter.getAttributes());
    }

    public String getText(Qualifier qualifier) {
        if (expression == null) return null;
        for (AttributeDef attributeDef : varAttributeDefs) {
            if (!qualifier.getAttributes().isAvailable(attributeDef)) return null;
        }
        return getText(qualifier.getAttributes());
    }

    private String getText(Attributes attributes) {
        if (expression == null) return null;
        if (error) return null;
        if (varAttributeDefs.length == 0) return expression;
        if (simpleExpression) {
            return attributes.getText(runningTaskRunDescriptor, varAttributeDefs[0]);
        } else {
            StringBuilder stringBuilder = new StringBuilder(expression.length());
            for (int i = 0; i < varAttributeDefs.length; i++) {
                stringBuilder.append(literalParts[i]);
                String string = attributes.getText(runningTaskRunDescriptor, varAttributeDefs[i]);
                if (string != null) stringBuilder.append(string);
            }
            stringBuilder.append(literalParts[literalParts.length - 1]);
            if (stringBuilder.length() == 0) return null;
            return TextUtils.trimToNull(stringBuilder.toString());
        }
    }

    public String getText(Location location, long time) {
        if (expression == null) return null;
        if (error) return null;
        if (varAttributeDefs.length == 0) return expression;
        if (simpleExpression) {
            Attributes attributes = AttributeFunctionUtils.getAttributes(location, varLocationRelations[0], time);
            return attributes.getText(runningTaskRunDescriptor, varAttributeDefs[0]);
        } else {
            StringBuilder stringBuilder = new StringBuilder(expression.length());
            for (int i = 0; i < varAttributeDefs.length; i++) {
                stringBuilder.append(literalParts[i]);
                Attributes attributes = AttributeFunctionUtils.getAttributes(location, varLocationRelations[i], time);
                String string = attributes.getText(runningTaskRunDescriptor, varAttributeDefs[i]);
                if (string != null) stringBuilder.append(string);
            }
            stringBuilder.append(literalParts[literalParts.length - 1]);
            if (stringBuilder.length() == 0) return null;
            return TextUtils.trimToNull(stringBuilder.toString());
        }
    }

    public String getText(Parameter parameter, Location location, long time) {
        return getText(parameter, location, time, 0);
    }

    public String getText(Parameter parameter, Location location, long time, int valueIndex) {
        if (expression == null) return null;
        if (error) return null;
        if (varAttributeDefs.length == 0) return expression;
        if (simpleExpression) {
            return getText(0, parameter, location, time, valueIndex);
        } else {
            StringBuilder stringBuilder = new StringBuilder(expression.length());
            for (int i = 0; i < varAttributeDefs.length; i++) {
                stringBuilder.append(literalParts[i]);
                String string = getText(i, parameter, location, time, valueIndex);
                if (string != null) stringBuilder.append(string);
            }
            stringBuilder.append(literalParts[literalParts.length - 1]);
            if (stringBuilder.length() == 0) return null;
            return TextUtils.trimToNull(stringBuilder.toString());
        }
    }

    private String getText(int i, Parameter parameter, Location location, long time, int valueIndex) {
        AttributeDef attributeDef = varAttributeDefs[i];
        Attributes attributes1 = parameter.getAttributes();
        Attributes attributes2 = AttributeFunctionUtils.getAttributes(location, varLocationRelations[i], time);
        String value1 = attributes1.isAvailable(attributeDef)
                ? parameter.getAttributes().getText(runningTaskRunDescriptor, attributeDef, valueIndex) : null;
        String value2 = attributes2.isAvailable()
                ? attributes2.getText(runningTaskRunDescriptor, attributeDef, valueIndex) : null;
        if (value1 == null && value2 == null) return null;
        else if (value1 == null) return value2;
        else if (value2 == null) return value1;
        else {
            log.error("Config.Error. Attribute " + attributeDef.getId()
                    + " available for parameter " + parameter.getId() + " AND location " + location.getId()
                    + "\n" + configFile);
            return value1;
        }
    }

    public String getText(Parameter parameter, int valueIndex) {
        if (expression == null) return null;
        if (error) return null;
        if (varAttributeDefs.length == 0) return expression;
        Attributes attributes = parameter.getAttributes();
        StringBuilder stringBuilder = new StringBuilder(expression.length());
        for (int i = 0; i < varAttributeDefs.length; i++) {
            stringBuilder.append(literalParts[i]);
            AttributeDef attributeDef = varAttributeDefs[i];
            int index = attributes.isArray(attributeDef) ? valueIndex : 0;
            String string = attributes.getText(runningTaskRunDescriptor, attributeDef, index);
            if (string != null) stringBuilder.append(string);
        }
        stringBuilder.append(literalParts[literalParts.length - 1]);
        if (stringBuilder.length() == 0) return null;
        return TextUtils.trimToNull(stringBuilder.toString());
    }

    public String getText(Location location, long time, int valueIndex) {
        if (expression == null) return null;
        if (error) return null;
        if (varAttributeDefs.length == 0) return expression;
        StringBuilder stringBuilder = new StringBuilder(expression.length());
        for (int i = 0; i < varAttributeDefs.length; i++) {
            stringBuilder.append(literalParts[i]);
            AttributeDef attributeDef = varAttributeDefs[i];
            Attributes attributes = AttributeFunctionUtils.getAttributes(location, varLocationRelations[i], time);
            int index = attributes.isArray(attributeDef) ? valueIndex : 0;
            String string = attributes.getText(runningTaskRunDescriptor, attributeDef, index);
            if (string != null) stringBuilder.append(string);
        }
        stringBuilder.append(literalParts[literalParts.length - 1]);
        if (stringBuilder.length() == 0) return null;
        return TextUtils.trimToNull(stringBuilder.toString());
    }

    public boolean isError() {
        return error;
    }

    public String getExpression() {
        return expression;
    }

    @Override
    public String toString() {
        return expression;
    }

    @Override
    public long getMemorySize() {
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(expression) +
                MemorySizeUtils.sizeOf(entityFormat) +
                MemorySizeUtils.getShallowSizeOf(entityArgs) +
                MemorySizeUtils.getShallowSizeOf(varAttributeDefs) +
                MemorySizeUtils.getShallowSizeOf(varLocationRelations);
    }

    /**
     * Check if function represents a constant value
     *
     * @return true if function does not contain references to parameter and/or location attributes
     */
    public boolean isConstant() {
        return varAttributeDefs.length == 0;
    }

}
