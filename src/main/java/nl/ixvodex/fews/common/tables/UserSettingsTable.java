/*
 * Keeps one user's settings file in UserSettings as a gzip-compressed blob and syncs it with a
 * local file by comparing modification times rounded to whole seconds. getRowId picks the user's
 * newest row, with Long.MIN_VALUE meaning none. Upload inserts or updates that row and then sets
 * the local file's time to the transaction start time, while download decompresses the blob into
 * the target and sets its time to the row's modificationTime. compress builds the blob as chunks
 * that are fed back through a ChunkedByteArrayInputStream.
 */
package nl.ixvodex.fews.common.tables;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.ExtendedGZIPOutputStream;
import nl.ixvodex.util.io.IniFile;

public class UserSettingsTable {
	private final ExtendedDataSource dataSource;

	public UserSettingsTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void checkKeysAndIndices() throws Exception {
		FewsSqlUtils.checkPrimaryKey(dataSource, "UserSettings", "mcId", "entryId");
		FewsSqlUtils.checkForeignKey(dataSource, "UserSettings", new String[] { "userMcId", "userEntryId" }, "Users", new String[] { "mcId", "entryId" });
		FewsSqlUtils.checkIndex(dataSource, "UserSettings", true, "globalRowId");
	}

	/**
	 * Inserts when the user has no row; otherwise updates only if the rounded stored
	 * modificationTime and the file's lastModified differ, so sub-second differences alone cause
	 * no upload.
	 */
	public void uploadUserSettingsWhenChanged(User user, File file) throws Exception {
		long id = getRowId(user);
		if (id == Long.MIN_VALUE)
			insertUserSettings(user, file);
		else if (DateUtils.roundTimeToWholeSeconds(getModificationTime(id)) != DateUtils.roundTimeToWholeSeconds(file.lastModified()))
			updateUserSettings(id, file);
	}

	public static byte[][] compress(File file) throws IOException {
		try (ChunkedByteArrayOutputStream byteArrayOutputStream = new ChunkedByteArrayOutputStream()) {
			// Closing the GZIP stream in the inner try writes the gzip trailer before getChunks
			// reads the buffer; reading it earlier would give an incomplete stream.
			try (GZIPOutputStream extendedGzipOutputStream = new ExtendedGZIPOutputStream(byteArrayOutputStream, 512, 2)) {
				IOUtils.copy(file, extendedGzipOutputStream, new byte[1024]);
			}
			return byteArrayOutputStream.getChunks();
		}
	}

	private void insertUserSettings(User user, File file) throws Exception {
		String mcId = FewsSqlUtils.getMcId(dataSource);
		long entryId = dataSource.getLong("SELECT NEXT VALUE FOR entryIdSequence");
		dataSource.execute("INSERT INTO UserSettings (mcId, entryId, userMcId, userEntryId, compressedUserSettingsFile)",
				(connection, statement) -> {
					statement.setString("mcId", mcId);
					statement.setLong("entryId", entryId);
					statement.setString("userMcId", user.getMcId());
					statement.setLong("userEntryId", user.getEntryId());
					// Compression runs inside the callback, so an IOException from reading the
					// file is thrown before commitInsert.
					statement.setBinaryStream("compressedUserSettingsFile", new ChunkedByteArrayInputStream(compress(file)));
					FewsSqlUtils.commitInsert(statement);
					// Set after the commit, so the local file carries this transaction's start
					// time instead of its own write time.
					FileUtils.setLastModified(file, connection.getTransactionStartTime());
				});
	}

	private void updateUserSettings(long id, File file) throws Exception {
		// Rewrites only the row found by getRowId; older rows of the same user stay unchanged.
		dataSource.execute("UPDATE UserSettings SET compressedUserSettingsFile=? WHERE globalRowId=?",
				(connection, statement) -> {
					statement.setBinaryStream("compressedUserSettingsFile", new ChunkedByteArrayInputStream(compress(file)));
					statement.setLong("globalRowId", id);
					FewsSqlUtils.commitUpdate(statement);
					FileUtils.setLastModified(file, connection.getTransactionStartTime());
				});
	}

	private long getRowId(User user) throws Exception {
		MemoryResultSet orderedByApplyTime = dataSource.parse("SELECT globalRowId, creationTime FROM UserSettings WHERE userMcId = ? AND userEntryId = ?",
				(statement) -> {
					statement.setString("userMcId", user.getMcId());
					statement.setLong("userEntryId", user.getEntryId());
				},
				resultSet -> new MemoryResultSet(resultSet));
		if (orderedByApplyTime.isEmpty()) return Long.MIN_VALUE;
		// Ascending sort then last() gives the newest row; ties on creationTime go to the higher
		// globalRowId, e.g. (t=5,id=20) and (t=5,id=31) give 31.
		orderedByApplyTime.sort("creationTime", "globalRowId");
		orderedByApplyTime.last();
		return orderedByApplyTime.getLong("globalRowId");
	}

	public void downloadIfNeeded(User user, File target) throws Exception {
		Arguments.require.notNull(user);
		long id = getRowId(user);
		if (id == Long.MIN_VALUE)
			return;
		long modificationTime = DateUtils.roundTimeToWholeSeconds(getModificationTime(id));
		long targetModificationTime = DateUtils.roundTimeToWholeSeconds(target.lastModified());
		if (targetModificationTime == modificationTime)
			return;
		else if (targetModificationTime != 0 && targetModificationTime > modificationTime) {
			IniFile file = new IniFile(target);
			String userName = file.getString("general", "user", null);
			if (userName == null)
				return;
			else if (TextUtils.equals(user.getUserName(), userName))
				return;
			else // newer local file belongs to another user
				FileUtils.delete(target);
		}
		dataSource.consumeBlob("SELECT compressedUserSettingsFile FROM UserSettings WHERE globalRowId = ?",
				statement -> statement.setLong("globalRowId", id),
				inputStream -> {
					try (SafeGZipInputStream gZipInputStream = new SafeGZipInputStream(inputStream);
					     OutputStream outputStream = FileUtils.newOutputStream(target)) {
						IOUtils.copy(gZipInputStream, outputStream, new byte[1024]);
					}
					// Set after the try has closed the output stream, so no later write moves it;
					// matching the stored time makes the next call return early.
					FileUtils.setLastModified(target, modificationTime);
				});
	}


	private Long getModificationTime(long id) throws SQLException {
		return dataSource.parseSingleRow("SELECT modificationTime FROM UserSettings WHERE globalRowId = ?",
				statement -> statement.setLong("globalRowId", id),
				resultSet -> resultSet.getTimeStampAsMillis("modificationTime"), Long.MIN_VALUE);
	}

	public RowIdSet getRowIds(User user) throws Exception {
		return dataSource.getLocal().parse(
				"SELECT globalRowId FROM UserSettings WHERE userMcId = ? AND userEntryId = ?",
				statement -> {
					statement.setString("userMcId", user.getMcId());
					statement.setLong("userEntryId", user.getEntryId());
				},
				set -> {
					RowIdSet rowIds = new RowIdSet();
					set.forEach(() -> rowIds.add(set.getRequiredLong("globalRowId")));
					return rowIds;
				});
	}

	public void delete(User user) throws Exception {
		Arguments.require.notNull(user);
		// Removes every row of the user with a plain DELETE and commits inside the callback,
		// unlike the mapping table, which routes deletions through DeletedRowsProcessor.
		dataSource.execute("DELETE FROM UserSettings WHERE userMcId=? AND userEntryId = ?",
				(connection, statement) -> {
					statement.setString("userMcId", user.getMcId());
					statement.setLong("userEntryId", user.getEntryId());
					statement.execute();
					connection.commit();
				});
	}
}
