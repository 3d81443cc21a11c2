/*
 * Builds longitudinal profile series for every river branch in a branch file and writes them to a
 * PI profiles file. Each write method first reads the branch file into a map from branch id to a
 * profile geometry and stores the file's geo datum. It then turns one source into coverage series:
 * a HIS file read through DelftIOLib, or a PI time series file. Each branch and parameter gets one
 * series holding, at each time, the values at the branch's labelled points in geometry order. The
 * series are written with the stored geo datum and time zone, so set the time zone before calling
 * a write method.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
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

public class FloodMapLongitudinalProfileWriter {

	private static final float MISSING = Float.NaN;

	private File branchFile;

	private File profileFile;

	private GeoDatum geoDatum;

	private TimeZone timeZone;

	/**
	 * Filled by readBranchFile and read by both getProfileArrays methods. Each write re-reads the
	 * branch file and put replaces the geometry of a branch id that is already present. Entries
	 * are never removed, so a geometry from an earlier branch file stays in the map.
	 */
	private HashMap<String, ProfileGeometry> profileGeometries = new HashMap<String, ProfileGeometry>();

	/**
	 * The branch file must already exist. The profile file need not exist, because
	 * getProfileWriter creates or replaces it at write time.
	 */
	public FloodMapLongitudinalProfileWriter(File branchFile, File profileFile) {
		if (branchFile == null)
			throw new IllegalArgumentException("Argument branchfile missing.");

		if (!branchFile.exists())
			throw new IllegalArgumentException("Branch file does not exits: " + branchFile.getPath());

		if (profileFile == null)
			throw new IllegalArgumentException("Argument profileFile missing.");

		this.branchFile = branchFile;
		this.profileFile = profileFile;
	}

	public FloodMapLongitudinalProfileWriter(String branchFilePath, String profileFilePath) {
		this(new File(branchFilePath), new File(profileFilePath));
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * The HIS library is closed in the finally block, so it is released even when building or
	 * writing the profiles throws.
	 */
	public void writeFromHisFile(File hisFile) throws IOException {
		if (hisFile == null)
			throw new IllegalArgumentException("Argument hisFile missing");

		if (!hisFile.exists())
			throw new IllegalArgumentException("HIS file does not exits: " + hisFile.getPath());

		readBranchFile();

		DelftIOLib hisLib = new DelftIOLib(hisFile);
		try {
			writePiProfileFile(getProfileArrays(hisLib));
		} finally {
			hisLib.close();
		}
	}

	/**
	 * Same order as writeFromHisFile: validate the file, read the branches, build the profiles,
	 * write them, and close the reader whatever happens.
	 */
	public void writeFromPiTimeSeriesFile(File piTimeSeriesFile) throws IOException {
		if (piTimeSeriesFile == null)
			throw new IllegalArgumentException("Argument piFile missing");

		if (!piTimeSeriesFile.exists())
			throw new IllegalArgumentException("Pi-timeseries file does not exits: " + piTimeSeriesFile.getPath());

		readBranchFile();

		PiTimeSeriesReader piTimeSeriesReader = new PiTimeSeriesReader(piTimeSeriesFile);

		try {
			writePiProfileFile(getProfileArrays(piTimeSeriesReader.read()));
		} finally {
			piTimeSeriesReader.close();
		}
	}

	private void readBranchFile() throws IOException {
		PiBranchesReader branchesReader = new PiBranchesReader(branchFile);

		try {
			PiBranch[] branches = branchesReader.read();

			geoDatum = branchesReader.getGeoDatum();

			for (int ib = 0; ib < branches.length; ib++) {
				PiBranch branch = branches[ib];
				PiBranchPoint[] branchPoints = branch.getPoints();

				String[] labels = new String[branchPoints.length];
				double[] chainages = new double[branchPoints.length];
				GeoPoint[] geoPoints = new GeoPoint[branchPoints.length];

				for (int jb = 0; jb < labels.length; jb++) {
					PiBranchPoint branchPoint = branchPoints[jb];
					labels[jb] = branchPoint.getLabel();
					chainages[jb] = branchPoint.getChainage();
					geoPoints[jb] = branchPoint.getGeoPoint();
				}

				// A geometry is built with coordinates only when every point has a geo point. A
				// single null drops the coordinates of the whole branch, leaving only chainages
				// and labels.
				ProfileGeometry geometry = ObjectArrayUtils.containsNull(geoPoints) ? new ProfileGeometry(chainages, labels)
						: new ProfileGeometry(chainages, geoPoints, labels);

				profileGeometries.put(branch.getId(), geometry);
			}
		} finally {
			branchesReader.close();
		}
	}

	private void writePiProfileFile(TimeSeriesArrays profileArrays) throws IOException, IOException {
		PiProfilesWriter profileWriter = getProfileWriter(profileFile);

		try {
			profileWriter.setGeoDatum(geoDatum);
			profileWriter.setTimeZone(timeZone);
			profileWriter.write(profileArrays);
		} finally {
			profileWriter.close();
		}
	}

	/**
	 * An existing file is deleted and a missing one is created empty. In both cases the writer is
	 * then opened on the same path.
	 */
	private PiProfilesWriter getProfileWriter(File file) throws IOException {
		if (file.exists())
			file.delete();
		else
			file.createNewFile();

		return new PiProfilesWriter(file);
	}

	/**
	 * The time step comes from the first two HIS times only. For times 0, 3600000 and 7200000 ms
	 * it is equidistant with a step of 3600000 starting at 0. A single time gives an irregular
	 * step.
	 */
	private TimeSeriesArrays getProfileArrays(DelftIOLib delftIOLib) throws IOException {
		TimeSeriesArrays profileArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
		Set<String> locationIds = profileGeometries.keySet();

		long[] times = delftIOLib.getTimes();
		// A HIS file without times gives an empty set, so an empty profile file is written.
		if (times.length == 0)
			return profileArrays;

		long startTime = times[0];
		long endTime = startTime;
		if (times.length > 1)
			endTime = times[1];

		TimeStep timeStep;
		if (times.length == 1)
			timeStep = IrregularTimeStep.INSTANCE;
		else
			timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(endTime - startTime, startTime);

		String[] selectedParameters = delftIOLib.getParNames();
		int[] selectedParIndices = delftIOLib.toParIndices(selectedParameters);

		for (String locationId : locationIds) {
			ProfileGeometry geometry = profileGeometries.get(locationId);

			// The branch's labels select the HIS locations that are read for every parameter and
			// time of this branch.
			int[] selectedLocIndices = delftIOLib.toLocIndices(getLabels(geometry));

			for (int p = 0; p < selectedParIndices.length; p++) {
				String parameterId = selectedParameters[p];

				PiTimeSeriesHeader header = new PiTimeSeriesHeader();
				header.setParameterType(ParameterType.INSTANTANEOUS);
				header.setLocationId(locationId);
				header.setParameterId(parameterId);
				header.setTimeStep(timeStep);

				TimeSeriesArray profile = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header, timeStep, times.length);

				// one time step per read
				for (int t = 0; t < times.length; t++) {
					long time = times[t];

					// Each read selects one parameter, the branch's locations and one time index,
					// and the floats are stored with the geometry at that time.
					profile.putValue(time, delftIOLib.getSelectionFloats(new int[] { selectedParIndices[p] }, selectedLocIndices,
							delftIOLib.toTimeIndices(new long[] { time })), geometry);
				}

				profileArrays.add(profile);
			}
		}

		return profileArrays;
	}

	/**
	 * Returns the labels in the geometry's point order, which fixes the position of each value in
	 * a profile.
	 */
	private static String[] getLabels(ProfileGeometry geometry) {
		String[] labels = new String[geometry.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = geometry.getLabel(i);

		return labels;
	}

	/**
	 * Source series whose location id is one of the branch's labels are grouped per parameter.
	 * Each group becomes one coverage series with an irregular time step over the times from
	 * toAllTimesArray. A branch that matches no series gets no profile at all.
	 */
	private TimeSeriesArrays getProfileArrays(TimeSeriesArrays sourceArrays) {
		TimeSeriesArrays profileArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);

		for (String locationId : profileGeometries.keySet()) {
			ProfileGeometry geometry = profileGeometries.get(locationId);
			String[] branchLabels = getLabels(geometry);
			HashMap<String, TimeSeriesArrays> arraysPerParameter = filterTimeSeriesArraysPerParameter(branchLabels, sourceArrays);

			for (String parameterId : arraysPerParameter.keySet()) {
				TimeSeriesArrays branchArrays = arraysPerParameter.get(parameterId);
				branchArrays.getPeriod();
				long[] times = branchArrays.toAllTimesArray();

				PiTimeSeriesHeader header = new PiTimeSeriesHeader();
				header.setParameterType(ParameterType.INSTANTANEOUS);
				header.setLocationId(locationId);
				header.setParameterId(parameterId);
				header.setTimeStep(IrregularTimeStep.INSTANCE);

				TimeSeriesArray profile = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header, IrregularTimeStep.INSTANCE, times.length);

				for (int t = 0; t < times.length; t++) {
					long time = times[t];
					// Example: labels A, B and C with series only for A and C. If A holds 1.2 at
					// this time and C lacks the time, the values are [1.2, NaN, NaN].
					profile.putValue(time, getValues(time, branchLabels, branchArrays), geometry);
				}

				profileArrays.add(profile);
			}
		}

		return profileArrays;
	}

	/**
	 * Every position starts as NaN. A label that has no series leaves its position NaN. A coverage
	 * series, or a series without this time, also leaves NaN.
	 */
	private float[] getValues(long time, String[] branchLabels, TimeSeriesArrays timeSeriesArrays) {
		float[] values = new float[branchLabels.length];
		Arrays.fill(values, Float.NaN);

		for (int i = 0; i < branchLabels.length; i++) {
			String branchLabel = branchLabels[i];
			TextHeader header = new TextHeader(branchLabel);
			TimeSeriesArray branch = timeSeriesArrays.get(header);
			if (branch == null)
				continue;

			if (!branch.isCoverage()) {
				int timeIndex = branch.indexOfTime(time);
				if (timeIndex >= 0)
					values[i] = branch.getValue(timeIndex);
			}
		}

		return values;
	}

	/**
	 * Series whose location id is not among the branch labels are skipped. The rest are grouped
	 * into one TimeSeriesArrays per parameter id, each group created on first use.
	 */
	private HashMap<String, TimeSeriesArrays> filterTimeSeriesArraysPerParameter(String[] branchLabels, TimeSeriesArrays timeSeriesArrays) {
		HashMap<String, TimeSeriesArrays> arraysPerParameter = new HashMap<String, TimeSeriesArrays>();

		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			TimeSeriesHeader header = timeSeriesArrays.get(i).getHeader();
			String locationId = header.getLocationId();

			if (ObjectArrayUtils.indexOf(branchLabels, locationId) < 0)
				continue; // next

			String parameterId = header.getParameterId();
			TimeSeriesArrays timeSeriesArraysByPar = arraysPerParameter.get(parameterId);
			if (timeSeriesArraysByPar == null) {
				timeSeriesArraysByPar = new TimeSeriesArrays(TextHeader.class, 0);
				arraysPerParameter.put(parameterId, timeSeriesArraysByPar);
			}

			// The copy is keyed by a TextHeader of its location id, which is the key getValues
			// builds from each label when it looks a series up.
			timeSeriesArraysByPar.add(timeSeriesArrays.get(i).clone(new TextHeader(locationId)));
		}

		return arraysPerParameter;
	}
}
