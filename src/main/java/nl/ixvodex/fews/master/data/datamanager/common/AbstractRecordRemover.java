/*
 * Deletes rows from one database table described by a table element in an XML schema document,
 * always deleting dependent child-table rows before the rows themselves. The constructor reads the
 * table element, its single defaults element, primary keys and child tables, and builds the select
 * list once. Child removers come from the subclass factory, so building one remover recursively
 * builds the whole child-table tree below it. removeRecords runs the pre-deletion hook, has each
 * ColumnNameMapper clear dependent rows, deletes the given rows by primary key and runs the
 * post-deletion hook. removeRelatedRecords is the child side: it selects rows matching parent
 * values and feeds them back into removeRecords in blocks.
 */
package nl.ixvodex.fews.master.data.datamanager.common;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.master.common.logging.Logger;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.dataaccess.RecordSet;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractRecordRemover {

	/**
	 * Largest number of child rows removeRelatedRecords collects before passing them to
	 * removeRecords as one batch.
	 */
	protected static final int MAX_DELETE_BLOCK = 10000;

	private final String tableName;
	private final DataRequestContext dataRequestContext;
	private final Element tableElement;
	private final Element defaults;
	private final boolean allowedToRun;
	private final String[] primaryKeys;
	private final ColumnNameMapper[] childTables;
	private final String[] interestColumns;
	private final boolean configTable;
	/**
	 * Not final and null until setPurgedPrimaryRecordMap is called after construction.
	 */
	private Map<String, Object>[] purgedPrimaryRecordMaps;
	private final String selectString;
	private final String title;
	protected final long loggerThresholdMillis;

	public AbstractRecordRemover(final String tableName, final Document document, final DataRequestContext dataRequestContext,
			final String title, final String defaultsElement, long loggerThresholdMillis) throws MCException {
		this.tableName = tableName;
		this.dataRequestContext = dataRequestContext;
		this.tableElement = getTableElement(document, tableName);
		// When true, removeRecords wraps pre-hook, child deletion, own deletion and post-hook in
		// one transaction.
		this.configTable = ConfigFileDetails.getConfigFileTypes().contains(tableName);
		this.title = title;
		this.loggerThresholdMillis = loggerThresholdMillis;
		final NodeList defaultList = tableElement.getElementsByTagName(defaultsElement);
		// Zero or several matching defaults elements are both rejected.
		if (defaultList.getLength() != 1) {
			throw new IllegalArgumentException("Invalid XML received. Should have exactly one default element for table " + tableName);
		}
		this.defaults = (Element) defaultList.item(0);
		// The abstract methods called from here and below run before any subclass constructor
		// body, so overrides must not depend on subclass fields.
		this.allowedToRun = allowDataManagerToRun();
		this.primaryKeys = initPrimaryKeys();
		this.childTables = initChildTables(document);
		// Must follow initPrimaryKeys, because the interest columns start from primaryKeys.
		this.interestColumns = initInterestColumns(document);
		// Joins the columns in array order, e.g. {ID, NAME} becomes "ID, NAME";
		// removeRelatedRecords relies on result column k matching interestColumns[k].
		final StringBuilder s = new StringBuilder();
		for (int i = 0, length = interestColumns.length; i < length; i++) {
			if (i != 0) {
				s.append(", ");
			}
			s.append(interestColumns[i]);
		}
		this.selectString = s.toString();
	}

	/**
	 * Picks the first table element whose name attribute equals tableName and throws if there is
	 * none.
	 */
	private static final Element getTableElement(final Document document, final String tableName) {
		final NodeList tableList = document.getElementsByTagName("table");
		Element tableElement = null;
		for (int i = 0, length = tableList.getLength(); i < length; i++) {
			final Element element = (Element) tableList.item(i);
			if (element.getAttribute("name").equals(tableName)) {
				tableElement = element;
				break;
			}
		}
		if (tableElement == null) {
			throw new IllegalArgumentException("Information for table: " + tableName + " not found in xml database definition.");
		}
		return tableElement;
	}

	/**
	 * Subclasses add extra columns to fetch; the set drops duplicates, including any repeat of a
	 * primary key.
	 */
	protected abstract void collectAdditionalInterestColumns(final Document document, final Set<String> interestColumns);

	private final String[] initInterestColumns(final Document document) {
		final Set<String> interestColumns = new HashSet<String>();
		for (final String key : primaryKeys) {
			interestColumns.add(key);
		}
		collectAdditionalInterestColumns(document, interestColumns);

		// The array order, taken from set iteration, is fixed here and shared by selectString and
		// the row mapping.
		final String[] interestColumnsArray = interestColumns.toArray(new String[interestColumns.size()]);
		return interestColumnsArray;
	}

	protected abstract boolean allowDataManagerToRun() throws MCException;

	protected abstract AbstractRecordRemover getChildTableDataManager(final String tableName, final Document document,
			final DataRequestContext dataRequestContext) throws MCException;

	public abstract void purgeRecords() throws MCException;

	protected final boolean isAllowedToRun() {
		return allowedToRun;
	}

	protected final DataRequestContext getContext() {
		return dataRequestContext;
	}

	protected final Element getDefaults() {
		return defaults;
	}

	protected final Element getTableElement() {
		return tableElement;
	}

	protected final String getTableName() {
		return tableName;
	}

	protected final String[] getInterestColumns() {
		return interestColumns;
	}

	/**
	 * getElementsByTagName searches all descendants of the table element, so nested primarykey
	 * elements count too; a table with none is rejected.
	 */
	private final String[] initPrimaryKeys() throws MCException {
		final NodeList primarykeyList = tableElement.getElementsByTagName("primarykey");
		final int size = primarykeyList.getLength();
		if (size == 0) {
			throw new MCUnavailableException("Invalid database description. No primary keys specified for table: " + tableName);
		}
		final String[] primaryKeys = new String[size];
		for (int i = 0; i < size; i++) {
			primaryKeys[i] = ((Element) primarykeyList.item(i)).getAttribute("name");
		}
		return primaryKeys;
	}

	/**
	 * Each childtable element yields a mapper paired with a child remover built through
	 * getChildTableDataManager.
	 */
	private final ColumnNameMapper[] initChildTables(final Document document) throws MCException {
		final NodeList childtableList = tableElement.getElementsByTagName("childtable");
		final int size = childtableList.getLength();
		final ColumnNameMapper[] childTableColumnNameMappers = new ColumnNameMapper[size];
		for (int i = 0; i < size; i++) {
			final Element tmpElement = (Element) childtableList.item(i);
			final AbstractRecordRemover dataManager = getChildTableDataManager(tmpElement.getAttribute("name"), document, dataRequestContext);
			childTableColumnNameMappers[i] = new ColumnNameMapper(tmpElement, document, dataRequestContext, dataManager);
		}
		return childTableColumnNameMappers;
	}

	protected final String getSelectString() {
		return selectString;
	}

	private static final boolean contains(final String[] array, final String value) {
		for (int i = 0, length = array.length; i < length; i++) {
			if (array[i].equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Issues one DELETE per record, filtering only on entries whose key is a primary key, e.g.
	 * {ID=5, NAME=x} with key ID gives "DELETE FROM T WHERE ID=?" bound to 5. Records with no
	 * primary key entries are skipped. A failed delete is logged, not counted, and the loop
	 * continues.
	 */
	private final int performDeletion(final Map<String, Object>[] records, final String recordType) throws MCException {
		int recordCount = 0;
		final DatabaseConnection dbConnection = getContext().getDBConnection();
		final Map<String, PreparedStatement> preparedStatementMap = new HashMap<String, PreparedStatement>(1);
		try {
			for (int i = 0, length = records.length; i < length; i++) {
				final StringBuilder sql = new StringBuilder("DELETE FROM ");
				sql.append(tableName);
				final List<Object> params = new ArrayList<Object>();
				final Map<String, Object> primaryKeyRecordMap = records[i];
				final Map.Entry<String, Object>[] entries = primaryKeyRecordMap.entrySet().toArray(new Map.Entry[primaryKeyRecordMap.size()]);
				boolean first = true;
				for (int j = 0, m = entries.length; j < m; j++) {
					final String columnName = entries[j].getKey();

					if (contains(primaryKeys, columnName)) {
						sql.append(first ? " WHERE " : " AND ");
						first = false;
						sql.append(columnName);
						sql.append("=?");
						params.add(entries[j].getValue());
					}
				}
				if (!params.isEmpty()) {
					final String query = sql.toString();
					try {
						// Statements are cached by SQL text, so records with the same key columns
						// in the same entry order reuse one statement.
						PreparedStatement preparedStatement = preparedStatementMap.get(query);
						if (preparedStatement == null) {
							preparedStatement = dbConnection.prepareStatement(query);
							preparedStatementMap.put(query, preparedStatement);
						}
						dbConnection.executePreparedStatement(preparedStatement, params.toArray(), true);
						recordCount++;
					} catch (MCException mce) {
						logFailedRemoval(query, params.toArray(), recordType);
					}
				}
			}
			logRemoval(recordCount, recordType);
			return recordCount;
		} finally {
			for (final PreparedStatement preparedStatement : preparedStatementMap.values()) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					// Ignored
				}
			}
			dataRequestContext.doHeartbeat();
		}
	}

	private final void logFailedRemoval(final String sql, final Object[] params, final String recordType) throws MCException {
		final StringBuilder s = new StringBuilder();
		for (int i = 0, length = params.length; i < length; i++) {
			final String param = params[i].toString();
			s.append(param);
			s.append(' ');
		}
		getContext().getLogger().logWarning(0, "ROLLBARREL:RemoveRecordFailed",
				title + ". Unable to remove record for query " + sql + " with params { " + s.toString() + " } for " + recordType
						+ " records for table: " + getTableName());
	}

	/**
	 * Logs only when debug logging is enabled.
	 */
	protected final void logRemoval(final int count, final String recordType) throws MCException {
		final Logger logger = getContext().getLogger();
		if (logger.isDebugEnabled()) {
			logger.logDebug(0, "ROLLBARREL:Removal", title + ". Table: " + getTableName() + ", removing " + count + " "
					+ recordType + " records.");
		}
	}

	/**
	 * An empty array returns 0 before any transaction starts. The returned count covers only this
	 * table's rows; child counts are only logged. Children go first, so dependent rows are gone
	 * before their parents are deleted.
	 */
	protected final int removeRecords(final Map<String, Object>[] primaryKeyMaps, final String recordType, final Set<String> nonEmptyTables)
			throws MCException {
		if (primaryKeyMaps.length == 0) {
			return 0;
		}
		boolean beganTransaction = false;
		if (configTable) {
			dataRequestContext.getDBConnection().beginTransaction();
			beganTransaction = true;
		}
		int removedCount = 0;
		try {
			preDeletionActions(primaryKeyMaps, recordType);
			for (final ColumnNameMapper columnNameMapper : childTables) {
				final long startTime = System.nanoTime();
				final int removedChildCount = columnNameMapper.deleteChildren(primaryKeyMaps, nonEmptyTables);
				// Converts nanoseconds to milliseconds, e.g. 2500000000 ns gives 2500.0 ms, logged
				// as 2.5 s when that exceeds the threshold.
				final double diffMillis = (System.nanoTime() - startTime) / 1000000.0;
				if (diffMillis > loggerThresholdMillis) {
					dataRequestContext.getLogger().logInfo(0, "ROLLBARREL:Removal",
							String.format("RollingBarrel deleted %d %s for %d %s in %.1f s", removedChildCount, columnNameMapper, primaryKeyMaps.length,
									tableName, diffMillis / 1000.));
					dataRequestContext.doHeartbeat();
				}
			}
			removedCount += performDeletion(primaryKeyMaps, recordType);
			postDeletionActions(primaryKeyMaps);
			// Commit happens only after the post-deletion hook succeeds; endTransaction below runs
			// either way.
			if (beganTransaction) {
				dataRequestContext.getDBConnection().commit();
			}
		} finally {
			if (beganTransaction) {
				dataRequestContext.getDBConnection().endTransaction();
			}
		}
		return removedCount;
	}

	/**
	 * Removes this table's rows matching the parent rows through the local-to-remote column map,
	 * and returns how many rows of this table were deleted. nonEmptyTables is shared across the
	 * whole recursion and caches tables already known to hold rows.
	 */
	protected final int removeRelatedRecords(final Map<String, Object>[] parentRecords, final Map<String, String> relations,
			final Set<String> nonEmptyTables) throws MCException {
		final DatabaseConnection dbConnection = getContext().getDBConnection();
		// An empty table costs one COUNT(*) and returns 0; it is not added to the set, so it is
		// checked again next time.
		if (!nonEmptyTables.contains(tableName)) {
			final Object[] recordCountRow = dbConnection.executeQueryOneRow("SELECT COUNT(*) FROM " + tableName, new Object[] {});
			if (((Integer) recordCountRow[0]).intValue() == 0) {
				return 0;
			}
			nonEmptyTables.add(tableName);
		}
		List<Map<String, Object>> removalRecords = new ArrayList<Map<String, Object>>(MAX_DELETE_BLOCK);
		final String selectString = getSelectString();
		int removeCount = 0;
		final Set<String> removed = new HashSet<String>();
		final String[] interestColumns = getInterestColumns();
		final int size = interestColumns.length;
		final Map<String, PreparedStatement> preparedStatementMap = new HashMap<String, PreparedStatement>();
		try {
			for (int i = 0, n = parentRecords.length; i < n; i++) {
				final Map<String, Object> parentRecord = parentRecords[i];

				final StringBuilder sql = new StringBuilder("SELECT ");
				sql.append(selectString);
				sql.append(" FROM ");
				sql.append(tableName);
				final List<Object> params = new ArrayList<Object>();
				boolean first = true;
				final StringBuilder s = new StringBuilder();
				final Map.Entry<String, Object>[] entries = parentRecord.entrySet().toArray(new Map.Entry[parentRecord.size()]);
				for (int j = 0, m = entries.length; j < m; j++) {
					final Map.Entry<String, Object> entry = entries[j];
					final String columnName = entry.getKey();
					if (relations.containsKey(columnName)) {
						final Object value = entry.getValue();
						params.add(value);
						// Builds a length-prefixed key so parents with equal related values query
						// only once, e.g. values 1 and 23 give "1:12:23" while 12 and 3 give
						// "2:121:3".
						s.append(String.valueOf(value).length()).append(':').append(value);
						sql.append(first ? " WHERE " : " AND ");
						first = false;
						sql.append(relations.get(columnName));
						sql.append("=?");
					}
				}
				final String recordId = s.toString();
				// Parent rows with no related columns add no parameters and are skipped.
				if (!params.isEmpty() && !removed.contains(recordId)) {
					removed.add(recordId);
					final String query = sql.toString();
					PreparedStatement preparedStatement = preparedStatementMap.get(query);
					if (preparedStatement == null) {
						preparedStatement = dbConnection.prepareStatement(query);
						preparedStatementMap.put(query, preparedStatement);
					}
					// Once a block fills, its rows are deleted, through removeRecords and so their
					// own children too, the result set is closed and the same query runs again to
					// fetch the rows still matching.
					for (boolean doQuery = true; doQuery;) {
						doQuery = false;
						final RecordSet recordSet = dbConnection.executePreparedQuery(preparedStatement, params.toArray());
						try {
							while (recordSet.hasRow()) {
								final Map<String, Object> recordEntry = new HashMap<String, Object>(size);
								final Object[] row = recordSet.getRow();
								for (int k = 0; k < size; k++) {
									recordEntry.put(interestColumns[k], row[k]);
								}
								removalRecords.add(recordEntry);
								if (removalRecords.size() >= MAX_DELETE_BLOCK) {
									removeCount += removeRecords(removalRecords.toArray(new Map[removalRecords.size()]), "child", nonEmptyTables);
									removalRecords = new ArrayList<Map<String, Object>>(MAX_DELETE_BLOCK);
									doQuery = true;
									break;
								}

								recordSet.nextRow();
							}
						} finally {
							recordSet.close();
						}
					}
				}
			}
		} finally {
			for (final PreparedStatement preparedStatement : preparedStatementMap.values()) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					// Ignored
				}
			}
		}
		// Deletes the final partial block, under MAX_DELETE_BLOCK rows, after all parents are
		// processed and the statements are closed.
		if (!removalRecords.isEmpty()) {
			removeCount += removeRecords(removalRecords.toArray(new Map[removalRecords.size()]), "child", nonEmptyTables);
		}
		return removeCount;
	}

	public final void setPurgedPrimaryRecordMap(final Map<String, Object>[] purgedPrimaryRecordMaps) {
		this.purgedPrimaryRecordMaps = purgedPrimaryRecordMaps;
	}

	protected final Map<String, Object>[] getPurgedPrimaryRecordMaps() {
		return purgedPrimaryRecordMaps;
	}

	protected abstract void preDeletionActions(final Map<String, Object>[] primaryKeyMaps, final String recordType) throws MCException;

	protected abstract void postDeletionActions(final Map<String, Object>[] primaryKeyMaps) throws MCException;

}
