/*
 * Keeps one config manager patch jar per mcId in CmConfigFiles and reads its manifest back. add
 * inserts a row for the current mcId or overwrites the existing one, then checks the upload with
 * getConfigManagerPatchManifest. That method copies the blob of the newest row to a temporary jar
 * and reads its manifest. getPatchModificationDate returns that newest row's modificationTime.
 */
package nl.ixvodex.fews.common.tables;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.XManifest;

public class CmConfigFilesTable {
	private final ExtendedDataSource dataSource;

	public CmConfigFilesTable(ExtendedDataSource dataSource) {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
	}

	public long getPatchModificationDate() throws SQLException {

		// Sorts every row in memory and takes the last one. Long.MIN_VALUE stands for "no patch",
		// both when the table is empty and when the newest timestamp is null.
		final MemoryResultSet resultSet = dataSource.parse("SELECT modificationTime FROM CmConfigFiles  ", MemoryResultSet::new);
		if(resultSet.isEmpty()) return Long.MIN_VALUE;
		resultSet.sort("modificationTime");
		resultSet.last();
		final Long timestampWrittenToLogFile = resultSet.getTimeStampAsMillis("modificationTime");
		return timestampWrittenToLogFile == null ? Long.MIN_VALUE : timestampWrittenToLogFile;

	}

	public void add(final InputStream inputStream) throws Exception {
		final String mcId = FewsSqlUtils.getMcId(dataSource);
		final MemoryResultSet resultSet = dataSource.parse(
			"SELECT creationTime, globalRowId FROM CmConfigFiles WHERE mcId=? ", statement -> statement.setString("mcId", mcId),
			MemoryResultSet::new);
		// An mcId holds at most one row: when no row exists one is inserted with a fresh entryId
		// from EntryIdSequence, otherwise the blob is replaced in place.
		if(resultSet.isEmpty()) {
			dataSource.execute("INSERT INTO CmConfigFiles (mcId, entryId, patchFileBlob, compressedXml)",
				(connection, statement) -> {
					long entryId = connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence");
					statement.setString("mcId", mcId);
					statement.setLong("entryId", entryId);
					statement.setBinaryStream("patchFileBlob", inputStream);
					statement.setNull("compressedXml", 0);
					FewsSqlUtils.commitInsert(statement);
				});
		} else {
			dataSource.execute("UPDATE CmConfigFiles SET patchFileBlob = ?, compressedXml = ? WHERE mcId = ?",
				(connection, statement) -> {
					statement.setString("mcId", mcId);
					statement.setBinaryStream("patchFileBlob", inputStream);
					statement.setNull("compressedXml", 0);
					FewsSqlUtils.commitUpdate(statement);
				});
		}
		// The check runs after the write has been committed. It reads back the newest row by
		// modificationTime through getConfigManagerPatchManifest.
		if(getConfigManagerPatchManifest() == null)
			throw new IllegalStateException("Invalid patch file. Manifest could not be found in patch file.");
	}

	public XManifest getConfigManagerPatchManifest() throws Exception {

		try {
			final MemoryResultSet resultSet = dataSource.parse(
				"SELECT mcId, entryId, modificationTime, globalRowId FROM CMConfigFiles", MemoryResultSet::new);
			if(resultSet.isEmpty()) throw new Exception("First upload the config manager patch in the admin interface");
			// mcId and entryId break ties between rows with equal modificationTime, so the same
			// row is picked each time.
			resultSet.sort("modificationTime", "mcId", "entryId");
			resultSet.last();
			final long globalRowId = resultSet.getLong("globalRowId");

			// The manifest is read from a file, so the blob is first written to a temp jar, which
			// the finally block deletes whether reading succeeds or fails.
			File patchFile = File.createTempFile("Delft_Util", ".jar");
			try {
				dataSource.consumeBlob("SELECT patchFileBlob FROM CMConfigFiles WHERE globalRowId=?",
					statement -> {
						statement.setLong("globalRowId", globalRowId);
					}, (blobInputStream) -> FileUtils.writeBytes(patchFile, blobInputStream));
				return SystemUtils.getManifest(patchFile);
			} finally {
				patchFile.delete();
			}
		} catch(Exception e) {
			// Every failure is wrapped with this prefix, including the empty-table message above.
			throw new Exception("Error while determining manifest from config manager patch jar file\n" + e.getMessage(), e);
		}
	}
}
