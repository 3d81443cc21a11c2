/*
 * Configures and runs one export of scalar, sample, longitudinal-profile or polygon time series to
 * a PI file. The constructor reads the configured options and resolves the time series sets
 * through GeneralAdapterUtils. It then checks that all sets share a compatible value type and that
 * the options suit the PI version and event destination, and sets up the serializer. run() skips
 * when no sets remain, reuses a recycled file when the export does not depend on ensembles, or
 * else reads the series from the general adapter, updates the run period and writes them with the
 * serializer or a profile or polygon writer. The runPeriod field keeps the period found by one run
 * so that a later recycled run can report it again.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.castor.ExportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.types.EnsembleMemberFormatValueTypeEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiPolygonsWriter;
import nl.ixvodex.fews.pi.PiProfilesWriter;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportTimeSeriesActivity extends ExportActivity implements TimeSeriesSetsProvider {
   private static final Logger log = LogManager.getLogger();

   private final String exportFileName;
   private final TimeSeriesSets timeSeriesSets;
   /**
    * True when any set selects more than the main ensemble member; such exports never take the
    * recycle path in run().
    */
   private final boolean ensembleDependent;
   /**
    * Taken from the first set; later sets must match it, except that scalar and sample sets may be
    * mixed.
    */
   private final TimeSeriesValueType timeSeriesValueType;
   private final boolean omitMissingValues;
   private final boolean omitEmptyTimeSeries;
   private final boolean omitEmptyFiles;
   private final boolean ignoreRunPeriod;
   private final boolean includeThresholds;
   /**
    * Absolute period computed once from the configured relative period; null when none is
    * configured.
    */
   private final Period forecastSelectionPeriod;
   private final PiTimeSeriesSerializer piTimeSeriesSerializer;
   private final PiVersion piVersion;
   private final boolean checkMissing;
   private final PiTimeSeriesSerializer.EventDestination eventDestination;
   /**
    * Stays null until run() reads series with ignoreRunPeriod false; a recycled run passes this
    * value, possibly still null, to updateRunPeriod.
    */
   private Period runPeriod = null;

   /**
    * Set only when run() finds no time series sets, and reported through isSkipped().
    */
   private boolean skipped = false;

   public ExportTimeSeriesActivity(final ExportTimeSeriesActivityComplexType type, final GeneralAdapter generalAdapter) throws Exception {
      super(type.getDescription(), generalAdapter);
      this.exportFileName = type.getExportFile();
      this.omitMissingValues = type.getOmitMissingValues();
      this.omitEmptyTimeSeries = type.getOmitEmptyTimeSeries();
      this.omitEmptyFiles = type.getOmitEmptyFiles();
      this.ignoreRunPeriod = type.getIgnoreRunPeriod();
      // An absent flag counts as false, as does checkMissing below.
      this.includeThresholds = type.hasIncludeThresholds() && type.getIncludeThresholds();

      final TaskProperties taskProperties = generalAdapter.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
      final RegionConfig regionConfig = generalAdapter.getRegionConfig();
      this.timeSeriesSets = GeneralAdapterUtils.determineTimeSeriesSetsForExport(generalAdapter, taskProperties, regionConfig.getAttributeDefs(), regionConfig.getLocations(), type.getTimeSeriesSets(), type.getAllowLocationSelection(), type.getIgnoreNonExistingLocationSets());

      final RelativePeriodComplexType forecastSelectionPeriod = type.getForecastSelectionPeriod();
      // The relative period is anchored at time zero of the task run, so the selected period is
      // fixed when the activity is built.
      this.forecastSelectionPeriod = forecastSelectionPeriod == null ? null : CastorUtils.createRelativePeriodFromCastor(forecastSelectionPeriod, "forecastSelectionPeriod", generalAdapter.getConfigFile()).getPeriod(getGeneralAdapter().getTaskRunDescriptor().getTime0());

      boolean ensembleDependent = false;
      TimeSeriesValueType timeSeriesValueType = null;
      // One pass works out ensemble dependence and the common value type, and rejects grids,
      // incompatible types and sets without a period.
      for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
         final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);

         if (timeSeriesSet.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN) ensembleDependent = true;

         if (timeSeriesValueType == null) {
            timeSeriesValueType = timeSeriesSet.getValueType();
            if (timeSeriesValueType == TimeSeriesValueType.GRID)
               throw new GeneralAdapterException("Grids should be exported with an export map stack activity");
         } else {
            // Throws when the types differ unless both are scalar or sample, so
            // scalar and sample sets may share a file.
            if (timeSeriesValueType != timeSeriesSet.getValueType() && !(timeSeriesValueType.isScalarOrSample() && timeSeriesSet.isScalarOrSample()))
               throw new GeneralAdapterException("All time series values types within a single export activity should be the same");
         }

         // A set without its own period is accepted only when the adapter defines a state loop;
         // otherwise construction fails on the first such set.
         if (timeSeriesSet.isPeriodDefined() || generalAdapter.isStateLoopDefined()) continue;
         throw new GeneralAdapterException("GA.Export.TimeSeries.Failed: Export of time series failed. \nCan not export time series without relative view/forecast period.");
      }

      this.timeSeriesValueType = timeSeriesValueType;
      this.ensembleDependent = ensembleDependent;
      this.piVersion = generalAdapter.getPiVersion();
      this.piTimeSeriesSerializer = new PiTimeSeriesSerializer(piVersion);

      eventDestination = type.getExportBinFile() ? PiTimeSeriesSerializer.EventDestination.SEPARATE_BINARY_FILE : PiTimeSeriesSerializer.EventDestination.XML_EMBEDDED;

      // A bin file holds one value per time step, so dropping missing values would break the step
      // alignment; this combination is refused up front.
      if (eventDestination == PiTimeSeriesSerializer.EventDestination.SEPARATE_BINARY_FILE &&
          omitMissingValues) {
         throw new GeneralAdapterException("GA.Export.TimeSeries.Failed: It is not allowed to omit the missing values when exporting to a bin file. Time steps can not be skipped in a bin file because it only contains values");
      }
      final PiTimeSeriesSerializer.EnsembleMemberFormat ensembleMemberFormat = toEnsembleMemberFormat(type.getEnsembleMemberFormat());
      // Member ids need at least PI version 1.10, compared by integer id; INDEX and HIDE work with
      // any version.
      if (ensembleMemberFormat == PiTimeSeriesSerializer.EnsembleMemberFormat.ID && piVersion.getIntId() < PiVersion.VERSION_1_10.getIntId()) {
         throw new GeneralAdapterException("GA.Export.TimeSeries.Failed: Ensemble member ids not support for piVersion " + piVersion + ", change the piVersion in the general section of the general adapter configuration");
      }

      piTimeSeriesSerializer.setEventDestination(eventDestination);
      piTimeSeriesSerializer.setEnsembleMemberFormat(ensembleMemberFormat);

      this.checkMissing = type.hasCheckMissing() && type.getCheckMissing();
   }

   /**
    * Translates the configured format to the serializer's enum, where NAME becomes ID; any other
    * constant throws UnsupportedOperationException.
    */
   private static PiTimeSeriesSerializer.EnsembleMemberFormat toEnsembleMemberFormat(final EnsembleMemberFormatValueTypeEnumStringType ensembleMemberFormat) {
      if (ensembleMemberFormat == EnsembleMemberFormatValueTypeEnumStringType.INDEX) return PiTimeSeriesSerializer.EnsembleMemberFormat.INDEX;
      if (ensembleMemberFormat == EnsembleMemberFormatValueTypeEnumStringType.NAME) return PiTimeSeriesSerializer.EnsembleMemberFormat.ID;
      if (ensembleMemberFormat == EnsembleMemberFormatValueTypeEnumStringType.HIDE) return PiTimeSeriesSerializer.EnsembleMemberFormat.HIDE;
      throw new UnsupportedOperationException(ensembleMemberFormat.toString());
   }

   @Override
   public void run() throws Exception {
      // Sets can be null or empty after location filtering; the activity is then marked skipped
      // and writes nothing.
      if (timeSeriesSets == null || timeSeriesSets.isEmpty()) {
         log.debug("timeSeriesSets empty after filtering");
         skipped = true;
         return;
      }

      final GeneralAdapter generalAdapter = getGeneralAdapter();
      final File exportFile = getExportFile();

      generalAdapter.ensureDirExists(exportFile.getParentFile());

      // Only ensemble-independent exports try recycling. With a binary destination both the XML
      // file and its .bin sibling must be recycled, and because of && the .bin file is tried only
      // after the XML file succeeds.
      if (!ensembleDependent) {
         final boolean recycled;
         if (eventDestination == PiTimeSeriesSerializer.EventDestination.SEPARATE_BINARY_FILE) {
            recycled = generalAdapter.recycle(exportFile) && generalAdapter.recycle(FileUtils.getFileWithOtherExtension(exportFile, "bin"));
         } else {
            recycled = generalAdapter.recycle(exportFile);
         }

         if (recycled) {
            // A recycled file is not read again, so the run period remembered from an earlier run
            // in this activity is reported instead.
            if (!ignoreRunPeriod) generalAdapter.updateRunPeriod(runPeriod);
            return;
         }
      }

      if (timeSeriesValueType.isScalarOrSample()) {
         final TimeSeriesArrays timeSeriesArrays = generalAdapter.readTimeSeries(timeSeriesSets, omitMissingValues, omitEmptyTimeSeries, forecastSelectionPeriod, includeThresholds);

         // With omitEmptyFiles, an empty read writes no file and leaves the run period untouched.
         if (omitEmptyFiles && timeSeriesArrays.isEmpty()) return;

         // The missing value check runs only in this scalar and sample branch, before anything is
         // written.
         if (checkMissing) GeneralAdapter.checkForMissingValues(timeSeriesArrays);
         if (!ignoreRunPeriod) {
            // The run period is derived from the arrays just read, using the same
            // omitMissingValues setting as the read.
            runPeriod = generalAdapter.getRunPeriod(timeSeriesArrays, omitMissingValues);
            generalAdapter.updateRunPeriod(runPeriod);
         }
         // Content is built with an empty map as its last argument and written by the serializer
         // configured in the constructor, passed as a Serializer.
         FileUtils.write(exportFile, generalAdapter.createTimeSeriesContent(timeSeriesArrays, omitMissingValues, Collections.emptyMap()), (Serializer) piTimeSeriesSerializer);

      } else {
         final TimeSeriesArrays timeSeriesArrays = generalAdapter.readTimeSeries(timeSeriesSets, omitMissingValues, omitEmptyTimeSeries, forecastSelectionPeriod, includeThresholds);

         if (omitEmptyFiles && timeSeriesArrays.isEmpty()) return;
         if (!ignoreRunPeriod){
            runPeriod = generalAdapter.getRunPeriod(timeSeriesArrays, omitMissingValues);
            generalAdapter.updateRunPeriod(runPeriod);
         }

         // Profiles and polygons are first converted with the export id map and, if enabled, datum
         // conversion.
         final TimeSeriesArrays piArrays = GeneralAdapterUtils.createPiTimeSeriesArrays(timeSeriesArrays, generalAdapter.getExportIdMap(), generalAdapter.isConvertDatum());

         if (timeSeriesValueType == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
            // The profile writer gets the adapter's time zone; closing in finally releases the
            // file even when write throws.
            final PiProfilesWriter piProfilesWriter = new PiProfilesWriter(exportFile, piVersion);
            piProfilesWriter.setTimeZone(generalAdapter.getTimeZone());
            try {
               piProfilesWriter.write(piArrays);
            } finally {
               piProfilesWriter.close();
            }
         } else {
            // Every type that is not a longitudinal profile is written as polygons; the assert
            // documents that expectation when assertions are on.
            assert timeSeriesValueType == TimeSeriesValueType.POLYGON;
            final PiPolygonsWriter piFeaturesWriter = new PiPolygonsWriter(exportFile);
            try {
               piFeaturesWriter.write(piArrays);
            } finally {
               piFeaturesWriter.close();
            }
         }
      }
   }

   @Override
   public File getExportFile() {
      // Resolved through the adapter on each call rather than stored, so run() and toString() both
      // go through resolveExportFile.
      return getGeneralAdapter().resolveExportFile(exportFileName);
   }

   @Override
   public FileType getExportFileType() {
      return FileType.TIME_SERIES;
   }

   @Override
   public boolean isRunEnsembleMemberLoopRequired() {
      // A loop over ensemble members is needed only when the adapter finds the member index tag in
      // the configured file name.
      return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
   }

   @Override
   public boolean isSkipped() {
      return skipped;
   }

   @Override
   public TimeSeriesSets getTimeSeriesSets() {
      return timeSeriesSets;
   }

   @Override
   public String toString() {
      // Joins a fixed label, the resolved export file and the base description with single spaces.
      final List<Object> strings = new ArrayList<>(4);
      strings.add("ExportTimeSeriesActivity:");
      strings.add(getExportFile());
      strings.add(super.toString());
      return TextUtils.join(strings, ' ');
   }
}
