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

/**
 * Longitudinal profile writer class.
 */
public class LongitudinalProfileWriter {
    /**
     * Value for branch points that have no data at a given time.
     */
    private static final float MISSING = Float.NaN;

    private File branchFile;
    private File profileFile;
    private GeoDatum geoDatum;
    private TimeZone timeZone;

    private HashMap<String, ProfileGeometry> profileGeometries = new HashMap<String, ProfileGeometry>();

    /**
     * Constructor.
     *
     * @param branchFile the branch file
     * @param profileFile the profile file
     */
    public LongitudinalProfileWriter(File branchFile, File profileFile) {
        // The branch file must exist now; the profile file need not exist, because it is created
        // or replaced on writing.
        if (branchFile == null) {
            throw new IllegalArgumentException("Argument branchfile missing.");
        }
        if (!branchFile.exists()) {
            throw new IllegalArgumentException("Branch file does not exits: " + branchFile.getPath());
        }
        if (profileFile == null) {
            throw new IllegalArgumentException("Argument profileFile missing.");
        }
        this.branchFile = branchFile;
        this.profileFile = profileFile;
    }

    /**
     * Constructor.
     *
     * @param branchFile path to the branch file
     * @param profileFile path to the profile file
     */
    public LongitudinalProfileWriter(String branchFile, String profileFile) {
        this(new File(branchFile), new File(profileFile));
    }

    /**
     * Returns the timezone.
     *
     * @return the timezone
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Sets the timezone to be used when writing the longitudinal profile file.
     *
     * @param timeZone the timezone
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Writes the HIS file to a PI profile file.
     *
     * @throws IOException when a class of IO problems occurs
     */
    public void writeFromHisFile(File hisFile) throws IOException {
        if (hisFile == null) {
            throw new IllegalArgumentException("Argument hisFile missing");
        }
        if (!hisFile.exists()) {
            throw new IllegalArgumentException("HIS file does not exits: " + hisFile.getPath());
        }

        // Geometries are re-read on every write and put by branch id, so a branch read earlier is
        // overwritten, and branches absent from the new file remain in the map.
        readBranchFile();

        DelftIOLib delftIOLib = new DelftIOLib(hisFile);
        try {
            writePiProfileFile(getProfileArrays(delftIOLib));
        }
        finally {
            delftIOLib.close();
        }
    }

    /**
     * Writes the PI-timeseries file to a PI profile file.
     *
     * @throws IOException when a class of IO problems occurs
     */
    public void writeFromPiTimeSeriesFile(File piFile) throws IOException {
        if (piFile == null) {
            throw new IllegalArgumentException("Argument piFile missing");
        }
        if (!piFile.exists()) {
            throw new IllegalArgumentException("Pi-timeseries file does not exits: " + piFile.getPath());
        }

        readBranchFile();

        PiTimeSeriesReader piTimeSeriesReader = new PiTimeSeriesReader(piFile);
        try {
            TimeSeriesArrays timeSeriesArrays = piTimeSeriesReader.read();
            writePiProfileFile(getProfileArrays(timeSeriesArrays));
        }
        finally {
            piTimeSeriesReader.close();
        }
    }

    /**
     * Reads the branch-file and populate the local profile geometries.
     *
     * @throws IOException when a class of IO problems occurs
     */
    private void readBranchFile() throws IOException {
        PiBranchesReader piBranchesReader = new PiBranchesReader(branchFile);
        try {
            PiBranch[] piBranchs = piBranchesReader.read();
            // The datum of the branch file is kept and handed to the profile writer.
            geoDatum = piBranchesReader.getGeoDatum();
            for (int i = 0; i < piBranchs.length; i++) {
                PiBranch piBranch = piBranchs[i];
                PiBranchPoint[] points = piBranch.getPoints();
                String[] labels = new String[points.length];
                double[] chainages = new double[points.length];
                GeoPoint[] geoPoints = new GeoPoint[points.length];
                for (int j = 0; j < labels.length; j++) {
                    PiBranchPoint piBranchPoint = points[j];
                    labels[j] = piBranchPoint.getLabel();
                    chainages[j] = piBranchPoint.getChainage();
                    geoPoints[j] = piBranchPoint.getGeoPoint();
                }
                // If any point of a branch lacks a geo point, the geometry is built from chainages
                // and labels only, without coordinates.
                ProfileGeometry profileGeometry = ObjectArrayUtils.containsNull(geoPoints) ?
                    new ProfileGeometry(chainages, labels) :
                    new ProfileGeometry(chainages, geoPoints, labels);
                // Keyed by branch id; the point labels are the location ids matched in the input
                // files.
                profileGeometries.put(piBranch.getId(), profileGeometry);
            }
        }
        finally {
            piBranchesReader.close();
        }
    }

    /**
     * Writes the profile arrays to a PI-timeseries profile file.
     *
     * @param profileArrays the arrays to be written
     *
     * @throws IOException when a class of IO problems occurs
     */
    private void writePiProfileFile(TimeSeriesArrays profileArrays)
        throws IOException, IOException {
        PiProfilesWriter profileWriter = getProfileWriter(profileFile);
        try {
            profileWriter.setGeoDatum(geoDatum);
            profileWriter.setTimeZone(timeZone);
            profileWriter.write(profileArrays);
        }
        finally {
            profileWriter.close();
        }
    }

    /**
     * Returns the profile-writer for PI profile files.
     *
     * @return the profile-writer for PI profile files
     *
     * @throws IOException when the file cannot be created
     */
    private PiProfilesWriter getProfileWriter(File profileFile) throws IOException {
        // An existing file is deleted before a new writer is opened on it.
        if (profileFile.exists()) {
            profileFile.delete();
        }
        else {
            profileFile.createNewFile();
        }
        return new PiProfilesWriter(profileFile);
    }

    /**
     * Returns the profiles of the his-file as an array of profiles.
     *
     * @param delftIOLib the {@link DelftIOLib}
     *
     * @return the profile arrays
     *
     * @throws IOException - when data is not available in the his-file
     */
    private TimeSeriesArrays getProfileArrays(DelftIOLib delftIOLib)
        throws IOException {

        // One coverage series per branch and parameter; no times gives an empty result.
        TimeSeriesArrays profileArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
        Set branchIds = profileGeometries.keySet();

        long[] times = delftIOLib.getTimes();

        if (times.length == 0) return profileArrays;

        long startTime = times[0];
        long secondTime = startTime;
        if (times.length > 1) {
            secondTime = times[1];
        }
        TimeStep timeStep;
        // With one time the step is irregular. Otherwise an equidistant step is taken from the
        // first two times, e.g. times 0 and 3600000 ms give a one-hour step starting at 0. Later
        // times are not checked against it.
        if (times.length == 1) {
            // only 1 time in the data
            timeStep = IrregularTimeStep.INSTANCE;
        }
        else {
            // equidistant timestep based on the first two times
            timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(secondTime - startTime, startTime);
        }

        String[] parIds = delftIOLib.getParNames();
        int[] parIndices = delftIOLib.toParIndices(parIds);

        // read values for each branch and each parameter
        for (Iterator iterator = branchIds.iterator(); iterator.hasNext();) {
            String branchId = (String) iterator.next();

            ProfileGeometry geometry = (ProfileGeometry) profileGeometries.get(branchId);

            // Location indices follow the order of the branch labels, so each value array lines up
            // with the geometry points.
            int[] locIndices = delftIOLib.toLocIndices(getLabels(geometry));
            for (int ipar = 0; ipar < parIndices.length; ipar++) {
                String parId = parIds[ipar];

                PiTimeSeriesHeader header = new PiTimeSeriesHeader();
                // use default parameter type
                header.setParameterType(ParameterType.INSTANTANEOUS); // TODO: get from somewhere?
                header.setLocationId(branchId);
                header.setParameterId(parId);
                header.setTimeStep(timeStep);
                TimeSeriesArray profileArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header, timeStep, times.length);

                // One selection per time and parameter, each returning the values of all branch
                // locations at that time.
                for (int i = 0; i < times.length; i++) {
                    long time = times[i];
                    float[] values = delftIOLib.getSelectionFloats(new int[] {parIndices[ipar]}, locIndices,
                            delftIOLib.toTimeIndices(new long[] {time}));
                    profileArray.putValue(time, values, geometry);
                }

                profileArrays.add(profileArray);
            }
        }
        return profileArrays;
    }

    private static String[] getLabels(ProfileGeometry geometry) {
        String[] labels = new String[geometry.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = geometry.getLabel(i);
        }
        return labels;
    }

    /**
     * Returns the profiles as an array of profiles, gained from a set if {@link TimeSeriesArrays}.
     *
     * @param timeSeriesArrays the time series arrays of the PI-timeseries file
     *
     * @return the profile arrays
     */
    private TimeSeriesArrays getProfileArrays(TimeSeriesArrays timeSeriesArrays) {
        TimeSeriesArrays profileArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
        Set branchIds = profileGeometries.keySet();

        // read values for each branch and each parameter
        for (Iterator iterator = branchIds.iterator(); iterator.hasNext();) {
            String branchId = (String) iterator.next();

            final ProfileGeometry geometry = (ProfileGeometry) profileGeometries.get(branchId);

            final String[] branchLabels = getLabels(geometry);
            // Only series whose location is a label of this branch are used, grouped per parameter
            // id.
            HashMap map = filterTimeSeriesArraysPerParameter(branchLabels, timeSeriesArrays);
            Set parIds = map.keySet();
            for (Iterator parIterator = parIds.iterator(); parIterator.hasNext();) {
                String parId = (String) parIterator.next();

                final TimeSeriesArrays arrays = (TimeSeriesArrays) map.get(parId);

                arrays.getPeriod();
                // Profile times are the union of the times of all series of this parameter, hence
                // the irregular step below.
                final long[] times = arrays.toAllTimesArray();

                // add a profile for the current parameter of the current branch
                PiTimeSeriesHeader header = new PiTimeSeriesHeader();
                header.setParameterType(ParameterType.INSTANTANEOUS); // TODO: get from somewhere?
                header.setLocationId(branchId);
                header.setParameterId(parId);
                header.setTimeStep(IrregularTimeStep.INSTANCE);
                TimeSeriesArray profileArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header, IrregularTimeStep.INSTANCE, times.length);
                for (int i = 0; i < times.length; i++) {
                    final long time = times[i];
                    final float[] values = getValues(time, branchLabels, arrays);
                    profileArray.putValue(time, values, geometry);
                }

                profileArrays.add(profileArray);
            }
        }
        return profileArrays;
    }

    /**
     * Returns one value per branch label, in label order. A point is NaN when its label has no
     * non-coverage series or that series has no value at this time. A label without any series
     * stays NaN and the later labels are still read.
     */
    private float[] getValues(long time, String[] branchLabels, TimeSeriesArrays arrays) {
        final float[] values = new float[branchLabels.length];
        Arrays.fill(values, MISSING);
        for (int i = 0; i < branchLabels.length; i++) {
            final String branchLabel = branchLabels[i];
            final TimeSeriesArray timeSeriesArray = arrays.get(new TextHeader(branchLabel));
            if (timeSeriesArray == null) {
                continue;
            }
            // Coverage series are skipped; their points stay NaN.
            if (!timeSeriesArray.isCoverage()) {
                final int index = timeSeriesArray.indexOfTime(time);
                if (index >= 0) {
                    values[i] = timeSeriesArray.getValue(index);
                }
            }
        }
        return values;
    }

    /**
     * Helper method to filter a {@link TimeSeriesArrays} on parameter.
     *
     * @param locationIds the locationIds to be filtered
     * @param timeSeriesArrays the timeseries array that contains time series
     *
     * @return HashMap with all {@link TimeSeriesArray}s that are present for the requested locationIds, per parameter.
     */
    private HashMap filterTimeSeriesArraysPerParameter(String[] locationIds, TimeSeriesArrays timeSeriesArrays) {
        HashMap map = new HashMap();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesHeader header = timeSeriesArrays.get(i).getHeader();
            String locId = header.getLocationId();
            if (ObjectArrayUtils.indexOf(locationIds, locId) >= 0) {
                String parId = header.getParameterId();
                TimeSeriesArrays arrays = (TimeSeriesArrays) map.get(parId);
                if (arrays == null) {
                    // Each series is cloned with a TextHeader holding only its location id, so
                    // getValues can look it up by branch label.
                    arrays = new TimeSeriesArrays(TextHeader.class, 0);
                    map.put(parId, arrays);
                }
                final TimeSeriesArray ts = timeSeriesArrays.get(i);
                arrays.add(ts.clone(new TextHeader(locId)));
            }
        }
        return map;
    }
}
