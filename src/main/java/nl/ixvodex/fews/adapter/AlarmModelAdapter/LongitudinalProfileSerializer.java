/*
 * Builds longitudinal profiles and writes them to a PI profiles file; each profile is one coverage
 * series per branch and parameter, holding a value for every labelled point along the branch. Each
 * public write method first reads the branch file into a map of branch id to ProfileGeometry and
 * takes the file's geo datum. The source is then either a his file, read by location and time
 * index, or PI time series, matched to the branch labels by location id. The map and geo datum are
 * shared fields that getProfileArrays and writePiProfileFile rely on, so readBranchFile must run
 * before them. The optional time zone is handed unchanged to the profile writer.
 */
package nl.ixvodex.fews.adapter.AlarmModelAdapter;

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

public class LongitudinalProfileSerializer {
    /**
     * Fills profile positions that have no source value at a given time, so each profile keeps one
     * entry per branch label.
     */
    private final float MISSING = Float.NaN;

    private File branchFile;
    private File profileFile;

    private GeoDatum geoDatum;

    private TimeZone timeZone;

    /**
     * Keyed by branch id; filled by readBranchFile and never cleared, so a later read replaces
     * entries with the same id and keeps the rest.
     */
    private HashMap<String, ProfileGeometry> profileGeometries = new HashMap<String, ProfileGeometry>();

    /**
     * Only the branch file must exist on disk; the profile file may be absent.
     */
    public LongitudinalProfileSerializer(final File branchFile, final File profileFile) {
        if (branchFile == null)
            throw new IllegalArgumentException("Argument branchfile missing.");

        if (!branchFile.exists())
            throw new IllegalArgumentException("Branch file does not exits: " + branchFile.getPath());

        if (profileFile == null)
            throw new IllegalArgumentException("Argument profileFile missing.");

        this.branchFile = branchFile;
        this.profileFile = profileFile;
    }

    public LongitudinalProfileSerializer(final String branchFilename, final String profileFilename) {
        // A null name fails in the File constructor with a NullPointerException before the checks
        // of the other constructor run.
        this(new File(branchFilename), new File(profileFilename));
    }

    /**
     *
     * @return the TimeZone
     */
    public TimeZone getTimeZone()
    {
        // Null until setTimeZone is called.
        return timeZone;
    }

    /**
     * Set the TimeZone
     * @param timeZone the TimeZone to set
     */
    public void setTimeZone(TimeZone timeZone)
    {
        this.timeZone = timeZone;
    }

    public void writeFromHisFile(final File hisFile) throws IOException {
        if (hisFile == null)
            throw new IllegalArgumentException("Argument hisFile missing");

        if (!hisFile.exists())
            throw new IllegalArgumentException("HIS file does not exits: " + hisFile.getPath());

        // The ProfileGeometry objects are required to relate
        // the his-file to the branch-file. It also sets the
        // geoDatum from the branch file. This one is needed when
        // writing the profile file
        readBranchFile();

        // getProfileArrays reads values from this object by parameter, location and time index.
        DelftIOLib dfio = new DelftIOLib(hisFile);

        writePiProfileFile(getProfileArrays(dfio));
    }

    public void writeFromPiTimeSeriesFile(final File piFile)
            throws IOException, InterruptedException {
        if (piFile == null)
            throw new IllegalArgumentException("Argument piFile missing");

        if (!piFile.exists())
            throw new IllegalArgumentException("Pi-timeseries file does not exits: " + piFile.getPath());

        // The ProfileGeometry objects are required to relate
        // the pi-timeseries-file to the branch-file. It also sets the
        // geoDatum from the branch file. This one is needed when
        // writing the profile file
        readBranchFile();

        PiTimeSeriesReader reader = new PiTimeSeriesReader(piFile);
        try {
            writePiProfileFile(getProfileArrays(reader.read()));
        } finally {
            reader.close();
        }
    }

    /**
     * Reads the pi branch file. Creates a ProfileGeometry
     * for each branch and stores it in a map.
     */
    private void readBranchFile() throws IOException {
        PiBranchesReader reader = new PiBranchesReader(branchFile);

        try {
            PiBranch[] branches = reader.read();

            // Get it from the branchfile. Needed to write the profile file.
            this.geoDatum = reader.getGeoDatum();

            for (int i = 0; i < branches.length; i++) {
                PiBranch branch = branches[i];
                PiBranchPoint[] branchPoints = branch.getPoints();

                // The three arrays follow the branch's point order, so index j refers to the same
                // point in labels, chainages and coordinates.
                String[] labels = new String[branchPoints.length];
                double[] chain = new double[branchPoints.length];
                GeoPoint[] geoPoints = new GeoPoint[branchPoints.length];

                for (int j = 0; j < labels.length; j++) {
                    PiBranchPoint point = branchPoints[j];

                    labels[j] = point.getLabel();
                    chain[j] = point.getChainage();
                    geoPoints[j] = point.getGeoPoint();
                }

                // When no coordinates are known
                ProfileGeometry profile = ObjectArrayUtils.containsNull(geoPoints) ?
                            new ProfileGeometry(chain, labels) :
                            new ProfileGeometry(chain, geoPoints, labels);

                // A branch id that appears twice keeps the geometry of its last occurrence.
                profileGeometries.put(branch.getId(), profile);
            }

        } finally {
            reader.close();
        }
    }

    /**
     * Writes the pi profiles file
     */
    private void writePiProfileFile(TimeSeriesArrays profileArrays) throws IOException, IOException {
        // The geo datum comes from the last branch file read, so this must follow readBranchFile.
        PiProfilesWriter writer = getProfileWriter(profileFile);

        try {
            writer.setGeoDatum(geoDatum);
            writer.setTimeZone(timeZone);
            writer.write(profileArrays);
        } finally {
            writer.close();
        }
    }

    /**
     * Gets a PiProfilesWriter for the profileFile
     *
     * @param f The profile file.
     * @return The PiProfileWriter. Already opened.
     */
    private PiProfilesWriter getProfileWriter(File f) throws IOException {
        // An existing file is deleted and an absent one is created empty before the writer is
        // opened on the same path.
        if (f.exists()) {
            f.delete();
        } else {
            f.createNewFile();
        }

        return new PiProfilesWriter(f);
    }

    /**
     * Gets a filled TimeSeriesArrays instance to pass to the serialize method.
     * The branch file must be read first by using readBranchFile(...).
     */
    private TimeSeriesArrays getProfileArrays(DelftIOLib dfio) throws IOException {
        TimeSeriesArrays series = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);

        // Get a list of all branch names which are relevant to exporting.
        Set branchIdList = profileGeometries.keySet();

        long[] timesLong = dfio.getTimes();

        // A his file without times yields no profiles at all.
        if (timesLong.length == 0)
            return series;

        long t0 = timesLong[0];
        long t1 = t0;
        if (timesLong.length > 1)
            t1 = timesLong[1];

        // One time means an irregular step; otherwise the first gap applies to all times, e.g.
        // times 0 and 600000 give a ten-minute step starting at 0.
        TimeStep ts;
        if (timesLong.length == 1) {
            ts = IrregularTimeStep.INSTANCE;
        } else {
            ts = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(t1 - t0, t0);
        }

        String[] parIds = dfio.getParNames();
        // parIds and parIndexs are parallel, so index j names and selects the same parameter.
        int[] parIndexs = dfio.toParIndices(parIds);

        // Branches come out in the map's iteration order, which HashMap leaves unspecified.
        for (Iterator i = branchIdList.iterator(); i.hasNext(); ) {
            String branchId = (String) i.next();
            ProfileGeometry geo = profileGeometries.get(branchId);
            String[] labels = getLabels(geo);

            // Location indices follow the label order, so the coverage values line up with the
            // geometry's points.
            int[] locIndexs = dfio.toLocIndices(labels);

            // Create a serie for each parameter for every branch profile.
            // The his-file has no information about branches.
            for (int j = 0; j < parIndexs.length; j++) {
                String parId = parIds[j];

                PiTimeSeriesHeader header = new PiTimeSeriesHeader();
                header.setParameterType(ParameterType.INSTANTANEOUS);
                header.setLocationId(branchId);
                header.setParameterId(parId);
                header.setTimeStep(ts);

                // The location id is the branch id, since each entry covers the whole branch
                // rather than one station.
                TimeSeriesArray array = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header, ts, timesLong.length);

                for (int k = 0; k < timesLong.length; k++) {
                    long time = timesLong[k];

                    // One parameter, all branch locations and a single time index select one value
                    // per label; a branch with 4 labels gives a 4-value coverage at each time.
                    float[] coverage = dfio.getSelectionFloats(
                            new int[] { parIndexs[j] },
                            locIndexs,
                            dfio.toTimeIndices(new long[] {time}));

                    // There is always only one value per date-time.
                    array.putValue(time, coverage, geo);
                }

                series.add(array);
            }
        }

        return series;
    }

    /**
     * Creates an array with labels from a ProfileGeometry object.
     * @param profileGeometry The ProfileGeometry to get the labels from.
     * @return The labels as an array.
     */
    private static String[] getLabels(ProfileGeometry profileGeometry) {
        String[] result = new String[profileGeometry.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = profileGeometry.getLabel(i);
        }
        return result;
    }

    /**
     * PI variant: for each branch, the source series at its labels are grouped per parameter, and
     * each group becomes one coverage series. Its times are the union over the group, and each
     * time gets one value per label from getValues.
     */
    private TimeSeriesArrays getProfileArrays(TimeSeriesArrays sourceArrays) {
        TimeSeriesArrays series = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);

        for (Iterator i = profileGeometries.keySet().iterator(); i.hasNext(); ) {
            String branchId = (String) i.next();
            ProfileGeometry geo = profileGeometries.get(branchId);

            String[] labels = getLabels(geo);

            HashMap parameterMap =
                filterTimeSeriesArraysPerParameter(labels, sourceArrays);

            for (Iterator par = parameterMap.keySet().iterator(); par.hasNext(); ) {
                String parId = (String) par.next();

                TimeSeriesArrays rawSeries = (TimeSeriesArrays) parameterMap.get(parId);
                rawSeries.getPeriod();

                // Get all date time for the current parameter for
                // all the labels in the current branch profile.
                long[] timesLong = rawSeries.toAllTimesArray();


                PiTimeSeriesHeader header = new PiTimeSeriesHeader();
                header.setParameterType(ParameterType.INSTANTANEOUS);
                header.setLocationId(branchId);
                header.setParameterId(parId);
                // The step is irregular because merged times from several locations need not be
                // evenly spaced.
                header.setTimeStep(IrregularTimeStep.INSTANCE);

                TimeSeriesArray array = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE,
                        header, IrregularTimeStep.INSTANCE, timesLong.length);

                for (int k = 0; k < timesLong.length; k++) {
                    long time = timesLong[k];

                    array.putValue(time, getValues(time, labels, rawSeries), geo);
                }

                series.add(array);
            }
        }

        return series;
    }

    /**
     * Returns values aligned with labels, with NaN where a label has no series, its series is a
     * coverage, or it has no value at exactly that time. With labels A, B, C and B lacking time t,
     * the result is a, NaN, c.
     */
    private float[] getValues(long time, String[] labels, TimeSeriesArrays series) {
        float[] result = new float[labels.length];

        Arrays.fill(result, MISSING);

        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            // Lookup by TextHeader works because filterTimeSeriesArraysPerParameter stored each
            // clone under a TextHeader of its location id.
            TimeSeriesArray array = series.get(new TextHeader(label));
            if (array == null)
                continue;
            
            if (!array.isCoverage()) {
                int timeIndex = array.indexOfTime(time);
                if (timeIndex >= 0) {
                    float iniValue = array.getValue(timeIndex);
                    result[i] = iniValue;
                }
            }
        }

        return result;
    }

    /**
     * Maps each parameter id to clones of all source series located at one of the labels; series
     * at other locations are dropped. Cloning under a TextHeader lets getValues find a series by
     * label alone.
     */
    private HashMap filterTimeSeriesArraysPerParameter(String[] labels, TimeSeriesArrays series) {
        HashMap map = new HashMap();

        for (int i = 0; i < series.size(); i++) {
            TimeSeriesArray array = series.get(i);
            TimeSeriesHeader header = array.getHeader();
            String locId = header.getLocationId();

            // Location ids not among the branch labels give -1 and are skipped.
            if (ObjectArrayUtils.indexOf(labels, locId) >= 0) {
                String parId = header.getParameterId();

                TimeSeriesArrays list = (TimeSeriesArrays) map.get(parId);
                if (list == null) {
                    list = new TimeSeriesArrays(TextHeader.class, 0);
                    map.put(parId, list);
                }

                list.add(series.get(i).clone(new TextHeader(locId)));
            }
        }

        return map;
    }

    /**
     * Has no body; calling it changes no fields.
     */
    public void close() {}
}
