/*
 * Turns per-location time series into longitudinal profiles along branches and writes them as a PI
 * profiles file. Each write first reads the branch file. For each branch id it builds a profile
 * geometry from its points' chainages, labels and geo points, and it keeps the file's geo datum.
 * Values then come from a HIS file or a PI time series file. For each branch, parameter and time,
 * the values at the branch's point labels form one coverage, and each branch-parameter pair
 * becomes one coverage time series. The profile file is then deleted or created and written with
 * the stored datum and time zone.
 */
package nl.ixvodex.fews.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.pi.PiBranch;
import nl.ixvodex.fews.pi.PiBranchPoint;
import nl.ixvodex.fews.pi.PiBranchesReader;
import nl.ixvodex.fews.pi.PiProfilesWriter;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.lib.delftio.DelftIOLib;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

public class LongitudinalProfileWriter {

	private final float MISSING = Float.NaN;

	private File branchFile;
	private File profileFile;
	private GeoDatum geoDatum;
	/**
	 * Null unless setTimeZone is called; it is handed unchanged to the profile writer.
	 */
	private TimeZone timeZone;
	/**
	 * Keyed by branch id; each readBranchFile call puts entries here, and both profile builders
	 * iterate it.
	 */
	private HashMap<String, ProfileGeometry> profileGeometries = new HashMap<>();

	public LongitudinalProfileWriter(final File branchFile, final File profileFile) {
		if (branchFile == null) throw new IllegalArgumentException("Argument branchfile missing.");
		if (!branchFile.exists()) throw new IllegalArgumentException("Branch file does not exits: " + branchFile.getPath());
		if (profileFile == null) throw new IllegalArgumentException("Argument profileFile missing.");
		this.branchFile = branchFile;
		this.profileFile = profileFile;
	}

	public LongitudinalProfileWriter(final String branchFile, final String profileFile) {
		this(new File(branchFile), new File(profileFile));
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(final TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public void writeFromHisFile(final File hisFile) throws IOException {
		if (hisFile == null) throw new IllegalArgumentException("Argument hisFile missing");
		if (!hisFile.exists()) throw new IllegalArgumentException("HIS file does not exits: " + hisFile.getPath());
		// Must run before the values are read: the profile builders iterate the geometries filled
		// here, and the writer uses the datum read here.
		readBranchFile();

		final DelftIOLib delftIOLib = new DelftIOLib(hisFile);
		try {
			final TimeSeriesArrays profileArrays = getProfileArrays(delftIOLib);
			writePiProfileFile(profileArrays);
		} finally {
			delftIOLib.close();
		}
	}

	public void writeFromPiTimeSeriesFile(final File piFile) throws IOException {
		if (piFile == null) throw new IllegalArgumentException("Argument piFile missing");
		if (!piFile.exists()) throw new IllegalArgumentException("Pi-timeseries file does not exits: " + piFile.getPath());
		readBranchFile();

		final PiTimeSeriesReader piTimeSeriesReader = new PiTimeSeriesReader(piFile);
		try {
			final TimeSeriesArrays timeSeriesArrays = piTimeSeriesReader.read();
			writePiProfileFile(getProfileArrays(timeSeriesArrays));
		} finally {
			piTimeSeriesReader.close();
		}
	}

	private void readBranchFile() throws IOException {
		final PiBranchesReader piBranchesReader = new PiBranchesReader(branchFile);
		try {
			final PiBranch[] piBranchs = piBranchesReader.read();
			geoDatum = piBranchesReader.getGeoDatum();

			for (int i = 0; i < piBranchs.length; i++) {
				final PiBranch piBranch = piBranchs[i];
				final PiBranchPoint[] points = piBranch.getPoints();
				final String[] labels = new String[points.length];
				final double[] chainages = new double[points.length];
				final GeoPoint[] geoPoints = new GeoPoint[points.length];
				for (int j = 0; j < labels.length; j++) {
					final PiBranchPoint piBranchPoint = points[j];
					labels[j] = piBranchPoint.getLabel();
					chainages[j] = piBranchPoint.getChainage();
					geoPoints[j] = piBranchPoint.getGeoPoint();
				}
				// If any point lacks a geo point, the geometry is built from chainages and labels
				// only.
				final ProfileGeometry profileGeometry = ObjectArrayUtils.containsNull(geoPoints) ? new ProfileGeometry(chainages, labels) : new ProfileGeometry(chainages, geoPoints, labels);
				profileGeometries.put(piBranch.getId(), profileGeometry);
			}
		} finally {
			piBranchesReader.close();
		}
	}

	private void writePiProfileFile(final TimeSeriesArrays profileArrays) throws IOException {
		final PiProfilesWriter profileWriter = getProfileWriter(profileFile);
		try {
			profileWriter.setGeoDatum(geoDatum);
			profileWriter.setTimeZone(timeZone);
			profileWriter.write(profileArrays);
		} finally {
			profileWriter.close();
		}
	}

	private PiProfilesWriter getProfileWriter(final File profileFile) throws IOException {
		// An existing file is removed and a missing one is created empty before the writer opens
		// it.
		if (profileFile.exists()) profileFile.delete();
		else profileFile.createNewFile();

		PiProfilesWriter writer = new PiProfilesWriter(profileFile);
		return writer;
	}

	private TimeSeriesArrays getProfileArrays(final DelftIOLib delftIOLib) throws IOException {
		final TimeSeriesArrays profileArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
		final Set branchIds = profileGeometries.keySet();
		final long[] times = delftIOLib.getTimes();

		// No times in the HIS file give an empty result, so a profile file with no series is
		// written.
		if (times.length == 0) return profileArrays;
		long firstTime = times[0];
		long secondTime = firstTime;
		if (times.length > 1) secondTime = times[1];
		TimeStep timeStep;
		// One time gives no interval to measure, so the step is irregular. Otherwise the gap
		// between the first two times is used as a fixed step from the first time: times 0 and
		// 3600000 give an hourly step. Later gaps are not checked.
		if (times.length == 1) timeStep = IrregularTimeStep.INSTANCE;
		else timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(secondTime - firstTime, firstTime);

		final String[] parIds = delftIOLib.getParNames();
		final int[] parIndices = delftIOLib.toParIndices(parIds);

		for (Iterator iterator = branchIds.iterator(); iterator.hasNext();) {
			final String branchId = (String) iterator.next();
			final ProfileGeometry geometry = profileGeometries.get(branchId);

			final String[] labels = getLabels(geometry);
			// The branch labels are matched to HIS locations in geometry order, so each value
			// array lines up with the geometry's points.
			final int[] locIndices = delftIOLib.toLocIndices(labels);
			for (int ipar = 0; ipar < parIndices.length; ipar++) {
				final String parId = parIds[ipar];
				final PiTimeSeriesHeader header = new PiTimeSeriesHeader();
				header.setParameterType(ParameterType.INSTANTANEOUS);
				header.setLocationId(branchId);
				header.setParameterId(parId);
				header.setTimeStep(timeStep);

				final TimeSeriesArray profileArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header, timeStep, times.length);
				for (int i = 0; i < times.length; i++) {
					final long time = times[i];
					// One read per time, for one parameter, all branch locations and one time
					// index, gives one value per label.
					final float[] values = delftIOLib.getSelectionFloats(
							new int[] { parIndices[ipar] },
							locIndices,
							delftIOLib.toTimeIndices(new long[] { time }));

					final Coverage gridCoverage = new Coverage(geometry, values);
					profileArray.putValue(time, gridCoverage);
				}
				profileArrays.add(profileArray);
			}
		}
		return profileArrays;
	}

	private static String[] getLabels(final ProfileGeometry geometry) {
		final String[] labels = new String[geometry.size()];
		for (int i = 0; i < labels.length; i++) labels[i] = geometry.getLabel(i);
		return labels;
	}

	private TimeSeriesArrays getProfileArrays(final TimeSeriesArrays timeSeriesArrays) {
		final TimeSeriesArrays profileArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
		final Set branchIds = profileGeometries.keySet();
		for (Iterator iterator = branchIds.iterator(); iterator.hasNext();) {
			final String branchId = (String) iterator.next();
			final ProfileGeometry geometry = profileGeometries.get(branchId);

			final String[] branchLabels = getLabels(geometry);

			// Groups this branch's series by parameter id; a parameter with no series at any
			// branch label gives no profile series.
			final HashMap map = filterTimeSeriesArraysPerParameter(branchLabels, timeSeriesArrays);
			final Set parIds = map.keySet();

			for (Iterator parIterator = parIds.iterator(); parIterator.hasNext();) {
				final String parId = (String) parIterator.next();
				final TimeSeriesArrays arrays = (TimeSeriesArrays) map.get(parId);

				arrays.getPeriod();
				// All times from the grouped series are collected; a series that lacks a given
				// time leaves NaN at its point.
				final long[] times = arrays.toAllTimesArray();
				final PiTimeSeriesHeader header = new PiTimeSeriesHeader();
				header.setParameterType(ParameterType.INSTANTANEOUS);
				header.setLocationId(branchId);
				header.setParameterId(parId);
				// The step is irregular because the merged times need not be evenly spaced.
				header.setTimeStep(IrregularTimeStep.INSTANCE);

				final TimeSeriesArray profileArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header, IrregularTimeStep.INSTANCE, times.length);

				for (int i = 0; i < times.length; i++) {
					final long time = times[i];
					final float[] values = getValues(time, branchLabels, arrays);
					final Coverage profiles = new Coverage(geometry, values);
					profileArray.putValue(time, profiles);
				}
				profileArrays.add(profileArray);
			}
		}
		return profileArrays;
	}

	private float[] getValues(final long time, final String[] branchLabels, final TimeSeriesArrays arrays) {
		final float[] values = new float[branchLabels.length];
		// NaN stays where a label has no series, the series is itself a coverage, or it has no
		// value at this time.
		Arrays.fill(values, Float.NaN);
		for (int i = 0; i < branchLabels.length; i++) {
			final String branchLabel = branchLabels[i];
			// The series are keyed by a text header holding only the location id, as set in
			// filterTimeSeriesArraysPerParameter.
			final TimeSeriesArray timeSeriesArray = arrays.get(new TextHeader(branchLabel));
			if (timeSeriesArray == null) continue;
			if (!timeSeriesArray.isCoverage()) {
				final int index = timeSeriesArray.indexOfTime(time);
				if (index >= 0) values[i] = timeSeriesArray.getValue(index);
			}
		}
		return values;
	}

	private HashMap filterTimeSeriesArraysPerParameter(final String[] locationIds, final TimeSeriesArrays timeSeriesArrays) {
		final HashMap map = new HashMap();
		TimeSeriesHeader header;
		String locId;
		String parId;
		TimeSeriesArrays arrays;
		TimeSeriesArray ts;
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			header = timeSeriesArrays.get(i).getHeader();
			locId = header.getLocationId();
			// Only series at a branch label are kept. For example, labels {A, B} with series A/H,
			// B/H, C/H and A/Q give H → {A, B} and Q → {A}.
			if (ObjectArrayUtils.indexOf(locationIds, locId) >= 0) {
				parId = header.getParameterId();
				arrays = (TimeSeriesArrays) map.get(parId);
				if (arrays == null) {
					arrays = new TimeSeriesArrays(TextHeader.class, 0);
					map.put(parId, arrays);
				}
				ts = timeSeriesArrays.get(i);
				// The clone is re-headed with the location id alone, so getValues can find it by
				// label.
				arrays.add(ts.clone(new TextHeader(locId)));
			}
		}

		return map;
	}

	/**
	 * Nothing is held open between calls, since each reader and writer is closed inside its own
	 * method.
	 */
	public void close() {
	}
}
