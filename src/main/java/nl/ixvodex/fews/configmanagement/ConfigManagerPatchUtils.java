/*
 * Opens a short-lived data source on the master database and finds the most recent config manager
 * patch in CMConfigFiles. It writes that patch's blob to the given file and then hands the base
 * builds listed in the database to the caller's consumer.
 */
package nl.ixvodex.fews.configmanagement;

import java.io.File;

import nl.ixvodex.fews.common.basebuilds.BaseBuild;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.tables.BaseBuildFileSetsTable;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.function.Consumer;

public final class ConfigManagerPatchUtils
{
	private ConfigManagerPatchUtils()
	{
	}

	/**
	 * Downloads the most recently uploaded config manager patch to the given file
	 * and passes the available base builds to the consumer.
	 */
	public static void downLoadPatch(UrlUserPassword master,
	                                 File patch, Consumer<BaseBuild[], Error> baseBuilds) throws Exception
	{
		// try-with-resources closes the data source after the blob and build list are read, and on
		// failure too.
		try(ExtendedDataSource ds = DataSourceCastorUtils.createDataSource("Config Manager", 1,
				false, true, new FewsTableModificationTimes(),
				new FewsRemoteDatabaseServerTime(), new FewsSqlPreprocessor(),
				null, "no clientConfig", master, false))
		{
			MemoryResultSet configFiles = ds.parse("SELECT mcId, entryId, modificationTime, globalRowId" +
							" FROM CMConfigFiles",
					rs->new MemoryResultSet(rs)
			);
			// With no uploaded patch rows, the exception message tells the user to upload one in
			// the admin interface first.
			if(configFiles.isEmpty())
				throw new Exception("First upload the config manager patch in the admin interface");
			// Sorted ascending by modificationTime, with mcId and then entryId breaking ties, so
			// the last row is the newest upload. Of two rows with equal times, the one with the
			// larger mcId is picked.
			configFiles.sort("modificationTime", "mcId", "entryId");
			configFiles.last();
			long globalRowId = configFiles.getLong("globalRowId");
			ds.consumeBlob("SELECT patchFileBlob FROM CMConfigFiles WHERE globalRowId=?",
					st->st.setLong("globalRowId", globalRowId),
					rs->FileUtils.writeBytes(patch, rs)
			);
			// The consumer is called only after the patch file has been written.
			baseBuilds.accept(new BaseBuildFileSetsTable(ds).getAvailableBuilds());
		}
	}

}
