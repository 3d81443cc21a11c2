/*
 * Exports the time series chosen by the configured time series sets as a profiles file. The
 * constructor checks the configuration, builds the export path and converts the configured sets.
 * run() reads every set through a time series view for the current module instance run and applies
 * the adapter's external time shift. For each series it maps internal ids to external ids, may
 * switch the time step and add the location height, then hands all converted arrays to a
 * PiProfilesWriter. The file is resolved through the general adapter each time it is needed.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.Iterator;

import nl.ixvodex.fews.castor.ExportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.pi.PiIoException;
import nl.ixvodex.fews.pi.PiProfilesWriter;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ExportProfilesActivity extends ExportActivity {

    private static final Logger log = Logger.getLogger(ExportProfilesActivity.class);

    /**
     * Absolute path: the export directory, the platform separator, then the configured file name,
     * which may still contain the %ENSEMBLE_MEMBER_ID% placeholder.
     */
    private String exportFileName;
    /**
     * Sets already converted against the region configuration; run() reads from them in iteration
     * order.
     */
    private TimeSeriesSets timeSeriesSets;

    /**
     * Fails early on a null or empty export file or on missing sets, so run() can rely on both
     * being present.
     */
    public ExportProfilesActivity(final ExportTimeSeriesActivityComplexType activityConfig, final GeneralAdapter generalAdapter) throws GeneralAdapterException {
        super(activityConfig.getDescription(), generalAdapter);
        if (activityConfig.getExportFile() == null || activityConfig.getExportFile().equalsIgnoreCase("")) {
            throw new GeneralAdapterException("Export File is not specified.");
        }
        if (activityConfig.getTimeSeriesSets() == null) {
            throw new GeneralAdapterException("No TimeSeriesSets specified.");
        }
        // For an export directory "export" and a configured file "profiles.xml", this gives the
        // absolute form of "export/profiles.xml".
        exportFileName = getExportDir().getAbsolutePath() + File.separator + activityConfig.getExportFile();

        final TimeSeriesSetsComplexType castorSets = activityConfig.getTimeSeriesSets();
        try {
            // A ValidationException is logged and rethrown with the cause kept, so a bad set stops
            // construction.
            timeSeriesSets = TimeSeriesSet.createFromCastor(castorSets.getTimeSeriesSet(), getRegionConfig());
        } catch (final ValidationException e) {
            log.error("TimeSeriesSet for export activity not valid:" + e.getMessage());
            throw new GeneralAdapterException("TimeSeriesSet for export activity not valid:" + e.getMessage(), e);
        }
    }

    @Override
    public void run() throws GeneralAdapterException {
        final File exportFile = getExportFile();

        // A missing directory stops the export before any data is read.
        if (!ExportActivity.ensureDirectoryExists(exportFile)){
            throw new GeneralAdapterException("GA.Export.Profiles: Export directory does not exist: " + exportFile.getParentFile());
        }

        log.info("GA.Export.Profiles.Started: Export of longitudinal profiles started.");
        // With no sets configured, no file is written at all.
        if (timeSeriesSets.size() == 0) {
            log.info("GA.Export.Profiles: No time series sets defined.");
            return;
        }

        TimeSeriesView timeSeriesView;
        try {
            // The view is tied to the run descriptor of this task run and module instance, and
            // every later read2 call uses it.
            final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = getDataStore().getRuns().getModuleInstanceRunDescriptors().get(getTaskRunDescriptor(),getModuleInstanceDescriptor());
            timeSeriesView = getDataStore().createTimeSeriesView(moduleInstanceRunDescriptor);
        } catch (final DataStoreException e) {
            throw new GeneralAdapterException(e.getMessage(), e);
        }

        // The capacity is only the set count, since one set can return several arrays.
        TimeSeriesArrays in = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesSets.size());
        for (Iterator iter = timeSeriesSets.iterator(); iter.hasNext();) {
            try {
                TimeSeriesSet timeSeriesSet = (TimeSeriesSet) iter.next();
                // A value of -1 or less means no active ensemble member, so the set is read as
                // configured; otherwise sets with an ensemble id are narrowed to that member.
                if (getGeneralAdapter().getActiveEnsembleMember() > -1 && timeSeriesSet.getEnsembleId() != null) {
                    timeSeriesSet = timeSeriesSet
                            .createForEnsembleMember(new EnsembleMember(timeSeriesSet.getEnsembleId(), getGeneralAdapter().getActiveEnsembleMember()));
                }
                final TimeSeriesArrays tsas = timeSeriesView.read2(timeSeriesSet, getTaskRunDescriptor(), getEnsemble());
                in.addAll(tsas);
            } catch (final DataStoreException e) {
                throw new GeneralAdapterException(e.getMessage(), e);
            }
        }

        TimeSeriesArrays out = new TimeSeriesArrays(PiTimeSeriesHeader.class, in.size());
        // The shift is applied to all arrays before any conversion, so every exported time is in
        // the external time frame.
        in.applyDelay(getGeneralAdapter().getExternalTimeShift());

        final IdMap idMap = getExportIdMap();
        // Each skipped array is logged and left out of the output; nothing is thrown.
        for (int i = 0; in != null && i < in.size(); i++) {
            TimeSeriesArray tsa = in.get(i);
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) tsa.getHeader();

            // check for empty arrays
            if (tsa.size()==0){
                log.info("Profile array " + fewsTimeSeriesHeader.toString() + "Not Exported, Size = 0");
                continue;
            }

            Parameter parameter = ((FewsTimeSeriesHeader) tsa.getHeader()).getParameter();
            Location location = ((FewsTimeSeriesHeader) tsa.getHeader()).getLocation();
            String locationId;
            String parameterId;
            // Without an export id map the internal location and parameter ids are written
            // unchanged.
            if (idMap != null) {
                ExternalId externalId = idMap.getExternalId(parameter, location);
                locationId = externalId.getLocationId();
                parameterId = externalId.getParameterId();
            } else {
                locationId = location.getId();
                parameterId = parameter.getId();
            }
            // Null and empty external ids both cause a skip, so a partial id map leaves out those
            // series rather than failing the export.
            if (locationId == null || locationId.equalsIgnoreCase("")) {
              log.warn("Cannot export Profile, No external location ID defined for location: " + location.getId() + " and parameter: " + parameter.getId());
                continue;
            }
            if (parameterId == null || parameterId.equalsIgnoreCase("")) {
                log.warn("Cannot export Profile, No external parameter ID defined for location: " + location.getId() + " and parameter: " + parameter.getId());
                continue;
            }
            // The header is built from the internal header, then given the external ids; the array
            // itself is not touched here.
            PiTimeSeriesHeader header = new PiTimeSeriesHeader((FewsTimeSeriesHeader) tsa.getHeader());
            header.setLocationId(locationId);
            header.setParameterId(parameterId);

            // check for equidistant array containing missing values
            if (tsa.countMissings() > 0 && tsa.getTimeStep().isEquidistant()){
                log.debug("Export profile array is equidistant and contains missing values. Converting to none equidistant array: " + fewsTimeSeriesHeader.toString());
                header.setTimeStep(NoneEquidistantTimeStep.INSTANCE);
            }

            // Convert internal datum to external datum by adding the location height
            Parameter p = ((FewsTimeSeriesHeader) tsa.getHeader()).getParameter();
            // Both conditions are needed: the parameter group must have a datum and the adapter
            // must ask for datum conversion.
            if (p.getGroup().hasDatum() && getGeneralAdapter().isConvertDatum()){
                float height = (float) location.getGeoPoint().getHeight();
                // The height is added in place into the read array before it is cloned; a value of
                // 1.5 at a location of height 10.0 is exported as 11.5.
                TimeSeriesUtils.put(tsa, TwoArgFloatMathFunctions.ADD, tsa, height);
            }
            try {
                // The clone pairs the array's values with the PI header.
                out.add(tsa.clone(header));
            } catch (final IllegalArgumentException e) {
                throw new GeneralAdapterException(e.getMessage(), e);
            }
        }
        try {
            // The finally block closes the writer even when write fails, and a PiIoException from
            // either call becomes a GeneralAdapterException.
            PiProfilesWriter piProfilesWriter = new PiProfilesWriter(exportFile);
            piProfilesWriter.setTimeZone(getGeneralAdapter().getTimeZone());
            try {
                piProfilesWriter.write(out);
            } finally {
                piProfilesWriter.close();
            }
        } catch (final PiIoException e) {
            throw new GeneralAdapterException("Could not export time series to file: " + e.getMessage(), e);
        }
        log.info("GA.Export.Profiles.Finished:");
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("ExportTimeSeriesActivity:\n");
        sb.append(getExportFile() + "\n");
        sb.append(timeSeriesSets + "\n");
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    public boolean hasEnsembleMemberDirectories() {
        // Checks the raw name, before the general adapter turns it into a file, for the ensemble
        // member placeholder.
        return exportFileName.contains("%ENSEMBLE_MEMBER_ID%");
    }

    private File getExportFile() {
        // Creates a new File from the stored name on every call instead of caching one.
        return getGeneralAdapter().createFile(exportFileName);
    }
}
