/*
 * Stores and reads default config file versions recorded per revision in the ConfigRevisionStore
 * table. addDefaultConfiguration inserts one row through an updatable result set. The read methods
 * first obtain from ConfigRevisionsTable the revisions included in the requested one, then query
 * rows sorted by table name, config id and creation time with the newest first, and readRow drops
 * rows of other revisions. Because of that sort, the first surviving row for each table and config
 * id is its latest version, and the methods that return sets keep only that row. Each method opens
 * and closes its own connection and wraps SQLException in DataStoreException.
 */
package nl.ixvodex.fews.system.data.tables.configrevision;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.tables.DefaultConfigFileData;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class ConfigRevisionStoreTable implements ConfigRevisionStoreStorage {
    private static final Logger log = Logger.getLogger(ConfigRevisionsTable.class);
    private final ExtendedDataSource dataSource;

    /**
     * Rejects a null data source with IllegalArgumentException; nothing is queried here.
     */
    public ConfigRevisionStoreTable(ExtendedDataSource dataSource) throws SQLException {
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource == null");
        }
        this.dataSource = dataSource;
    }


	/**
	 * Validates every argument before any database work, then inserts a row linking the table
	 * name, config id and default version to the revision. The row's creationTime is taken from
	 * the data's modification time.
	 */
	@Override
	public final void addDefaultConfiguration(String theConfigTableName, String theRevisionId, DefaultConfigFileData theData)
            throws DataStoreException {
		if (theConfigTableName == null) {
			throw new IllegalArgumentException("theConfigTableName must not be null");
		}
		if (theRevisionId == null) {
			throw new IllegalArgumentException("the revisionId must not be null");
		}
		if (theData == null) {
			throw new IllegalArgumentException("the config file metadata must not be null");
		}
		if (theData.getId() == null) {
			throw new IllegalArgumentException("the config file id must not be null");
		}
		if (theData.getDefaultVersion() == null) {
			throw new IllegalArgumentException("the default version must not be null");
		}


		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ConfigRevisionStore",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);

				// Caps the query at one row. The result set serves only to reach its insert row,
				// so existing rows are not read.
				statement.setMaxRows(1);
				try {
					ExtendedResultSet resultSet = statement.executeQuery();
					try {
						resultSet.moveToInsertRow();
						resultSet.updateString("configTableName", theConfigTableName);
						resultSet.updateString("configTypeId", theData.getId());
						resultSet.updateString("version", theData.getDefaultVersion());
						resultSet.updateString("revisionId", theRevisionId);
						resultSet.updateTimestamp("creationTime", theData.getModificationTime());
						resultSet.updateTimestamp("localAvailableTime", theData.getLocalAvailableTime());
						resultSet.insertRow();
					} finally {
						resultSet.close();
					}

				} finally {
					statement.close();
				}
			} finally {
				connection.close();
			}
		} catch (SQLException e) {
			throw new DataStoreException(e);
		}

	}    
    
    /**
     * Returns the distinct table names that have a non-null version in any revision included for
     * theRevisionId. The IN list text is produced by ConfigRevisionsTable.getRevisionListSQLString
     * on the same connection. A null or empty id is rejected, and no match gives an empty array.
     */
    @Override
    public String[] getTableNamesToRestore(String theRevisionId)
	throws DataStoreException
    {
		if ((theRevisionId == null) || (theRevisionId.length() == 0)) {
			throw new IllegalArgumentException("Illegal value for argument theRevisionId.");
		}

		// Names are unique through the set as well as through DISTINCT, and the array order
		// follows the HashSet, so it is unspecified.
		final HashSet<String> res = new HashSet<String>();

		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				ExtendedPreparedStatement statement = connection.prepareStatement(
					"SELECT DISTINCT configTableName FROM ConfigRevisionStore WHERE revisionId IN (" +
					ConfigRevisionsTable.getRevisionListSQLString(connection, theRevisionId)
					+ ") AND version is not NULL");
				try {
					ExtendedResultSet resultSet = statement.executeQuery();
					try {
                        while (resultSet.next()) {
                            res.add(resultSet.getString("configTableName"));
                        }

					} finally {
						resultSet.close();
					}

				} finally {
					statement.close();
				}
			} finally {
				connection.close();
			}
		} catch (SQLException e) {
			throw new DataStoreException("Error reading existing import status data from database", e);
		}

	    return res.toArray(new String[res.size()]);

	
	}


	/**
	 * Returns latest uploaded version of the given configfile in the given revision
	 * 
	 * @param theConfigTableName
	 * @param theConfigFileId
	 * @param theRevisionId
	 * @return DefaultConfigFileData
	 * @throws DataStoreException
	 */
	@Override
	public final DefaultConfigFileData getDefaultConfiguration(String theConfigTableName, String theConfigFileId, String theRevisionId)
			throws DataStoreException
	{
		// All three arguments must be non-empty. The query filters only by table and config id,
		// and the revision filter is applied row by row afterwards.
		if ((theConfigTableName == null) || (theConfigTableName.length() == 0)) {
			throw new IllegalArgumentException("Illegal value for argument theConfigTableName.");
		}
		if ((theConfigFileId == null) || (theConfigFileId.length() == 0)) {
			throw new IllegalArgumentException("Illegal value for argument theConfigFileId.");
		}
		if ((theRevisionId == null) || (theRevisionId.length() == 0)) {
			throw new IllegalArgumentException("Illegal value for argument theRevisionId.");
		}

		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				
				// read the revision list: the revisions to include
				final List<String> list = ConfigRevisionsTable.getRevisionList(connection, theRevisionId);
				
				// read only newest config file data for correct revisions
				final ExtendedPreparedStatement statement = connection.prepareStatement(
"SELECT configTableName, configTypeId, version, localAvailableTime, revisionId, creationTime " + 
" FROM ConfigRevisionStore" + 
" WHERE configTableName = ? " +
" AND configTypeId =? ORDER BY configTableName, configTypeId, creationTime DESC ",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				try {
					statement.setString(1, theConfigTableName);
					statement.setString(2, theConfigFileId);

					// Rows arrive newest first, so the first row of an included revision is read.
					final ResultSet resultSet = statement.executeQuery();
					try {
						// read first (= the latest) matching row
						while (resultSet.next()) {
							// readRow returns null for rows of revisions outside the list, so
							// those rows are passed over. Example: rows at times 30, 20 and 10
							// from revisions C, B and A, with only B and A included, return B's
							// row. The method returns null when no row belongs to an included
							// revision.
							final DefaultConfigFileData row = readRow(resultSet, list);
							if (row != null) return row;
						}
						return null;
					}
					finally {
						resultSet.close();
					}
				}
				finally {
					statement.close();
				}
			}
			finally {
				connection.close();
			}
		}
		catch (SQLException e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * Returns latest uploaded versions of <em>all</em> config files that have an entry for the given configTableName.
	 * The returned DefaultConfigFileData objects will be identical to those by getDefaultConfiguration(), only the
	 * set of returned objects is different.
	 *
	 * @param theTableName
	 * @param theRevisionId
	 * @return the latest config file data per config file id
	 * @throws DataStoreException
	 */
	@Override
	public final Set<DefaultConfigFileData> getDefaultConfigForTable(String theTableName, String theRevisionId)
		throws DataStoreException
	{
		// Both arguments must be non-empty; the query selects every config id of the table and
		// filters revisions afterwards.
		if ((theTableName == null) || (theTableName.length() == 0)) {
			throw new IllegalArgumentException("Illegal value for argument theTableName.");			
		}
		if ((theRevisionId == null) || (theRevisionId.length() == 0)) {
			throw new IllegalArgumentException("Illegal value for argument theRevisionId.");
		}

		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				// read the revision list: the revisions to include
				final List<String> list = ConfigRevisionsTable.getRevisionList(connection, theRevisionId);

				final ExtendedPreparedStatement statement = connection.prepareStatement(
"SELECT configTableName, configTypeId, version, localAvailableTime, revisionId, creationTime " + 
" FROM ConfigRevisionStore" +
" WHERE configTableName = ? ORDER BY configTableName, configTypeId, creationTime DESC ",

					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				try {
					statement.setString(1, theTableName);

					final ExtendedResultSet resultSet = statement.executeQuery();
					// The last descriptor added to the result. Only rows that passed the revision
					// filter update it, so a newer row of an excluded revision never hides an
					// older included one.
					DefaultConfigFileData lastDescriptor = null;
					try {
						final Set<DefaultConfigFileData> res = new HashSet<DefaultConfigFileData>();
						while (resultSet.next()) {
							try {
								final DefaultConfigFileData descriptor = readRow(resultSet, list);
								if (descriptor == null) continue;

								// skip if current descriptor refers to the same config file id 
								if (lastDescriptor != null &&
									descriptor.getConfigTableName().equals(lastDescriptor.getConfigTableName()) &&
									descriptor.getId().equals(lastDescriptor.getId()))
								{
									// Rows arrive grouped by config id with the newest first, so a
									// later row with the same table and id is an older version.
									// Example: versions at times 5 and 3 of one id, both in
									// included revisions, keep only the one at 5.
									continue;
								}
								
								// add descriptor
								res.add(descriptor);
								lastDescriptor = descriptor;
							}
							catch (Exception e) {
								// A row that fails to read is handed to resultSet.error, and the
								// loop moves on without changing lastDescriptor.
								resultSet.error(e);
							}
						}
						if (log.isDebugEnabled()) {
							log.debug("Rows found " + res.size() + " records");
						}
						return res;
					}
					finally {
						resultSet.close();
					}
				}
				finally {
					statement.close();
				}
			}
			finally {
				connection.close();
			}
		}
		catch (SQLException e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * Returns null when the row's revisionId is not in revisionIds, and throws DataStoreException
	 * when revisionId is null. An included row becomes a DefaultConfigFileData with an empty
	 * fourth argument and both timestamps converted to milliseconds.
	 */
	private static DefaultConfigFileData readRow(ResultSet resultSet, List<String> revisionIds) throws SQLException, DataStoreException {
        
        String revisionId = resultSet.getString("revisionId");
        if(revisionId == null) {
            throw new DataStoreException("SQL script is corrupt, revisionId is required");
        }
        if (!revisionIds.contains(revisionId)) {
        	return null;
        }
        
		String tableName = resultSet.getString("configTableName");
		Timestamp creationTime = resultSet.getTimestamp("creationTime");
		String defaultVersion = resultSet.getString("version");
		String configTypeId = resultSet.getString("configTypeId");
		Timestamp localAvailableTime = resultSet.getTimestamp("localAvailableTime");
		
		return new DefaultConfigFileData(tableName, configTypeId, defaultVersion, "", creationTime.getTime(), localAvailableTime.getTime());
	}

	/**
	 * Returns latest uploaded versions of <em>all</em> config files in the revisions included for the given revisionId.
	 * Only the latest versions of each ConfigFileData will be included in the result.
	 *
	 * @param theRevisionId
	 * @return the latest config file data grouped by config table name
	 * @throws DataStoreException
	 */
	@Override
	public final Map<String, Set<DefaultConfigFileData>>
		getDefaultConfigForRevision(String theRevisionId)
		throws DataStoreException
	{
		// Rejects a null or empty id. The query below has no WHERE clause, so it reads every row
		// of ConfigRevisionStore, and readRow filters out the other revisions.
		if ((theRevisionId == null) || (theRevisionId.length() == 0)) {
			throw new IllegalArgumentException("Illegal value for argument theRevisionId.");
		}

		final Map<String, Set<DefaultConfigFileData>> res = new HashMap<String, Set<DefaultConfigFileData>>();

		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				// read the revision list: the revisions to include
				final List<String> list = ConfigRevisionsTable.getRevisionList(connection, theRevisionId);

				// read only newest config file data for correct revisions
				final ExtendedPreparedStatement statement = connection.prepareStatement(
						"SELECT configTableName, configTypeId, version, localAvailableTime, revisionId, creationTime " +
								" FROM ConfigRevisionStore" +
								" ORDER BY configTableName, configTypeId, creationTime DESC ",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				try {
					final ExtendedResultSet resultSet = statement.executeQuery();
					try {
						DefaultConfigFileData lastDescriptor = null;
						while (resultSet.next()) {
							DefaultConfigFileData descriptor;
							try {
								descriptor = readRow(resultSet, list);
								if (descriptor == null) {
									continue;
								}
							}
							catch (Exception e) {
								// A failing row goes to resultSet.error and is skipped before the
								// duplicate check, so lastDescriptor still refers to the last row
								// added.
								resultSet.error(e);
								continue;
							}

							// skip if current descriptor refers to the same config file id 
							if (lastDescriptor != null &&
									descriptor.getConfigTableName().equals(lastDescriptor.getConfigTableName()) &&
									descriptor.getId().equals(lastDescriptor.getId()))
							{
								// The same newest-first ordering holds here: a repeated table and
								// config id is an older version.
								continue;
							}

							// add descriptor
							Set<DefaultConfigFileData> set;
							// The first descriptor of a table creates that table's set, and later
							// descriptors of the same table join it, so a table with no included
							// rows gets no key.
							if (res.containsKey(descriptor.getConfigTableName())) {
								set = res.get(descriptor.getConfigTableName());
							} else {
								set = new HashSet<DefaultConfigFileData>();
								res.put(descriptor.getConfigTableName(), set);
							}
							set.add(descriptor);

							lastDescriptor = descriptor;
						}
					}
					finally {
						resultSet.close();
					}
				}
				finally {
					statement.close();
				}
			}
			finally {
				connection.close();
			}
		}
		catch (SQLException e) {
			throw new DataStoreException("Error reading existing config revision data from database", e);
		}

		if (log.isDebugEnabled()) {
			// res.size() counts table names here, not descriptors.
			log.debug("Rows found " + res.size() + " records");
		}
		return res;
	}
}
