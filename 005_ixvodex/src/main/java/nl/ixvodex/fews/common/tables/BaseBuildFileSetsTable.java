/*
 * Stores and reads base build file sets in the BaseBuildFileSets table, where each row holds one
 * build's list of relative paths and hashes as gzip-compressed XML. add marshals the entries
 * through Castor into gzipped chunks and inserts them under a fresh entry id. getAvailableBuilds
 * lists one build per buildType, implementationVersion and buildNumber, and keeps a cache that
 * stays valid while the table modification time is unchanged. geBaseBuildFiles reverses the
 * compression and XML step for one row. deleteBaseBuild finds the newest row for a key and removes
 * it through the deleted-rows processing.
 */
package nl.ixvodex.fews.common.tables;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import nl.ixvodex.fews.castor.BaseBuildFileComplexType;
import nl.ixvodex.fews.castor.BaseBuildFileSetComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuild;
import nl.ixvodex.fews.common.basebuilds.BaseBuildFile;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.ExtendedGZIPOutputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

public class BaseBuildFileSetsTable
{
	private final ExtendedDataSource dataSource;

	/**
	 * Pairs the table modification time seen at the last full read with the builds built from it;
	 * null until getAvailableBuilds first queries the table.
	 */
	private Box<Long, BaseBuild[]> availableBuildsCache = null;

	public BaseBuildFileSetsTable(ExtendedDataSource dataSource)
	{
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
	}

	/**
	 * The XML is compressed before the insert, so a marshalling or compression failure throws
	 * before any database work starts.
	 */
	public void add(
		String buildType,
		String implementationVersion,
		int buildNumber,
		String creationUserId,
		String commentText,
		Box<String, String>[] baseBuildXmlEntries) throws Exception
	{
		byte[][] compressedXml = toXmlBytes(baseBuildXmlEntries);
		final String mcId = FewsSqlUtils.getMcId(dataSource);
		dataSource.execute("INSERT INTO BaseBuildFileSets (mcId, entryId, buildType, implementationVersion, " +
			"buildNumber, creationUserId, commentText, expiryTime, compressedXml)", (con, ps) ->
		{
			// The entry id is taken from EntryIdSequence on the same connection that runs the
			// insert.
			long entryId = con.getLong("SELECT NEXT VALUE FOR EntryIdSequence");
			ps.setString("mcId", mcId);
			ps.setLong("entryId", entryId);
			ps.setString("buildType", buildType);
			ps.setString("implementationVersion", implementationVersion);
			ps.setInt("buildNumber", buildNumber);
			ps.setString("creationUserId", FewsSqlUtils.getTruncatedUserId(creationUserId));
			ps.setString("commentText", commentText);
			// A fixed far-future expiry time is written for every base build row.
			ps.setTimestamp("expiryTime", DateUtils.YEAR2100);
			ps.setBinaryStream("compressedXml", new ChunkedByteArrayInputStream(compressedXml));
			FewsSqlUtils.commitInsert(ps);
		});
	}

	/**
	 * Returns the gzipped UTF-8 XML as the output stream's chunks, which add streams back through
	 * ChunkedByteArrayInputStream.
	 */
	private static byte[][] toXmlBytes(Box<String, String>[] baseBuildXmlEntries) throws IOException
	{
		try (ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream())
		{
			try (Writer writer = new OutputStreamWriter(new FastBufferedOutputStream(
				new ExtendedGZIPOutputStream(out, 512, 2)), StandardCharsets.UTF_8))
			{
				marshall(baseBuildXmlEntries, writer);
			}
			// getChunks runs only after the inner try has closed the writer, so the buffered and
			// gzip layers have finished writing into out.
			return out.getChunks();
		}
	}

	/**
	 * Returns an empty array when the table does not exist, the cached builds when the table
	 * modification time matches the cached one, and otherwise re-reads the table and refreshes the
	 * cache.
	 */
	public BaseBuild[] getAvailableBuilds() throws Exception
	{
		if (!dataSource.tableExists("BaseBuildFileSets"))
			return BaseBuild.clasz.emptyArray();

		long tableModTime = dataSource.getTableModificationTime("BaseBuildFileSets");
		// The field is read once into a local, so the time check and the returned array come from
		// the same Box.
		final Box<Long, BaseBuild[]> cache = availableBuildsCache;
		if (cache != null && cache.getObject0() == tableModTime)
			return BaseBuild.clasz.copyOfArray(cache.getObject1());

		MemoryResultSet buildsRs = dataSource.parse("SELECT buildType, implementationVersion, buildNumber, " +
				"creationTime, globalRowId FROM BaseBuildFileSets", rs -> new MemoryResultSet(rs));
		// After this sort, rows that share a key are adjacent, ordered by creationTime and then
		// globalRowId.
		buildsRs.sort("buildType", "implementationVersion", "buildNumber", "creationTime", "globalRowId");
		buildsRs.setKeyColumns("buildType", "implementationVersion", "buildNumber");

		// Keeps rows for which isKeyDifferentFromNextRow holds, which after the sort is the last
		// row of each key group. For example, two rows for the same key with creation times 1 and
		// 5 yield one BaseBuild carrying the globalRowId of the row created at 5.
		BaseBuild[] builds = buildsRs.toArrayWhere(BaseBuild.clasz, buildsRs::error, buildsRs::isKeyDifferentFromNextRow, () ->
			new BaseBuild(getBaseBuildName(buildsRs), buildsRs.getLong("globalRowId"), buildsRs.getString("buildType"),
				buildsRs.getString("implementationVersion"), buildsRs.getInt("buildNumber"),
				buildsRs.getTimeStampAsMillis("creationTime")));

		// The cache stores the new array, and callers receive it through copyOfArray rather than
		// the stored reference.
		availableBuildsCache = new Box<>(tableModTime, builds);

		return BaseBuild.clasz.copyOfArray(builds);
	}

	private static String getBaseBuildName(ExtendedResultSet baseBuild) throws SQLException
	{
		return BaseBuildUtils.getBaseBuildName(baseBuild.getString("buildType"),
			baseBuild.getString("implementationVersion"), baseBuild.getInt("buildNumber"));
	}

	/**
	 * Reads the compressedXml blob of the row with this globalRowId and returns one BaseBuildFile
	 * for each file element, in document order.
	 */
	public BaseBuildFile[] geBaseBuildFiles(long globalRowId) throws Exception
	{
		// One connection is bound to the calling thread for the read; the finally block releases
		// it even when the query or unmarshalling fails.
		dataSource.allocateConnectionsToCurrentThread(1, true, "download base build file " + globalRowId);
		try
		{
			BaseBuildFileSetComplexType complexType = dataSource.<BaseBuildFileSetComplexType>parseBlob(
				"SELECT compressedXml FROM BaseBuildFileSets WHERE globalRowId = ?",
				ps -> ps.setLong("globalRowId", globalRowId),
				in ->
				{
					try (InputStreamReader reader = new InputStreamReader(new UnsyncBufferedInputStream(
						new SafeGZipInputStream(in)), StandardCharsets.UTF_8))
					{
						// The stored XML is unmarshalled without schema validation.
						return CastorUtils.unmarshallSkipValidation(reader, "database", BaseBuildFileSetComplexType.class);
					}
				});
			return BaseBuildFile.clasz.newArrayFromMapped(complexType.getFile(),
				fileComplexType -> new BaseBuildFile(fileComplexType.getRelativePath(), fileComplexType.getHash()));
		}
		finally
		{
			dataSource.deallocateConnectionsFromCurrentThread();
		}
	}

	/**
	 * Builds one file element per entry, taking the relative path from getObject0 and the hash
	 * from getObject1, and writes them under a baseBuildFileSet root.
	 */
	private static void marshall(Box<String, String>[] baseBuildXmlEntries, Writer writer) throws IOException
	{
		BaseBuildFileSetComplexType complexType = new BaseBuildFileSetComplexType();
		for (Box<String, String> bb : baseBuildXmlEntries)
		{
			BaseBuildFileComplexType buildComplexType = new BaseBuildFileComplexType();
			buildComplexType.setRelativePath(bb.getObject0());
			buildComplexType.setHash(bb.getObject1());
			complexType.addFile(buildComplexType);
		}
		CastorUtils.marshal(writer, "writer", complexType, "baseBuildFileSet", "baseBuildFileSet.xsd", false);
	}

	/**
	 * Returns without action when the table is missing, and throws SQLException when no row
	 * matches the key. Only the newest matching row is deleted, so older rows with the same key
	 * remain.
	 */
	public void deleteBaseBuild(String taskRunId, String buildType, String implementationVersion, Integer buildNumber)
		throws Exception
	{
		if (!dataSource.tableExists("BaseBuildFileSets"))
			return;

		MemoryResultSet buildToBeDeleted = dataSource.getLocal().parse("SELECT buildType, implementationVersion, " +
				"buildNumber, creationTime, globalRowId FROM BaseBuildFileSets where buildType=? AND " +
				"implementationVersion=? AND buildNumber=?", ps ->
			{
				ps.setString("buildType", buildType);
				ps.setString("implementationVersion", implementationVersion);
				// buildNumber is unboxed here, so a null buildNumber throws NullPointerException.
				ps.setInt("buildNumber", buildNumber);
			},
			rs -> new MemoryResultSet(rs));

		buildToBeDeleted.sort("creationTime", "globalRowId");

		if (buildToBeDeleted.isEmpty())
			throw new SQLException("Base Build not found.");

		// Because of the sort on creationTime and globalRowId, the last row is the most recently
		// created one, with ties broken by the highest globalRowId.
		buildToBeDeleted.last();
		long globalRowId = buildToBeDeleted.getLong("globalRowId");

		long globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
		DeletedRowsProcessor deletedRowsProcessor = new DeletedRowsProcessor(dataSource, taskRunId, new RowIdSet(),
			Long.MAX_VALUE);
		// The deletion is recorded against the table name in upper case, together with the global
		// row id regeneration time read just before.
		DeletedRowsBuilder deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdRegenerationTime, "AI");
		deletedRowsBuilder.add("BASEBUILDFILESETS", globalRowId);
		if (!deletedRowsBuilder.isEmpty())
		{
			// A new global row id is drawn only when there is something to delete, and it
			// identifies the built deletion record passed to the processor.
			long deletedGlobalRowId = Sequences.getNewGlobalRowId(dataSource);
			deletedRowsProcessor.deleteRows(deletedRowsBuilder.build(deletedGlobalRowId));
		}
	}
}
