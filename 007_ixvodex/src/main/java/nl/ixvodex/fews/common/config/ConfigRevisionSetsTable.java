/*
 * Stores configuration revision sets as gzip-compressed XML in the ConfigRevisionSets table and
 * reports the newest revision id. Both insert paths serialize the set with toBytes first and then
 * bind the same named parameters. One runs through the data source and calls commitInsert; the
 * other runs on a caller-supplied connection and calls executeInsert. getLatestRevision caches its
 * answer against the table modification time that the data source reports, so repeated calls skip
 * the query until that time changes.
 */
package nl.ixvodex.fews.common.config;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;

public final class ConfigRevisionSetsTable {
	private final ExtendedDataSource dataSource;

	/**
	 * Pairs a table modification time with the revision id read at that time; null until the first
	 * lookup. It is replaced as a whole object and read into a local once, so the time that is
	 * checked and the id that is returned always belong together.
	 */
	private Box<Long, String> latestRevisionCache = null;

	public ConfigRevisionSetsTable(final ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void addConfigRevisionSet(final ConfigRevisionSetComplexType configRevisionSet, final String revisionId, final String creationUserId,
								  final String commentText, final int numberOfChanges) throws Exception {
		// Marshalling happens before the statement is built, so a serialization failure throws
		// before anything is sent to the database.
		final byte[][] data = toBytes(configRevisionSet);
		dataSource.execute("INSERT INTO ConfigRevisionSets (creationUserId, commentText, numberOfChanges, revisionId, dataSet)", (Consumer<ExtendedPreparedStatement>) (stmt) -> {
			stmt.setString("revisionId", revisionId);
			stmt.setString("creationUserId", creationUserId);
			stmt.setString("commentText", commentText);
			stmt.setInt("numberOfChanges", numberOfChanges);
			stmt.setBinaryStream("dataSet", new ChunkedByteArrayInputStream(data));
			FewsSqlUtils.commitInsert(stmt);
		});
	}

	public static void addConfigRevisionSetWithinTransaction(final ExtendedConnection connection,
															 final ConfigRevisionSetComplexType configRevisionSet, final String revisionId,
															 final String creationUserId, final String commentText, final int numberOfChanges)
			throws Exception {
		final byte[][] data = toBytes(configRevisionSet);
		try (ExtendedPreparedStatement stmt = connection.prepareStatement("INSERT INTO ConfigRevisionSets (creationUserId, commentText, numberOfChanges, revisionId, dataSet)")) {
			stmt.setString("revisionId", revisionId);
			stmt.setString("creationUserId", creationUserId);
			stmt.setString("commentText", commentText);
			stmt.setInt("numberOfChanges", numberOfChanges);
			stmt.setBinaryStream("dataSet", new ChunkedByteArrayInputStream(data));
			FewsSqlUtils.executeInsert(stmt);
		}
	}

	private static byte[][] toBytes(final ConfigRevisionSetComplexType configRevisionSet) throws IOException {
		final ChunkedByteArrayOutputStream rawStream = new ChunkedByteArrayOutputStream();
		// The chain is UTF-8 text, then a buffer, then gzip, then chunked memory. Closing the
		// writer at the end of the try block flushes the buffer and writes the gzip trailer, so
		// the chunks are complete only after the block exits.
		try (OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(new GZIPOutputStream(rawStream)), "UTF-8")) {
			CastorUtils.marshal(writer, "configRevisionSets", configRevisionSet, "configRevisionSets", "configRevisionSets.xsd");
		}
		return rawStream.getChunks();
	}

	public String getLatestRevision() throws Exception {
		final long tableModificationTime = dataSource.getTableModificationTime("ConfigRevisionSets");
		final Box<Long,String> cache = latestRevisionCache;
		if (cache != null && cache.getObject0()==tableModificationTime)
			return cache.getObject1();
		// The subquery finds the largest creationTime, and the outer query returns the revisionId
		// of the row carrying that time, which is the newest revision.
		final String latestRevision = dataSource.getLocal().parseSingleRow("SELECT revisionId FROM ConfigRevisionSets " +
				"WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)", (ExtendedResultSet rs) -> rs.getString("revisionId"),
				null);
		// The cache stores the modification time read before the query. If the table changes
		// during the query, the next call sees a different time and queries again instead of
		// serving the older id.
		latestRevisionCache = new Box<>(tableModificationTime, latestRevision);
		return latestRevision;
	}
}
