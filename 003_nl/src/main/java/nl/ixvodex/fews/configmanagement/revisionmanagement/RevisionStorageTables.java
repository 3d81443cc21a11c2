/*
 * Chooses which table classes back revision storage, based on a static flag read when an instance
 * is constructed. When the flag is set, which is its default, one ConfigRevisionSetsTable serves
 * both the revisions and the revision-store interfaces. Otherwise two separate table objects are
 * used. Changing the flag through the setter affects only instances built afterwards.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import nl.ixvodex.util.sql.ExtendedDataSource;

public final class RevisionStorageTables
{
	private final ConfigRevisionsStorage configRevisionsStorage;
	private final ConfigRevisionStoreStorage configRevisionStoreStorage;
	private static boolean improved201101ConfigRevisionSetsStorage = true;


	public RevisionStorageTables(ExtendedDataSource dataSource)
	{
		if (improved201101ConfigRevisionSetsStorage)
		{
			// The same object is stored in both fields, so both getters return it.
			final ConfigRevisionSetsTable configRevisionSetsTable = new ConfigRevisionSetsTable(dataSource);
			configRevisionsStorage = configRevisionSetsTable;
			configRevisionStoreStorage = configRevisionSetsTable;
		}
		else
		{
			configRevisionsStorage = new ConfigRevisionsTable(dataSource);
			configRevisionStoreStorage = new ConfigRevisionStoreTable(dataSource);
		}
	}


	public static boolean isImproved201101ConfigRevisionSetsStorage()
	{
		return improved201101ConfigRevisionSetsStorage;
	}

	public static void setImproved201101ConfigRevisionSetsStorage(final boolean value)
	{
		RevisionStorageTables.improved201101ConfigRevisionSetsStorage = value;
	}


	public ConfigRevisionsStorage getConfigRevisionsStorage()
	{
		return configRevisionsStorage;
	}

	public ConfigRevisionStoreStorage getConfigRevisionStoreStorage()
	{
		return configRevisionStoreStorage;
	}
}
