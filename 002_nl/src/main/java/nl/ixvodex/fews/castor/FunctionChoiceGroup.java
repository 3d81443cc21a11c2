/*
 * Holds one transformation function as a set of nullable references, one per kind of
 * transformation, each with its own getter and setter, and lets Castor convert the whole object to
 * and from XML. Reading goes through the static unmarshalFunctionChoiceGroup, which builds an
 * instance from a Reader. Writing goes through either marshal overload. Checking goes through
 * validate or isValid. The setters store only what they are given, so the object's state is
 * exactly the set of fields a caller or the unmarshaller has filled; no other state is shared and
 * no call order is required.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Serializable, so every field type must also be serializable for Java serialization of a filled
 * instance to succeed.
 */
public class FunctionChoiceGroup implements Serializable {
   /**
    * Every alternative below starts as null. Each setter writes only its own field and checks
    * nothing, so several fields can be non-null at once as far as this class goes. Which
    * combinations are accepted is decided only when validate or isValid runs, never at set time.
    */
   private AccumulationTransformationChoiceComplexType _accumulation;
   private AdjustTransformationChoiceComplexType _adjust;
   private AggregationTransformationChoiceComplexType _aggregation;
   private AltitudeTransformationChoiceComplexType _altitude;
   private ConditionalTransformationChoiceComplexType _conditional;
   private CustomTransformationChoiceComplexType _custom;
   private DeAccumulationTransformationChoiceComplexType _deaccumulation;
   private DisaggregationTransformationChoiceComplexType _disaggregation;
   private DischargeStageTransformationChoiceComplexType _dischargeStage;
   private EventsTransformationChoiceComplexType _events;
   private FilterTransformationChoiceComplexType _filter;
   private GenerationChoiceComplexType _generation;
   private GenerationEnsembleChoiceComplexType _generationEnsemble;
   private GradientChoiceComplexType _gradient;
   private InterpolationSerialTransformationChoiceComplexType _interpolationSerial;
   private InterpolationSpatialTransformationChoiceComplexType _interpolationSpatial;
   private LookupTransformationChoiceComplexType _lookup;
   private MergeTransformationChoiceComplexType _merge;
   private MoistureTransformationChoiceComplexType _moisture;
   private PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType _performanceIndicatorsLeadTimeAccuracy;
   private PrecipitationTransformationChoiceComplexType _precipitation;
   private ProfileTransformationChoiceComplexType _profile;
   /**
    * The field, getter and setter are named regression while the type is
    * RegressieTransformationChoiceComplexType. Search by the type name as well as the property
    * name when tracing uses.
    */
   private RegressieTransformationChoiceComplexType _regression;
   private ReviewTransformationChoiceComplexType _review;
   private RotationTransformationChoiceComplexType _rotation;
   private SampleTransformationChoiceComplexType _sample;
   private SelectionTransformationChoiceComplexType _selection;
   private StageDischargeTransformationChoiceComplexType _stageDischarge;
   private StatisticsSameAttributeValueChoiceComplexType _statisticsSameAttributeValue;
   /**
    * The property is named statisticsChildrenLocations while its type is
    * StatisticsChildLocationsChoiceComplexType. The accessor names follow the property, not the
    * type.
    */
   private StatisticsChildLocationsChoiceComplexType _statisticsChildrenLocations;
   private StatisticsRelatedLocationsChoiceComplexType _statisticsRelatedLocations;
   private StatisticsEnsembleChoiceComplexType _statisticsEnsemble;
   private StatisticsPeriodicChoiceComplexType _statisticsPeriodic;
   private StatisticsSerialChoiceComplexType _statisticsSerial;
   private StatisticsSummaryChoiceComplexType _statisticsSummary;
   private StructureTransformationChoiceComplexType _structure;
   private TimeShiftTransformationChoiceComplexType _timeShift;
   private UserTransformationChoiceComplexType _user;
   private WaveTransformationChoiceComplexType _wave;

   /**
    * Like every getter here, it returns the stored reference itself, not a copy, so changes made
    * through the result show up in this object. It returns null when the alternative was never set
    * or was set to null.
    */
   public AccumulationTransformationChoiceComplexType getAccumulation() {
      return this._accumulation;
   }

   public AdjustTransformationChoiceComplexType getAdjust() {
      return this._adjust;
   }

   public AggregationTransformationChoiceComplexType getAggregation() {
      return this._aggregation;
   }

   public AltitudeTransformationChoiceComplexType getAltitude() {
      return this._altitude;
   }

   public ConditionalTransformationChoiceComplexType getConditional() {
      return this._conditional;
   }

   public CustomTransformationChoiceComplexType getCustom() {
      return this._custom;
   }

   public DeAccumulationTransformationChoiceComplexType getDeaccumulation() {
      return this._deaccumulation;
   }

   public DisaggregationTransformationChoiceComplexType getDisaggregation() {
      return this._disaggregation;
   }

   public DischargeStageTransformationChoiceComplexType getDischargeStage() {
      return this._dischargeStage;
   }

   public EventsTransformationChoiceComplexType getEvents() {
      return this._events;
   }

   public FilterTransformationChoiceComplexType getFilter() {
      return this._filter;
   }

   public GenerationChoiceComplexType getGeneration() {
      return this._generation;
   }

   public GenerationEnsembleChoiceComplexType getGenerationEnsemble() {
      return this._generationEnsemble;
   }

   public GradientChoiceComplexType getGradient() {
      return this._gradient;
   }

   public InterpolationSerialTransformationChoiceComplexType getInterpolationSerial() {
      return this._interpolationSerial;
   }

   public InterpolationSpatialTransformationChoiceComplexType getInterpolationSpatial() {
      return this._interpolationSpatial;
   }

   public LookupTransformationChoiceComplexType getLookup() {
      return this._lookup;
   }

   public MergeTransformationChoiceComplexType getMerge() {
      return this._merge;
   }

   public MoistureTransformationChoiceComplexType getMoisture() {
      return this._moisture;
   }

   public PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType getPerformanceIndicatorsLeadTimeAccuracy() {
      return this._performanceIndicatorsLeadTimeAccuracy;
   }

   public PrecipitationTransformationChoiceComplexType getPrecipitation() {
      return this._precipitation;
   }

   public ProfileTransformationChoiceComplexType getProfile() {
      return this._profile;
   }

   /**
    * Returns the Regressie-typed object stored by setRegression; there is no separate field under
    * the type's own name.
    */
   public RegressieTransformationChoiceComplexType getRegression() {
      return this._regression;
   }

   public ReviewTransformationChoiceComplexType getReview() {
      return this._review;
   }

   public RotationTransformationChoiceComplexType getRotation() {
      return this._rotation;
   }

   public SampleTransformationChoiceComplexType getSample() {
      return this._sample;
   }

   public SelectionTransformationChoiceComplexType getSelection() {
      return this._selection;
   }

   public StageDischargeTransformationChoiceComplexType getStageDischarge() {
      return this._stageDischarge;
   }

   /**
    * The getters run in alphabetical order of accessor name, which differs from the field order
    * above, for example for the statistics entries.
    */
   public StatisticsChildLocationsChoiceComplexType getStatisticsChildrenLocations() {
      return this._statisticsChildrenLocations;
   }

   public StatisticsEnsembleChoiceComplexType getStatisticsEnsemble() {
      return this._statisticsEnsemble;
   }

   public StatisticsPeriodicChoiceComplexType getStatisticsPeriodic() {
      return this._statisticsPeriodic;
   }

   public StatisticsRelatedLocationsChoiceComplexType getStatisticsRelatedLocations() {
      return this._statisticsRelatedLocations;
   }

   public StatisticsSameAttributeValueChoiceComplexType getStatisticsSameAttributeValue() {
      return this._statisticsSameAttributeValue;
   }

   public StatisticsSerialChoiceComplexType getStatisticsSerial() {
      return this._statisticsSerial;
   }

   public StatisticsSummaryChoiceComplexType getStatisticsSummary() {
      return this._statisticsSummary;
   }

   public StructureTransformationChoiceComplexType getStructure() {
      return this._structure;
   }

   public TimeShiftTransformationChoiceComplexType getTimeShift() {
      return this._timeShift;
   }

   public UserTransformationChoiceComplexType getUser() {
      return this._user;
   }

   public WaveTransformationChoiceComplexType getWave() {
      return this._wave;
   }

   /**
    * Turns the exception-based check in validate into a boolean. A ValidationException becomes
    * false. Any other exception thrown during validation is not caught and reaches the caller.
    */
   public boolean isValid() {
      try {
         // Returning true here depends on validate finishing without throwing; validate has no
         // return value of its own.
         this.validate();
         return true;
      } catch (ValidationException e) {
         // The exception and its message are dropped, so callers that need the reason for
         // rejection must call validate directly.
         return false;
      }
   }

   /**
    * Hands the object to Castor's static Marshaller, which writes it as XML text to out. The
    * ValidationException in the signature passes through from that call, so a rejected object can
    * fail here as well as in validate.
    */
   public void marshal(Writer out) throws MarshalException, ValidationException {
      Marshaller.marshal(this, out);
   }

   /**
    * Same as the Writer overload, but emits SAX events to handler instead of text. This suits a
    * caller that feeds a larger SAX pipeline; IOException is declared in addition.
    */
   public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   }

   /**
    * Like every setter here, it stores the reference as given, without copying or checking it.
    * Passing null clears this alternative and leaves every other field unchanged.
    */
   public void setAccumulation(AccumulationTransformationChoiceComplexType accumulation) {
      this._accumulation = accumulation;
   }

   public void setAdjust(AdjustTransformationChoiceComplexType adjust) {
      this._adjust = adjust;
   }

   public void setAggregation(AggregationTransformationChoiceComplexType aggregation) {
      this._aggregation = aggregation;
   }

   public void setAltitude(AltitudeTransformationChoiceComplexType altitude) {
      this._altitude = altitude;
   }

   public void setConditional(ConditionalTransformationChoiceComplexType conditional) {
      this._conditional = conditional;
   }

   public void setCustom(CustomTransformationChoiceComplexType custom) {
      this._custom = custom;
   }

   public void setDeaccumulation(DeAccumulationTransformationChoiceComplexType deaccumulation) {
      this._deaccumulation = deaccumulation;
   }

   public void setDisaggregation(DisaggregationTransformationChoiceComplexType disaggregation) {
      this._disaggregation = disaggregation;
   }

   public void setDischargeStage(DischargeStageTransformationChoiceComplexType dischargeStage) {
      this._dischargeStage = dischargeStage;
   }

   public void setEvents(EventsTransformationChoiceComplexType events) {
      this._events = events;
   }

   public void setFilter(FilterTransformationChoiceComplexType filter) {
      this._filter = filter;
   }

   public void setGeneration(GenerationChoiceComplexType generation) {
      this._generation = generation;
   }

   public void setGenerationEnsemble(GenerationEnsembleChoiceComplexType generationEnsemble) {
      this._generationEnsemble = generationEnsemble;
   }

   public void setGradient(GradientChoiceComplexType gradient) {
      this._gradient = gradient;
   }

   public void setInterpolationSerial(InterpolationSerialTransformationChoiceComplexType interpolationSerial) {
      this._interpolationSerial = interpolationSerial;
   }

   public void setInterpolationSpatial(InterpolationSpatialTransformationChoiceComplexType interpolationSpatial) {
      this._interpolationSpatial = interpolationSpatial;
   }

   public void setLookup(LookupTransformationChoiceComplexType lookup) {
      this._lookup = lookup;
   }

   public void setMerge(MergeTransformationChoiceComplexType merge) {
      this._merge = merge;
   }

   public void setMoisture(MoistureTransformationChoiceComplexType moisture) {
      this._moisture = moisture;
   }

   public void setPerformanceIndicatorsLeadTimeAccuracy(PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType performanceIndicatorsLeadTimeAccuracy) {
      this._performanceIndicatorsLeadTimeAccuracy = performanceIndicatorsLeadTimeAccuracy;
   }

   public void setPrecipitation(PrecipitationTransformationChoiceComplexType precipitation) {
      this._precipitation = precipitation;
   }

   public void setProfile(ProfileTransformationChoiceComplexType profile) {
      this._profile = profile;
   }

   /**
    * Takes the Regressie-typed object that getRegression later returns.
    */
   public void setRegression(RegressieTransformationChoiceComplexType regression) {
      this._regression = regression;
   }

   public void setReview(ReviewTransformationChoiceComplexType review) {
      this._review = review;
   }

   public void setRotation(RotationTransformationChoiceComplexType rotation) {
      this._rotation = rotation;
   }

   public void setSample(SampleTransformationChoiceComplexType sample) {
      this._sample = sample;
   }

   public void setSelection(SelectionTransformationChoiceComplexType selection) {
      this._selection = selection;
   }

   public void setStageDischarge(StageDischargeTransformationChoiceComplexType stageDischarge) {
      this._stageDischarge = stageDischarge;
   }

   /**
    * The parameter type uses ChildLocations while the property uses ChildrenLocations; both names
    * refer to the same single field.
    */
   public void setStatisticsChildrenLocations(StatisticsChildLocationsChoiceComplexType statisticsChildrenLocations) {
      this._statisticsChildrenLocations = statisticsChildrenLocations;
   }

   public void setStatisticsEnsemble(StatisticsEnsembleChoiceComplexType statisticsEnsemble) {
      this._statisticsEnsemble = statisticsEnsemble;
   }

   public void setStatisticsPeriodic(StatisticsPeriodicChoiceComplexType statisticsPeriodic) {
      this._statisticsPeriodic = statisticsPeriodic;
   }

   public void setStatisticsRelatedLocations(StatisticsRelatedLocationsChoiceComplexType statisticsRelatedLocations) {
      this._statisticsRelatedLocations = statisticsRelatedLocations;
   }

   public void setStatisticsSameAttributeValue(StatisticsSameAttributeValueChoiceComplexType statisticsSameAttributeValue) {
      this._statisticsSameAttributeValue = statisticsSameAttributeValue;
   }

   public void setStatisticsSerial(StatisticsSerialChoiceComplexType statisticsSerial) {
      this._statisticsSerial = statisticsSerial;
   }

   public void setStatisticsSummary(StatisticsSummaryChoiceComplexType statisticsSummary) {
      this._statisticsSummary = statisticsSummary;
   }

   public void setStructure(StructureTransformationChoiceComplexType structure) {
      this._structure = structure;
   }

   public void setTimeShift(TimeShiftTransformationChoiceComplexType timeShift) {
      this._timeShift = timeShift;
   }

   public void setUser(UserTransformationChoiceComplexType user) {
      this._user = user;
   }

   public void setWave(WaveTransformationChoiceComplexType wave) {
      this._wave = wave;
   }

   /**
    * Reads one XML document from reader and lets Castor build and fill a new instance through the
    * setters. The cast matches the class passed to Unmarshaller.unmarshal. Malformed or
    * non-matching input surfaces as MarshalException or ValidationException rather than as null.
    */
   public static FunctionChoiceGroup unmarshalFunctionChoiceGroup(Reader reader) throws MarshalException, ValidationException {
      return (FunctionChoiceGroup) Unmarshaller.unmarshal(FunctionChoiceGroup.class, reader);
   }

   /**
    * Builds a fresh Validator on each call, so no validation state is kept between calls. The
    * Validator checks this object and throws ValidationException when a rule fails; returning
    * normally means it passed, which isValid relies on.
    */
   public void validate() throws ValidationException {
      Validator validator = new Validator();
      validator.validate(this);
   }
}
