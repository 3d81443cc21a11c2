/*
 * Reads qualifier rows from a dBase table reader, following a QualifiersResourceSequence that maps
 * id, name, short name, description, parent id, group and attribute columns through expression
 * functions. The constructor prepares the attribute definitions and the date format. parse then
 * binds the reader, builds the column functions against it and turns each row into a Qualifier
 * appended to the caller's qualifierSet. Groups are created on first use, and parent ids are
 * stored in a caller map. Every column consulted is recorded as column info, which
 * getTabularConfigFileInfo returns together with the ids produced by non-simple id expressions.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.QualifiersResourceSequence;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class QualifiersResourceParser {

    private static final Logger log = LogManager.getLogger();

    private final ConfigFile qualifiersConfigFile, csvFile;
    private final QualifiersResourceSequence sequence;
    private final AttributeDefs attributeDefs;
    private final PersistentIds persistentIds;

    private final AttributeDef[] attributeDefArray;
    private final FastDateFormat dateFormat;

    /**
     * Stays null until parse assigns it. initDbfFunctions and createTextFunction assert it is set.
     */
    @Nullable private DBaseFileReader dBaseFileReader = null;
    /**
     * Every function is NONE until initDbfFunctions replaces it, and NONE stands for a column the
     * config does not map.
     */
    private DbaseTextFunction idDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction nameDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction shortNameDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction descriptionDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction parentIdDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction groupDbfFunction = DbaseTextFunction.NONE;
    /**
     * The attribute function arrays stay empty until initDbfFunctions sizes them to
     * attributeDefArray. Index i in each array belongs to attributeDefArray[i].
     */
    private DbaseTextFunction[] attributeDbfTextFunctions = DbaseTextFunction.clasz.emptyArray();
    private DbaseNumberFunction[] attributeDbfNumberFunctions = DbaseNumberFunction.clasz.emptyArray();
    private DbaseBooleanFunction[] attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.emptyArray();
    private DbaseDateTimeFunction[] attributeDbfDateTimeFunctions = DbaseDateTimeFunction.clasz.emptyArray();

    /**
     * Collects column info from createTextFunction, the synthetic expression entries and
     * createDbfFunctions. All of it is built once in getTabularConfigFileInfo.
     */
    private final ArrayBuilder<TabularConfigFileColumnInfo> columnInfos = TabularConfigFileColumnInfo.clasz.newArrayBuilder();
    private final ArrayBuilder<String>  expressionIds = Clasz.strings.newArrayBuilder();

    QualifiersResourceParser(
            final ConfigFile configFile,
            final ConfigFile csvFile,
            final QualifiersResourceSequence sequence,
            final AttributeDefs attributeDefs,
            final PersistentIds persistentIds) throws Exception {

        this.qualifiersConfigFile = configFile;
        this.csvFile = csvFile;
        this.sequence = sequence;
        this.attributeDefs = attributeDefs;
        this.persistentIds = persistentIds;

        // Builds the attribute definitions from the config's attributes sequence against the
        // shared attributeDefs. Their order fixes the index used by the four attribute function
        // arrays.
        this.attributeDefArray = AttributeUtils.createAttributeDefs(
                4, attributeDefs, sequence.getAttributesSequence(),
                new HashSet<>(), configFile, "qualifiers");

        // The configured offset is used as the time zone when present, otherwise GMT. The pattern
        // falls back to yyyyMMdd when none is given. Both feed the date-time attribute functions.
        final TimeZone timeZone = sequence.getTimeZoneOffset() != null ?
                CastorUtils.createTimeZoneFromCastor(null, sequence.getTimeZoneOffset(), configFile) : TimeZoneUtils.GMT;
        this.dateFormat = FastDateFormat.getInstance(
                TextUtils.intern(sequence.getDateTimePattern(), "yyyyMMdd"), timeZone, Locale.US, null);

    }

    public void parse(final DBaseFileReader dBaseFileReader,
                      final EntrySet<Qualifier> qualifierSet,
                      final Map<Qualifier, String> qualifierParentId,
                      final EntrySet<QualifierGroup> qualifierGroups,
                      final Deduplicator deduplicator) throws IOException {

        // The reader must be stored before initDbfFunctions, because every function is created
        // against it.
        this.dBaseFileReader = dBaseFileReader;
        this.initDbfFunctions();

        // Entries already in the set before this table are told apart from this table's rows. For
        // example, with 10 earlier entries, a duplicate whose existing index is 4 came from
        // another file, while one at index 12 repeats within this table.
        final int previousSize = qualifierSet.size();
        while (dBaseFileReader.next()) {
            this.readQualifier(qualifierSet, previousSize, qualifierParentId, qualifierGroups, deduplicator);
        }

    }

    private void readQualifier(
            final EntrySet<Qualifier> qualifierSet,
            final int previousSize,
            final Map<Qualifier, String> qualifierParentId,
            final EntrySet<QualifierGroup> qualifierGroups,
            final Deduplicator deduplicator) throws IOException {

        final String id = TextUtils.intern(this.idDbfFunction.readText());
        // A null id skips the row without any message.
        if (id == null) return;

        // Ids longer than 64 by TextUtils.getUtfLen are logged and the row is dropped before
        // anything is registered.
        if (TextUtils.getUtfLen(id) > 64) {
            log.error(
                    "Config.Error: Qualifier id %s contains more than 64 characters/bytes. %n%s%n%s",
                    id, this.dBaseFileReader, this.qualifiersConfigFile);
            return;
        }

        if (!this.idDbfFunction.isSimpleExpression()) {
            this.expressionIds.add(id);
        }
        // map registers the id, and the getPersistentId call below reads the value for it. The
        // order of these two calls must stay as it is.
        this.persistentIds.map(id);

        // Missing values fall back in a chain: the name to the id, the short name to the name (so
        // to the id when both are missing), and the description to an empty string.
        final String name = TextUtils.intern(this.nameDbfFunction.readText(), id);
        final String shortName = TextUtils.intern(this.shortNameDbfFunction.readText(), name);
        final String description = TextUtils.intern(this.descriptionDbfFunction.readText(), "");

        final QualifierGroup group = this.readGroup(qualifierGroups);

        final Attributes attributes = new Attributes(this.attributeDefs, AttributeModifiers.NONE);
        // The index is the set size before extend, so it equals the qualifier's position once it
        // is added.
        final Qualifier qualifier = new Qualifier(
                id, this.persistentIds.getPersistentId(), qualifierSet.size(),
                name, shortName, description, group, attributes,
                this.csvFile, this.persistentIds.getConfigFile());
        try {
            // extend comes first. On a duplicate id it throws DuplicateException, so attributes
            // and the parent id of the rejected row are never parsed.
            qualifierSet.extend(qualifier);
            AttributeUtils.parseAttributes(
                    attributes, 0, this.attributeDefArray,
                    this.attributeDbfTextFunctions,
                    this.attributeDbfNumberFunctions,
                    this.attributeDbfBooleanFunctions,
                    this.attributeDbfDateTimeFunctions,
                    deduplicator);
            this.parseParentId(qualifierParentId, qualifier);
        } catch (final DuplicateException e) {
            final Qualifier existingEntry = (Qualifier) e.getExistingValue();
            // An existing index below previousSize means the earlier definition came from another
            // file. Otherwise the id repeats within this table.
            if (existingEntry.getIndex() < previousSize) {
                log.error("Config.Error: qualifier id %s read from %s already defined in %s",
                        existingEntry.getId(), this.dBaseFileReader, existingEntry.getConfigFile());
            } else {
                log.error("Config.Error: Duplicate qualifier id %s%n%s%n%s",
                        id, this.qualifiersConfigFile, this.dBaseFileReader);
            }
        }
    }

    private QualifierGroup readGroup(final EntrySet<QualifierGroup> qualifierGroups) throws IOException {
        final String id = this.groupDbfFunction.readText();
        // Rows without a group value fall into the shared NONE group.
        if (id == null) return QualifierGroup.NONE;

        final QualifierGroup existing = qualifierGroups.get(id);
        if (existing != null) return existing;

        // A new group takes the current size as its index. Adding it to the set lets later rows
        // with the same id reuse it through get.
        final QualifierGroup group = new QualifierGroup(id, qualifierGroups.size());
        qualifierGroups.extend(group);
        return group;
    }

    private void parseParentId(final Map<Qualifier, String> qualifierParentId, final Qualifier qualifier) throws IOException {
        final String parentId = this.parentIdDbfFunction.readText();
        // Without a parent id nothing is recorded, so the qualifier has no map entry.
        if (parentId == null) return;

        // A qualifier naming itself as parent is logged and no parent is recorded.
        if (qualifier.idEquals(parentId)) {
            log.error("Config.Error:qualifier id %s and parent qualifier id are not allowed to be the same in location set%n%s%n%s",
                    qualifier.getId(), this.qualifiersConfigFile, this.dBaseFileReader);
            return;
        }

        // Only the parent id text is kept here, keyed by the qualifier, for the caller to resolve.
        CollectionUtils.extend(qualifierParentId, qualifier, parentId);
    }

    private void initDbfFunctions() {
        // Id is the only column created with required set to true.
        this.idDbfFunction = this.createTextFunction(
                this.sequence.getId(), "id", AttributeDef.Predefined.ID, true, "id");
        // For an id built from a non-simple expression, a synthetic ~QUALIFIER_ID column carries
        // the expression into the column info. The name gets the same treatment below, but only
        // when it is mapped.
        if (!this.idDbfFunction.isSimpleExpression()) {
            assert this.idDbfFunction.getExpression() != null;
            this.columnInfos.add(new TabularConfigFileColumnInfo("~QUALIFIER_ID", null,
                    AttributeDef.Predefined.EXPRESSION_ID, false, Clasz.strings.emptyArray(),
                    TextUtils.MATCH_ALL, this.idDbfFunction.getExpression(), ""));
        }

        this.nameDbfFunction = this.createTextFunction(
                this.sequence.getName(), "name", AttributeDef.Predefined.NAME, false, "name");
        if (!this.nameDbfFunction.isNone() && !this.nameDbfFunction.isSimpleExpression()) {
            assert this.nameDbfFunction.getExpression() != null;
            this.columnInfos.add(new TabularConfigFileColumnInfo("~QUALIFIER_NAME", null,
                    AttributeDef.Predefined.EXPRESSION_NAME, false, Clasz.strings.emptyArray(),
                    TextUtils.MATCH_ALL, this.nameDbfFunction.getExpression(), "Qualifier Name"));
        }

        this.shortNameDbfFunction = this.createTextFunction(
                this.sequence.getShortName(), "shortName", AttributeDef.Predefined.SHORT_NAME, false, "shortName");
        this.descriptionDbfFunction = this.createTextFunction(
                this.sequence.getDescription(), "description", AttributeDef.Predefined.DESCRIPTION, false, "description");
        this.parentIdDbfFunction = this.createTextFunction(
                this.sequence.getParentQualifierId(), "parentQualifierId", AttributeDef.Predefined.PARENT_ID, false, "parentQualifierId");
        this.groupDbfFunction = this.createTextFunction(
                this.sequence.getGroup(), "group", AttributeDef.Predefined.GROUP, false, "group");

        // One slot per attribute definition is allocated. createDbfFunctions fills each slot in
        // the array that matches the attribute's type.
        this.attributeDbfTextFunctions = new DbaseTextFunction[this.attributeDefArray.length];
        this.attributeDbfNumberFunctions = new DbaseNumberFunction[this.attributeDefArray.length];
        this.attributeDbfBooleanFunctions = new DbaseBooleanFunction[this.attributeDefArray.length];
        this.attributeDbfDateTimeFunctions = new DbaseDateTimeFunction[this.attributeDefArray.length];
        assert this.dBaseFileReader != null;

        AttributeUtils.createDbfFunctions(this.dBaseFileReader,
                this.sequence.getAttributesSequence(), this.attributeDefArray,
                this.attributeDbfTextFunctions, this.attributeDbfNumberFunctions, this.attributeDbfBooleanFunctions,
                this.attributeDbfDateTimeFunctions,
                this.qualifiersConfigFile, this.csvFile, this.dateFormat,
                this.columnInfos, "qualifier attribute");
    }

    private DbaseTextFunction createTextFunction(
            final @Nullable String expression, final String dbfColumnName, final AttributeDef columnAttributeDef,
            final boolean required, final String columnLabel) {

        // An absent config element yields NONE and records no column info.
        if (expression == null) return DbaseTextFunction.NONE;
        assert this.dBaseFileReader != null;
        final DbaseTextFunction result = new DbaseTextFunction(expression, this.dBaseFileReader, Clasz.strings.emptyList(),
                this.qualifiersConfigFile, TextUtils.lazyFormat("%s", dbfColumnName));

        // Expression text is recorded only for non-simple expressions. Simple ones get an empty
        // string.
        final String expressionExternal = result.isSimpleExpression() || result.getExpression() == null ? "" : result.getExpression();
        // One column info entry is added for each dBase column the expression reads, all sharing
        // the given attribute definition, required flag and label.
        result.getDbaseColumns().forEach((DBaseColumn c) ->
                this.columnInfos.add(new TabularConfigFileColumnInfo(c.getName(), null, columnAttributeDef,
                        LocationRelation.NONE, required, expressionExternal, columnLabel)));
        return result;
    }

    TabularConfigFileInfo getTabularConfigFileInfo(final IntRange columnIndexRange) {
        // The collected columns are put into a set hashed by column name.
        final UnmodifiableSet<TabularConfigFileColumnInfo> columns = new UnmodifiableSet<>(this.columnInfos.build(),
                c -> c.getColumnName().hashCode());
        return new TabularConfigFileInfo(
                this.qualifiersConfigFile, this.csvFile,
                columns, columnIndexRange, null,
                this.expressionIds.build(), Clasz.strings.emptyArray(), null, Clasz.strings.emptyArray(),
                16);
    }

}
