/*
 * Stores and reads gzip-compressed mc.xml text in the McConfigFiles table, where rows are selected
 * by mcId. Readers load the matching rows into a MemoryResultSet, sort them by modificationTime,
 * mcId and entryId, and take the final row as the current config. They then read only that row's
 * compressedXml blob through its globalRowId. Writers turn the XML into gzip chunks with
 * getChunked. They either insert a row with an entryId taken from entryIdSequence or overwrite the
 * blob of the row that readers would pick. When no row exists, the factory form of getMcConfig
 * builds a config and saves it through addOrReplace.
 */
package nl.ixvodex.fews.common.tables;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.common.mc.config.McConfig;
import nl.ixvodex.fews.common.mc.exceptions.McConfigUnavailableException;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.ExtendedGZIPOutputStream;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class McConfigFilesTable {
	private static final Logger log = LogManager.getLogger();

	private final ExtendedDataSource dataSource;

	public McConfigFilesTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Requires a primary key on the column pair mcId, entryId and an index on globalRowId.
	 */
	public void checkKeysAndIndices() throws Exception {
		FewsSqlUtils.checkPrimaryKey(dataSource, "MCConfigFiles", "mcId", "entryId");
		FewsSqlUtils.checkIndex(dataSource, "MCConfigFiles", true, "globalRowId");
	}

	/**
	 * With this supplier a missing row ends in McConfigUnavailableException, so nothing is written
	 * to the table.
	 */
	public McConfig getMcConfig(final String mcId, final int databaseIntId, boolean validated) throws Exception {
		return getMcConfig(mcId, databaseIntId,
				() -> {
					throw new McConfigUnavailableException(String.format("No valid mc.xml found in MCConfigFiles table %s",
							mcId));
				}, validated);
	}

	/**
	 * Same as the three-argument form with validated set to true.
	 */
	public McConfig getMcConfig(final String mcId, final int databaseIntId) throws Exception {
		return getMcConfig(mcId, databaseIntId, true);
	}

	/**
	 * The fallback config holds only mcId and databaseIntId, the latter as a string. The
	 * factory-based getMcConfig checks both and then stores this config through addOrReplace, so
	 * the next read finds a row.
	 */
	public McConfig getMcConfigWhenMcConfigFilesTableEmpty(final String mcId, final int databaseIntId,
			boolean validated) throws Exception {
		return getMcConfig(mcId, databaseIntId, () -> {
			MCComplexType mcComplexType = new MCComplexType();
			mcComplexType.setMcId(mcId);
			mcComplexType.setDatabaseIntId(Integer.toString(databaseIntId));
			return new McConfig(mcComplexType);
		}, validated);
	}

	public void mcConfigChangedByAdminInterfaceUser(final String mcId, String creationUserId, int changedByAdminInterface)
			throws Exception {
		// nothing to mark when no config is stored for this mcId
		if (isEmpty(mcId))
			return;
		// The mcId value is bound twice: as mcId for the SET part and as mcId_2 for the WHERE
		// part. Setting mcId to the same value leaves it unchanged and keeps the SET list from
		// being empty. The update touches every row of that mcId.
		dataSource.execute("UPDATE McConfigFiles" +
						" SET mcId = ? [, creationUserId = ?][, changedByAdminInterface = ?]" +
						" WHERE mcId = ? ",
				(ExtendedPreparedStatement pst) -> {
					pst.setString("creationUserId", creationUserId);
					pst.setInt("changedByAdminInterface", changedByAdminInterface);
					pst.setString("mcId", mcId);
					pst.setString("mcId_2", mcId);
					FewsSqlUtils.commitUpdate(pst);
				}
		);
	}

	/**
	 * Returns the user id and whether changedByAdminInterface is nonzero. The user id is "none"
	 * when there are no rows or the column is null.
	 */
	public Box<String, Boolean> isMcConfigChangedByAdminInterface(final String mcId) throws Exception {
		MemoryResultSet resultSet = dataSource
				.getLocal()
				.parse("SELECT entryId [, creationUserId] [, changedByAdminInterface] FROM McConfigFiles WHERE mcId=?",
						(ExtendedPreparedStatement pst) -> {
							pst.setString("mcId", mcId);
							pst.setFetchSize(0);
						}, (ExtendedResultSet resultSet1) -> new MemoryResultSet(resultSet1));

		if (resultSet.isEmpty())
			return new Box<>("none", false);

		// No sort is done here, so the last row is simply the last one the query returned.
		resultSet.last();
		int changedByAdminInterface = resultSet.getInt("changedByAdminInterface", 0);
		String creationUserId = resultSet.getString("creationUserId");
		long entryId = resultSet.getLong("entryId", -1);
		if (creationUserId == null)
			creationUserId = "none";
		log.debug("User {} changed the config with entryId {}", creationUserId, entryId);
		return new Box<>(creationUserId, changedByAdminInterface != 0);
	}

	/**
	 * Long.MIN_VALUE is the default handed to parseSingleRow in place of a timestamp.
	 */
	public long getMcConfigModificationTime(final String mcId)
			throws Exception {
		return dataSource.parseSingleRow(
				"SELECT MAX(modificationTime) FROM McConfigFiles WHERE mcId=?",
				(ExtendedPreparedStatement pst) -> {
					pst.setString("mcId", mcId);
				},
				(ExtendedResultSet resultSet) -> resultSet.getTimeStampAsMillis(1), Long.MIN_VALUE);
	}

	public McConfig getMcConfig(final String mcId, final int databaseIntId,
	                            Supplier<McConfig, Exception> mcConfigFactory, boolean validated) throws Exception {
		try (MemoryResultSet resultSet = dataSource
				.getLocal()
				.parse("SELECT globalRowId, modificationTime, mcId, entryId[ ,creationUserId][, commentText] FROM McConfigFiles WHERE mcId=?",
						(ExtendedPreparedStatement pst) -> {
							pst.setString("mcId", mcId);
						}, (ExtendedResultSet resultSet1) -> new MemoryResultSet(resultSet1))) {

			// After this sort, last() picks the final row in modificationTime, mcId, entryId
			// order. This is the same order addOrReplace uses to choose the row it overwrites, so
			// reads return what that method last wrote.
			resultSet.sort("modificationTime", "mcId", "entryId");
			resultSet.markColumnsUsed("modificationTime", "mcId", "entryId");
			resultSet.last();
			// Checked after last(). When no row matched, the supplier decides whether to throw or
			// to provide a config that is then saved.
			if (resultSet.isEmpty()) {
				McConfig mcConfig = mcConfigFactory.get();
				// A saved config needs an mcId, and a databaseIntId other than -1. Both are
				// checked before addOrReplace runs.
				if (mcConfig.getMcId() == null)
					throw new RuntimeException("Missing mcId");
				if (mcConfig.getDatabaseIntId() == -1)
					throw new RuntimeException("Missing databaseIntId");
				addOrReplace(mcConfig); // save config from mcConfigFactory
				return mcConfig;
			}
			// The blob is fetched in a second query keyed by globalRowId, so only the chosen row's
			// compressed XML is read.
			long globalRowId = resultSet.getRequiredLong("globalRowId");

			return new McConfig(mcId, databaseIntId,
					dataSource.parseBlob("SELECT compressedXml FROM MCConfigFiles WHERE globalRowId=?",
							(ExtendedPreparedStatement pst) -> {
								pst.setLong("globalRowId", globalRowId);
							},
							(BlobInputStream compressedXml) -> {
								try (LineReader lineReader = new LineReader(
										FastBufferedInputStream.create(new SafeGZipInputStream(compressedXml), "database"),
										StandardCharsets.UTF_8)){
									return IOUtils.readAll(lineReader);
								}
							}
					),
					mcId + "_mc.xml", validated,
					resultSet.getString("creationUserId"),
					resultSet.getString("commentText"),
					resultSet.getTimeStampAsMillis("modificationTime")
			);
		}
	}

	/**
	 * Writes the UTF-8 bytes of str through gzip into memory chunks. The inner try closes the gzip
	 * stream before getChunks is called, so the compressed trailer is already in the chunks when
	 * they are returned.
	 */
	private static byte[][] getChunked(String str) throws Exception {
		try (ChunkedByteArrayOutputStream chunkedByteArrayOutputStream = new ChunkedByteArrayOutputStream()) {
			try (ExtendedGZIPOutputStream gZipOutputStream =
					     new ExtendedGZIPOutputStream(chunkedByteArrayOutputStream, 512, 2)) {
				gZipOutputStream.write(str.getBytes(StandardCharsets.UTF_8));
			}
			byte[][] chunks = chunkedByteArrayOutputStream.getChunks();
			return chunks;
		}
	}

	/**
	 * The mcId written comes from FewsSqlUtils.getMcId on the data source, not from mcConfig. The
	 * XML is taken and validated before any SQL runs, so a validation failure writes nothing.
	 */
	public void addOrReplace(McConfig mcConfig) throws Exception {
		String mcId = FewsSqlUtils.getMcId(this.dataSource);
		// Store the whole xml file:
		String xml = mcConfig.getOriginalXml(false);
		// Validate the original xml file:
		mcConfig.validate();

		MemoryResultSet resultSet = dataSource.parse("SELECT mcId, entryId, modificationTime, globalRowId FROM McConfigFiles WHERE mcId=? ",
				(ExtendedPreparedStatement pst) -> {
					pst.setString("mcId", mcId);
				}, (ExtendedResultSet resultSet1) -> new MemoryResultSet(resultSet1));

		// The first config for an mcId gets a new row, with entryId drawn from entryIdSequence
		// inside the same execute.
		if (resultSet.isEmpty()) {
			dataSource.execute("INSERT INTO McConfigFiles (mcId, entryId, compressedXml)",
					(ExtendedConnection connection, ExtendedPreparedStatement pst) -> {
						long entryId = connection.getLong("SELECT NEXT VALUE FOR entryIdSequence");

						pst.setString("mcId", mcId);
						pst.setLong("entryId", entryId);

						pst.setBinaryStream("compressedXml", new ChunkedByteArrayInputStream(getChunked(xml)));

						FewsSqlUtils.commitInsert(pst);
					});
		} else {
			// Uses the same sort and final row as getMcConfig, so only the blob of the row readers
			// would return is replaced. Older rows stay as they are.
			resultSet.sort("modificationTime", "mcId", "entryId");
			resultSet.last();
			long globalRowId = resultSet.getRequiredLong("globalRowId");
			dataSource.execute("UPDATE McConfigFiles SET compressedXml = ? WHERE globalRowId=?",
					(ExtendedConnection connection, ExtendedPreparedStatement pst) -> {
						pst.setLong("globalRowId", globalRowId);

						pst.setBinaryStream("compressedXml", new ChunkedByteArrayInputStream(getChunked(xml)));

						FewsSqlUtils.commitUpdate(pst);

					});
		}
	}

	/**
	 * Reads creationUserId, commentText and modificationTime, then decompresses compressedXml from
	 * the same row. Validation is always on. Any failure is wrapped in SQLException so it can pass
	 * through the toArray row callback in getAll.
	 */
	private McConfig readMcConfig(final String mcId, final int databaseIntId,
	                              ExtendedResultSet resultSet) throws SQLException {
		final String creationUserId = resultSet.getString("creationUserId");
		final String commentText = resultSet.getString("commentText");
		final long modificationTime = resultSet.getTimeStampAsMillis("modificationTime");
		try (LineReader lineReader = new LineReader(
				FastBufferedInputStream.create(
						new SafeGZipInputStream(resultSet.getBinaryStream("compressedXml")
						), "mcConfigFilesTable"), StandardCharsets.UTF_8)) {
			String xml = IOUtils.readAll(lineReader);
			return new McConfig(mcId, databaseIntId,
					xml,
					mcId + "_mc.xml", true,
					creationUserId,
					commentText,
					modificationTime
			);
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Builds one McConfig per matching row, in the order the query returns them, with no sort.
	 */
	public McConfig[] getAll(String mcId, int databaseIntId)
			throws SQLException {
		return dataSource
				.getLocal()
				.parse("SELECT compressedXml, modificationTime [, creationUserId][, commentText]  FROM McConfigFiles WHERE mcId=?",
						(ExtendedPreparedStatement pst) -> {
							pst.setString("mcId", mcId);
						},
						(ExtendedResultSet resultSet) -> resultSet.toArray(Clasz.get(McConfig.class), resultSet::error,
								() -> readMcConfig(mcId, databaseIntId, resultSet)));
	}

	/**
	 * For each config, one DELETE removes all rows with that config's mcId. A single commit
	 * follows the whole loop.
	 */
	public void deleteAll(McConfig[] mcConfigs) throws Exception {
		if (mcConfigs.length == 0)
			return;
		dataSource.execute("DELETE FROM McConfigFiles WHERE mcId = ?",
				pst -> {
					ObjectArrayUtils.forEach(mcConfigs, mcConfig -> {
						pst.setString("mcId", mcConfig.getMcId());
						pst.executeUpdate();
					});
					FewsSqlUtils.commit(pst);
				});
	}

	/**
	 * Only a one-element array gets past lengthOf, so mcConfigs[0] inside the loop is the element
	 * being handled. The UPDATE matches on mcId alone, so every row of that mcId gets the same
	 * blob, user and comment.
	 */
	public void updateAll(McConfig[] mcConfigs) throws Exception {
		if (mcConfigs.length == 0)
			return;
		Arguments.require.lengthOf(1, mcConfigs);
		dataSource.tryExecute("UPDATE McConfigFiles SET compressedXml = ? [, creationUserId = ?] [, commentText = ?] WHERE mcId = ?",
				pst -> {
					ObjectArrayUtils.forEach(mcConfigs, mcConfig -> {
						String xml = mcConfigs[0].getOriginalXml(false);
						mcConfigs[0].validate();
						pst.setString("mcId", mcConfig.getMcId());
						pst.setBinaryStream("compressedXml",
								new ChunkedByteArrayInputStream(getChunked(xml)));
						pst.setString("creationUserId", mcConfig.getCreationUserId());
						pst.setString("commentText", mcConfig.getCommentText());
						FewsSqlUtils.addUpdateBatch(pst);
					});
					// The batch runs once after all statements are added. It is then committed,
					// and null is returned as the tryExecute lambda result.
					pst.executeBatch();
					FewsSqlUtils.commit(pst);
					return null;
				});
	}

	/**
	 * Counts the rows for mcId. The default of 0 also makes the method report empty when
	 * parseSingleRow returns that default.
	 */
	public boolean isEmpty(String mcId) throws SQLException {
		return (dataSource.parseSingleRow(
				"SELECT COUNT(1) FROM McConfigFiles WHERE mcId=?",
				(ExtendedPreparedStatement pst) -> {
					pst.setString("mcId", mcId);
				},
				(ExtendedResultSet resultSet) -> resultSet.getInt(1),
				0)) == 0;
	}

	/**
	 * The XML is taken and validated once, from the only allowed element, before tryExecute
	 * starts. Each insert then draws its own entryId from entryIdSequence, and a single commit
	 * follows the loop.
	 */
	public void addAll(final McConfig[] mcConfigs) throws Exception {
		if (mcConfigs.length == 0)
			return;
		Arguments.require.lengthOf(1, mcConfigs);
		String xml = mcConfigs[0].getOriginalXml(false);
		mcConfigs[0].validate();
		dataSource.tryExecute(
				"INSERT INTO McConfigFiles (mcId, entryId, " +
						"compressedXml, creationUserId, commentText)",
				(ExtendedConnection connection, ExtendedPreparedStatement pst) -> {
					ObjectArrayUtils.forEach(mcConfigs, mcConfig -> {
						pst.setString("mcId", mcConfig.getMcId());
						pst.setLong("entryId",
								connection.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
						pst.setBinaryStream("compressedXml",
								new ChunkedByteArrayInputStream(getChunked(xml)));
						pst.setString("creationUserId", mcConfig.getCreationUserId());
						pst.setString("commentText", mcConfig.getCommentText());
						FewsSqlUtils.executeInsert(pst);
					});
					FewsSqlUtils.commit(pst);
					return null;
				});
	}
}
