/*
 * Keeps, per table snapshot, three parallel arrays of global row id, modification time and
 * creation time, and compares two such snapshots to find rows that are new or changed, or to check
 * that one side holds everything the other has. Rows are appended with add and reset with clear.
 * findNewAndUpdatedRows and validate sort both snapshots in place by row id and then walk them
 * together in one merge pass. Creation-time mismatches on a shared row id are logged as corruption
 * unless the table is in the skip list.
 */
package nl.ixvodex.fews.common.sql;

import java.util.Locale;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.log4j.Logger;

public class RowIdsWithModifications
{
	/**
	 * Tables whose creation-time mismatches are never logged; lookup hashes with hash32IgnoreCase
	 * and compares with equalsIgnoreCase, so "logentries" also matches.
	 */
	private static final ReadOnlyHashSet<String> SKIP_CREATION_TIME_CHECK_TABLES = new ReadOnlyHashSet<>(
			new String[]
					{
							"ImportStatus",
							"McFailoverPriorities",
							"MasterControllers",
							"ForecastingShells",
							"WhatIfScenarios",
							"LiveMcAvailabilities",
							"LogEntries",
					}, TextUtils::hash32IgnoreCase);

	/**
	 * Each thread gets its own formatter, printing GMT timestamps with milliseconds for the error
	 * messages.
	 */
	private static final ThreadLocal<FastDateFormat> DATE_FORMAT_THREAD_LOCAL = ThreadLocal.withInitial(
			() -> FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US,null));
	private static final Logger log = Logger.getLogger(RowIdsWithModifications.class);

	/**
	 * The three arrays are index-aligned: entry i of each describes the same row, and only the
	 * first size entries are meaningful.
	 */
	private long[] rowIds = Clasz.longs.emptyArray();
	private long[] modificationTimes = Clasz.longs.emptyArray();
	private long[] creationTimes = Clasz.longs.emptyArray();
	private int size = 0;

	public void add(long rowId, long modificationTime, long creationTime)
	{
		// All three arrays grow together so that index size is valid in each before the writes
		// below.
		ensureCapacity(size + 1);
		this.rowIds[size] = rowId;
		this.modificationTimes[size] = modificationTime;
		this.creationTimes[size ++] = creationTime;
	}

	private void ensureCapacity(int minCapacity)
	{
		this.rowIds = Clasz.longs.ensureCapacity(rowIds, minCapacity);
		this.modificationTimes = Clasz.longs.ensureCapacity(modificationTimes, minCapacity);
		this.creationTimes = Clasz.longs.ensureCapacity(creationTimes, minCapacity);
	}

	public void clear()
	{
		// Only the count is reset; the arrays and their stale contents are kept and reused by
		// later add calls.
		size = 0;
	}

	public void copyTo(RowIdSet set)
	{
		set.addAll(rowIds, 0, size);
	}

	public boolean isEmpty()
	{
		return size == 0;
	}

	public int size()
	{
		return size;
	}

	/**
	 * Adds to newAndUpdatedRows every row of modifications that is absent from otherModifications
	 * or has a different modification time. Returns true only when some row was absent (or the
	 * other side is empty); rows that are only updated are added without changing the result.
	 */
	public static boolean findNewAndUpdatedRows(RowIdsWithModifications modifications, RowIdsWithModifications otherModifications, String tableName, RowIdSet reportedRows, RowIdSet newAndUpdatedRows)
	{
		if (modifications.isEmpty())
			return false; // Don't require ordering
		long[] rowIds = modifications.rowIds;
		long[] otherRowIds = otherModifications.rowIds;
		// Nothing to compare against, so every row counts as new, and no sorting is done.
		if (otherModifications.isEmpty())
		{
			for (int i = 0, size = modifications.size; i<size; i++)
				newAndUpdatedRows.add(rowIds[i]);
			return true;
		}
		// Sorting reorders the row id arrays and carries both time arrays along, so both arguments
		// are left permuted by row id.
		SortUtils.sort(rowIds, 0, modifications.size, modifications.modificationTimes, modifications.creationTimes);
		SortUtils.sort(otherRowIds, 0, otherModifications.size, otherModifications.modificationTimes, otherModifications.creationTimes);

		boolean found = false;
		int j = 0;
		int size = modifications.size(), otherSize = otherModifications.size();
		for (int i = 0; i<size; i++)
		{
			long rowId = rowIds[i];
			// Moves j to the last other id not above rowId; with other ids 3, 7, 9 and rowId 8, j
			// stops at 1 (id 7), which does not match, so row 8 is treated as new.
			while (j<otherSize - 1 && otherRowIds[j+1] <= rowId)
				j++;
			if (j != otherSize && rowId == otherRowIds[j])
			{
				if (modifications.creationTimes[i] != otherModifications.creationTimes[j]
						&& SKIP_CREATION_TIME_CHECK_TABLES.get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase) == null)
				{
					boolean added;
					// reportedRows may be shared between threads; the lock makes the add and its
					// result atomic, so each corrupt row is logged once.
					synchronized (reportedRows)
					{
						added = reportedRows.add(rowId);
					}
					if (added)
						log.error("Database corruption detected in table " + tableName + ": " +
								"Two rows with same global row id " + rowId + " and different creationTimes is impossible. " +
								DATE_FORMAT_THREAD_LOCAL.get().format(modifications.creationTimes[i]) + " and " +
								DATE_FORMAT_THREAD_LOCAL.get().format(otherModifications.creationTimes[j]));
				}
				else if (modifications.modificationTimes[i] != otherModifications.modificationTimes[j])
					newAndUpdatedRows.add(rowId);
			}
			else
			{
				newAndUpdatedRows.add(rowId);
				found = true;
			}
		}
		return found;
	}

	/**
	 * Returns false if any row of modifications that is not in knownRows is missing from
	 * otherModifications or has a different modification time there; each problem is logged. Sorts
	 * both arguments in place like findNewAndUpdatedRows.
	 */
	public static boolean validate(RowIdsWithModifications modifications, RowIdsWithModifications otherModifications,
		String tableName, RowIdSet knownRows)
	{
		if (modifications.isEmpty())
			return true; // Don't require sorting

		long[] rowIds = modifications.rowIds;
		long[] otherRowIds = otherModifications.rowIds;
		SortUtils.sort(rowIds, 0, modifications.size, modifications.modificationTimes, modifications.creationTimes);
		SortUtils.sort(otherRowIds, 0, otherModifications.size, otherModifications.modificationTimes, otherModifications.creationTimes);

		boolean valid = true;
		int j = 0;
		int size = modifications.size(), otherSize = otherModifications.size();
		for (int i = 0; i<size; i++)
		{
			long rowId = rowIds[i];
			while (j<otherSize - 1 && otherRowIds[j+1] <= rowId)
				j++;
			// Rows already in knownRows are skipped before any comparison; the set is locked
			// because other threads may use it.
			synchronized (knownRows)
			{
				if (knownRows.contains(rowId))
					continue;
			}
			// The length check keeps otherRowIds[0] from being read when the other side has never
			// held a row.
			if (j != otherSize && otherRowIds.length != 0 && rowId == otherRowIds[j])
			{
				if (modifications.creationTimes[i] != otherModifications.creationTimes[j]
						&& SKIP_CREATION_TIME_CHECK_TABLES.get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase) == null)
				{
					log.error("Database corruption detected in table " + tableName + ": " +
						"Two rows with same global row id " + rowId + " and different creationTimes is impossible. " +
						DATE_FORMAT_THREAD_LOCAL.get().format(modifications.creationTimes[i]) + " and " +
						DATE_FORMAT_THREAD_LOCAL.get().format(otherModifications.creationTimes[j]));
				}
				else if (modifications.modificationTimes[i] != otherModifications.modificationTimes[j])
				{
					log.error("Missing modification for " + rowId + " in " + tableName + " modified at " +
						DATE_FORMAT_THREAD_LOCAL.get().format(modifications.modificationTimes[i]));
					valid = false;
				}
			}
			else
			{
				log.error("Missing row " + rowId + " in " + tableName + " created at " +
					DATE_FORMAT_THREAD_LOCAL.get().format(modifications.creationTimes[i]));
				valid = false;
			}
		}
		return valid;
	}

}
