/*
 * Describes one stored or viewed time series by combining a location, an original location, an
 * ensemble member and a shared block of configuration, run descriptors, periods and flags, and
 * answers the TimeSeriesHeader queries by reading through the time series set, its parameter
 * groups and the location. State that belongs to one header (locations, ensemble member,
 * thresholds, validation limits, timestamps, resolved groups, custom label) is held directly,
 * while the rest sits in the nested immutable Shared object that many headers point to. Variants
 * are made with the createCopy and createFor methods, which return this when nothing would change
 * or else build a new header around a Shared from Shared.getInstance, which reuses the most
 * recently built Shared when every value matches. Equality and hashing use only identifying
 * fields, so thresholds, validation limits and timestamps set later through setters leave a
 * header's identity and cached hash unchanged.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;

import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.ExtremeValuesValidationLimits;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.CellMethod;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.StandardNameModifier;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;

/**
 * Suppresses the warning for the chains of "if (...) return false; return true;" used by the
 * equality methods.
 */
@SuppressWarnings({"RedundantIfStatement"})


public class FewsTimeSeriesHeader implements TimeSeriesHeader {

   // Gives the shallow size of a header for getMemorySize.
   public static final Clasz<FewsTimeSeriesHeader> clasz = Clasz.get(FewsTimeSeriesHeader.class);
   // -1 means no resolved groups are held. setResolvedTimeSeriesGroup rejects a version equal to
   // the current one. Copies that change location, ensemble member, post-processing or the time
   // series set and location restart at -1 with null groups, because those groups were resolved
   // for the old values.
   private int resolvedTimeSeriesGroupsVersion = -1;
   // Null until setResolvedTimeSeriesGroup stores resolved groups; getResolvedTimeSeriesGroup
   // picks the main group from it for this header's time series set.
   private TimeSeriesGroup resolvedTimeSeriesGroups = null;
   // The location the values belong to. With a location relation on the time series set it is a
   // related location of originalLocation, and toString then shows both ids.
   private final Location location;
   // Part of equals and hashCode, and createCopyNewTimeSeriesSetAndLocation requires it to be one
   // of the time series set's original locations.
   private final Location originalLocation;
   private final EnsembleMember ensembleMember;
   // Null until setThresholdValueSet is called. While null, getHighLevelThresholdCount reports 0,
   // so callers that loop up to that count never reach getHighLevelThreshold.
   private ThresholdValueSet thresholdValueSet = null;
   // Null means no limits, so each validation getter returns an infinite bound. createCopy does
   // not carry it over; copies start with null again.
   private ExtremeValuesValidationLimits extremeValuesValidationLimits = null;
   // Long.MIN_VALUE until setCreationTime; earliestBlobTime below starts at Long.MAX_VALUE. These
   // sentinels mark "not known" at the low and high end of the time range.
   private long creationTime;
   private long earliestBlobTime;
   // Zero means "not computed yet". hashCode maps a real result of 0 to 1 so the cache always
   // fills after the first call. It is not copied by the copy constructor, so each new header
   // computes its own.
   private transient int cachedHashCode = 0;
   // Included in equals but not in hashCode, so headers that differ only in this label share a
   // hash bucket but are not equal. createCopy keeps it; only createCopyNewCustomLabel changes it.
   private String customLabelExtension = null;
   // Final reference to the settings many headers have in common. A change to any of them replaces
   // the reference in a new header and never alters this object.
   private final Shared shared;

   // DefaultGeometry system time
   private long systemTime = Long.MAX_VALUE;

   // Orders by location id, then parameter id, then qualifier set, then ensemble member. For
   // example, headers at locations "A" and "B" give a negative result whatever their parameters;
   // with the same location and parameter the qualifier set decides. Module run, forecast time and
   // custom label are not looked at, so two headers can compare as 0 while equals returns false.
   public static int comparator(FewsTimeSeriesHeader first, FewsTimeSeriesHeader second) {
      int result = first.getLocationId().compareTo(second.getLocationId());
      if (result != 0)
         return result;
      result = first.getParameterId().compareTo(second.getParameterId());
      if (result != 0)
         return result;
      result = first.getQualifierSet().compareTo(second.getQualifierSet());
      if (result != 0)
         return result;
      result = first.ensembleMember.compareTo(second.ensembleMember);
      return result;
   }

   // Copies every field except cachedHashCode, which starts at 0 and is recomputed on first use.
   // Unlike createCopy it keeps the validation limits, creation time and earliest blob time, and
   // it shares the same Shared instance.
   protected FewsTimeSeriesHeader(FewsTimeSeriesHeader copy) {
      Arguments.require.notNull(copy);
      this.shared = copy.shared;
      this.location = copy.location;
      this.originalLocation = copy.originalLocation;
      this.ensembleMember = copy.ensembleMember;
      this.resolvedTimeSeriesGroupsVersion = copy.resolvedTimeSeriesGroupsVersion;
      this.resolvedTimeSeriesGroups = copy.resolvedTimeSeriesGroups;
      this.extremeValuesValidationLimits = copy.extremeValuesValidationLimits;
      this.creationTime = copy.creationTime;
      this.earliestBlobTime = copy.earliestBlobTime;
      this.thresholdValueSet = copy.thresholdValueSet;
      this.customLabelExtension = copy.customLabelExtension;
      this.systemTime = copy.systemTime;
   }

   // Used by createCopy and createCopyNewCustomLabel. Creation time and earliest blob time go back
   // to their sentinels, validation limits stay null and systemTime keeps the field default of
   // Long.MAX_VALUE until the caller sets it.
   private FewsTimeSeriesHeader(int resolvedTimeSeriesGroupsVersion,
                                TimeSeriesGroup resolvedTimeSeriesGroups,
                                Location location,
                                Location originalLocation,
                                EnsembleMember ensembleMember,
                                ThresholdValueSet thresholdValueSet,
                                String customLabelExtension,
                                Shared shared) {

      this.resolvedTimeSeriesGroupsVersion = resolvedTimeSeriesGroupsVersion;
      this.resolvedTimeSeriesGroups = resolvedTimeSeriesGroups;
      this.location = location;
      this.originalLocation = originalLocation;
      this.ensembleMember = ensembleMember;
      this.thresholdValueSet = thresholdValueSet;
      this.creationTime = Long.MIN_VALUE;
      this.earliestBlobTime = Long.MAX_VALUE;
      this.customLabelExtension = customLabelExtension;
      this.shared = shared;
   }

   private FewsTimeSeriesHeader(int resolvedTimeSeriesGroupsVersion,
                                TimeSeriesGroup resolvedTimeSeriesGroups,
                                Location location,
                                Location originalLocation,
                                EnsembleMember ensembleMember,
                                ThresholdValueSet thresholdValueSet,
                                Shared shared) {

      this.resolvedTimeSeriesGroupsVersion = resolvedTimeSeriesGroupsVersion;
      this.resolvedTimeSeriesGroups = resolvedTimeSeriesGroups;
      this.location = location;
      this.originalLocation = originalLocation;
      this.ensembleMember = ensembleMember;
      this.thresholdValueSet = thresholdValueSet;
      this.creationTime = Long.MIN_VALUE;
      this.earliestBlobTime = Long.MAX_VALUE;
      this.shared = shared;
   }

   // Builds a copy that keeps this header's custom label and system time.
   private FewsTimeSeriesHeader createCopy(int resolvedTimeSeriesGroupsVersion,
                                           TimeSeriesGroup resolvedTimeSeriesGroups,
                                           Location location,
                                           Location originalLocation,
                                           EnsembleMember ensembleMember,
                                           ThresholdValueSet thresholdValueSet,
                                           Shared shared) {
      // Validation limits are not passed on, and creation time and earliest blob time return to
      // Long.MIN_VALUE and Long.MAX_VALUE, so a caller that needs them on the copy must set them
      // again.
      final FewsTimeSeriesHeader copy = new FewsTimeSeriesHeader(resolvedTimeSeriesGroupsVersion, resolvedTimeSeriesGroups,
            location, originalLocation, ensembleMember, thresholdValueSet, customLabelExtension, shared);
      copy.systemTime = systemTime;
      return copy;
   }

   // The only public way to build a header from scratch. Location is stored as given; all other
   // object arguments listed in the checks below must be non-null. The header starts with no
   // thresholds, no validation limits, no resolved groups and no custom label.
   public FewsTimeSeriesHeader(TimeSeriesSet timeSeriesSet,
                               RatingCurveParameters ratingCurveParameters,
                               Parameter chainageParameter,
                               Location location,
                               Location originalLocation,
                               ModuleInstanceDescriptor moduleInstanceDescriptor,
                               long externalForecastTime,
                               SystemActivityDescriptor singleSystemActivityDescriptor,
                               ModuleRunDescriptor moduleRunDescriptor,
                               ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
                               EnsembleMember ensembleMember,
                               Period viewPeriod,
                               Period storedViewPeriod,
                               Period irregularTimeStepStoredViewPeriod, Period lastAvailableCyclePeriod,
                               boolean displayUnitUsed,
                               boolean localDatum,
                               long systemTime) {

      // The checks enforce four rules: only simulated series may carry a module run; display units
      // need an available conversion; an external forecast time other than Long.MIN_VALUE needs a
      // type that has one; and READ_COMPLETE_FORECAST mode may not be combined with a simulated
      // historical run. A failed check throws from Arguments before any field is set.
      Arguments.require.
            notNull(timeSeriesSet).
            notNull(ratingCurveParameters).
            notNull(chainageParameter).
            notNull(originalLocation).
            notNull(moduleInstanceDescriptor).
            notNull(singleSystemActivityDescriptor).
            notNull(moduleRunDescriptor).
            notNull(ensembleMember).
            notNull(viewPeriod).
            notNull(storedViewPeriod).
            notNull(irregularTimeStepStoredViewPeriod).
            notNull(lastAvailableCyclePeriod).
            isTrue(timeSeriesSet.getTimeSeriesType().isSimulated() || moduleRunDescriptor == ModuleRunDescriptor.NONE).
            not(displayUnitUsed && !TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters)).
            isTrue(timeSeriesSet.getTimeSeriesType().hasExternalForecastTime() || externalForecastTime == Long.MIN_VALUE).
            not(timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST && simulatedHistoricalModuleRunDescriptor != ModuleRunDescriptor.NONE)
      ;

      this.location = location;
      this.originalLocation = originalLocation;
      this.ensembleMember = ensembleMember;
      this.creationTime = Long.MIN_VALUE;
      this.earliestBlobTime = Long.MAX_VALUE;
      this.systemTime = systemTime;
      // Expiry time starts unset at Long.MIN_VALUE, synch level at -1, and both download flags at
      // false; the copy methods are the only way to change them. When the previous Shared built
      // anywhere holds exactly these values, getInstance returns it instead of a new object.
      this.shared = Shared.getInstance(
            timeSeriesSet,
            ratingCurveParameters,
            chainageParameter,
            moduleInstanceDescriptor,
            moduleRunDescriptor,
            simulatedHistoricalModuleRunDescriptor,
            singleSystemActivityDescriptor,
            storedViewPeriod,
            irregularTimeStepStoredViewPeriod,
            lastAvailableCyclePeriod,
            viewPeriod,
            externalForecastTime,
            Long.MIN_VALUE,
            -1,
            displayUnitUsed,
            localDatum,
            false,
            false);
   }

   public final TimeSeriesSet getTimeSeriesSet() {
      return shared.timeSeriesSet;
   }

   public final Location getLocation() {
      return location;
   }

   // Uses equals, while locationAndParameterEquals below compares by reference.
   public final boolean locationEquals(final Location location) {
      return this.location.equals(location);
   }

   // Both checks are reference comparisons, so an equal but distinct Location or Parameter
   // instance gives false.
   public final boolean locationAndParameterEquals(final Location location, final Parameter parameter) {
      return this.location == location && this.getParameter() == parameter;
   }

   public final Location getOriginalLocation() {
      return originalLocation;
   }

   public final Parameter getParameter() {
      return shared.timeSeriesSet.getParameter();
   }

   public TimeSeriesType getTimeSeriesType() {
      return shared.timeSeriesSet.getTimeSeriesType();
   }

   public final boolean parameterEquals(final Parameter parameter) {
      return shared.timeSeriesSet.parameterEquals(parameter);
   }

   public final Parameters getDomainParameters() {
      return shared.timeSeriesSet.getDomainParameters();
   }

   public final Parameter getChainageParameter() {
      return shared.chainageParameter;
   }

   public final Parameter getRatingCurveStageParameter() {
      return shared.ratingCurveParameters.getRatingCurveStageParameter();
   }

   public boolean hasDatumParameter() {
      return TimeSeriesViewUtils.hasDatumParameter(shared.timeSeriesSet, shared.ratingCurveParameters);
   }

   public final Parameter getRatingCurveDischargeParameter() {
      return shared.ratingCurveParameters.getRatingCurveDischargeParameter();
   }

   public QualifierSet getQualifierSet() {
      return shared.timeSeriesSet.getQualifierSet();
   }

   public CharSequence getQualifierSetId() {
      return shared.timeSeriesSet.getQualifierSet().getId();
   }
   public final long getExternalForecastTime() {
      return shared.externalForecastTime;
   }

   // Returns Long.MIN_VALUE for non-simulated series and for simulated ones without a module run;
   // otherwise the time0 of the run's task run. Unlike getForecastTime it ignores the external
   // forecast time.
   public final long getSimulatedForecastTime() {
      if (!shared.timeSeriesSet.getTimeSeriesType().isSimulated())
         return Long.MIN_VALUE;
      if (shared.moduleRunDescriptor == ModuleRunDescriptor.NONE)
         return Long.MIN_VALUE;
      return shared.moduleRunDescriptor.getTaskRunDescriptor().getTime0();
   }

   public final String getLocationId() {
      return location.getId();
   }

   public final boolean locationIdEquals(String id) {
      return TextUtils.equals(getLocationId(), id);
   }

   // A shape name set by the coverage post-processing takes priority over the location's own name;
   // the location name is used only when that shape name is null.
   public final String getLocationName() {
      final String shapeName = shared.timeSeriesSet.getCoveragePostProcessing().getShapeName();
      if (shapeName != null)
         return shapeName;
      return location.getName();
   }

   public final String getLocationDescription() {
      return location.getDescription();
   }

   // Vertical profiles have no geometry, so both vertical-profile cases return null. An on-the-fly
   // longitudinal profile uses the points of all the set's locations at any time. Otherwise the
   // location's default geometry for the value type at systemTime is used, falling back once to
   // the parent location; a location without a parent (Location.NONE) yields null.
   public final Geometry getGeometry() {
      if (getTimeSeriesSet().getCoveragePostProcessing().getType() == TimeSeriesPostProcessingType.VERTICAL_PROFILE )
         return null;
      if (getTimeSeriesSet().isOnThyFlyVerticalProfile() )
         return null;
      
      if (getTimeSeriesSet().isOnTheFlyLongitudinalProfile() )
         return getTimeSeriesSet().getLocations(Period.ANY_TIME).getPointsGeometry(systemTime);
      
      Location my = location;
      Geometry geometry = my.getDefaultGeometry(shared.timeSeriesSet.getValueType(), systemTime);
      if ( geometry != null)
         return geometry;

      final Location parentLocation = my.getParentLocation();
      if ( parentLocation == Location.NONE)
         return null;
      return parentLocation.getDefaultGeometry(shared.timeSeriesSet.getValueType(), systemTime);
   }

   // The z coordinate of the location's geo point.
   public double getHeight() {
      return location.getGeoPoint().getZ();
   }

   public double getLayerSigmaCoordinate() {
      return location.getLayerSigmaCoordinate();
   }

   public final String getParameterId() {
      return getParameter().getId();
   }

   public String getParameterName() {
      return shared.timeSeriesSet.getParameter().getName();
   }

   public String getParameterDescription() {
      return shared.timeSeriesSet.getParameter().getDescription();
   }

   public final boolean parameterIdEquals(String id) {
      return TextUtils.equals(getParameterId(), id);
   }

   // The domain getters below take an index from 0 to this count minus one, and read the domain
   // parameter at that position.
   public int getDomainParameterCount() {
      return shared.timeSeriesSet.getDomainParameters().size();
   }

   public String getDomainParameterId(final int index) {
      return shared.timeSeriesSet.getDomainParameters().get(index).getId();
   }

   public String getDomainParameterName(final int index) {
      return shared.timeSeriesSet.getDomainParameters().get(index).getName();
   }

   public int getQualifierCount() {
      return shared.timeSeriesSet.getQualifierSet().size();
   }

   public String getQualifierId(int index) {
      return shared.timeSeriesSet.getQualifierSet().get(index).getId();
   }

   // Read through the parameter's group, so parameters in one group share the type.
   public final ParameterType getParameterType() {
      return shared.timeSeriesSet.getParameter().getGroup().getParameterType();
   }

   public StandardName getStandardName() {
      return shared.timeSeriesSet.getParameter().getStandardName();
   }

   public StandardName getDomainStandardName(int index) {
      return shared.timeSeriesSet.getDomainParameters().get(index).getStandardName();
   }

   public StandardNameModifier getStandardNameModifier() {
      return shared.timeSeriesSet.getParameter().getStandardNameModifier();
   }

   public StandardNameModifier getDomainStandardModifier(int index) {
      return shared.timeSeriesSet.getDomainParameters().get(index).getStandardNameModifier();
   }

   public VerticalPositiveDirection getDomainVerticalPositiveDirection(int index) {
      return shared.timeSeriesSet.getDomainParameters().get(index).getVerticalPositiveDirection();
   }

   public CellMethod getCellMethod() {
      return shared.timeSeriesSet.getParameter().getCellMethod();
   }

   // The display unit replaces the stored unit only when displayUnitUsed is set; the domain,
   // chainage and rating curve unit getters below follow the same rule with their own parameter
   // groups.
   public final String getUnit() {
      final ParameterGroup group = shared.timeSeriesSet.getParameter().getGroup();
      return shared.displayUnitUsed ? group.getDisplayUnit() : group.getUnit();
   }

   public String getDomainUnit(int index) {
      final ParameterGroup group = shared.timeSeriesSet.getDomainParameters().get(index).getGroup();
      return shared.displayUnitUsed ? group.getDisplayUnit() : group.getUnit();
   }

   public String getChainageUnit() {
      final ParameterGroup group = shared.chainageParameter.getGroup();
      return shared.displayUnitUsed ? group.getDisplayUnit() : group.getUnit();
   }

   public String getRatingCurveStageUnit() {
      final ParameterGroup group = shared.ratingCurveParameters.getRatingCurveStageParameter().getGroup();
      return shared.displayUnitUsed ? group.getDisplayUnit() : group.getUnit();
   }

   public String getRatingCurveDischargeUnit() {
      final ParameterGroup group = shared.ratingCurveParameters.getRatingCurveDischargeParameter().getGroup();
      return shared.displayUnitUsed ? group.getDisplayUnit() : group.getUnit();
   }

   // The time step of the time series set; createCopyNewTimeStep is the way to get a header with
   // another one.
   public final TimeStep getTimeStep() {
      return shared.timeSeriesSet.getTimeStep();
   }

   public RelativePeriod getAggregationPeriod() {
      return shared.timeSeriesSet.getAggregationPeriod();
   }

   public long getAggregationMillis() {
      return shared.timeSeriesSet.getAggregationMillis();
   }

   public final String getEnsembleId() {
      return ensembleMember.getEnsembleId();
   }

   public final String getEnsembleMemberId() {
      return ensembleMember.getId();
   }

   public final int getEnsembleMemberIndex() {
      return ensembleMember.getIntId();
   }

   // Headers of this type carry no attributes of their own.
   public Properties getAttributes() {
      return Properties.NONE;
   }

   // External historical and event series never have a forecast time. Types with an external
   // forecast time return the stored one, which may itself be Long.MIN_VALUE. Other types use the
   // module run's task run time0, or Long.MIN_VALUE when there is no run.
   public final long getForecastTime() {
      final TimeSeriesType timeSeriesType = shared.timeSeriesSet.getTimeSeriesType();
      if (timeSeriesType.isExternalHistoricalOrEvent())
         return Long.MIN_VALUE;
      if (timeSeriesType.hasExternalForecastTime())
         return shared.externalForecastTime;
      if (shared.moduleRunDescriptor == ModuleRunDescriptor.NONE)
         return Long.MIN_VALUE;
      return shared.moduleRunDescriptor.getTaskRunDescriptor().getTime0();
   }

   // Uses the task run's dispatch time, which can differ from the time0 returned by
   // getForecastTime.
   public final long getForecastCreationTime() {
      if (shared.timeSeriesSet.getTimeSeriesType().isExternalHistoricalOrEvent())
         return Long.MIN_VALUE;
      if (shared.moduleRunDescriptor == ModuleRunDescriptor.NONE)
         return Long.MIN_VALUE;
      return shared.moduleRunDescriptor.getTaskRunDescriptor().getDispatchTime();
   }

   public final long getCreationTime() {
      return creationTime;
   }

   public final long getEarliestBlobTime() {
      return earliestBlobTime;
   }

   // Long.MIN_VALUE without a module run; otherwise whatever the task run reports as approved
   // time.
   public final long getApprovedTime() {
      if (shared.moduleRunDescriptor == ModuleRunDescriptor.NONE) {
         return Long.MIN_VALUE;
      }
      return shared.moduleRunDescriptor.getTaskRunDescriptor().getApprovedTime();
   }

   // Both a missing limits object and a NaN limit become an open bound, so a caller can test value
   // < getValidationHardMin(t) without a special case. The three methods below follow the same
   // pattern, with positive infinity for the maxima.
   public float getValidationHardMin(long time) {
      if (extremeValuesValidationLimits == null)
         return Float.NEGATIVE_INFINITY;
      Parameter parameter = getParameter();
      float hardMin = extremeValuesValidationLimits.getHardMin(0, parameter, location, time);
      return Float.isNaN(hardMin) ? Float.NEGATIVE_INFINITY : hardMin;
   }

   public float getValidationHardMax(long time) {
      if (extremeValuesValidationLimits == null)
         return Float.POSITIVE_INFINITY;
      Parameter parameter = getParameter();
      float hardMax = extremeValuesValidationLimits.getHardMax(0, parameter, location, time);
      return Float.isNaN(hardMax) ? Float.POSITIVE_INFINITY : hardMax;
   }

   public float getValidationSoftMin(long time) {
      if (extremeValuesValidationLimits == null)
         return Float.NEGATIVE_INFINITY;
      Parameter parameter = getParameter();
      float softMin = extremeValuesValidationLimits.getSoftMin(0, parameter, location, time);
      return Float.isNaN(softMin) ? Float.NEGATIVE_INFINITY : softMin;
   }

   public float getValidationSoftMax(long time) {
      if (extremeValuesValidationLimits == null)
         return Float.POSITIVE_INFINITY;
      Parameter parameter = getParameter();
      float softMax = extremeValuesValidationLimits.getSoftMax(0, parameter, location, time);
      return Float.isNaN(softMax) ? Float.POSITIVE_INFINITY : softMax;
   }

   // Counts the level threshold values in the set attached by setThresholdValueSet.
   public int getHighLevelThresholdCount() {
      if (thresholdValueSet == null) {
         return 0;
      }
      return thresholdValueSet.getLevelThresholdValuesCount();
   }

   // Requires a threshold value set and an index from 0 to getHighLevelThresholdCount() minus one.
   // The groups are looked up once here, while the value is read again on each getValue call.
   public TimeSeriesHeader.Threshold getHighLevelThreshold(int index) {
      final LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(index);
      final LevelThreshold threshold = levelThresholdValue.getLevelThreshold();
      final ThresholdGroup[] thresholdGroups = getThresholdGroups(thresholdValueSet.getLevelThresholdValue(index).getLevelThreshold());
      // The returned object reads from the threshold value, the threshold and the groups fixed at
      // creation, and from shared for value conversion.
      return new Threshold() {

         @Override
         public String getId() {
            return threshold.getId();
         }

         public String getName() {
            return threshold.getName();
         }

         @Override
         public float getValue() {
            // The value depends on the aggregation length of the series. When display units are
            // used it goes through the group's display unit conversion so it matches values shown
            // in those units.
            float value = levelThresholdValue.getValue(shared.timeSeriesSet.getAggregationMillis());
            if (shared.displayUnitUsed)
               value = shared.timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion().convert(value);
            return value;
         }

         public String getLabel() {
            return levelThresholdValue.getLabel();
         }

         public int getGroupCount() {
            return thresholdGroups.length;
         }

         public String getGroupId(int index) {
            return thresholdGroups[index].getId();
         }

         public String getGroupName(int index) {
            return thresholdGroups[index].getName();
         }
      };
   }

   // Keeps only the groups applicable to this location that contain the given threshold, in the
   // order the applicable groups are returned.
   private ThresholdGroup[] getThresholdGroups(final nl.ixvodex.fews.system.data.config.region.Threshold threshold) {
      return ThresholdGroup.clasz.newArrayFromWhere(
            thresholdValueSet.getApplicableThresholdGroups(location),
            group -> group.contains(threshold));
   }

   // Returns this instance itself; no new object is made, so a later setter call on the result
   // also changes this header.
   public TimeSeriesHeader clone() {
      return this;
   }

   // Long.MIN_VALUE until createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet sets a value;
   // createCopyShiftTimes moves it only when it is set.
   public final long getExpiryTime() {
      return shared.expiryTime;
   }

   // -1 as set by the public constructor until
   // createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet sets it.
   public int getSynchLevel() {
      return shared.synchLevel;
   }

   public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
      return shared.moduleInstanceDescriptor;
   }

   public SystemActivityDescriptor getSingleSystemActivityDescriptor() {
      return shared.singleSystemActivityDescriptor;
   }

   public final TaskRunDescriptor getTaskRunDescriptor() {
      return shared.moduleRunDescriptor.getTaskRunDescriptor();
   }

   public final EnsembleMember getEnsembleMember() {
      return ensembleMember;
   }

   public final Period getStoredViewPeriod() {
      return shared.storedViewPeriod;
   }

   public Period getLastAvailableCyclePeriod() {
      return shared.lastAvailableCyclePeriod;
   }

   public Period getIrregularTimeStepStoredViewPeriod() {
      return shared.irregularTimeStepStoredViewPeriod;
   }

   public boolean isDisplayUnitUsed() {
      return shared.displayUnitUsed;
   }

   // Null unless createCopyNewCustomLabel set one.
   public String getCustomLabelExtension() {
      return customLabelExtension;
   }

   public boolean isDownloadFromArchive() {
      return shared.fromArchive;
   }

   public boolean isDownloadFromNetcdfStorage() {
      return shared.fromNetcdfStorage;
   }

   public boolean isLocalDatum() {
      return shared.localDatum;
   }

   public final Period getViewPeriod() {
      return shared.viewPeriod;
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null) return false;
      if (hashCode() != o.hashCode())
         return false;
      if (this.getClass() != o.getClass())
         return false;
      return equals((FewsTimeSeriesHeader)o);
   }

   // Requires the exact same class, then rejects on hash, then compares fields with the cheaper
   // checks first. The label may be null on either side, hence Objects.equals. Periods, flags,
   // thresholds and timestamps are not compared, so headers that differ only in view period are
   // equal.
   public boolean equals(final FewsTimeSeriesHeader header) {
      if (this == header) return true;
      if (header == null)
         return false;
      if (getClass() != header.getClass())
         return false;
      if (hashCode() != header.hashCode())
         return false;
      if (!ensembleMember.equals(header.ensembleMember))
         return false;
      if (!originalLocation.equals(header.originalLocation))
         return false;
      if (!location.equals(header.location))
         return false;
      if (shared.externalForecastTime != header.shared.externalForecastTime)
         return false;
      if (!shared.moduleRunDescriptor.equals(header.shared.moduleRunDescriptor))
         return false;
      if (!Objects.equals(customLabelExtension, header.customLabelExtension))
         return false;
      if (!shared.timeSeriesSet.equals(header.shared.timeSeriesSet))
         return false;
      return true;
   }

   // Compares location, module instance, ensemble member and the key of the time series set.
   // Module run, forecast time and periods are ignored, so headers from different runs of the same
   // series match.
   public boolean keyEquals(final FewsTimeSeriesHeader header) {
      if (this == header)
         return true;
      if (header == null)
         return false;
      if (getClass() != header.getClass())
         return false;
      if (!location.equals(header.location))
         return false;
      if (!shared.moduleInstanceDescriptor.equals(header.shared.moduleInstanceDescriptor))
         return false;
      if (!ensembleMember.equals(header.ensembleMember))
         return false;
      if (!shared.timeSeriesSet.keyEqualsIgnoreLocationAndEnsembleMember(header.shared.timeSeriesSet))
         return false;
      return true;
   }

   // Ignores location, module run and forecast time. The ensemble member is compared by reference
   // here, unlike the equals call used in timeSeriesEquals.
   public boolean timeSeriesEqualsIgnoreLocationAndForecast(final FewsTimeSeriesHeader header) {
      if (this == header)
         return true;
      if (header == null)
         return false;
      if (getClass() != header.getClass())
         return false;
      if (!shared.moduleInstanceDescriptor.equals(header.shared.moduleInstanceDescriptor))
         return false;
      if (ensembleMember != header.ensembleMember)
         return false;
      if (!shared.timeSeriesSet.timeSeriesEqualsIgnoreLocationAndEnsembleMember(header.shared.timeSeriesSet))
         return false;
      return true;
   }

   // Like timeSeriesEqualsIgnoreLocationAndForecast but also requires the same module run and
   // external forecast time; module instance and module run are compared by reference. Location is
   // still ignored.
   public boolean timeSeriesEquals(final FewsTimeSeriesHeader header) {
      if (this == header)
         return true;
      if (header == null)
         return false;
      if (getClass() != header.getClass())
         return false;
      if (shared.moduleInstanceDescriptor != header.shared.moduleInstanceDescriptor)
         return false;
      if (!ensembleMember.equals(header.ensembleMember))
         return false;
      if (shared.moduleRunDescriptor != header.shared.moduleRunDescriptor)
         return false;
      if (shared.externalForecastTime != header.shared.externalForecastTime)
         return false;
      if (!shared.timeSeriesSet.timeSeriesEqualsIgnoreLocationAndEnsembleMember(header.shared.timeSeriesSet))
         return false;
      return true;
   }

   @Override
   public int hashCode() {
      int result = cachedHashCode;
      if (result != 0)
         return result;
      result = shared.timeSeriesSet.hashCode();
      result = 31 * result + originalLocation.hashCode();
      result = 31 * result + shared.moduleRunDescriptor.hashCode();
      result = 31 * result + ensembleMember.hashCode();

      // ensure no computed hashcode equals the pre-init value 0
      if (result == 0)
         result = 1;
      cachedHashCode = result;
      return result;
   }

   // For example a short name "Q" and a location named "Bridge" give "Q Bridge".
   public final String getCaption() {
      return shared.timeSeriesSet.getParameter().getShortName() + ' ' + location.getName();
   }

   @Override
   public String toString() {
      final List<Object> label = new ArrayList<>(7);

      if (shared.timeSeriesSet.getLocationRelation() == LocationRelation.NONE) {
         label.add(getLocationId());
      } else {
         label.add(getLocationId() + " (" + originalLocation.getId() + ')');
      }
      label.add(getParameterId());
      if (getUnit() != null)
         label.add("(" + getUnit() + ')');
      if (getQualifierSet() != QualifierSet.NONE)
         label.add(getQualifierSet());
      label.add(getTimeStep());
      if (getAggregationPeriod() != RelativePeriod.NEVER)
         label.add(getAggregationPeriod());
      if (shared.moduleInstanceDescriptor != null)
         label.add(shared.moduleInstanceDescriptor);
      if (ensembleMember != EnsembleMember.MAIN)
         label.add(ensembleMember);

      return TextUtils.join(label, ' ', '\0');
   }

   // The given view period fills both the view and stored view period, the storedViewPeriod
   // argument goes into the irregular time step slot, and the last available cycle period becomes
   // Period.NEVER. Resolved groups, location and ensemble member are kept.
   public final FewsTimeSeriesHeader createHistoryDescriptor(final Period viewPeriod,
                                                             final Period storedViewPeriod,
                                                             final long externalForecastTime) {
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createForPeriod(
                  viewPeriod,
                  viewPeriod,
                  storedViewPeriod,
                  Period.NEVER,
                  externalForecastTime));
   }

   // Headers without a location have no group. Otherwise the resolved main group is preferred and
   // an unresolved group built from this header is the fallback.
   public final TimeSeriesGroup getTimeSeriesGroup() {
      if (location == Location.NONE)
         return null;
      final TimeSeriesGroup resolvedTimeSeriesGroup = getResolvedTimeSeriesGroup();
      if (resolvedTimeSeriesGroup != null)
         return resolvedTimeSeriesGroup;
      return TimeSeriesGroup.createUnresolvedTimeSeriesGroup(this);
   }

   public final TimeSeriesGroup getResolvedTimeSeriesGroup() {
      return TimeSeriesViewUtils.getMainTimeSeriesGroup(resolvedTimeSeriesGroups,shared.timeSeriesSet);
   }

   public final int getResolvedTimeSeriesGroupsVersion() {
      return resolvedTimeSeriesGroupsVersion;
   }

   public final TimeSeriesGroup getResolvedTimeSeriesGroups() {
      return resolvedTimeSeriesGroups;
   }

   // After this reset any version other than -1 is accepted by setResolvedTimeSeriesGroup; the
   // stored groups remain until then.
   void resetResolvedTimeSeriesGroupsVersion() {
      resolvedTimeSeriesGroupsVersion = -1;
   }

   // The new version must differ from the current one and the groups must be resolved, or
   // Arguments throws before anything is stored.
   public final void setResolvedTimeSeriesGroup(int timeSeriesGroupsVersion, TimeSeriesGroup resolvedTimeSeriesGroups) {
      Arguments.require.
            notEquals(resolvedTimeSeriesGroupsVersion, timeSeriesGroupsVersion).
            isTrue(TimeSeriesGroup::isResolved, resolvedTimeSeriesGroups);

      this.resolvedTimeSeriesGroupsVersion = timeSeriesGroupsVersion;
      this.resolvedTimeSeriesGroups = resolvedTimeSeriesGroups;
   }

   public final ModuleRunDescriptor getModuleRunDescriptor() {
      return shared.moduleRunDescriptor;
   }

   public ModuleRunDescriptor getSimulatedHistoricalModuleRunDescriptor() {
      return shared.simulatedHistoricalModuleRunDescriptor;
   }

   // A NEVER view period means nothing is stored. Otherwise a simulated series with no module run
   // also counts as never stored, unless ignoreSimulation is true.
   public final boolean isNeverStored(boolean ignoreSimulation) {
      if (shared.viewPeriod == Period.NEVER)
         return true;
      if (ignoreSimulation)
         return false;
      return
            shared.timeSeriesSet.getTimeSeriesType().isSimulated() &&
            shared.moduleRunDescriptor == ModuleRunDescriptor.NONE;
   }

   // The view period must be valid for the time step, open start or end allowed. An equal view
   // period returns this.
   public final FewsTimeSeriesHeader createCopyNewViewPeriod(Period viewPeriod) {
      Arguments.require.notNull(viewPeriod).validPeriodAllowNoStartOrNoEnd(getTimeStep(), viewPeriod);
      if (shared.viewPeriod.equals(viewPeriod))
         return this;
      // The stored period is the view period moved toward the past by the read transformation's
      // delay, and it also becomes the irregular time step stored period. Last available cycle
      // period and external forecast time are kept.
      Period storedViewPeriod = viewPeriod.shiftToPast(shared.timeSeriesSet.getReadTransformation().getDelayMillis());
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createForPeriod(
                  viewPeriod,
                  storedViewPeriod,
                  storedViewPeriod,
                  shared.lastAvailableCyclePeriod,
                  shared.externalForecastTime));
   }

   // Validates the view and stored periods against the time step but passes the irregular time
   // step period through unchecked. There is no shortcut that returns this.
   public final FewsTimeSeriesHeader createCopyNewViewPeriod(
         final Period viewPeriod, final Period storedViewPeriod, final Period irregularTimeStepStoredViewPeriod) {
      Arguments.require.notNull(viewPeriod).validPeriodAllowNoStartOrNoEnd(getTimeStep(), viewPeriod);
      Arguments.require.notNull(storedViewPeriod).validPeriodAllowNoStartOrNoEnd(getTimeStep(), storedViewPeriod);
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createForPeriod(
                  viewPeriod,
                  storedViewPeriod,
                  irregularTimeStepStoredViewPeriod,
                  shared.lastAvailableCyclePeriod,
                  shared.externalForecastTime));
   }

   // Returns this when the flag already matches, so repeated calls create no new headers.
   public final FewsTimeSeriesHeader createCopyForDownloadFromArchive(boolean fromArchive) {
      if (shared.fromArchive == fromArchive)
         return this;
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createCopyDownloadFromArchive(fromArchive));
   }

   public final FewsTimeSeriesHeader createCopyForDownloadFromNetcdfStorage(boolean fromNetcdfStorage) {
      if (shared.fromNetcdfStorage == fromNetcdfStorage)
         return this;
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createCopyDownloadFromNetcdfStorage(fromNetcdfStorage));
   }

   // Builds the header directly with the new label and the same Shared; TextUtils.equals decides
   // whether the label is unchanged.
   public final FewsTimeSeriesHeader createCopyNewCustomLabel(String customLabel) {
      if (TextUtils.equals(customLabel, this.customLabelExtension))
         return this;
      final FewsTimeSeriesHeader copy = new FewsTimeSeriesHeader(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            customLabel,
            this.shared);
      copy.systemTime = systemTime;
      return copy;
   }

   // Switching display units on is only allowed when a conversion exists for the set and rating
   // curve parameters; switching off is always allowed.
   public final FewsTimeSeriesHeader createCopyNewDisplayUnitsUsed(boolean displayUnitUsed) {
      if (this.shared.displayUnitUsed == displayUnitUsed)
         return this;
      Arguments.require.not(displayUnitUsed && !TimeSeriesViewUtils.isDisplayUnitConversionAvailable(this.shared.timeSeriesSet, this.shared.ratingCurveParameters));
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createCopyNewDisplayUnitsUsed(displayUnitUsed));
   }

   // Switching local datum off is only allowed when the series has a datum parameter; switching on
   // is always allowed.
   public final FewsTimeSeriesHeader createCopyNewLocalDatum(boolean localDatum) {
      if (this.shared.localDatum == localDatum)
         return this;
      Arguments.require.not(!localDatum && !TimeSeriesViewUtils.hasDatumParameter(this.shared.timeSeriesSet, this.shared.ratingCurveParameters));
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createCopyNewLocalDatum(localDatum));
   }

   // Replaces the time series set with one that has the new time step; display units stay on only
   // if the new set still has a conversion.
   public final FewsTimeSeriesHeader createCopyNewTimeStep(TimeStep timeStep) {
      Arguments.require.notNull(timeStep);
      if (this.shared.timeSeriesSet.getTimeStep().equals(timeStep))
         return this;
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createCopyNewTimeSeriesSet(this.shared.timeSeriesSet.newTimeStep(timeStep)));
   }

   // The time series set is rebuilt with an ensemble selection for exactly this member, so the set
   // and header stay consistent. Resolved groups are dropped because they belonged to the old
   // member.
   public final FewsTimeSeriesHeader createCopyNewEnsembleMember(EnsembleMember ensembleMember) {
      Arguments.require.notNull(ensembleMember);
      final Shared shared = this.shared.createCopyNewTimeSeriesSet(this.shared.timeSeriesSet.toBuilder()
            .setEnsembleSelection(EnsembleSelection.createFor(ensembleMember.getEnsembleId(), ensembleMember.getId()))
            .build());
      return createCopy(
            -1,
            null,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared);
   }

   // Only the location changes; original location and Shared stay, and resolved groups are
   // dropped.
   public final FewsTimeSeriesHeader createCopyNewLocation(Location location) {
      return createCopy(
            -1,
            null,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared);
   }

   // The descriptor is compared by reference to decide whether to return this.
   public final FewsTimeSeriesHeader createCopyNewSingleSystemActivityDescriptor(SystemActivityDescriptor singleSystemActivityDescriptor) {
      if (singleSystemActivityDescriptor == this.shared.singleSystemActivityDescriptor)
         return this;
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createCopyNewSingleSystemActivityDescriptor(singleSystemActivityDescriptor));
   }

   // A value other than Long.MIN_VALUE is only accepted for types with an external forecast time;
   // the Shared constructor asserts this when assertions are enabled.
   public final FewsTimeSeriesHeader createCopyNewExternalForecastTime(long externalForecastTime) {
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createCopyNewExternalForecastTime(externalForecastTime));
   }

   // All periods, the external forecast time and the expiry time move by the offset, as described
   // on Shared.createCopyShiftTimes.
   public final FewsTimeSeriesHeader createCopyShiftTimes(long offset) {
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createCopyShiftTimes(offset));
   }

   // Always makes a copy; unlike the public constructor it does not check that the series is
   // simulated.
   public final FewsTimeSeriesHeader createCopyNewModuleRunDescriptor(ModuleRunDescriptor moduleRunDescriptor) {
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createCopyNewModuleRunDescriptor(moduleRunDescriptor));
   }

   // Goes through the public constructor, so all its checks run again, rating curve and chainage
   // parameters become NONE, and thresholds, resolved groups, custom label, expiry time, synch
   // level and download flags return to their defaults. An identical parameter returns this.
   public final FewsTimeSeriesHeader createCopyNewParameter(Parameter parameter) {
      if (parameter == getParameter())
         return this;
      final TimeSeriesSet timeSeriesSet = getTimeSeriesSet().createForParameter(parameter);
      // Display units stay on only when the new parameter's group has a display unit conversion,
      // which keeps the constructor's display unit check from failing.
      final boolean displayUnitUsed = isDisplayUnitUsed() && parameter.getGroup().getDisplayUnitConversion() != null;
      return new FewsTimeSeriesHeader(timeSeriesSet,
            RatingCurveParameters.NONE,
            Parameter.NONE,
            location,
            originalLocation,
            getModuleInstanceDescriptor(),
            getExternalForecastTime(),
            getSingleSystemActivityDescriptor(),
            getModuleRunDescriptor(),
            getSimulatedHistoricalModuleRunDescriptor(),
            ensembleMember,
            getViewPeriod(),
            getStoredViewPeriod(),
            getIrregularTimeStepStoredViewPeriod(),
            getLastAvailableCyclePeriod(),
            displayUnitUsed,
            isLocalDatum(),
            systemTime
      );
   }

   // The location must not be Location.NONE. Identical set, location and original location return
   // this. Resolved groups are dropped because the set or location may change.
   public final FewsTimeSeriesHeader createCopyNewTimeSeriesSetAndLocation(TimeSeriesSet timeSeriesSet, Location location, Location originalLocation) {
      Arguments.require.notSame(Location.NONE, location);
      if (this.shared.timeSeriesSet == timeSeriesSet && this.location == location && this.originalLocation == originalLocation)
         return this;
      // The original location must belong to the new time series set.
      if (!timeSeriesSet.getOriginalLocations().contains(originalLocation))
         throw new IllegalArgumentException("!timeSeriesSet.getOriginalLocations().contains(originalLocation)");
      // When the relation is constant over all time, the location must be one of the original
      // location's related locations for that relation. A relation that changes over time is not
      // checked here.
      if (timeSeriesSet.getLocationRelation() != LocationRelation.NONE && originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME) && !LocationUtils.contains(originalLocation.getRelatedLocations(Long.MAX_VALUE).getAll(timeSeriesSet.getLocationRelation()), location))
         throw new IllegalArgumentException("timeSeriesSet.getLocationRelation() != LocationRelation.NONE && originalLocation.getRelatedLocations().get(timeSeriesSet.getLocationRelation()) != location");
      return createCopy(
            -1,
            null,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createCopyNewTimeSeriesSet(timeSeriesSet));
   }

   // The period becomes both the stored view period and the view period of the new Shared;
   // irregular and last available cycle periods are kept.
   public final FewsTimeSeriesHeader createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet(
                                    final Period period, final long expiryTime, final int synchLevel, final TimeSeriesSet timeSeriesSet) {
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet(
                  period, expiryTime, synchLevel, timeSeriesSet));
   }

   public ThresholdValueSet getThresholdValueSet() {
      return thresholdValueSet;
   }

   // Not part of equals or hashCode, so it can be changed on a header already used as a map key.
   public void setThresholdValueSet(ThresholdValueSet thresholdValueSet) {
      this.thresholdValueSet = thresholdValueSet;
   }

   public void setExtremeValuesValidationLimits(ExtremeValuesValidationLimits extremeValuesValidationLimits) {
      this.extremeValuesValidationLimits = extremeValuesValidationLimits;
   }

   // When the post-processing type is resolved by child locations but the location has none, the
   // header moves to the parent location, which also becomes the original location. Resolved
   // groups are dropped.
   public FewsTimeSeriesHeader createForPostProcessingType(CoveragePostProcessing coveragePostProcessing) {
      Location location = this.location;
      Location originalLocation = this.originalLocation;

      if (coveragePostProcessing.getType().isResolvedByChildLocations() && location.getChildLocations().isEmpty()) {
         location = location.getParentLocation();
         originalLocation = location;
      }
      final TimeSeriesSet timeSeriesSet = shared.timeSeriesSet.createForCoveragePostProcessing(coveragePostProcessing);
      return createCopy(
                     -1,
                     null,
                     location,
                     originalLocation,
                     ensembleMember,
                     thresholdValueSet,
                     shared.createCopyNewTimeSeriesSet(timeSeriesSet));
   }

   // Sets the given domain parameter and forces a scalar value type; resolved groups are kept.
   public FewsTimeSeriesHeader createForDomainParameter(Parameter parameter) {
      final TimeSeriesSet timeSeriesSet = shared.timeSeriesSet.toBuilder()
            .setDomainParameters(parameter)
            .setValueType(TimeSeriesValueType.SCALAR)
            .build();
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createCopyNewTimeSeriesSet(timeSeriesSet));
   }

   // Same parameter object returns this; otherwise the parameter is replaced and the value type is
   // forced to scalar.
   public FewsTimeSeriesHeader createForParameter(Parameter parameter) {
      if (shared.timeSeriesSet.getParameter() == parameter)
         return this;
      final TimeSeriesSet timeSeriesSet = shared.timeSeriesSet.toBuilder()
            .setParameter(parameter)
            .setValueType(TimeSeriesValueType.SCALAR)
            .build();
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createCopyNewTimeSeriesSet(timeSeriesSet));
   }

   // NaN is rejected and an increment of 0 returns this. Otherwise the read transformation first
   // adds the increment and then clears negative values, so an increment of -2 turns a stored 1
   // into -1, which is then cleared.
   public FewsTimeSeriesHeader addIncrementAndClearNegative(final float increment) {
      Arguments.require.notNaN(increment);
      if (increment == 0F)
         return this;

      final TimeSeriesSet timeSeriesSet = shared.timeSeriesSet.createForReadTransformation(
            shared.timeSeriesSet.getReadTransformation().addIncrement(increment).clearNegativeValues());
      return createCopy(
            resolvedTimeSeriesGroupsVersion,
            resolvedTimeSeriesGroups,
            location,
            originalLocation,
            ensembleMember,
            thresholdValueSet,
            shared.createCopyNewTimeSeriesSet(timeSeriesSet));
   }

   public boolean isHistorical() {
      return shared.timeSeriesSet.getTimeSeriesType().isHistorical();
   }

   public boolean isExternal() {
      return shared.timeSeriesSet.getTimeSeriesType().isExternal();
   }

   public String getModuleInstanceId() {
      return shared.moduleInstanceDescriptor.getId();
   }

   // The header's own shallow size is always counted. Two headers sharing one Shared count the
   // Shared and its periods once: the first header adds all of it, the second only its own shallow
   // size.
   public long getMemorySize(IdentityHashMap<Object, Object> alreadyUsed) {
      long size = clasz.getShallowMemorySize();
      // the shared part and its periods are only counted the first time they are seen
      if (alreadyUsed.put(shared, shared) == null) {
         size += Shared.clasz.getShallowMemorySize();
         if  (alreadyUsed.put(shared.storedViewPeriod, shared.storedViewPeriod) == null)
            size += Period.clasz.getShallowMemorySize();
         if  (alreadyUsed.put(shared.viewPeriod, shared.viewPeriod) == null)
            size += Period.clasz.getShallowMemorySize();
         if  (alreadyUsed.put(shared.irregularTimeStepStoredViewPeriod, shared.irregularTimeStepStoredViewPeriod) == null)
            size += Period.clasz.getShallowMemorySize();
      }
      return size;
   }

   public void setCreationTime(long creationTime) {
      this.creationTime = creationTime;
   }

   public void setEarliestBlobTime(long earliestBlobTime) {
      this.earliestBlobTime = earliestBlobTime;
   }

   // Returns null when the location has no parent object.
   public String getParentLocationId() {
      Location parentLocation = location.getParentLocation();
      return parentLocation == null ? null : parentLocation.getId() ;
   }

   // The enumeration methods below read the value enumeration of the parameter's group; their
   // index runs from 0 to getEnumerationSize() minus one.
   private TimeSeriesValueEnumeration getValueEnumeration() {
      return shared.timeSeriesSet.getParameter().getGroup().getTimeSeriesValueEnumeration();
   }

   @Override
   public int getEnumerationSize() {
      return getValueEnumeration().size();
   }

   @Override
   public int getEnumerationValue(final int index) {
      return getValueEnumeration().get(index).getCode();
   }

   @Override
   public String getEnumerationMeaning(final int index) {
      // Labels are taken for this location at Long.MAX_VALUE, the latest possible time.
      return getValueEnumeration().get(index).getLabel(location, Long.MAX_VALUE);
   }

   // Immutable bundle of everything a header has in common with others of the same series and
   // view. Instances are only made through getInstance, and every change goes through a create
   // method that returns another instance.
   private static final class Shared {
      private final static Clasz<Shared> clasz = Clasz.get(Shared.class);
      /**
       * The most recently built instance, which getInstance reuses when a request matches it
       * exactly.
       */
      private static Shared lastInstance = null;
      private final TimeSeriesSet timeSeriesSet;
      private final RatingCurveParameters ratingCurveParameters;
      private final Parameter chainageParameter;
      private final ModuleInstanceDescriptor moduleInstanceDescriptor;
      private final ModuleRunDescriptor moduleRunDescriptor;
      private final ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor;
      private final SystemActivityDescriptor singleSystemActivityDescriptor;
      private final Period storedViewPeriod;
      private final Period irregularTimeStepStoredViewPeriod;
      private final Period lastAvailableCyclePeriod;
      private final Period viewPeriod;
      private final long externalForecastTime;
      private final boolean fromArchive;
      private final boolean fromNetcdfStorage;
      private final long expiryTime;
      private final int synchLevel;
      private final boolean displayUnitUsed;
      private final boolean localDatum;

      private Shared(
            final TimeSeriesSet timeSeriesSet,
            final RatingCurveParameters ratingCurveParameters,
            final Parameter chainageParameter,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final ModuleRunDescriptor moduleRunDescriptor,
            final ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
            final SystemActivityDescriptor singleSystemActivityDescriptor,
            final Period storedViewPeriod,
            final Period irregularTimeStepStoredViewPeriod,
            final Period lastAvailableCyclePeriod,
            final Period viewPeriod,
            final long externalForecastTime,
            final long expiryTime,
            final int synchLevel,
            final boolean displayUnitUsed,
            final boolean localDatum,
            final boolean fromArchive,
            final boolean fromNetcdfStorage) {

         // These asserts repeat the public constructor's display unit and external forecast time
         // rules for every instance, including those made by the copy methods.
         assert !displayUnitUsed || TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters);
         assert externalForecastTime == Long.MIN_VALUE || timeSeriesSet.getTimeSeriesType().hasExternalForecastTime();
         assert moduleInstanceDescriptor != null;

         this.timeSeriesSet = timeSeriesSet;
         this.ratingCurveParameters = ratingCurveParameters;
         this.chainageParameter = chainageParameter;
         this.moduleInstanceDescriptor = moduleInstanceDescriptor;
         this.moduleRunDescriptor = moduleRunDescriptor;
         this.simulatedHistoricalModuleRunDescriptor = simulatedHistoricalModuleRunDescriptor;
         this.singleSystemActivityDescriptor = singleSystemActivityDescriptor;
         this.storedViewPeriod = storedViewPeriod;
         this.irregularTimeStepStoredViewPeriod = irregularTimeStepStoredViewPeriod;
         this.lastAvailableCyclePeriod = lastAvailableCyclePeriod;
         this.viewPeriod = viewPeriod;
         this.externalForecastTime = externalForecastTime;
         this.expiryTime = expiryTime;
         this.synchLevel = synchLevel;
         this.displayUnitUsed = displayUnitUsed;
         this.localDatum = localDatum;
         this.fromArchive = fromArchive;
         this.fromNetcdfStorage = fromNetcdfStorage;
      }

      @Override
      public boolean equals(final Object o) {
         if (this == o) return true;
         if (o == null) return false;
         if (getClass() != o.getClass())
            return false;
         return equals((Shared)o);
      }

      /**
       * Compares primitives first and then objects by equals. fromNetcdfStorage is not among the
       * compared fields.
       */
      public boolean equals(final Shared shared) {
         if (this == shared) return true;
         if (shared == null)
            return false;
         if (externalForecastTime != shared.externalForecastTime)
            return false;
         if (expiryTime != shared.expiryTime)
            return false;
         if (synchLevel != shared.synchLevel)
            return false;
         if (displayUnitUsed != shared.displayUnitUsed)
            return false;
         if (localDatum != shared.localDatum)
            return false;
         if (fromArchive != shared.fromArchive)
            return false;
         if (!timeSeriesSet.equals(shared.timeSeriesSet))
            return false;
         if (!ratingCurveParameters.equals(shared.ratingCurveParameters))
            return false;
         if (!chainageParameter.equals(shared.chainageParameter))
            return false;
         if (!moduleInstanceDescriptor.equals(shared.moduleInstanceDescriptor))
            return false;
         if (!moduleRunDescriptor.equals(shared.moduleRunDescriptor))
            return false;
         if (!simulatedHistoricalModuleRunDescriptor.equals(shared.simulatedHistoricalModuleRunDescriptor))
            return false;
         if (!singleSystemActivityDescriptor.equals(shared.singleSystemActivityDescriptor))
            return false;
         if (!storedViewPeriod.equals(shared.storedViewPeriod))
            return false;
         if (!irregularTimeStepStoredViewPeriod.equals(shared.irregularTimeStepStoredViewPeriod))
            return false;
         if (!lastAvailableCyclePeriod.equals(shared.lastAvailableCyclePeriod))
            return false;
         if (!viewPeriod.equals(shared.viewPeriod))
            return false;
         return true;
      }

      /**
       * Used by getInstance to test reuse. All eighteen values are compared; chainage parameter
       * and the three descriptors are compared by reference, the rest by value.
       */
      public boolean equals(
            final TimeSeriesSet timeSeriesSet,
            final RatingCurveParameters ratingCurveParameters,
            final Parameter chainageParameter,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final ModuleRunDescriptor moduleRunDescriptor,
            final ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
            final SystemActivityDescriptor singleSystemActivityDescriptor,
            final Period storedViewPeriod,
            final Period irregularTimeStepStoredViewPeriod,
            final Period lastAvailableCyclePeriod,
            final Period viewPeriod,
            final long externalForecastTime,
            final long expiryTime,
            final int synchLevel,
            final boolean displayUnitUsed,
            final boolean localDatum,
            final boolean fromArchive,
            final boolean fromNetcdfStorage) {
         if (externalForecastTime != this.externalForecastTime)
            return false;
         if (expiryTime != this.expiryTime)
            return false;
         if (synchLevel != this.synchLevel)
            return false;
         if (displayUnitUsed != this.displayUnitUsed)
            return false;
         if (localDatum != this.localDatum)
            return false;
         if (fromArchive != this.fromArchive)
            return false;
         if (fromNetcdfStorage != this.fromNetcdfStorage)
            return false;
         if (!timeSeriesSet.equals(this.timeSeriesSet))
            return false;
         if (!ratingCurveParameters.equals(this.ratingCurveParameters))
            return false;
         if (chainageParameter != this.chainageParameter)
            return false;
         if (moduleInstanceDescriptor != this.moduleInstanceDescriptor)
            return false;
         if (moduleRunDescriptor != this.moduleRunDescriptor)
            return false;
         if (simulatedHistoricalModuleRunDescriptor != this.simulatedHistoricalModuleRunDescriptor)
            return false;
         if (singleSystemActivityDescriptor != this.singleSystemActivityDescriptor)
            return false;
         if (!storedViewPeriod.equals(this.storedViewPeriod))
            return false;
         if (!irregularTimeStepStoredViewPeriod.equals(this.irregularTimeStepStoredViewPeriod))
            return false;
         if (!lastAvailableCyclePeriod.equals(this.lastAvailableCyclePeriod))
            return false;
         if (!viewPeriod.equals(this.viewPeriod))
            return false;
         return true;
      }

      /**
       * Replaces the three view periods, the last available cycle period and the external forecast
       * time; all other values are kept.
       */
      public Shared createForPeriod(
            final Period viewPeriod,
            final Period storedViewPeriod,
            final Period irregularTimeStepStoredViewPeriod,
            final Period lastAvailableCyclePeriod,
            final long externalForecastTime) {
         return getInstance(
               timeSeriesSet,
               ratingCurveParameters,
               chainageParameter,
               moduleInstanceDescriptor,
               moduleRunDescriptor,
               simulatedHistoricalModuleRunDescriptor,
               singleSystemActivityDescriptor,
               storedViewPeriod,
               irregularTimeStepStoredViewPeriod,
               lastAvailableCyclePeriod,
               viewPeriod,
               externalForecastTime,
               expiryTime,
               synchLevel,
               displayUnitUsed,
               localDatum,
               fromArchive,
               fromNetcdfStorage);
      }

      /**
       * Changes only fromArchive; the same pattern holds for the single-value create methods
       * below, each replacing just its named value.
       */
      public Shared createCopyDownloadFromArchive(boolean fromArchive) {
         return getInstance(
               timeSeriesSet,
               ratingCurveParameters,
               chainageParameter,
               moduleInstanceDescriptor,
               moduleRunDescriptor,
               simulatedHistoricalModuleRunDescriptor,
               singleSystemActivityDescriptor,
               storedViewPeriod,
               irregularTimeStepStoredViewPeriod,
               lastAvailableCyclePeriod,
               viewPeriod,
               externalForecastTime,
               expiryTime,
               synchLevel,
               displayUnitUsed,
               localDatum,
               fromArchive,
               fromNetcdfStorage);
      }

      public Shared createCopyDownloadFromNetcdfStorage(boolean fromNetcdfStorage) {
         return getInstance(
               timeSeriesSet,
               ratingCurveParameters,
               chainageParameter,
               moduleInstanceDescriptor,
               moduleRunDescriptor,
               simulatedHistoricalModuleRunDescriptor,
               singleSystemActivityDescriptor,
               storedViewPeriod,
               irregularTimeStepStoredViewPeriod,
               lastAvailableCyclePeriod,
               viewPeriod,
               externalForecastTime,
               expiryTime,
               synchLevel,
               displayUnitUsed,
               localDatum,
               fromArchive,
               fromNetcdfStorage);
      }

      public Shared createCopyNewDisplayUnitsUsed(final boolean displayUnitUsed) {
         return getInstance(
               timeSeriesSet,
               ratingCurveParameters,
               chainageParameter,
               moduleInstanceDescriptor,
               moduleRunDescriptor,
               simulatedHistoricalModuleRunDescriptor,
               singleSystemActivityDescriptor,
               storedViewPeriod,
               irregularTimeStepStoredViewPeriod,
               lastAvailableCyclePeriod,
               viewPeriod,
               externalForecastTime,
               expiryTime,
               synchLevel,
               displayUnitUsed,
               localDatum,
               fromArchive,
               fromNetcdfStorage);
      }

      public Shared createCopyNewLocalDatum(boolean localDatum) {
         return getInstance(
               timeSeriesSet,
               ratingCurveParameters,
               chainageParameter,
               moduleInstanceDescriptor,
               moduleRunDescriptor,
               simulatedHistoricalModuleRunDescriptor,
               singleSystemActivityDescriptor,
               storedViewPeriod,
               irregularTimeStepStoredViewPeriod,
               lastAvailableCyclePeriod,
               viewPeriod,
               externalForecastTime,
               expiryTime,
               synchLevel,
               displayUnitUsed,
               localDatum,
               fromArchive,
               fromNetcdfStorage);
      }

      /**
       * Display units are kept only when the new set still has a conversion, so the constructor
       * assert holds after the set changes.
       */
      public Shared createCopyNewTimeSeriesSet(final TimeSeriesSet timeSeriesSet) {
         final boolean displayUnitUsed = this.displayUnitUsed &&
               TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, this.ratingCurveParameters);
         return getInstance(
               timeSeriesSet,
               ratingCurveParameters,
               chainageParameter,
               moduleInstanceDescriptor,
               moduleRunDescriptor,
               simulatedHistoricalModuleRunDescriptor,
               singleSystemActivityDescriptor,
               storedViewPeriod,
               irregularTimeStepStoredViewPeriod,
               lastAvailableCyclePeriod,
               viewPeriod,
               externalForecastTime,
               expiryTime,
               synchLevel,
               displayUnitUsed,
               localDatum,
               fromArchive,
               fromNetcdfStorage);
      }

      public Shared createCopyNewSingleSystemActivityDescriptor(final SystemActivityDescriptor singleSystemActivityDescriptor) {
         return getInstance(
               timeSeriesSet,
               ratingCurveParameters,
               chainageParameter,
               moduleInstanceDescriptor,
               moduleRunDescriptor,
               simulatedHistoricalModuleRunDescriptor,
               singleSystemActivityDescriptor,
               storedViewPeriod,
               irregularTimeStepStoredViewPeriod,
               lastAvailableCyclePeriod,
               viewPeriod,
               externalForecastTime,
               expiryTime,
               synchLevel,
               displayUnitUsed,
               localDatum,
               fromArchive,
               fromNetcdfStorage);
      }

      public Shared createCopyNewExternalForecastTime(final long externalForecastTime) {
         return getInstance(
               timeSeriesSet,
               ratingCurveParameters,
               chainageParameter,
               moduleInstanceDescriptor,
               moduleRunDescriptor,
               simulatedHistoricalModuleRunDescriptor,
               singleSystemActivityDescriptor,
               storedViewPeriod,
               irregularTimeStepStoredViewPeriod,
               lastAvailableCyclePeriod,
               viewPeriod,
               externalForecastTime,
               expiryTime,
               synchLevel,
               displayUnitUsed,
               localDatum,
               fromArchive,
               fromNetcdfStorage);
      }

      /**
       * Every period, the external forecast time and the expiry time move by offset milliseconds;
       * an external forecast time or expiry time of Long.MIN_VALUE stays unset.
       * An offset of 3600000 moves a view period of 10:00 to 12:00 to 11:00 to 13:00. Synch level
       * and flags are unchanged.
       */
      public Shared createCopyShiftTimes(final long offset) {
         return getInstance(
               timeSeriesSet,
               ratingCurveParameters,
               chainageParameter,
               moduleInstanceDescriptor,
               moduleRunDescriptor,
               simulatedHistoricalModuleRunDescriptor,
               singleSystemActivityDescriptor,
               storedViewPeriod.shift(offset),
               irregularTimeStepStoredViewPeriod.shift(offset),
               lastAvailableCyclePeriod.shift(offset),
               viewPeriod.shift(offset),
               externalForecastTime == Long.MIN_VALUE ? Long.MIN_VALUE : externalForecastTime + offset,
               expiryTime == Long.MIN_VALUE ? Long.MIN_VALUE : expiryTime + offset,
               synchLevel,
               displayUnitUsed,
               localDatum,
               fromArchive,
               fromNetcdfStorage);
      }

      public Shared createCopyNewModuleRunDescriptor(final ModuleRunDescriptor moduleRunDescriptor) {
         return getInstance(
               timeSeriesSet,
               ratingCurveParameters,
               chainageParameter,
               moduleInstanceDescriptor,
               moduleRunDescriptor,
               simulatedHistoricalModuleRunDescriptor,
               singleSystemActivityDescriptor,
               storedViewPeriod,
               irregularTimeStepStoredViewPeriod,
               lastAvailableCyclePeriod,
               viewPeriod,
               externalForecastTime,
               expiryTime,
               synchLevel,
               displayUnitUsed,
               localDatum,
               fromArchive,
               fromNetcdfStorage);
      }

      /**
       * The given period fills both the stored view period and the view period.
       */
      public Shared createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet(
            final Period storedViewPeriod,
            final long expiryTime,
            final int synchLevel,
            final TimeSeriesSet timeSeriesSet) {
         return getInstance(
               timeSeriesSet,
               ratingCurveParameters,
               chainageParameter,
               moduleInstanceDescriptor,
               moduleRunDescriptor,
               simulatedHistoricalModuleRunDescriptor,
               singleSystemActivityDescriptor,
               storedViewPeriod,
               irregularTimeStepStoredViewPeriod,
               lastAvailableCyclePeriod,
               storedViewPeriod,
               externalForecastTime,
               expiryTime,
               synchLevel,
               displayUnitUsed,
               localDatum,
               fromArchive,
               fromNetcdfStorage);
      }

      @Override
      public int hashCode() {
         // Combines the fields with the usual multiply-by-31 scheme, folding each long into an int
         // by xor of its high and low halves. The two download flags are not included.
         int result = timeSeriesSet.hashCode();
         result = 31 * result + ratingCurveParameters.hashCode();
         result = 31 * result + chainageParameter.hashCode();
         result = 31 * result + moduleInstanceDescriptor.hashCode();
         result = 31 * result + moduleRunDescriptor.hashCode();
         result = 31 * result + simulatedHistoricalModuleRunDescriptor.hashCode();
         result = 31 * result + singleSystemActivityDescriptor.hashCode();
         result = 31 * result + storedViewPeriod.hashCode();
         result = 31 * result + irregularTimeStepStoredViewPeriod.hashCode();
         result = 31 * result + lastAvailableCyclePeriod.hashCode();
         result = 31 * result + viewPeriod.hashCode();
         result = 31 * result + (int)(externalForecastTime ^ (externalForecastTime >>> 32));
         result = 31 * result + (int)(expiryTime ^ (expiryTime >>> 32));
         result = 31 * result + synchLevel;
         result = 31 * result + (displayUnitUsed ? 1 : 0);
         result = 31 * result + (localDatum ? 1 : 0);
         return result;
      }

      /**
       * Reuse requires the cached instance to hold the identical time series set object, not just
       * an equal one, and all other values to match. Otherwise a new instance is built and
       * replaces the cached one, so only the most recent instance is ever reused.
       */
      private static Shared getInstance(
            final TimeSeriesSet timeSeriesSet,
            final RatingCurveParameters ratingCurveParameters,
            final Parameter chainageParameter,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final ModuleRunDescriptor moduleRunDescriptor,
            final ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
            final SystemActivityDescriptor singleSystemActivityDescriptor,
            final Period storedViewPeriod,
            final Period irregularTimeStepStoredViewPeriod,
            final Period lastAvailableCyclePeriod,
            final Period viewPeriod,
            final long externalForecastTime,
            final long expiryTime,
            final int synchLevel,
            final boolean displayUnitUsed,
            final boolean localDatum,
            final boolean fromArchive,
            final boolean fromNetcdfStorage) {
         Shared shared = lastInstance;
         if (shared != null &&
             shared.timeSeriesSet == timeSeriesSet &&
             shared.equals(timeSeriesSet, ratingCurveParameters, chainageParameter, moduleInstanceDescriptor, moduleRunDescriptor,
                   simulatedHistoricalModuleRunDescriptor, singleSystemActivityDescriptor,
                   storedViewPeriod, irregularTimeStepStoredViewPeriod, lastAvailableCyclePeriod,
                   viewPeriod, externalForecastTime, expiryTime, synchLevel, displayUnitUsed, localDatum, fromArchive, fromNetcdfStorage)
            )
            return shared;
         lastInstance = shared = new Shared(
               timeSeriesSet,
               ratingCurveParameters,
               chainageParameter,
               moduleInstanceDescriptor,
               moduleRunDescriptor,
               simulatedHistoricalModuleRunDescriptor,
               singleSystemActivityDescriptor,
               storedViewPeriod,
               irregularTimeStepStoredViewPeriod,
               lastAvailableCyclePeriod,
               viewPeriod,
               externalForecastTime,
               expiryTime,
               synchLevel,
               displayUnitUsed,
               localDatum,
               fromArchive,
               fromNetcdfStorage);
         return shared;
      }
   }
}
