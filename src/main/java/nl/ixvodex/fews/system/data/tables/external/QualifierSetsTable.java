/*
 * Stores qualifier sets in a configured external table, one row per set with up to four columns
 * holding the keys of its qualifiers in the qualifiers table. The key map is loaded in the
 * constructor and keyed by the set's persistent id as text, taken from the persistent-id column
 * when configured, else from the id column. addIfAbsent first makes sure each qualifier has a key,
 * then writes the set row through parameterSetter and records its new key; get only looks keys up.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.sql.Types;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.QualifierSetsTableComplexType;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ParameterSetter;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ObjectUtils;

public final class QualifierSetsTable implements KeysTable
{
	/**
	 * The four qualifier key columns below are written by slot: column n holds the key of the
	 * qualifier at index n-1.
	 */
	private final String table;
	private final String idColumn;
	@Nullable private final String persistentIdColumn;
	private final String qualifierKey1Column;
	private final String qualifierKey2Column;
	private final String qualifierKey3Column;
	private final String qualifierKey4Column;
	private final IdKeyMapQueries queries;
	private final IdKeyMap idKeyMap;
	private final QualifiersTable qualifiersTable;

	QualifierSetsTable(final QualifiersTable qualifiersTable,
					   final ExtendedDataSource dataSource,
					   final QualifierSetsTableComplexType complexType,
					   final ConfigFile file) throws Exception
	{
		this.table = complexType.getTable();
		this.qualifiersTable = qualifiersTable;
		this.idColumn = complexType.getIdColumn();
        this.persistentIdColumn = complexType.getPersistentIdColumn();
		this.qualifierKey1Column = complexType.getQualifierKey1Column();
		this.qualifierKey2Column = complexType.getQualifierKey2Column();
		this.qualifierKey3Column = complexType.getQualifierKey3Column();
		this.qualifierKey4Column = complexType.getQualifierKey4Column();
		final String[] columns = {idColumn, persistentIdColumn, qualifierKey1Column, qualifierKey2Column, qualifierKey3Column, qualifierKey4Column};
		this.queries = new IdKeyMapQueries(file, dataSource, table, complexType.getKeyColumn(), ObjectUtils.defaultIfNull(persistentIdColumn, idColumn), columns);
		this.idKeyMap = new IdKeyMap(table);
		queries.refresh(idKeyMap);
	}

	public void checkKeysAndIndices() throws SQLException
	{
		queries.checkKeysAndIndices();
	}

	/**
	 * Created before the constructor body runs, but reads the column fields only when called, by
	 * which time they are set.
	 */
	private final ParameterSetter<QualifierSet> parameterSetter = new ParameterSetter<QualifierSet>()
	{
		@Override
		public void setParameters(ExtendedPreparedStatement statement, QualifierSet qualifierSet) throws Exception
		{
            // As in the parameters table, the id column holds the persistent id when it is also
            // the lookup column, and the plain id otherwise.
            statement.setString(idColumn, persistentIdColumn == null
                    ? qualifierSet.getPersistentId().toString()
                    : qualifierSet.getId().toString());
		    if (persistentIdColumn != null)
                statement.setString(persistentIdColumn, qualifierSet.getPersistentId().toString());
			setQualifierParameter(statement, qualifierKey1Column, qualifierSet, 0);
			setQualifierParameter(statement, qualifierKey2Column, qualifierSet, 1);
			setQualifierParameter(statement, qualifierKey3Column, qualifierSet, 2);
			setQualifierParameter(statement, qualifierKey4Column, qualifierSet, 3);
		}
	};

	private void setQualifierParameter(final ExtendedPreparedStatement statement,
									   final String column,
									   final QualifierSet qualifierSet,
									   final int index) throws Exception
	{
		// Slots past the set's size are written as SQL NULL; a set of two qualifiers fills key 1
		// and key 2 and leaves key 3 and key 4 NULL.
		if(qualifierSet.size() > index)
			statement.setInt(column, qualifiersTable.get(qualifierSet.get(index)));
		else
			statement.setNull(column, Types.INTEGER);
	}

	public void refresh() throws Exception
	{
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

	public int addIfAbsent(final QualifierSet qualifierSet) throws Exception
	{
		Arguments.require.notNullAndNotNone(qualifierSet);

		final String id = qualifierSet.getPersistentId().toString();

		final int key = idKeyMap.getKey(id);
		if (key != -1)
			return key;

		// Each qualifier needs a key before setQualifierParameter looks it up while the row is
		// written.
		qualifierSet.forEach(qualifiersTable::addIfAbsent);

		final int addedKey = queries.add(parameterSetter, qualifierSet, qSet -> qSet.getPersistentId().toString());
		// Records the new key so later get calls find it without a refresh.
		idKeyMap.put(id, addedKey);
		return addedKey;
	}

	public int get(final QualifierSet qualifierSet)
	{
		Arguments.require.notNullAndNotNone(qualifierSet);

		final String id = qualifierSet.getPersistentId().toString();

		int key = idKeyMap.getKey(id);
		if (key != -1)
			return key;

		// Only looks up; a set that was not added first is a caller error.
		throw new IllegalStateException("Call addIfAbsent before calling get");
	}

	@Override
	public String toString()
	{
		return table;
	}
}
