/*
 * Command-line check that opens the data store for a region and decodes every time series blob in
 * it, logging each duplicate key and each failure to decode instead of stopping. main initialises
 * the instance, relaunches itself if a patch needs a restart, refreshes the store and then calls
 * testAllBlobs. testAllBlobs gives one callback to a full scan. For each row, the callback records
 * the blob's keys in two sets that persist across the whole scan. It then loads the bytes and
 * converts each subgroup, and unpackFloats forces the float values to be read.
 */
package nl.ixvodex.fews.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.RecyclableDataInputStream;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.log4j.Logger;

public final class CorruptTimeSeriesBlobAnalyser {
	private static final Logger log = Logger.getLogger(CorruptTimeSeriesBlobAnalyser.class);

	private CorruptTimeSeriesBlobAnalyser() { }

	public static void main(String[] args) throws Exception {
		// Exactly one or two arguments are accepted; any other count shows an error dialog and
		// exits with status -1.
		if (args.length != 1 && args.length != 2) {
			JOptionPane.showMessageDialog(null, "Usage : CorruptTimeSeriesBlobAnalyser <region name or dir> [bin dir]", "Explorer", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}

		String regionPathOrName = args[0];
		String binPath = args.length == 2 ? args[1] : null;
		try {
			FewsInstance.init(regionPathOrName, binPath, false, false, null, null);
			// After a patch, the tool is relaunched with the resolved region and bin directories,
			// and this run returns without scanning.
			if (Patch.isRestartRequired()) {
				String[] newArgs = new String[] { FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath() };
				Patch.restartApplication(CorruptTimeSeriesBlobAnalyser.class, newArgs);
				return;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ErrorDisplayer.showErrorMessage(e);
			System.exit(-1);
		}

		DataStore dataStore = FewsInstance.getDataStore();
		dataStore.refresh();

		testAllBlobs(dataStore);

		// The tool exits with status 0 even when corruptions were found, because problems are only
		// written to the log.
		System.exit(0);
	}

	public static void testAllBlobs(final DataStore dataStore) throws DataStoreException {
		final RegionLocations locations = dataStore.getConfig().getDefaultRegionConfig().getLocations();
		final TimeSeriesBlobs blobs = dataStore.getRuns().getTimeSeriesBlobs();
		final IntSet localIntIds = new IntSet();
		// These sets hold keys from earlier rows so that a repeat can be detected; they are never
		// cleared during the scan.
		final HashSet<TripleKey<SystemActivityDescriptor, Integer, Integer>> primaryKeys = new HashSet<TripleKey<SystemActivityDescriptor, Integer, Integer>>();
		TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack = new TimeSeriesBlobsStorage.RowScanCallBack() {
			// The callback reuses these two objects for every row. The array is passed only for
			// scalar or sample groups, and null is passed otherwise.
			private final TimeSeriesArray blobBufferArray = new TimeSeriesArray(TimeSeriesHeader.NONE);
			private final RecyclableDataInputStream dataInputStream = new RecyclableDataInputStream();

			public void found(LocalIntIdList localIntIdList, int pos, TimeSeriesBlob blob, InputStream bytes, ReentrantLock lock) {
				TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
				// Rows without a stream, and blobs whose size is 0 or 1, are skipped before any
				// duplicate check.
				if (bytes == null) return;
				if (blob.getSize() <= 1) return;
				if (!localIntIds.add(blob.getLocalIntId())) {
					log.error("Duplicate local int id " + blob.getLocalIntId() + " detected");
				}
				SystemActivityDescriptor systemActivityDescriptor = blob.getSystemActivityDescriptor();
				int ensemblePartition = blob.getEnsemblePartition();
				int ensemblePartitionCount = systemActivityDescriptor.getEnsemblePartitionCount();
				int blobId = blob.getBlobId();
				// The primary key is the combination of activity descriptor, ensemble partition
				// and blob id. A key already in the set is logged with the decorated task run id.
				if (!primaryKeys.add(new TripleKey<SystemActivityDescriptor, Integer, Integer>(systemActivityDescriptor, ensemblePartition, blobId))) {
					String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), ensemblePartition, ensemblePartitionCount);
					log.error("Duplicate blob primary key " + decoratedTaskRunId + "  " + blobId + " detected");
				}
				try {
					// A load failure is only logged, and the loop still runs, so groups whose
					// bytes did not load are then reported as missing.
					blob.loadBytes(bytes, TimeSeriesQueries.ALL, lock);
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
				// Subgroup i of the blob's group is paired with blob.getBytes(i). The time step
				// and the modifier test, however, come from the outer group.
				int n = timeSeriesGroup.size();
				for (int i = 0; i < n; i++) {
					TimeSeriesGroup group = timeSeriesGroup.get(i);
					Location location = locations.get(group.getLocationId());
					// An unknown location gives a null default geometry, and conversion is still
					// attempted.
					Geometry defaultGeometry = location == null ? null : location.getDefaultGeometry(group.getValueType(), 0L);
					byte[] groupBytes = blob.getBytes(i);
					if (groupBytes == null) {
						log.error("No bytes for " + blob + ';' + group);
					} else {
						try {
							TimeStep timeStep = TimeStepUtils.getTimeStep(timeSeriesGroup.getTimeStepId());
							if (timeSeriesGroup.isModifier())
								blob.toTimeSeriesModifier(group, timeStep, defaultGeometry, groupBytes);
							else if (groupBytes.length > 8) {
								TimeSeriesArray timeSeriesArray = blob.toTimeSeriesArray(group, timeStep, defaultGeometry, blobs, groupBytes, dataInputStream,
										timeSeriesGroup.isScalarOrSample() ? blobBufferArray : null);
								unpackFloats(timeSeriesArray);
							}
						} catch (Exception e) {
							// Each failure is logged with its blob and group, and the loop goes on
							// to the next subgroup.
							log.error(e.getMessage() + " for " + blob + ';' + group, e);
						}
					}
				}
			}
		};
		if (log.isInfoEnabled()) log.info("Start unmarshalling all blobs in database to test for corruptions");
		blobs.scanFull(TimeSeriesQueries.ALL, rowScanCallBack, true);
		if (log.isInfoEnabled()) log.info("Finished unmarshalling all blobs in database to test for corruptions");
	}

	/**
	 * The values of coverage and scalar-map arrays are read into a scratch buffer and discarded,
	 * so that a corrupt payload throws here. The buffer is reallocated only when the size changes:
	 * coverages of sizes 100, 100 and 50 allocate twice. Other array types are not read.
	 */
	private static void unpackFloats(TimeSeriesArray timeSeriesArray) throws IOException {
		float[] buffer = FloatArrayUtils.EMPTY_ARRAY;
		if (timeSeriesArray.getType() == TimeSeriesArray.Type.COVERAGE) {
			int n = timeSeriesArray.size();
			for (int i = 0; i < n; i++) {
				Coverage coverage = timeSeriesArray.getCoverage(i);
				if (coverage != null) {
					if (buffer.length != coverage.getGeometry().size())
						buffer = new float[coverage.getGeometry().size()];
					coverage.read(buffer);
				}
			}
		} else if (timeSeriesArray.getType() == TimeSeriesArray.Type.SCALAR_MAP) {
			int n = timeSeriesArray.size();
			for (int i = 0; i < n; i++) {
				ScalarMap scalarMap = timeSeriesArray.getScalarMap(i);
				if (scalarMap != null) {
					if (buffer.length != scalarMap.size())
						buffer = new float[scalarMap.size()];
					scalarMap.getValues().read(buffer);
					// After the values, every domain axis is read as well, and the buffer is
					// resized to each axis length.
					int m = scalarMap.getDomainAxisCount();
					for (int j = 0; j < m; j++) {
						Floats domainAxis = scalarMap.getDomainAxis(j);
						if (buffer.length != domainAxis.size())
							buffer = new float[domainAxis.size()];
						domainAxis.read(buffer);
					}
				}
			}
		}
	}

}
