/*
 * Evaluates a configured text template whose '@'-delimited tags name attributes, optionally
 * written as a location relation id, ':' and an attribute id, against parameters, qualifiers or
 * locations at a given time. The constructor parses the template once. It collects the referenced
 * AttributeDef and LocationRelation objects into two index-aligned arrays and sets the error flag
 * for any unknown name or parse failure. The count, time and hasValue methods pass those arrays to
 * AttributeFunctionUtils. Each getText overload parses the template again with its own Translator,
 * which reads the current values. Every public method first returns a fixed default when there is
 * no expression or error is set, and a getText call can itself set error, after which later calls
 * return those defaults.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public final class TextAttributeFunction implements MemorySizeProvider {

    /**
     * Computed once per class; getMemorySize adds the sizes of the referenced strings and arrays
     * on top of it.
     */
    private static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TextAttributeFunction.class);

    private static final Logger log = Logger.getLogger(TextAttributeFunction.class);

    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final String expression;
    /**
     * Set once by the constructor; when true, the getText overloads that check it read the single
     * attribute directly instead of parsing the template again.
     */
    private boolean simpleExpression;
    private final ConfigFile configFile;
    /**
     * The String.format pattern and arguments that name the configuration element owning this
     * function; they build every log message and are also passed to
     * AttributeFunctionUtils.getValueCount.
     */
    private final String entityFormat;
    private final Object[] entityArgs;

    /**
     * Holds the attribute for each collected tag in the order the translator saw them; the
     * relation for the same tag sits at the same index of varLocationRelations.
     */
    private final AttributeDef[] varAttributeDefs;
    private final LocationRelation[] varLocationRelations;
    /**
     * Not final: the constructor sets it, and so do the translators inside several getText methods
     * whenever a reference cannot be resolved.
     */
    private boolean error = false;

    /**
     * Requires a non-null descriptor that is either TaskRunDescriptor.NONE or in the RUNNING
     * state; a null expression leaves both arrays null, and then every getter returns its default.
     */
    public TextAttributeFunction(TaskRunDescriptor runningTaskRunDescriptor, String expression, ConfigFile configFile, String entityFormat, Object... entityArgs) {
        if (runningTaskRunDescriptor == null) {
            throw new IllegalArgumentException("runningTaskRunDescriptor == null");
        }
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE && runningTaskRunDescriptor.getStatus() != TaskRunStatus.RUNNING) {
            throw new IllegalArgumentException("runningTaskRunDescriptor != TaskRunDescriptor.NONE && runningTaskRunDescriptor.getStatus() != TaskRunStatus.RUNNING");
        }
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
        this.configFile = configFile;
        this.entityFormat = entityFormat;
        this.entityArgs = entityArgs;

        if (expression == null) {
            this.expression = null;
            varAttributeDefs = null;
            varLocationRelations = null;
            return;
        }
        final List<AttributeDef> varAttributeDefsList = new ArrayList<AttributeDef>();
        final List<LocationRelation> varLocationRelationsLists = new ArrayList<LocationRelation>();
        // This translator only gathers references: it returns each tag's own id, and the string
        // built by replaceTags is thrown away.
        Translator translator = new Translator() {
            public String getValue(String attributeId) {
                AttributeDef attributeDef = AttributeDefs.get(attributeId);
                LocationRelation locationRelation = LocationRelation.NONE;
                // An id that is not itself an attribute may be in 'relation:attribute' form; the
                // relation part must be defined, and the attribute part is then looked up on its
                // own.
                if (attributeDef == null) {
                    String relationId = TextUtils.leftFrom(attributeId, ':');
                    if (relationId != null) {
                        locationRelation = LocationRelations.get(relationId);
                        if (locationRelation == null) {
                            // Logging and flagging instead of throwing lets replaceTags go on, so
                            // every bad reference in the template gets reported.
                            log.error("Location relation '" + relationId + '\'' + " in " + String.format(entityFormat, entityArgs) + " is not defined for any location\n" + configFile);
                            error = true;
                            return attributeId;
                        }
                        attributeId = TextUtils.rightFrom(attributeId, ':');
                        attributeDef = AttributeDefs.get(attributeId);
                    }
                }
                if (attributeDef == null) {
                    log.error("Attribute '" + attributeId + '\'' + " in " + String.format(entityFormat, entityArgs) + " is not defined for any location or parameter\n" + configFile);
                    error = true;
                    return attributeId;
                }
                // Both lists grow together, which keeps the two arrays index-aligned; a plain
                // attribute tag is paired with LocationRelation.NONE.
                varAttributeDefsList.add(attributeDef);
                varLocationRelationsLists.add(locationRelation);
                return attributeId;
            }
        };
        try {
            TextUtils.replaceTags(expression, '@', '@', translator);
        } catch(Exception e) {
            log.error("Config.Error: Can not parse function "+expression+" in " +
                                         String.format(entityFormat, entityArgs) + '\n'+configFile);
            error = true;
        }
        varAttributeDefs = varAttributeDefsList.toArray(new AttributeDef[varAttributeDefsList.size()]);
        varLocationRelations = varLocationRelationsLists.toArray(new LocationRelation[varLocationRelationsLists.size()]);
        // The length check ensures that varAttributeDefs[0] and varLocationRelations[0], used by
        // the shortcut paths in getText, exist; TextUtils.isTagOnly must also accept the
        // expression with '%' delimiters.
        simpleExpression = varAttributeDefs.length == 1 && TextUtils.isTagOnly(expression, '%', '%');
        // Without any tags the template is constant text, so the '@@' escape is resolved once
        // here; for example, 'A@@B' is stored and later returned as 'A@B'.
        this.expression = varAttributeDefs.length == 0 ? TextUtils.replaceAll(expression, "@@", "@") : expression;
    }

    /**
     * Returns 1 for a missing or failed expression, so callers still handle exactly one result;
     * otherwise the count comes from the referenced attributes at this location.
     */
    public int getTimeCount(Location location) {
        if (expression == null) {
            return 1;
        }
        if (error) {
            return 1;
        }
        return AttributeFunctionUtils.getTimeCount(location, varLocationRelations, varAttributeDefs);
    }

    /**
     * The single Long.MIN_VALUE entry matches the count of 1 that getTimeCount returns in the same
     * two cases.
     */
    public long[] getTimes(Location location) {
        if (expression == null) {
            return new long[] { Long.MIN_VALUE };
        }
        if (error) {
            return new long[] { Long.MIN_VALUE };
        }
        return AttributeFunctionUtils.getTimes(location, varLocationRelations, varAttributeDefs);
    }

    /**
     * Only this delegating method passes entityFormat, entityArgs and configFile on to
     * AttributeFunctionUtils.
     */
    public int getValueCount(Location location, long time){
        if (expression == null) {
            return 1;
        }
        if (error) {
            return 1;
        }
        return AttributeFunctionUtils.getValueCount(location, varAttributeDefs, time, entityFormat, entityArgs, configFile);
    }

    /**
     * Unlike the count methods, a missing or failed expression reports that there is no value.
     */
    public boolean hasValue(Location location, long time){
        if (expression == null) {
            return false;
        }
        if (error) {
            return false;
        }
        return AttributeFunctionUtils.hasValue(location, varLocationRelations, varAttributeDefs, time);
    }

    /**
     * Reads the parameter's attributes directly, without the availability check that the qualifier
     * overload makes.
     */
    public String getText(Parameter parameter) {
        return getText(parameter.getAttributes());
    }

    /**
     * Returns null as soon as any referenced attribute is not available on the qualifier, so a
     * partly filled template is never produced.
     */
    public String getText(Qualifier qualifier) {
        if (expression == null) {
            return null;
        }
        for (AttributeDef varAttributeDef : varAttributeDefs) {
            if (!qualifier.getAttributes().isAvailable(varAttributeDef)) {
                return null;
            }
        }
        return getText(qualifier.getAttributes());
    }

    /**
     * Shared by the parameter and qualifier overloads. Tags resolve by plain attribute id only,
     * with no relation prefix. An unknown id is logged and kept as its own text, without setting
     * error.
     */
    private String getText(final Attributes attributes) {
        if (expression == null) {
            return null;
        }
        if (error) {
            return null;
        }
        if (varAttributeDefs.length == 0) {
            // The constructor already collapsed '@@' in constant text.
            return expression;
        }
        if (simpleExpression) {
            return attributes.getText(runningTaskRunDescriptor, varAttributeDefs[0]);
        }
        Translator translator = new Translator() {
            public String getValue(String attributeId) {
                AttributeDef attributeDef = AttributeDefs.get(attributeId);
                if (attributeDef != null) {
                    return attributes.getText(runningTaskRunDescriptor, attributeDef);
                } else {
                    log.error("Attribute '" + attributeId + '\'' + " in " + String.format(entityFormat, entityArgs) + " is not defined for any location or parameter\n" + configFile);
                    return attributeId;
                }
            }
        };
        try {
            // trimToNull turns a result that is empty after trimming into null.
            return TextUtils.trimToNull(TextUtils.replaceTags(expression, '@', '@', translator));
        } catch (ParseException e) {
            // The error check above means the constructor parsed this same expression without
            // failure, so a ParseException is unexpected here and is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads each tag from the location's attributes at the given time, following the tag's
     * relation prefix when one is present.
     */
    public String getText(final Location location, final long time) {
        if (expression == null) {
            return null;
        }
        if (error) {
            return null;
        }
        if (varAttributeDefs.length == 0) {
            return expression;
        }
        if (simpleExpression) {
            // The shortcut uses the relation that the constructor recorded for the single tag.
            return AttributeFunctionUtils.getAttributes(location, varLocationRelations[0], time).getText(runningTaskRunDescriptor, varAttributeDefs[0]);
        }
        Translator translator = new Translator() {
            public String getValue(String attributeId) {
                AttributeDef attributeDef = AttributeDefs.get(attributeId);
                LocationRelation locationRelation = LocationRelation.NONE;
                if (attributeDef == null) {
                    String relationId = TextUtils.leftFrom(attributeId, ':');
                    if (relationId != null) {
                        locationRelation = LocationRelations.get(relationId);
                        if (locationRelation == null) {
                            log.error("Location relation '" + relationId + '\'' + " in " + String.format(entityFormat, entityArgs) + " is not defined for any location\n" + configFile);
                            error = true;
                            return attributeId;
                        }
                        attributeId = TextUtils.rightFrom(attributeId, ':');
                        attributeDef = AttributeDefs.get(attributeId);
                        if (attributeDef == null) {
                            log.error("Attribute '" + attributeId + '\'' + " in " + String.format(entityFormat, entityArgs) + " is not defined for any location or parameter\n" + configFile);
                            error = true;
                            return attributeId;
                        }
                    }
                }
                Attributes attributes = AttributeFunctionUtils.getAttributes(location, locationRelation, time);
                if (attributes == null) {
                    log.error("Location '" + location + "', time '" + time + "', location relation '" + locationRelation + "'" +
                            " in " + String.format(entityFormat, entityArgs) + " not available\n" + configFile);
                    // A location with no attributes for this relation and time flags the whole
                    // function, so later calls for any location return the defaults.
                    error = true;
                    return attributeId;
                }
                return attributes.getText(runningTaskRunDescriptor, attributeDef);
            }
        };
        try {
            return TextUtils.trimToNull(TextUtils.replaceTags(expression, '@', '@', translator));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Relation-prefixed and plain attribute ids are read from the location at the given time. An
     * id with no attribute definition falls through to the parameter's attributes, where a second
     * lookup decides whether the tag is reported as invalid.
     */
    public String getText(final Parameter parameter, final Location location, final long time) {
        if (expression == null) {
            return null;
        }
        if (error) {
            return null;
        }
        Translator translator = new Translator() {
            public String getValue(String attributeId) {
                AttributeDef attributeDef = AttributeDefs.get(attributeId);
                LocationRelation locationRelation = LocationRelation.NONE;
                if (attributeDef == null) {
                    String relationId = TextUtils.leftFrom(attributeId, ':');
                    if (relationId != null) {
                        locationRelation = LocationRelations.get(relationId);
                        if (locationRelation == null) {
                            log.error("Location relation '" + relationId + '\'' + " in " + String.format(entityFormat, entityArgs) + " is not defined for any location\n" + configFile);
                            error = true;
                            return attributeId;
                        }
                        attributeId = TextUtils.rightFrom(attributeId, ':');
                        attributeDef = AttributeDefs.get(attributeId);
                    }
                }
                Attributes attributes;
                if (attributeDef == null) {
                    attributes = parameter.getAttributes();
                    attributeDef = AttributeDefs.get(attributeId);
                } else {
                    attributes = AttributeFunctionUtils.getAttributes(location, locationRelation, time);
                }
                if (attributeDef == null) {
                    log.error("Invalid attribute ID:'" + attributeId + "' in " + String.format(entityFormat, entityArgs) + '\n' + configFile);
                    error = true;
                    return attributeId;
                }
                if (attributes == null) {
                    log.error("Location '" + location + "', time '" + time + "', location relation '" + locationRelation + "'" +
                            " in " + String.format(entityFormat, entityArgs) + " not available\n" + configFile);
                    error = true;
                    return attributeId;
                }
                return attributes.getText(runningTaskRunDescriptor, attributeDef);
            }
        };
        try {
            return TextUtils.trimToNull(TextUtils.replaceTags(expression, '@', '@', translator));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Handles tags that carry a numeric suffix after the attribute id; attribute definitions
     * without an index are bound to valueIndex.
     */
    public String getText(Parameter parameter, final int valueIndex) {
        if (expression == null) {
            return null;
        }
        if (error) {
            return null;
        }
        final Attributes attributes = parameter.getAttributes();
        Translator translator = new Translator() {
            public String getValue(final String attributeId) {
                AttributeDef attributeDef = AttributeDefs.get(attributeId);
                if (attributeDef == null) {
                    // Splits the id at the position indexOfNotDigit returns: the left part is
                    // looked up as the attribute id, and the trimmed right part is the index text.
                    int col = TextUtils.indexOfNotDigit(attributeId);
                    String relationId = TextUtils.left(attributeId, col);
                    attributeDef = AttributeDefs.get(relationId);
                    if (attributeDef != null) {
                        int index = attributeDef.getIndex();
                        String adIndexString = TextUtils.trimToNull(TextUtils.right(attributeId, col));
                        if (attributeDef.getIndex() >= 0  &&
                                 adIndexString != null) {
                            TextUtils.tryParseInt(adIndexString);
                            attributeDef = new AttributeDef(attributeDef, index);
                        } else if (index < 0){
                            attributeDef = new AttributeDef(attributeDef, valueIndex);
                        }
                    }
                }
                // Reached when neither the whole id nor its split prefix names an attribute.
                if (attributeDef == null) {
                    log.error("Invalid attribute ID:'" + attributeId + "' in " + String.format(entityFormat, entityArgs) + '\n' + configFile);
                    error = true;
                    return attributeId;
                }

                return attributes.getText(runningTaskRunDescriptor, attributeDef);
            }
        };
        try {
            return TextUtils.trimToNull(TextUtils.replaceTags(expression, '@', '@', translator));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Combines both resolutions, first the 'relation:attribute' form and then the numeric-suffix
     * form, and reads the value from the location's attributes through the chosen relation at the
     * given time.
     */
    public String getText(final Location location, final long time, final int valueIndex){
        if (expression == null) {
            return null;
        }
        if (error) {
            return null;
        }
        Translator translator = new Translator() {
            public String getValue(String attributeId) {
                AttributeDef attributeDef = AttributeDefs.get(attributeId);
                LocationRelation locationRelation = LocationRelation.NONE;
                if (attributeDef == null) {
                    String relationId = TextUtils.leftFrom(attributeId, ':');
                    if (relationId != null) {
                        locationRelation = LocationRelations.get(relationId);
                        if (locationRelation == null) {
                            log.error("Location relation '" + relationId + '\'' + " in " + String.format(entityFormat, entityArgs) + " is not defined for any location\n" + configFile);
                            error = true;
                            return attributeId;
                        }
                        attributeId = TextUtils.rightFrom(attributeId, ':');
                        attributeDef = AttributeDefs.get(attributeId);
                    }
                }
                // After a relation prefix is stripped, attributeId holds only the remainder, so
                // the suffix split applies to that part.
                if (attributeDef == null) {
                    int col = TextUtils.indexOfNotDigit(attributeId);
                    String relationId = TextUtils.left(attributeId, col);
                    attributeDef = AttributeDefs.get(relationId);
                    if (attributeDef != null) {
                        int index = attributeDef.getIndex();
                        String adIndexString = TextUtils.trimToNull(TextUtils.right(attributeId, col));
                        if (attributeDef.getIndex() >= 0 &&
                                 adIndexString != null) {
                            TextUtils.tryParseInt(adIndexString);
                        } else if (index < 0){
                            attributeDef = new AttributeDef(attributeDef, valueIndex);
                        }
                    }
                }
                if (attributeDef == null) {
                    log.error("Invalid attribute ID:'" + attributeId + "' in " + String.format(entityFormat, entityArgs) + '\n' + configFile);
                    error = true;
                    return attributeId;
                }
                Attributes attributes = AttributeFunctionUtils.getAttributes(location, locationRelation, time);
                if (attributes == null) {
                    log.error("Location '" + location + "', time '" + time + "', location relation '" + locationRelation + "'" +
                            " in " + String.format(entityFormat, entityArgs) + " not available\n" + configFile);
                    error = true;
                    return attributeId;
                }
                return attributes.getText(runningTaskRunDescriptor, attributeDef);
            }
        };
        try {
            return TextUtils.trimToNull(TextUtils.replaceTags(expression, '@', '@', translator));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Can change from false to true after construction, because the getText translators also set
     * error.
     */
    public boolean isError() {
        return error;
    }

    @Override
    public String toString(){
        // Returns the stored template, with '@@' already collapsed when it has no tags, or null
        // when none was configured.
        return expression;
    }

    @Override
    public long getMemorySize(){
        long res = SHALLOW_MEMORY_SIZE;
        res += MemorySizeUtils.sizeOf(expression);
        res += MemorySizeUtils.sizeOf(entityFormat);
        res += MemorySizeUtils.getShallowSizeOf(entityArgs);
        res += MemorySizeUtils.getShallowSizeOf(varAttributeDefs);
        res += MemorySizeUtils.getShallowSizeOf(varLocationRelations);
        return res;
    }
}
