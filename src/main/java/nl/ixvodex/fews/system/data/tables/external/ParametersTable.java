/*
 * Maps parameter definitions to rows of a configured external database table and back, giving each
 * parameter an integer key. Construction reads the column names from the configuration and loads
 * the key map right away, so lookups work at once. readAll turns every row into a Parameter
 * through a builder; addIfAbsent, addOrUpdateAll, getDeleted and delete write changes through the
 * same key map. Rows are keyed by the persistent-id column when one is configured, else by the id
 * column, so every lookup uses the parameter's persistent id. Parameter groups are stored as keys
 * of the parameter groups table, and attribute columns are paired with attribute definitions by
 * index.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.DatabaseAttributeComplexType;
import nl.ixvodex.fews.castor.DatabaseAttributeComplexTypeChoice;
import nl.ixvodex.fews.castor.ParametersTableComplexType;
import nl.ixvodex.fews.castor.ParametersTableComplexTypeSequence;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.RowParser;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.CellMethod;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.StandardNameModifier;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ParametersTable implements KeysTable
{
	/**
	 * Receives the duplicate-row error and the unknown standard name, modifier, cell method and
	 * vertical direction errors logged while reading rows.
	 */
	private static final Logger log = LogManager.getLogger();

	private final String table;
	private final String idColumn;
	@Nullable private final String persistentIdColumn;
	@Nullable private final String nameColumn;
	@Nullable private final String shortNameColumn;
	@Nullable private final String descriptionColumn;
	/**
	 * Holds the key of the parameter's group in parameterGroupsTable, not the group id, so that
	 * table must know the group before a row is written or read.
	 */
	private final String parameterGroupKeyColumn;
	@Nullable private final String valueResolutionColumn;
	@Nullable private final String allowMissingColumn;
	@Nullable private final String standardNameColumn;
	@Nullable private final String standardNameModifierColumn;
	@Nullable private final String cellMethodColumn;
	@Nullable private final String verticalPositiveDirectionColumn;
	private final ParameterGroupsTable parameterGroupsTable;
	private final String[] attributeColumns;
	private final IdKeyMapQueries queries;
	private final IdKeyMap idKeyMap;
	/**
	 * Shared across all readAll calls and passed to attribute parsing, so equal attribute text
	 * values can share one instance.
	 */
	private final UniqueList<String> uniqueStrings = Clasz.strings.newUniqueList();
	private final ExtendedDataSource dataSource;
	private final ParametersTableComplexType complexType;

	ParametersTable(final ParameterGroupsTable parameterGroupsTable,
                    final ExtendedDataSource dataSource,
                    final ParametersTableComplexType complexType,
					final ConfigFile file) throws Exception
	{
		this.dataSource = dataSource;
		this.complexType = complexType;
		this.table = complexType.getTable();
		this.parameterGroupsTable = parameterGroupsTable;
		this.idColumn = complexType.getIdColumn();
        this.persistentIdColumn = complexType.getPersistentIdColumn();
		this.nameColumn = complexType.getNameColumn();
		this.shortNameColumn = complexType.getShortNameColumn();
		this.descriptionColumn = complexType.getDescriptionColumn();
		this.parameterGroupKeyColumn = complexType.getParameterGroupKeyColumn();
		this.valueResolutionColumn = complexType.getValueResolutionColumn();
		this.allowMissingColumn = complexType.getAllowMissingColumn();
		final ParametersTableComplexTypeSequence parametersTableComplexTypeSequence = complexType.getParametersTableComplexTypeSequence();
		this.standardNameColumn = parametersTableComplexTypeSequence==null?null:parametersTableComplexTypeSequence.getStandardNameColumn();
		this.standardNameModifierColumn = parametersTableComplexTypeSequence==null?null:parametersTableComplexTypeSequence.getStandardNameModifierColumn();
		this.cellMethodColumn = complexType.getCellMethodColumn();
		this.verticalPositiveDirectionColumn = complexType.getVerticalPositiveDirectionColumn();
		// Each attribute's column name is its boolean column, else its number column, else its
		// text column, else its date-time column. The order of this array must match
		// createAttributeDefs, because values are paired by index.
		this.attributeColumns = Clasz.strings.newArrayFromMapped(complexType.getAttribute(), attribute -> {
			final DatabaseAttributeComplexType databaseAttributeComplexType = attribute;
			final DatabaseAttributeComplexTypeChoice databaseAttributeComplexTypeChoice = databaseAttributeComplexType.getDatabaseAttributeComplexTypeChoice();
			return TextUtils.defaultIfNull(databaseAttributeComplexTypeChoice.getBooleanColumn(),
								 TextUtils.defaultIfNull(databaseAttributeComplexTypeChoice.getNumberColumn(),
								 TextUtils.defaultIfNull(databaseAttributeComplexTypeChoice.getTextColumn(), databaseAttributeComplexTypeChoice.getDateTimeColumn())));
		});
		// Attribute columns come last, after the twelve fixed columns, some of which may be null
		// when not configured.
		final String[] columns = Clasz.strings.join(new String[]{idColumn, persistentIdColumn, nameColumn, shortNameColumn,
                descriptionColumn, parameterGroupKeyColumn, valueResolutionColumn, allowMissingColumn, standardNameColumn,
                standardNameModifierColumn, cellMethodColumn, verticalPositiveDirectionColumn}, attributeColumns);

		// The lookup column is the persistent-id column if configured, else the id column, which
		// matches the persistent ids used as keys in idKeyMap.
		this.queries = new IdKeyMapQueries(file, dataSource, table, complexType.getKeyColumn(), ObjectUtils.defaultIfNull(persistentIdColumn, idColumn), columns);
		this.idKeyMap = new IdKeyMap(table);
		// Filled here so that addIfAbsent and get can resolve existing rows without a separate
		// refresh call.
		queries.refresh(idKeyMap);
	}

	private AttributeDef[] createAttributeDefs(final AttributeDefs defs)
	{
		// Registers each configured attribute in defs if it is not there yet and returns the
		// definitions in configuration order, the same order as attributeColumns, so index i of
		// one pairs with index i of the other.
		return AttributeDef.clasz.newArrayFromMapped(complexType.getAttribute(), attribute -> {
			final DatabaseAttributeComplexType databaseAttributeComplexType = attribute;
			return defs.addIfAbsent(databaseAttributeComplexType.getId(), getType(databaseAttributeComplexType));
		});
	}

	private static AttributeDef.Type getType(final DatabaseAttributeComplexType attribute)
	{
		// Checks the text, number and date-time columns in that order; only when all three are
		// null is the attribute taken as boolean, which the assert expects to be set.
		final DatabaseAttributeComplexTypeChoice databaseAttributeComplexTypeChoice = attribute.getDatabaseAttributeComplexTypeChoice();
		if(databaseAttributeComplexTypeChoice.getTextColumn() != null)
			return AttributeDef.Type.TEXT;
		if(databaseAttributeComplexTypeChoice.getNumberColumn() != null)
			return AttributeDef.Type.NUMBER;
        if(databaseAttributeComplexTypeChoice.getDateTimeColumn() != null)
            return AttributeDef.Type.DATETIME;
        assert databaseAttributeComplexTypeChoice.getBooleanColumn() != null;
		return AttributeDef.Type.BOOLEAN;
	}

	public void checkKeysAndIndices() throws SQLException
	{
		// When a persistent-id column exists the id column is no longer the lookup column, so its
		// index is checked here in addition to the lookup checks.
		queries.checkKeysAndIndices();
		if (persistentIdColumn != null)
			FewsSqlUtils.checkIndex(dataSource, table, true, new String[] {idColumn});
	}

	private void setParameters(final ExtendedPreparedStatement statement,
							   final Parameter parameter,
							   final AttributeDef[] defs) throws SQLException
	{
		// Without a persistent-id column the id column is the lookup column and must hold the
		// persistent id, matching idKeyMap; with one, it holds the plain id and the persistent id
		// goes to its own column.
		statement.setString(idColumn, persistentIdColumn == null ? parameter.getPersistentId() : parameter.getId());
        if (persistentIdColumn != null)
            statement.setString(persistentIdColumn, parameter.getPersistentId());
		if (nameColumn != null)
			statement.setString(nameColumn, parameter.getName());
		if (shortNameColumn != null)
			statement.setString(shortNameColumn, parameter.getShortName());
		if (descriptionColumn != null)
			statement.setString(descriptionColumn, parameter.getDescription());

		if (valueResolutionColumn != null)
		{
			// A NaN resolution is stored as SQL NULL; readAll reads NULL back as NaN, so the value
			// survives the round trip.
			if(Float.isNaN(parameter.getValueResolution()))
				statement.setNull(valueResolutionColumn, java.sql.Types.FLOAT);
			else
				statement.setFloat(valueResolutionColumn, parameter.getValueResolution());
		}
		if (allowMissingColumn != null)
			statement.setInt(allowMissingColumn, parameter.isAllowMissing() ? 1 : 0);
		if (standardNameColumn != null)
			statement.setString(standardNameColumn, parameter.getStandardName().getId());
		if (standardNameModifierColumn != null)
			statement.setString(standardNameModifierColumn, parameter.getStandardNameModifier().getId());
		if (cellMethodColumn != null)
			statement.setString(cellMethodColumn, parameter.getCellMethod().getId());
		if (verticalPositiveDirectionColumn != null)
			statement.setString(verticalPositiveDirectionColumn, parameter.getVerticalPositiveDirection().getId());
		// Writes the group's key from parameterGroupsTable; addIfAbsent registers the group before
		// any row is written for this reason.
		statement.setInt(parameterGroupKeyColumn, parameterGroupsTable.get(parameter.getGroup()));
		ExternalTableUtils.setAttributeParameters(statement, attributeColumns, defs, parameter.getAttributes());
	}

	public void refresh() throws Exception
	{
		// Reloads the key map only when the queries report a change.
		if (!queries.isRefreshRequired(idKeyMap))
			return;

		queries.refresh(idKeyMap);
	}

	@Override
	public IdKeyMap getIdKeyMap()
	{
		return idKeyMap;
	}

	@Override
	public IdKeyMapQueries getQueries()
	{
		return queries;
	}

	public void readAll(final Map<String, ParameterGroup> parameterGroupMap,
						final AttributeDefs defs,
						final Parameter.Builder builder) throws Exception
	{
		// Builds the attribute definitions once per read, not once per row.
		final AttributeDef[] attributeDefs = createAttributeDefs(defs);
		final RowParser rowParser = set -> {
			final String id = TextUtils.intern(set.getString(idColumn));
            final String persistentId = (persistentIdColumn == null) ? id : TextUtils.intern(set.getString(persistentIdColumn));
			// A missing name falls back to the id, and a missing short name falls back to the
			// name, so a row with only an id gets that id for both.
			final String name = nameColumn == null ? id : TextUtils.intern(set.getString(nameColumn), id);
			final String shortName = shortNameColumn == null ? name : TextUtils.intern(set.getString(shortNameColumn), name);
			final String description = descriptionColumn == null ? "" : TextUtils.defaultIfNull(set.getString(descriptionColumn),"");
			// Turns the stored group key back into a group id and then into a ParameterGroup; an
			// id absent from the map gives null.
			final ParameterGroup group = parameterGroupMap.get(parameterGroupsTable.getIdKeyMap().getId(set.getInt(parameterGroupKeyColumn)));
			final float valueResolution = valueResolutionColumn == null ? Float.NaN : set.getFloat(valueResolutionColumn, Float.NaN);
			// With no allow-missing column configured every parameter allows missing values.
			final boolean allowMissing = allowMissingColumn == null || set.getInt(allowMissingColumn) != 0;
			final StandardName standardName = getStandardName(set, id);
			final StandardNameModifier standardNameModifier = getStandardNameModifier(set, id);
			final CellMethod cellMethod = getCellMethod(set, id);
			final VerticalPositiveDirection verticalPositiveDirection = getVerticalPositiveDirection(set, id);

			final Attributes attributes = ExternalTableUtils.parseAttributes(set, attributeColumns, defs, attributeDefs, uniqueStrings, AttributeModifiers.NONE);
			try
			{
				// Building a parameter that already exists throws DuplicateException, caught
				// below, so one bad row does not stop the read.
				builder.setId(id)
                    .setPersistentId(persistentId)
                    .setName(name)
					.setShortName(shortName)
					.setDescription(description)
					.setParameterGroup(group)
					.setValueResolution(valueResolution)
					.setAllowMissing(allowMissing)
					.setStandardName(standardName)
					.setStandardNameModifier(standardNameModifier)
					.setCellMethod(cellMethod)
					.setVerticalPositiveDirection(verticalPositiveDirection)
					.setAttributes(attributes).build();
			}
			catch (DuplicateException e)
			{
				final Parameter existingParameter = (Parameter)e.getExistingValue();
				// Logged only when the existing parameter has no config file, so a clash within
				// table rows is reported and a clash with a parameter from a config file is
				// skipped silently.
				if (existingParameter.getConfigFile().isNone())
					log.error("Duplicate entry found in external table %s for id %s", table, existingParameter.getId());
			}
			// The parser produces no value per row; each parameter is handed to the builder
			// instead.
			return null;
		};
		// Reads every row with no extra query arguments.
		queries.readAll(rowParser, Collections.emptyMap());
	}

	private StandardName getStandardName(final ExtendedResultSet set, final String id) throws SQLException
	{
		// The four lookups below follow one pattern: no column or a blank value gives NONE, a
		// known id gives its value, and an unknown id is logged and also gives NONE, so an unknown
		// name never fails the read.
		if (standardNameColumn == null)
			return StandardName.NONE;

		// Trimming first makes a value of only spaces count as blank rather than as an unknown id.
		final String standardNameId = TextUtils.trimToNull(set.getString(standardNameColumn));
		if (standardNameId == null)
			return StandardName.NONE;

		final StandardName standardName = StandardName.get(standardNameId);
		if(standardName != null)
			return standardName;

		log.error("Config.Error: Unknown standard name %s given for parameter id %s in table %s", standardNameId, id, table);
		return StandardName.NONE;
	}

	private StandardNameModifier getStandardNameModifier(final ExtendedResultSet set, final String id) throws SQLException
	{
		if (standardNameModifierColumn == null)
			return StandardNameModifier.NONE;

		final String standardNameModifierId = TextUtils.trimToNull(set.getString(standardNameModifierColumn));
		if (standardNameModifierId == null)
			return StandardNameModifier.NONE;

		final StandardNameModifier standardNameModifier = StandardNameModifier.get(standardNameModifierId);
		if(standardNameModifier != null)
			return standardNameModifier;

		log.error("Config.Error: Unknown standard name modifier %s given for parameter id %s in table %s", standardNameModifierId, id, table);
		return StandardNameModifier.NONE;
	}

    private CellMethod getCellMethod(final ExtendedResultSet set, final String id) throws SQLException
    {
        if (cellMethodColumn == null)
            return CellMethod.NONE;

        final String cellMethodId = TextUtils.trimToNull(set.getString(cellMethodColumn));
        if (cellMethodId == null)
            return CellMethod.NONE;

        final CellMethod cellMethod = CellMethod.get(cellMethodId);
        if(cellMethod != null)
            return cellMethod;

        log.error("Config.Error: Unknown cell method %s given for parameter id %s in table %s", cellMethodId, id, table);
        return CellMethod.NONE;
    }

    private VerticalPositiveDirection getVerticalPositiveDirection(final ExtendedResultSet set, final String id) throws SQLException
    {
        if (verticalPositiveDirectionColumn == null)
            return VerticalPositiveDirection.NONE;

        final String verticalPositiveDirectionId = TextUtils.trimToNull(set.getString(verticalPositiveDirectionColumn));
        if (verticalPositiveDirectionId == null)
            return VerticalPositiveDirection.NONE;

        final VerticalPositiveDirection verticalPositiveDirection = VerticalPositiveDirection.get(verticalPositiveDirectionId);
        if(verticalPositiveDirection != null)
            return verticalPositiveDirection;

        log.error("Config.Error: Unknown vertical positive direction %s given for parameter id %s in table %s", verticalPositiveDirectionId, id, table);
        return VerticalPositiveDirection.NONE;
    }

	public int addIfAbsent(final Parameter parameter, final AttributeDefs defs) throws Exception
	{
		Arguments.require.notNullAndNotNone(parameter);

		// A key of -1 means no row is known for this persistent id yet.
		final int key = idKeyMap.getKey(parameter.getPersistentId());
		if (key != -1)
			return key;

		// The group must have a key before setParameters writes parameterGroupKeyColumn.
		parameterGroupsTable.addIfAbsent(parameter.getGroup());

		// May add new attribute definitions to defs, so the attributes of this parameter can be
		// written.
		final AttributeDef[] attributeDefs = createAttributeDefs(defs);

		final int addedKey = queries.add((statement, parameter1) -> setParameters(statement, parameter1, attributeDefs), parameter, Parameter::getPersistentId);
		// Records the new key at once so later get calls and repeated addIfAbsent calls find it
		// without a refresh.
		idKeyMap.put(parameter.getPersistentId(), addedKey);
		return addedKey;
	}

	public int get(final Parameter parameter)
	{
		Arguments.require.notNullAndNotNone(parameter);

		int key = idKeyMap.getKey(parameter.getPersistentId());
		if (key != -1)
			return key;

		// Unlike addIfAbsent, never writes; a parameter that was not added or read first is a
		// caller error.
		throw new IllegalStateException("Call addIfAbsent before calling get");
	}

	void addOrUpdateAll(final Parameters parameters, final AttributeDefs defs) throws Exception
    {
        final AttributeDef[] attributeDefs = createAttributeDefs(defs);
        // Uses the same row writer as addIfAbsent; rows are matched to parameters by persistent id
        // through idKeyMap.
        queries.addOrUpdateAll((statement, parameter1) -> setParameters(statement, parameter1, attributeDefs), idKeyMap, parameters, Parameter::getPersistentId);
    }

    IntSet getDeleted(final Parameters parameters) throws Exception
    {
       // Returns keys of rows in idKeyMap whose persistent id is not among the given parameters.
       return queries.getDeletedKeys(idKeyMap, parameters, Parameter::getPersistentId);
    }

	public void delete(final int key)
	{
		queries.delete(key, idKeyMap);
	}

	@Override
	public String toString()
	{
		// Returns the table name, which is also the name the key map was created with.
		return table;
	}
}
