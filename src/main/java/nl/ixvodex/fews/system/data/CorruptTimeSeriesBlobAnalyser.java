/*
 * Command-line tool that opens a region's database and data store, then scans every time series
 * blob row and decodes each series inside it. It prints the value count of each decoded array and
 * the stack trace of each decoding failure, so corrupt series show up as traces between the
 * counts. If a patch needs a restart after initialisation, it relaunches itself with the resolved
 * region and bin directories and returns. The data source is registered before the data store is
 * built on it, and the process ends with an explicit exit.
 */
package nl.ixvodex.fews.system.data;

import java.io.File;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.log.LoggingConfigurator;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CorruptTimeSeriesBlobAnalyser
//================

{
	private CorruptTimeSeriesBlobAnalyser()
	{
	}

	public static void main(String[] args)
		throws Exception
    //================================================
	{
        // One argument gives the region, an optional second gives the bin directory; any other
        // count shows usage and exits with -1.
        if ( args.length != 1  &&  args.length != 2 )
        {
            JOptionPane.showMessageDialog(null, "Usage : CorruptTimeSeriesBlobAnalyser <region name or dir> [bin dir]", "Explorer", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
		final String regionPathOrName = args[0];
        final String binPath = args.length == 2 ? args[1] : null;
		try
		{
			FewsInstance.init(regionPathOrName, binPath, false);
			if (Patch.isRestartRequired())
			{
				// The relaunch passes resolved paths, so a region given by name arrives as its
				// directory.
				String[] newArgs = {FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath()};
			    Patch.restartApplication(CorruptTimeSeriesBlobAnalyser.class, newArgs);
                return;
            }
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, ExceptionUtils.getMessage(e), "Error starting CorruptTimeSeriesBlobAnalyser", JOptionPane.ERROR_MESSAGE);
			System.exit( -1 );
		}

		final ExtendedDataSource dataSource = FewsInstance.createDataSource();
		FewsInstance.setLocalDatabase( dataSource );
		initLogging();
		final File configDir = new File(FewsInstance.getRegionDir(), "Config");
		File coldStateDir = new File(configDir, "ColdStateFiles");
		// Falls back to a ColdStates directory under the region, and to null when neither
		// directory exists.
		if (!coldStateDir.exists())
		{
			coldStateDir = new File(FewsInstance.getRegionDir(), "ColdStates");
			if (!coldStateDir.exists())
				coldStateDir = null;
		}
		final File localDateStoreDir = FewsInstance.getLocalDataStoreDir();

		final DataStore dataStore = new DataStore(configDir, coldStateDir, dataSource, localDateStoreDir);
		// the FewsInstance shutdown hook closes the store at the exit below
		FewsInstance.setDataStore(dataStore);

		final Locations locations = dataStore.getConfig().getDefaultRegionConfig().getLocations();
		final TimeSeriesBlobs blobs = dataStore.getRuns().getTimeSeriesBlobs();
		// Collects the local ids of every blob row, which scanFull then walks one row at a time.
		final LocalIntIdList  localIds = blobs.getLocalIntIds(TimeSeriesQueries.ALL);
		TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack = new TimeSeriesBlobsStorage.RowScanCallBack()
		{
			@Override
			public void found( LocalIntIdList localIdList, int pos, TimeSeriesBlob blob, byte[] bytes )
			//==========================================================================================
			{
				TimeSeriesGroup g = blob.getTimeSeriesGroup();
				// Rows with no bytes or with a single byte are skipped without decoding.
				if (bytes == null)
					return;
				if (bytes.length == 1)
					return;
				// Copy the to be loaded periods of all time series into the blob datastructures
				blob.loadBytes(bytes, TimeSeriesQueries.ALL);
				int n = g.size();
				for (int i = 0; i < n; ++i)
				{
					TimeSeriesGroup ts = g.get(i);
					Location location = locations.get(ts.getLocationId());
					Geometry geometry = location == null ? null : location.getDefaultGeometry(ts.getValueType(), blob.getPeriod().getStartTime()); // the geometry valid at the start of the blob
					byte[] tsbytes = blob.getBytes(i);
					// This is an identity comparison against the shared empty array, so only
					// series that got that exact instance are skipped.
					if (tsbytes == ByteArrayUtils.EMPTY_ARRAY)
						continue;
					try
					{
						// A series whose location is unknown is decoded with a null geometry.
						TimeSeriesArray tsa = blob.toTimeSeriesArray(ts, null, geometry, blobs,tsbytes);
						if (tsa != null)
							System.out.println(tsa.size());
					}
					catch (Exception e)
					{
						// The failure is printed and the loop goes on, so one bad series does not
						// stop the rest of the blob or the scan.
						e.printStackTrace();
					}
				}
			}
		};
		blobs.scanFull(localIds, rowScanCallBack, true);
		// the log entries table's flush thread would keep the JVM alive
		System.exit(0);
	}

	private static void initLogging()
	//===============================
	{
		LoggingConfigurator.configure();
	}
}
