/*
 * Exports rating-curve tables for a configured list of locations into one PI tables file. The
 * constructor validates the configuration, resolves the location ids either directly or from a
 * named location set, and stores the optional level range used for equation-based curves. run()
 * walks each location's rating curve and writes every converter whose valid period contains the
 * task's time zero: lookup tables are written as stored, and equation converters are sampled into
 * level/flow rows. Writer calls go in the order start, tables, end.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.Arrays;

import nl.ixvodex.fews.castor.EquationConversionComplexType;
import nl.ixvodex.fews.castor.ExportTableActivityComplexType;
import nl.ixvodex.fews.castor.ExportTableActivityComplexTypeChoice;
import nl.ixvodex.fews.pi.PiIoException;
import nl.ixvodex.fews.pi.PiTablesWriter;
import nl.ixvodex.fews.system.data.config.region.EquationConverter;
import nl.ixvodex.fews.system.data.config.region.IConverter;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LookupTableConverter;
import nl.ixvodex.fews.system.data.config.region.RatingCurve;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;

public class ExportTablesActivity extends ExportActivity {
    private static final Logger log = Logger.getLogger(ExportProfilesActivity.class);
    private String exportFileName;
    private String typeTable;
    private String[] locationIds;
    private GeneralAdapter generalAdapter;
    /**
     * Level range and step for sampling equation converters; when no parameters are configured all
     * three stay at the float default of zero.
     */
    float minlevel;
    float maxlevel;
    float step;
    boolean hasParams;

    public ExportTablesActivity(ExportTableActivityComplexType activityConfig, GeneralAdapter generalAdapter)
            throws GeneralAdapterException {
        super(activityConfig.getDescription(), generalAdapter);
        // A null or empty export file name is rejected before any path is built from it.
        if (activityConfig.getExportFile() == null || activityConfig.getExportFile().equalsIgnoreCase(""))
            throw new GeneralAdapterException("Export File is not specified.");
        ExportTableActivityComplexTypeChoice choice = activityConfig.getExportTableActivityComplexTypeChoice();
        // At least one of the two choices must be present; getLocationIds relies on this but
        // checks again.
        if (choice.getLocationId() == null && choice.getLocationSetId() == null)
            throw new GeneralAdapterException("No location or location set specified.");
        exportFileName = getExportDir().getAbsolutePath() + File.separator + activityConfig.getExportFile();
        // The adapter must be stored before getLocationIds runs, because that method reads the
        // generalAdapter field to look up location sets.
        this.generalAdapter = generalAdapter;
        locationIds = getLocationIds(activityConfig);
        typeTable = activityConfig.getTableType().toString();
        hasParams = false;
        EquationConversionComplexType params = activityConfig.getParameters();
        if (params != null) {
            maxlevel = params.getMaximumLevel();
            minlevel = params.getMinimumLevel();
            step = params.getStepSize();
        }
    }

    /**
     * Explicit location ids win over a location set; otherwise the set's members are copied into
     * an array in the set's own order.
     */
    private String[] getLocationIds(ExportTableActivityComplexType config) throws GeneralAdapterException {
        ExportTableActivityComplexTypeChoice choice = config.getExportTableActivityComplexTypeChoice();
        String[] locationId = choice.getLocationId();
        if(locationId != null) {
            return locationId;
        }
        String locationSetId = choice.getLocationSetId();
        if(locationSetId == null) {
            throw new GeneralAdapterException("Missing location information for exporting table.");
        }
        // The set is looked up by id in the region configuration; an unknown id fails the whole
        // activity rather than exporting nothing.
        LocationSet locationSet = generalAdapter.getRegionConfig().getLocationSets().get(locationSetId);
        if (locationSet == null)
            throw new GeneralAdapterException("Can not find locationSet for id: " + locationSetId);

        String[] locationIds = new String[locationSet.size()];
        for (int i = 0; i < locationSet.size(); i++)
            locationIds[i] = locationSet.get(i).getId();
        return locationIds;
    }

    /**
     * Performs an export activity
     *
     * @throws GeneralAdapterException when an error occurs
     */
    public void run() throws GeneralAdapterException {
        File exportFile = getExportFile();
        if (!ensureDirectoryExists(exportFile))
            throw new GeneralAdapterException("GA.Export.Tables: Export directory does not exist: " + exportFile.getParentFile());
        log.info("GA.Export.Profiles.Started: Export of tables started.");
        // Column names passed to every record, so both lookup and equation tables share the
        // level/flow header.
        String[] column = new String[2];
        column[0] = "level";
        column[1] = "flow";
        // Time zero of the current task run picks which validity period of each curve is exported.
        long timeZero = generalAdapter.getTaskRunDescriptor().getTime0();
        // Get table
        try {
            PiTablesWriter writer = new PiTablesWriter(exportFile);
            writer.writeStart();
            for (String locationId : locationIds) {
                RatingCurve ratingCurve = generalAdapter.getRegionConfig().getRatingCurves().getUsingLocationId(locationId);
                Period periods[] = ratingCurve.getValidPeriods();
                for (Period period : periods) {
                    IConverter converter = ratingCurve.getConverter(period);
                    // Only periods covering time zero are written; if several periods cover it,
                    // each one produces its own table for the same location.
                    if (period.contains(timeZero)) {
                        if (converter instanceof LookupTableConverter) {
                            writer.writeRecords((LookupTableConverter) converter, locationId, column);
                        }
                        if (converter instanceof EquationConverter) {
                            writer.writeStartTable(locationId);
                            // The half-step margin makes maxlevel itself included despite float
                            // rounding, e.g. min 0, max 1, step 0.5 gives levels 0, 0.5 and 1.0,
                            // then 1.5 fails 1.5 < 1.25. With min, max and step all zero, 0 < 0
                            // fails at once and only the start and end of the table are written.
                            for (float level = minlevel; level < maxlevel + 0.5 * step; level += step) {
                                float value = converter.convert(level);
                                writer.writeSingleRecord(column, level, value);
                            }
                            writer.writeEndTable();
                        }
                    }
                }
            }
            writer.writeEnd();
        } catch (PiIoException e) {
            // Writer I/O failures are rethrown as the adapter's exception, keeping only the
            // message text.
            throw new GeneralAdapterException("Error writing tables: " + e.getMessage());
        }
        log.info("GA.Export.Profiles.Finished:");

    }

    /**
     * Returns a String representation of this object.
     * <p/>
     * ExportFile, TableType, LocationIds, Superclass(ExportActivity)
     *
     * @return String representation of this object.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ExportTimeSeriesActivity:\n");
        sb.append(getExportFile() + "\n");
        sb.append(typeTable + "\n");
        sb.append(Arrays.toString(locationIds) + "\n");
        sb.append(super.toString());
        return sb.toString();
    }

    private File getExportFile() {
        // The stored name is passed through the adapter each time, so the file is created from the
        // full path built in the constructor.
        return getGeneralAdapter().createFile(exportFileName);
    }

    public boolean hasEnsembleMemberDirectories() {
        // Checks the raw configured path, so a placeholder anywhere in the export directory or
        // file name counts.
        return this.exportFileName.contains("%ENSEMBLE_MEMBER_ID%");
    }
}
