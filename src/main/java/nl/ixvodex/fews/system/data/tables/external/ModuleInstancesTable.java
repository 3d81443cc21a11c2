/*
 * Keeps module instance descriptors in an external database table, mapping each persistent id to
 * an integer key in an IdKeyMap that the constructor loads from the table. Writes from addIfAbsent
 * and addOrUpdateAll both go through one shared parameterSetter, while get only consults the
 * cached key map.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ModuleInstancesTableComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ParameterSetter;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

public final class ModuleInstancesTable implements KeysTable
{
	private final ExtendedDataSource dataSource;
	private final String table;
	private final String idColumn;
	@Nullable private final String persistentIdColumn;
	
	@Nullable private final String nameColumn;
	@Nullable private final String descriptionColumn;
	private final IdKeyMapQueries queries;
	private final IdKeyMap idKeyMap;

	ModuleInstancesTable(ExtendedDataSource dataSource, ModuleInstancesTableComplexType table, ConfigFile file) throws Exception
	{
		this.dataSource = dataSource;
		this.table = table.getTable();
		idColumn = table.getIdColumn();
		persistentIdColumn = table.getPersistentIdColumn();
		
		nameColumn = table.getNameColumn();
		descriptionColumn = table.getDescriptionColumn();

		String[] columns = {idColumn, persistentIdColumn, nameColumn, descriptionColumn};
		// Keyed by the persistent id column when configured, otherwise by the id column. The
		// setter writes the persistent id into idColumn in the second case.
		queries = new IdKeyMapQueries(file, dataSource, this.table, table.getKeyColumn(), ObjectUtils.defaultIfNull(persistentIdColumn, idColumn), columns);
		idKeyMap = new IdKeyMap(this.table);
		queries.refresh(idKeyMap);
	}

	public void checkKeysAndIndices() throws SQLException
	{
		queries.checkKeysAndIndices();
		if(persistentIdColumn != null)
		{
			FewsSqlUtils.checkIndex(dataSource, table, true, idColumn);
		}
	}

	/**
	 * Field order matters: it reads the column fields, so it must be initialised after the
	 * constructor has set them.
	 */
	private final ParameterSetter<ModuleInstanceDescriptor> parameterSetter = new ParameterSetter<ModuleInstanceDescriptor>()
	{
		@Override
		public void setParameters(ExtendedPreparedStatement statement, ModuleInstanceDescriptor moduleInstance)
				throws Exception
		{
			statement.setString(idColumn, persistentIdColumn == null ? moduleInstance.getPersistentId() : moduleInstance.getId());
			if(persistentIdColumn != null)
				statement.setString(persistentIdColumn, moduleInstance.getPersistentId());
			if(nameColumn != null)
				statement.setString(nameColumn, moduleInstance.getName());
			if(descriptionColumn != null)
				statement.setString(descriptionColumn, TextUtils.leftUtf(moduleInstance.getDescription(), 64));
		}
	};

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

	/**
	 * A key of -1 means unknown. Known ids return without database access; new ones are inserted
	 * and their key is cached.
	 */
	public int addIfAbsent(ModuleInstanceDescriptor moduleInstance) throws Exception
	{
		int key = idKeyMap.getKey(moduleInstance.getPersistentId());
		if(key != -1)
			return key;

		key = queries.add(parameterSetter, moduleInstance, ModuleInstanceDescriptor::getPersistentId);
		idKeyMap.put(moduleInstance.getPersistentId(), key);
		return key;
	}

	/**
	 * Fails for descriptors that are neither loaded from the table nor added through addIfAbsent.
	 */
	public int get(ModuleInstanceDescriptor moduleInstance)
	{
		int key = idKeyMap.getKey(moduleInstance.getPersistentId());
		if(key != -1)
			return key;
		throw new IllegalStateException("Call addIfAbsent before calling get");
	}

	void addOrUpdateAll(ModuleInstanceDescriptors moduleInstances) throws Exception
	{
		queries.addOrUpdateAll(parameterSetter, idKeyMap, moduleInstances, ModuleInstanceDescriptor::getPersistentId);
	}

	IntSet getDeleted(ModuleInstanceDescriptors moduleInstances) throws Exception
	{
		// Finds deleted keys by comparing idKeyMap against the persistent ids of the given
		// descriptors.
		return queries.getDeletedKeys(idKeyMap, moduleInstances, ModuleInstanceDescriptor::getPersistentId);
	}

	public void delete(int key)
	{
		queries.delete(key, idKeyMap);
	}

	@Override
	public String toString()
	{
		return table;
	}
}
