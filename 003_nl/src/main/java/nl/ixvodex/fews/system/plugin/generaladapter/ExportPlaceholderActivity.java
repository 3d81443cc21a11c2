/*
 * Writes a placeholder file at the path where an import activity will later read model output,
 * giving the external model a file of the expected kind and layout to fill. The wrapped import
 * activity supplies the file location, the file type and the time series sets. The general adapter
 * supplies the run period, time zero, the PI version and the placeholder content. When a run
 * period is set, it narrows the sets' view period before any content is built, and the file type
 * then picks the writer; state files and unlisted types produce no file.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;

import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiMapStackSerializer;
import nl.ixvodex.fews.pi.PiProfilesWriter;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.netcdf.NetcdfGridTimeSeriesPlaceholderSerializer;
import nl.ixvodex.netcdf.NetcdfScalarTimeSeriesPlaceholderSerializer;
import nl.ixvodex.netcdf.NetcdfTimeSeriesAbstractSerializer;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

public class ExportPlaceholderActivity extends GeneralAdapterActivity  {

    /**
     * The import activity this placeholder is written for; the constructor guarantees it also
     * implements TimeSeriesSetsProvider, which run relies on when it casts.
     */
    private final ImportActivity activity;

    public ExportPlaceholderActivity(ImportActivity activity, GeneralAdapter generalAdapter) throws Exception {
        super("Export placeholder file for " + activity.getDescription(),generalAdapter);
        // Rejecting other activities at construction means the cast in run cannot fail later, in
        // the middle of a workflow.
        if (!(activity instanceof TimeSeriesSetsProvider)) {
            throw new IllegalArgumentException("activity not instanceof TimeSeriesSetsProvider");
        }
        this.activity = activity;
    }

    @Override
    public void run() throws Exception {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        File importFile = activity.getImportFile();
        // The parent directory must exist before any of the writers below opens the file.
        generalAdapter.ensureDirExists(importFile.getParentFile());
        TimeSeriesSets timeSeriesSets = ((TimeSeriesSetsProvider)activity).getTimeSeriesSets();
        Period runPeriod = generalAdapter.getRunPeriod();
        long time0 = generalAdapter.getTaskRunDescriptor().getTime0();
        // Without a run period the configured sets are used unchanged; otherwise the run period is
        // turned into a period relative to time0 and overrides the sets' view period, so
        // placeholder times follow the run.
        TimeSeriesSets setsWithRunPeriod = runPeriod == null ? timeSeriesSets : timeSeriesSets.createWithViewPeriod(runPeriod.toRelativePeriod(time0));
        switch (activity.getImportFileType()) {
            case TIME_SERIES:
                FileUtils.write(importFile, generalAdapter.createPlaceholderTimeSeriesContent(setsWithRunPeriod), (Serializer) new PiTimeSeriesSerializer(generalAdapter.getPiVersion()));
                break;
            case LONGITUDINAL_PROFILE:
                // Profile placeholders are built from the active view's empty arrays and passed
                // through the import id map and the optional datum conversion, so the written ids
                // follow the import mapping.
                TimeSeriesArrays timeSeriesArrays = GeneralAdapterUtils.createPiTimeSeriesArrays(generalAdapter.createActiveTimeSeriesView().createEmptyTimeSeriesArrays(setsWithRunPeriod), generalAdapter.getImportIdMap(), generalAdapter.isConvertDatum());
                PiProfilesWriter piProfilesWriter = new PiProfilesWriter(importFile, generalAdapter.getPiVersion());
                piProfilesWriter.setUseHeaderTimeStep(true);
                // The finally block closes the profiles writer even when write throws, so the file
                // handle is always released.
                try {
                    piProfilesWriter.write(timeSeriesArrays);
                } finally {
                    piProfilesWriter.close();
                }
                break;
            case MAP_STACK:
                TimeSeriesContent content = generalAdapter.createPlaceholderTimeSeriesContent(setsWithRunPeriod);
                PiMapStackSerializer piMapStackSerializer = new PiMapStackSerializer(PiGridFileType.ASCII); //todo should be configurable
                // Only headers are written, so the map stack describes its grids without grid
                // values.
                piMapStackSerializer.setWriteHeadersOnly(true);
                FileUtils.write(importFile, content, (Serializer) piMapStackSerializer);
                break;
            case NETCDF:
                content = generalAdapter.createPlaceholderTimeSeriesContent(setsWithRunPeriod);
                // Only the scalar and grid NetCDF export types are handled; any other result
                // throws below, after the directory was already created but before a file is
                // written.
                String exportType = GeneralAdapterUtils.determineExportType(setsWithRunPeriod, false);
                NetcdfTimeSeriesAbstractSerializer netcdfTimeSeriesAbstractSerializer;
                PlaceholderMetadata placeholderMetadata;
                if (TextUtils.equals(exportType, "NETCDF-CF_TIMESERIES")) {
                    placeholderMetadata = new PlaceholderMetadata("Scalar time series placeholder file");
                    netcdfTimeSeriesAbstractSerializer = new NetcdfScalarTimeSeriesPlaceholderSerializer();
                } else if (TextUtils.equals(exportType, "NETCDF-CF_GRID")) {
                    placeholderMetadata = new PlaceholderMetadata("Grid time series placeholder file");
                    netcdfTimeSeriesAbstractSerializer = new NetcdfGridTimeSeriesPlaceholderSerializer();
                } else {
                    throw new UnsupportedOperationException("Export placeholder file not supported for data type: " + exportType);
                }
                // The metadata title set above records which kind of NetCDF placeholder the file
                // is.
                netcdfTimeSeriesAbstractSerializer.setMetadata(placeholderMetadata);
                FileUtils.write(importFile, content, (Serializer) netcdfTimeSeriesAbstractSerializer);
                break;
            // State imports and any other type write nothing, and run simply returns.
            case STATE:
            default:
                break;
        }

    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // The ensemble member loop is needed only when the import file name contains the ensemble
        // member index tag, so each member gets its own placeholder file.
        return getGeneralAdapter().importFileContainsEnsembleMemberIndexTag(activity.getImportFile().getName());
    }

    @Override
    public String toString() {
        // newSkipMissing leaves out missing parts, for example a null import file, instead of
        // printing them.
        return StringJoiner.newSkipMissing(" ").add("ExportPlaceholderActivity:").add(activity.getImportFile()).add(super.toString()).toString();
    }
}
