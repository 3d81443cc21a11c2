/*
 * Compiles a text template once, at construction, into literal pieces plus the attribute
 * definitions and location relations named by its @-delimited tags. It then fills the template on
 * demand from parameter, qualifier, location or module instance attributes. Each resolved tag is
 * replaced by a '\0' marker and the text is split on it, so literalParts[i] precedes the value of
 * tag i and one trailing literal follows the last tag. The three arrays stay parallel by tag
 * order. A tag-free template is returned as a constant; a null text or a failed tag makes each
 * evaluator give null, false, a count of 1 or one time-less time.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Compiles attribute text function.
 *
 */
@Immutable
public final class TextAttributeFunction implements MemorySizeProvider, None {
    private static final Logger log = LogManager.getLogger();

    public static final Clasz<TextAttributeFunction> clasz = Clasz.get(TextAttributeFunction.class);

    public static final TextAttributeFunction NONE = new TextAttributeFunction();

    private final TaskRunDescriptor runningTaskRunDescriptor;
    /**
     * Null for null text and for NONE. Tag-free text is stored with each "@@" collapsed to "@";
     * otherwise the original text is kept, and its length also sizes the output builders.
     */
    private final @Nullable String expression;
    /**
     * True when the whole text is one tag, which lets evaluators return that tag's value directly
     * without any literals.
     */
    private final boolean simpleExpression;
    private final ConfigFile configFile;
    /**
     * Passed on to tag parsing and value counting, and shown in error logs.
     */
    private final Object source;
    private final AttributeDef[] varAttributeDefs; // Array of variable attributes.
    private final LocationRelation[] varLocationRelations; // Attribute relations of the variable attributes
    /**
     * Holds one more entry than there are resolved tags for non-simple templates.
     */
    private final String[] literalParts;
    /**
     * Set only during construction, when a tag fails to resolve or tag replacement throws.
     */
    private boolean error = false;

    @NoneConstructor(ReferencesOtherNones.YES)
    private TextAttributeFunction() {
        this.runningTaskRunDescriptor = TaskRunDescriptor.NONE;
        this.expression = null;
        this.configFile = ConfigFile.NONE;
        this.source = "none";
        this.varAttributeDefs = Clasz.get(AttributeDef.class).emptyArray();
        this.varLocationRelations = Clasz.get(LocationRelation.class).emptyArray();
        this.literalParts = Clasz.strings.emptyArray();
        this.simpleExpression = false;
    }

    public TextAttributeFunction(final RegionConfig config, final TaskRunDescriptor runningTaskRunDescriptor, final String text,
                                 final ConfigFile configFile, final Object source) {
        this(config.getAttributeDefs(), config.getLocations().getRelations(), runningTaskRunDescriptor, text, configFile, source);
    }

    public TextAttributeFunction(final AttributeDefs defs, final LocationRelations relations,
                                 final TaskRunDescriptor runningTaskRunDescriptor, final String text,
                                 final ConfigFile configFile, final Object source) {
        // The running descriptor must be NONE or in RUNNING status; it is passed to every
        // attribute text lookup below.
        Arguments.require.notNull(defs).notNull(relations).notNull(runningTaskRunDescriptor).notNull(configFile).isTrue(runningTaskRunDescriptor.isNone() ||
                runningTaskRunDescriptor.getStatus() == TaskRunStatus.RUNNING);
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
        this.configFile = configFile;
        this.source = source;

        if (text == null) {
            this.expression = null;
            // Null text shares NONE's empty arrays and leaves expression null, so every evaluator
            // short-circuits.
            this.varAttributeDefs = NONE.varAttributeDefs;
            this.varLocationRelations = NONE.varLocationRelations;
            this.literalParts = NONE.literalParts;
            this.simpleExpression = false;

        } else {
            // A text that is a single tag skips replacement: the tag is parsed directly and
            // literalParts comes from splitting an empty string.
            this.simpleExpression = TextUtils.isTagOnly(text, '@', '@');
            final ArrayBuilder<AttributeDef> varAttributeDefsBuilder = AttributeDef.clasz.newArrayBuilder();
            final ArrayBuilder<LocationRelation> varLocationRelationsBuilder = LocationRelation.clasz.newArrayBuilder();
            String text2;
            if (simpleExpression) {
                final String tag = text.substring(1, text.length() - 1); // remove the @ signs
                parseTag(defs, relations, configFile, varAttributeDefsBuilder, varLocationRelationsBuilder, tag);
                text2 = "";
            } else {
                // Definitions and relations are appended in the order the translator is called.
                // The split below assumes this order matches the order of the '\0' markers in the
                // text.
                final Translator translator = tag -> parseTag(defs, relations, configFile, varAttributeDefsBuilder, varLocationRelationsBuilder, tag);
                try {
                    text2 = TextUtils.replaceTags(text, '@', '@', translator);
                } catch (Exception e) {
                    // Any exception during replacement marks the whole function as in error and
                    // leaves no literal text.
                    log.error("Config.Error: Can not parse function %s in %s%n%s", text, source, configFile, e);
                    text2 = "";
                    error = true;
                }
            }
            this.varAttributeDefs = varAttributeDefsBuilder.build();
            this.varLocationRelations = varLocationRelationsBuilder.build();
            // For example, "Gauge @NAME@ (@CODE@)" becomes "Gauge \0 (\0)", which gives the
            // literals "Gauge ", " (" and ")" for two tags.
            this.literalParts = TextUtils.split(text2, '\0');
            // When no attributes are used, text may contain @@ non-expressionParts
            assert simpleExpression || literalParts.length == varAttributeDefs.length + 1;
            // Only tag-free text has "@@" collapsed, so "a@@b" becomes "a@b"; every text evaluator
            // then returns that string as is.
            this.expression = varAttributeDefs.length == 0 ? TextUtils.replaceAll(text, "@@", "@") : text;
        }
    }

    /**
     * Resolves one tag to an attribute definition and the location relation it is read through. On
     * success both are appended at the same position and the '\0' marker is returned. On failure
     * error is set and the tag is returned @-wrapped, which leaves the text unchanged at that
     * spot.
     */
    private String parseTag(final AttributeDefs defs, final LocationRelations relations, final ConfigFile configFile,
                            final ArrayBuilder<AttributeDef> varAttributeDefsBuilder, final ArrayBuilder<LocationRelation> varLocationRelationsBuilder,
                            final String tag) {
        Box<AttributeDef, LocationRelation> input = AttributeFunctionUtils.parseTag(tag, defs, relations, configFile, source);
        if (input == null) {
            error = true;
            return String.format("@%s@", tag);
        } else {
            varAttributeDefsBuilder.add(input.getObject0());
            varLocationRelationsBuilder.add(input.getObject1());
            return "\0";
        }
    }

    public int getTimeCount(final Location location) {
        // Null or failed functions report one time-less slot. Otherwise the count is delegated
        // with the tag relations and definitions, even when there are no tags.
        if (expression == null) return 1;
        if (error) return 1;
        return AttributeFunctionUtils.getTimeCount(location, varLocationRelations, varAttributeDefs);
    }

    public long[] getTimes(final Location location) {
        // Long.MIN_VALUE marks the single time-less entry, matching the count of 1 that
        // getTimeCount reports.
        if (expression == null) return new long[]{Long.MIN_VALUE}; // time-less
        if (error) return new long[]{Long.MIN_VALUE}; // time-less
        return AttributeFunctionUtils.getTimes(location, varLocationRelations, varAttributeDefs);
    }

    public int getValueCount(final Location location, final long time) {
        if (expression == null) return 1;
        if (error) return 1;
        return AttributeFunctionUtils.getValueCount(location, varAttributeDefs, time, source, configFile);
    }

    public int getValueCount(final Parameter parameter) {
        if (expression == null) return 1;
        if (error) return 1;
        return AttributeFunctionUtils.getValueCount(parameter, varAttributeDefs, source, configFile);
    }

    /**
     * Unlike the counts, which report one, this reports no value at all for null or failed
     * functions.
     */
    public boolean hasValue(final Location location, final long time) {
        if (expression == null) return false;
        if (error) return false;
        return AttributeFunctionUtils.hasValue(location, varLocationRelations, varAttributeDefs, time);
    }

    /**
     * Reads every tag from the parameter's own attributes and ignores the location relations.
     */
    public @Nullable String getText(final Parameter parameter) {
        return TextUtils.toString(getCharSequence(parameter.getAttributes()));
    }

    /**
     * Stricter than the parameter variant: if any tag attribute is missing from the qualifier, the
     * result is null instead of a gap.
     */
    public @Nullable String getText(final Qualifier qualifier) {
        for (final AttributeDef attributeDef : varAttributeDefs) {
            if (!qualifier.getAttributes().isAvailable(attributeDef)) return null;
        }
        return TextUtils.toString(getCharSequence(qualifier.getAttributes()));
    }

    private @Nullable CharSequence getCharSequence(final Attributes attributes) {
        if (expression == null) return null;
        if (error) return null;
        if (varAttributeDefs.length == 0) return expression;
        if (simpleExpression) {
            return attributes.getTextAsCharSequence(runningTaskRunDescriptor, varAttributeDefs[0]);
        }
        final StringBuilder builder = new StringBuilder(expression.length());
        for (int i = 0; i < varAttributeDefs.length; i++) {
            builder.append(literalParts[i]);
            String text = attributes.getText(runningTaskRunDescriptor, varAttributeDefs[i]);
            if (text != null) builder.append(text);
        }
        builder.append(literalParts[literalParts.length - 1]);
        if (builder.isEmpty()) return null;
        return TextUtils.trimToNull(builder.toString());
    }

    /**
     * Uses the header's module instance as a third attribute source, alongside its parameter and
     * location.
     */
    public @Nullable String getText(final FewsTimeSeriesHeader header, final long time) {
        return getText(header.getParameter(), header.getLocation(), header.getModuleInstanceDescriptor(), time);
    }

    public @Nullable String getText(final Location location, final long time) {
        return TextUtils.toString(getCharSequence(location, time));
    }

    /**
     * Each tag is read from the attributes that AttributeFunctionUtils returns for the location,
     * that tag's relation and the given time.
     */
    private @Nullable CharSequence getCharSequence(final Location location, final long time) {
        if (expression == null) return null;
        if (error) return null;
        if (varAttributeDefs.length == 0) return expression;
        if (simpleExpression) {
            return AttributeFunctionUtils.getAttributes(location, varLocationRelations[0], time).
                    getTextAsCharSequence(runningTaskRunDescriptor, varAttributeDefs[0]);
        }
        // Fast path for one tag between two literals: a missing value gives null, and unlike the
        // general loop the result is not trimmed.
        if (literalParts.length == 2 && varAttributeDefs.length == 1) {
            final CharSequence text = AttributeFunctionUtils.getAttributes(location, varLocationRelations[0], time).
                    getTextAsCharSequence(runningTaskRunDescriptor, varAttributeDefs[0]);
            if (text == null) return null;
            return literalParts[0] + text + literalParts[1];
        }
        final StringBuilder builder = new StringBuilder(expression.length());
        boolean atLeastOne = false;
        for (int i = 0; i < varAttributeDefs.length; i++) {
            builder.append(literalParts[i]);
            CharSequence text = AttributeFunctionUtils.getAttributes(location, varLocationRelations[i], time).
                    getTextAsCharSequence(runningTaskRunDescriptor, varAttributeDefs[i]);
            if (text != null) {
                atLeastOne = true;
                builder.append(text);
            }
        }
        // Null when no tag produced a value, even if literals exist. For example, "Gauge @NAME@
        // (@CODE@)" with neither value gives null, not "Gauge ()".
        if (!atLeastOne) return null;
        builder.append(literalParts[literalParts.length - 1]);
        if (builder.isEmpty()) return null;
        return TextUtils.trimToNull(builder.toString());
    }

    /**
     * Reads from the parameter and location only, with no module instance and array index 0.
     */
    public @Nullable String getText(final Parameter parameter, final Location location, final long time) {
        return getText(parameter, location, ModuleInstanceDescriptor.NONE, time);
    }

    private @Nullable String getText(final Parameter parameter, final Location location, final ModuleInstanceDescriptor moduleInstanceDescriptor, final long time) {
        return TextUtils.toString(getCharSequence(parameter, location, moduleInstanceDescriptor, time, 0));
    }

    public @Nullable String getText(final Parameter parameter, final Location location, final long time, final int arrayIndexToUseWhenTimeSeriesHasArrayDimension) {
        return getText(parameter, location, ModuleInstanceDescriptor.NONE, time, arrayIndexToUseWhenTimeSeriesHasArrayDimension);
    }

    private @Nullable String getText(final Parameter parameter, final Location location, final ModuleInstanceDescriptor moduleInstanceDescriptor, final long time, final int arrayIndexToUseWhenTimeSeriesHasArrayDimension) {
        return TextUtils.toString(getCharSequence(parameter, location, moduleInstanceDescriptor, time, arrayIndexToUseWhenTimeSeriesHasArrayDimension));
    }

    /**
     * Like the location variant, except each tag draws on parameter, location and module instance
     * attributes together. Null comes back when none of the tags has a value.
     */
    private @Nullable CharSequence getCharSequence(final Parameter parameter, final Location location, final ModuleInstanceDescriptor moduleInstanceDescriptor, final long time, final int arrayIndexToUseWhenTimeSeriesHasArrayDimension) {
        if (expression == null) return null;
        if (error) return null;
        if (varAttributeDefs.length == 0) return expression;
        if (simpleExpression) {
            return getCharSequence(0, parameter, location, moduleInstanceDescriptor, time, arrayIndexToUseWhenTimeSeriesHasArrayDimension);
        }

        final StringBuilder builder = new StringBuilder(expression.length());
        boolean atLeastOne = false;
        for (int i = 0; i < varAttributeDefs.length; i++) {
            builder.append(literalParts[i]);
            CharSequence text = getCharSequence(i, parameter, location, moduleInstanceDescriptor, time, arrayIndexToUseWhenTimeSeriesHasArrayDimension);
            if (text != null) {
                atLeastOne = true;
                builder.append(text);
            }
        }
        if (!atLeastOne) return null;
        builder.append(literalParts[literalParts.length - 1]);
        if (builder.isEmpty()) return null;
        return TextUtils.trimToNull(builder.toString());
    }

    /**
     * Picks the value for tag i in the order location, parameter, module instance. The parameter
     * is asked only when it has that attribute; the other two are asked whenever their attributes
     * are available at all. More than one hit is logged as a configuration error but still
     * resolves: location "A" plus parameter "B" gives count 2, one log entry and "A".
     */
    private @Nullable CharSequence getCharSequence(final int attributeAndLocationIndex, final Parameter parameter,
                                                   final Location location, final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                   final long time, final int arrayIndexToUseWhenTimeSeriesHasArrayDimension) {
        final AttributeDef attributeDef = varAttributeDefs[attributeAndLocationIndex];
        final Attributes parameterAttributes = parameter.getAttributes();
        final Attributes effectiveLocationAttributes =
                AttributeFunctionUtils.getAttributes(location, varLocationRelations[attributeAndLocationIndex], time);
        final Attributes moduleInstanceAttributes = moduleInstanceDescriptor.getAttributes();

        final CharSequence parameterText = parameterAttributes.isAvailable(attributeDef) ? parameter.getAttributes().
                getTextAsCharSequence(runningTaskRunDescriptor, attributeDef, arrayIndexToUseWhenTimeSeriesHasArrayDimension) : null;
        final CharSequence locationText = effectiveLocationAttributes.isAvailable() ? effectiveLocationAttributes.
                getTextAsCharSequence(runningTaskRunDescriptor, attributeDef, arrayIndexToUseWhenTimeSeriesHasArrayDimension) : null;
        final CharSequence moduleInstanceText = moduleInstanceAttributes.isAvailable() ? moduleInstanceAttributes.
                getTextAsCharSequence(runningTaskRunDescriptor, attributeDef, arrayIndexToUseWhenTimeSeriesHasArrayDimension) : null;

        final int count = ((locationText != null ? 1 : 0) + (parameterText != null ? 1 : 0) + (moduleInstanceText != null ? 1 : 0));
        if (count == 0) return null;
        if (count != 1)
            log.error("Config.Error. Attribute %s available for parameter %s AND/OR location %s AND/OR moduleInstance %s%n%s",
                    attributeDef.getId(), parameter.getId(), location.getId(), moduleInstanceDescriptor.getId(), configFile);
        return locationText != null ? locationText : parameterText != null ? parameterText : moduleInstanceText;
    }

    /**
     * Reads from the parameter only; the array index is applied to array-valued attributes, and
     * the others use element 0. Missing values leave gaps, and null comes back when no tag has a
     * value. There is no simple-expression shortcut, so single-tag text also runs through the
     * literal loop.
     */
    public @Nullable String getText(final Parameter parameter, final int arrayIndexToUseWhenTimeSeriesHasArrayDimension) {
        if (expression == null) return null;
        if (error) return null;
        if (varAttributeDefs.length == 0) return expression;
        final Attributes attributes = parameter.getAttributes();
        final StringBuilder builder = new StringBuilder(expression.length());
        boolean atLeastOne = false;
        for (int i = 0; i < varAttributeDefs.length; i++) {
            builder.append(literalParts[i]);
            final AttributeDef attributeDef = varAttributeDefs[i];
            int value = attributes.isArray(attributeDef) ? arrayIndexToUseWhenTimeSeriesHasArrayDimension : 0;
            String text = attributes.getText(runningTaskRunDescriptor, attributeDef, value);
            if (text != null) {
                atLeastOne = true;
                builder.append(text);
            }
        }
        if (!atLeastOne) return null;
        builder.append(literalParts[literalParts.length - 1]);
        if (builder.isEmpty()) return null;
        return TextUtils.trimToNull(builder.toString());
    }

    public @Nullable String getText(final Location location, final long time, final int arrayIndexToUseWhenTimeSeriesHasArrayDimension) {
        return TextUtils.toString(getCharSequence(location, time, arrayIndexToUseWhenTimeSeriesHasArrayDimension));
    }

    /**
     * For non-null, error-free functions, a missing value becomes empty text instead of null. A
     * simple expression therefore gives "" and the single-tag path always returns a string; only
     * the multi-tag path can still end in null. The array index applies to array-valued attributes
     * only.
     */
    @Nullable CharSequence getCharSequence(final Location location, final long time, final int arrayIndexToUseWhenTimeSeriesHasArrayDimension) {
        if (expression == null) return null;
        if (error) return null;
        if (varAttributeDefs.length == 0) return expression;
        if (simpleExpression) {
            AttributeDef attributeDef = varAttributeDefs[0];
            Attributes attributes = AttributeFunctionUtils.getAttributes(location, varLocationRelations[0], time);
            int value = attributes.isArray(attributeDef) ? arrayIndexToUseWhenTimeSeriesHasArrayDimension : 0;
            CharSequence text = attributes.getTextAsCharSequence(runningTaskRunDescriptor, attributeDef, value);
            return ObjectUtils.defaultIfNull(text, "");
        }
        // The single-tag path places the value between literalParts[0] and literalParts[1] and
        // does not trim. For example, the literals "L=" and "" with a missing value give "L=".
        if (varAttributeDefs.length == 1) {
            AttributeDef attributeDef = varAttributeDefs[0];
            Attributes attributes = AttributeFunctionUtils.getAttributes(location, varLocationRelations[0], time);
            int value = attributes.isArray(attributeDef) ? arrayIndexToUseWhenTimeSeriesHasArrayDimension : 0;
            CharSequence text = attributes.getTextAsCharSequence(runningTaskRunDescriptor, attributeDef, value);
            CharSequence text2 = ObjectUtils.defaultIfNull(text, "");
            return literalParts[0] + text2 + literalParts[1];
        }
        final StringBuilder builder = new StringBuilder(expression.length());
        for (int i = 0; i < varAttributeDefs.length; i++) {
            builder.append(literalParts[i]);
            final AttributeDef attributeDef = varAttributeDefs[i];
            final Attributes attributes = AttributeFunctionUtils.getAttributes(location, varLocationRelations[i], time);
            final int value = attributes.isArray(attributeDef) ? arrayIndexToUseWhenTimeSeriesHasArrayDimension : 0;
            CharSequence text = attributes.getTextAsCharSequence(runningTaskRunDescriptor, attributeDef, value);
            if (text != null) {
                builder.append(text);
            }
        }
        builder.append(literalParts[literalParts.length - 1]);
        if (builder.isEmpty()) return null;
        return TextUtils.trimToNull(builder.toString());
    }

    public boolean isError() {
        return error;
    }

    public @Nullable String getExpression() {
        return expression;
    }

    @Override
    public String toString() {
        if (isNone()) return "none";
        assert expression != null;
        return expression;
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when this instance was already counted in the current measurement, so shared
        // functions are sized once.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(expression) +
                MemorySizeUtils.getShallowSizeOf(varAttributeDefs) +
                MemorySizeUtils.getShallowSizeOf(varLocationRelations);
    }

    /**
     * True when no tag resolved; this includes functions built from null text and texts whose tags
     * all failed to resolve.
     */
    public boolean isConstant() {
        return varAttributeDefs.length == 0;
    }

    public AttributeDef getFirstAttributeDef() {
        // AttributeDef.NONE is returned when there are no tags.
        if (varAttributeDefs.length == 0)
            return AttributeDef.NONE;
        return varAttributeDefs[0];
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
