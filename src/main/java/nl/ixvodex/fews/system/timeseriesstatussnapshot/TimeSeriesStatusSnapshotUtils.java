/*
 * Keeps one serialized time series status snapshot per mcId in the TimeSeriesStatusSnapshots
 * table. updateSnapShot builds a view at timeZero and writes its infos into a byte blob. It then
 * either inserts a row or overwrites the newest existing row for that mcId. readSnapshot picks the
 * same newest row, ordered by creationTime then globalRowId, and decodes its blob against the
 * infos passed in. getSnapShotModificationTime exposes the row's modification time, and the
 * readers log failures and return sentinel results instead of throwing.
 */
package nl.ixvodex.fews.system.timeseriesstatussnapshot;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoReader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoWriter;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesStatusSnapshotUtils
{
	private static final Logger log = LogManager.getLogger();

	private TimeSeriesStatusSnapshotUtils()
	{
	}

	public static void updateSnapShot(final DataStore store, final RegionConfig config, final long timeZero, final String mcId) throws Exception
	{
		final ExtendedDataSource dataSource = store.getSqlDataSource();
		// Without the table nothing is written; the method logs and returns normally.
		if(!dataSource.tableExists("TimeSeriesStatusSnapshots"))
		{
			log.error("Central database is not updated to 2016.01, TimeSeriesStatusSnapshots table is missing");
			return;
		}

		log.info("Start updating time series snapshot");

		// The view is pinned to the single instant timeZero with raw units, no task run selection
		// and ensembles reduced to one member, and those settings decide what the blob contains.
		final TimeSeriesView view = store.createTimeSeriesView(config, timeZero);
		view.setGeometryAndRelationPeriod(Period.create(timeZero));
		view.setThresholdsVisible(true);
		view.setDisplayUnitsUsed(false);
		view.setMissingSampleVisible(false);
		view.setOverlayIconsForMissingViewPeriodVisible(false);
		view.setTaskRunSelection(TaskRunDescriptor.NONE);
		view.setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(true);

		final TimeSeriesInfos infos = view.readInfos(view.createTimeSeriesHeaders(config.getFilters()));

		// The whole blob is built in memory before any row is touched, so the insert and update
		// paths store the same bytes.
		final ChunkedByteArrayOutputStream stream = new ChunkedByteArrayOutputStream();
		try (TimeSeriesInfoWriter writer = new TimeSeriesInfoWriter(stream))
		{
			writer.write(infos, store.getRuns().getTimeSeriesBlobs(), config.getModuleInstanceDescriptors());
		}

		final byte[] bytes = stream.toByteArray();

		MemoryResultSet mcIdForSnapShot;

		mcIdForSnapShot = dataSource.parse("SELECT creationTime, globalRowId FROM TimeSeriesStatusSnapshots WHERE mcId=?",
				s -> s.setString("mcId", mcId),
				(rs) -> new MemoryResultSet(rs));
		if(mcIdForSnapShot.isEmpty())
		{
			//insert
			if(dataSource.tryExecute(
					"INSERT INTO TimeSeriesStatusSnapshots (mcId[, entryId], timeZero, blob)",
					(c, s) ->
					{
						s.setString("mcId", mcId);
						if(s.getParameterNames().contains("entryId"))
							s.setLong("entryId", c.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
						s.setTimestamp("timeZero", timeZero);
						s.setBytes("blob", bytes);
						FewsSqlUtils.executeInsert(s);

						// another process inserted a snapshot for the same mcId concurrently
						int count = c.getInt("SELECT COUNT(*) FROM TimeSeriesStatusSnapshots WHERE mcId=?",
								s2 -> s2.setString("mcId", mcId));
						// Returning false skips the commit. The outer code then rereads the rows
						// and updates the newest one instead of keeping a second snapshot.
						if(count > 1)
							return false;

						FewsSqlUtils.commit(s);
						return true;
					}))
				return;
			else
				mcIdForSnapShot = dataSource.parse("SELECT creationTime, globalRowId FROM TimeSeriesStatusSnapshots WHERE mcId=?",
						s -> s.setString("mcId", mcId),
						(rs) -> new MemoryResultSet(rs));
		}

		// The newest row is the last one after sorting by creationTime, with globalRowId breaking
		// ties. For example, equal creation times with ids 10 and 12 select row 12.
		mcIdForSnapShot.sort("creationTime", "globalRowId");
		mcIdForSnapShot.last();
		final long globalRowId = mcIdForSnapShot.getLong("globalRowId");
		dataSource.execute(
				"UPDATE TimeSeriesStatusSnapshots SET timeZero=?, blob=? WHERE globalRowId=?",
				s ->
				{
					s.setLong("globalRowId", globalRowId);
					s.setTimestamp("timeZero", timeZero);
					s.setBytes("blob", bytes);
					FewsSqlUtils.commitUpdate(s);
				});
		log.info("Updating time series snapshot finished " + ByteSize.toString(bytes.length));
	}

	public static long getSnapShotModificationTime(final ExtendedDataSource dataSource, final String mcId)
	{
		try
		{
			// Long.MIN_VALUE marks a missing table or an SQL error. It is also the default when no
			// row matches mcId.
			if(!dataSource.getLocal().tableExists("TimeSeriesStatusSnapshots"))
			{
				log.error("Central database is not updated to 2016.01, TimeSeriesStatusSnapshots table is missing");
				return Long.MIN_VALUE;
			}
		}
		catch(SQLException e)
		{
			log.error(e.getMessage(), e);
			return Long.MIN_VALUE;
		}

		try
		{
			final Long modificationTime = dataSource.getLocal().parseSingleRow("SELECT modificationTime FROM TimeSeriesStatusSnapshots WHERE mcId=?", s -> s.setString("mcId", mcId), rs ->
					rs.getTimeStampAsMillis("modificationTime"), Long.MIN_VALUE);
			return modificationTime;
		}
		catch(SQLException e)
		{
			log.error(e.getMessage(), e);
			return Long.MIN_VALUE;
		}
	}

	/**
	 * Any failure, including a missing snapshot, is logged and turns into TimeSeriesInfos.NONE.
	 */
	public static TimeSeriesInfos readSnapshot(final DataStore store, final RegionConfig config, final String mcId, final TimeSeriesInfos infos, final FastDateFormat dateFormat)
	{
		final long t = System.currentTimeMillis();

		final ExtendedDataSource dataSource = store.getSqlDataSource();

		try
		{
			final MemoryResultSet mcIdForSnashot = dataSource.getLocal().parse("SELECT creationTime, globalRowId, timeZero FROM TimeSeriesStatusSnapshots WHERE mcId=?",
					s -> s.setString("mcId", mcId),
					rs -> new MemoryResultSet(rs));
			// The exception is caught below, so a missing snapshot ends in NONE rather than
			// propagating.
			if(mcIdForSnashot.isEmpty())
				throw new IOException("TimeSeriesStatusSnapshots is not available");
			// Uses the same newest-row rule as updateSnapShot, so readers see the row the writer
			// overwrites.
			mcIdForSnashot.sort("creationTime", "globalRowId");
			mcIdForSnashot.last();
			final long globalRowId = mcIdForSnashot.getLong("globalRowId");
			// timeZero is read only for the log message after decoding.
			final long viewPeriodTime = mcIdForSnashot.getTimeStampAsMillis("timeZero");

			// The blob is fetched in a second query keyed on the chosen globalRowId.
			return dataSource.getLocal().parseBlob("SELECT blob FROM TimeSeriesStatusSnapshots WHERE globalRowId=?", s ->
			{
				s.setLong("globalRowId", globalRowId);
			}, blob ->
			{
				try(TimeSeriesInfoReader reader = new TimeSeriesInfoReader(blob))
				{
					// Decoding merges into the supplied infos using the region's threshold levels,
					// module instances and runs; the reader's counts are only logged.
					TimeSeriesInfos timeSeriesInfos = reader.read(infos, config.getThresholdWarningLevels(), config.getModuleInstanceDescriptors(), store.getRuns());

					log.info("Reading time series info snapshot for " + dateFormat.format(viewPeriodTime) + " finished in " + TimeSpan.formatTimeSpan(System.currentTimeMillis() - t, new ArrayList<>())
							+ ". available:" + reader.getAvailable()
							+ " skipped:" + reader.getSkippedCount()
							+ " missing:" + reader.getMissingCount());

					return timeSeriesInfos;
				}
			});
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
		return TimeSeriesInfos.NONE;
	}
}
