/*
 * Writes time series content into a DSS file through the hecmath library, sending each series to
 * one of a fixed list of configured DSS pathnames. The constructor indexes those pathnames, with
 * their D part cleared, in two ways: by parameter (C part) and location, and by parameter,
 * location and F part. serialize looks up each series header in these maps and writes one record
 * for each match. The pathname parser, HecTime, content and open file are instance fields that
 * each step overwrites, so state passes between the private methods during serialize. Configured
 * paths that no series reached stay in unwrittenDssPaths afterwards.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.heclib.util.Heclib;
import hec.hecmath.DSS;
import hec.hecmath.DSSFile;
import hec.hecmath.HecMath;
import hec.hecmath.HecMathException;
import hec.io.TimeSeriesContainer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

public class HecDssTimeSeriesSerializer implements FileSerializer<TimeSeriesContent> {
    /**
     * Written in place of every NaN value, so gaps reach the DSS record as this number rather than
     * as NaN.
     */
    private static final double MISSING_VALUE = -901.0;

    static {
        // Set the HecLib message level to 0
        Heclib.zset("MLEVEL", "", 0);
    }

    /**
     * Maps (C part, location id) to the D-less pathname; when two paths share a key the later one
     * replaces the earlier, and the key is also added to nonUniqueParLocs.
     */
    private Map<CompoundKey<String, String>, String> parLocDssPaths;
    /**
     * Data type per D-less pathname, taken from the first configured path that produced that
     * pathname.
     */
    private Map<String, HecDataType> dssPathDataTypes;
    /**
     * Maps (C part, location id, F part) to the D-less pathname; it is used when a header carries
     * a qualifier.
     */
    private Map<TripleKey<String, String, String>, String> parLocAlternativeDssPaths;
    /**
     * Parameter/location keys claimed by more than one path; a header without a qualifier that
     * hits one of these only causes an error message to be printed.
     */
    private Set<CompoundKey<String, String>> nonUniqueParLocs;

    public enum HecModelType {Hms, Ras, ResSim}

    ;

    public enum HecDataType {PER_CUM, INST_VAL}

    public HecDssTimeSeriesSerializer() {
    }

    /**
     * Every path gets INST_VAL as its data type.
     */
    public HecDssTimeSeriesSerializer(String[] dssPaths, HecModelType modelType) {
        this(dssPaths, createDefaultDataTypes(dssPaths.length), modelType);
    }

    private static HecDataType[] createDefaultDataTypes(int size) {
        final HecDataType[] res = new HecDataType[size];
        Arrays.fill(res, HecDataType.INST_VAL);
        return res;
    }

    public HecDssTimeSeriesSerializer(String[] dssPaths, HecDataType[] dataTypes, HecModelType modelType) {
        initialize(dssPaths, dataTypes, modelType);
    }

    /**
     * Both arrays must be non-null and of equal length; they are paired by index, so dataTypes[i]
     * belongs to dssPaths[i].
     */
    private void initialize(String[] dssPaths, HecDataType[] dataTypes, HecModelType modelType) {
        if (dssPaths == null)
            throw new IllegalArgumentException("dssPaths == null");
        if (dataTypes == null)
            throw new IllegalArgumentException("dataTypes == null");
        if (dssPaths.length != dataTypes.length)
            throw new IllegalArgumentException("dssPaths.length != dataTypes.length");

        parLocDssPaths = new HashMap<CompoundKey<String, String>, String>(dssPaths.length);
        dssPathDataTypes = new HashMap<String, HecDataType>(dssPaths.length);
        parLocAlternativeDssPaths = new HashMap<TripleKey<String, String, String>, String>(dssPaths.length);
        Set<String> dssPaths1 = new HashSet<String>();
        nonUniqueParLocs = new HashSet<CompoundKey<String, String>>();
        if (dssPaths == null)
            return;

        for (int i = 0; i < dssPaths.length; i++) {
            String dssPath = dssPaths[i];
            dssPathName.setPathname(dssPath);
            dssPathName.setDPart(""); // ensure that two dss paths that only differ in D Part get the same time series
            String timelessDssPath = dssPathName.getPathname();
            // Paths that become equal once the D part is cleared are handled once: the first one
            // wins, including its data type, and later ones are skipped entirely.
            if (dssPaths1.contains(timelessDssPath))
                continue; // skip duplicates resulting from multiple D Parts

            String aPart;
            String bPart;
            String locationId = null;

            // Location id derivation: Hms and ResSim use the B part alone; Ras joins A and B, e.g.
            // A "RIVER", B "XS10" gives "RIVER/XS10", while an empty A gives just "XS10".
            switch (modelType) {
                case Hms:
                case ResSim:
                    locationId = dssPathName.getBPart();
                    break;
                case Ras:
                    aPart = dssPathName.getAPart();
                    bPart = dssPathName.getBPart();
                    locationId = (aPart.length() > 0 ? aPart + '/' + bPart : bPart);
                    break;
                default:
                    break;
            }

            CompoundKey<String, String> parLocKey = new CompoundKey<String, String>(dssPathName.getCPart(), locationId);
            String duplicate = parLocDssPaths.put(parLocKey, timelessDssPath);
            if (duplicate != null)
                nonUniqueParLocs.add(parLocKey);
            // now we know that the par loc is non-unique, only fully specified combinations permitted

            dssPathDataTypes.put(timelessDssPath, dataTypes[i]);

            TripleKey<String, String, String> parLocAlternativeKey = new TripleKey<String, String, String>(dssPathName.getCPart(), locationId, dssPathName.getFPart());
            // A clash on parameter, location and F part only prints both pathnames; the later path
            // stays in the map.
            String conflictingPath = parLocAlternativeDssPaths.put(parLocAlternativeKey, timelessDssPath);
            if (conflictingPath != null)
                System.out.println("Duplicate " + conflictingPath + " <> " + timelessDssPath);

            dssPaths1.add(timelessDssPath);
        }
        // Insertion order is kept, so getUnwrittenDssPaths lists paths in their configured order.
        this.unwrittenDssPaths = new LinkedHashSet<String>(dssPaths1);
    }

    /**
     * Filled by initialize and only shrunk by serialize, never reset, so over several serialize
     * calls on one instance it holds the paths that no call has written.
     */
    private Set<String> unwrittenDssPaths = null;

    @Override
    public void serialize(TimeSeriesContent content, File file) throws Exception {
        if (content == null)
            throw new IllegalArgumentException("content == null");
        if (file == null)
            throw new IllegalArgumentException("file == null");

        // An existing file is deleted first so the output holds only records from this call; if
        // deletion fails, nothing is opened or written.
        if (file.exists()) {
            boolean successful = file.delete();
            if (!successful)
                throw new IOException("Can not delete " + file);
        }

        this.timeSeriesContent = content;
        // Only the raw offset is used, without daylight saving, so every timestamp is shifted by
        // the same amount in toHecTime and toDPartDateText.
        timeZoneOffset = content.getDefaultTimeZone().getRawOffset();
        dssFile = DSS.open(file.getPath());
        try {
            int n = content.getTimeSeriesCount();
            for (int i = 0; i < n; i++) {
                content.setTimeSeriesIndex(i);
                TimeSeriesHeader header = content.getTimeSeriesHeader();

                // Series whose header matches no configured path are skipped without notice.
                String dssPath = getDssPath(header);
                if (dssPath != null) {
                    unwrittenDssPaths.remove(dssPath);
                    HecDataType dataType = dssPathDataTypes.get(dssPath);
                    assert dataType != null;
                    write(dssPath, dataType);
                }
            }
        } finally {
            this.timeSeriesContent = null;
            dssFile.close();
            dssFile = null;
        }
    }

    /**
     * Returns null when nothing matches. Without qualifiers the parameter/location map is used,
     * and a non-unique key still returns the path registered last. With qualifiers only the first
     * one is used, as F part: parameter "FLOW", location "X", qualifier "OBS" finds the path with
     * C part FLOW and F part OBS.
     */
    private String getDssPath(TimeSeriesHeader header) {
        String dssPath;
        if (header.getQualifierCount() == 0) {
            CompoundKey<String, String> parLoc = new CompoundKey<String, String>(header.getParameterId(), header.getLocationId());
            if (nonUniqueParLocs.contains(parLoc))
                System.out.println("ERROR: parameter qualifier should be specified, par loc combination is not unique " + parLoc);

            dssPath = parLocDssPaths.get(parLoc);
        } else {
            TripleKey<String, String, String> parLocAlternative = new TripleKey<String, String, String>(
                    header.getParameterId(), header.getLocationId(), header.getQualifierId(0));
            dssPath = parLocAlternativeDssPaths.get(parLocAlternative);
        }
        return dssPath;
    }

    /**
     * Builds a TimeSeriesContainer from the currently selected series of timeSeriesContent, so
     * serialize must have selected the series index before calling.
     */
    private void write(String dssPath, HecDataType dataType) throws HecMathException, IOException {
        TimeSeriesContainer container = new TimeSeriesContainer();
        dssPathName.setPathname(dssPath);
        Period period = timeSeriesContent.getTimeSeriesPeriod();
        dssPathName.setDPart(toDPartDateText(period.getStartTime()));
        container.watershed = dssPathName.getAPart();
        container.location = dssPathName.getBPart();
        container.parameter = dssPathName.getCPart();
        container.version = dssPathName.getFPart();
        container.fullName = dssPath;
        TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
        TimeStep timeStep = header.getTimeStep();
        // The interval is given in minutes only for an equidistant step that is a whole number of
        // minutes, e.g. 900000 ms gives 15; a 90000 ms step or a non-equidistant step gives 0.
        boolean minuteTimeStep = timeStep.isEquidistantMillis() && timeStep.getStepMillis() % 60000L == 0L;
        container.interval = minuteTimeStep ? (int) (timeStep.getStepMillis() / 60000L) : 0;
        container.units = header.getUnit();
        // The enum name with '_' replaced, e.g. PER_CUM becomes "PER-CUM".
        container.type = dataType.toString().replace('_', '-');
        int[] times = new int[timeSeriesContent.getContentTimeCount()];
        double[] values = new double[timeSeriesContent.getContentTimeCount()];
        int j = 0;
        int n = timeSeriesContent.getContentTimeCount();
        // Only indices with an available time are copied, packed to the front, and j counts them;
        // e.g. 5 times with 2 unavailable give j = 3, and the arrays are trimmed to 3.
        for (int i = 0; i < n; i++) {
            timeSeriesContent.setContentTimeIndex(i);
            if (timeSeriesContent.isTimeAvailable()) {
                times[j] = toHecTime(timeSeriesContent.getTime());
                float value = timeSeriesContent.getValue();
                values[j] = Float.isNaN(value) ? MISSING_VALUE : value;
                j++;
            }
        }
        container.numberValues = j;
        container.times = IntArrayUtils.resize(times, j);
        // Start and end times stay unset for a series with no available times.
        if (j > 0) {
            container.startTime = times[0];
            container.endTime = times[j - 1];
        }
        container.values = DoubleArrayUtils.resize(values, j);

        HecMath math = HecMath.createInstance(container);
        dssFile.write(math);
    }

    /**
     * Formats the offset-shifted instant as date text through the shared HecTime.
     */
    private String toDPartDateText(long millis) {
        hecTime.setTimeInMillis(millis + timeZoneOffset);
        hecTime.month();
        return hecTime.date(104);
    }

    /**
     * Adds the zone offset before converting, so stored times are in the content's default zone
     * without daylight saving.
     */
    private int toHecTime(long millis) {
        hecTime.setTimeInMillis(millis + timeZoneOffset);
        return hecTime.value();
    }

    /**
     * Open only while serialize runs.
     */
    private DSSFile dssFile = null;
    /**
     * Scratch objects shared by all helper methods; every call overwrites them.
     */
    private HecTime hecTime = new HecTime();
    private DSSPathname dssPathName = new DSSPathname();
    private TimeSeriesContent timeSeriesContent = null;
    private long timeZoneOffset = 0;

    /**
     * Before any serialize call this holds all configured D-less paths.
     */
    public String[] getUnwrittenDssPaths() {
        return unwrittenDssPaths.toArray(new String[unwrittenDssPaths.size()]);
    }
}
