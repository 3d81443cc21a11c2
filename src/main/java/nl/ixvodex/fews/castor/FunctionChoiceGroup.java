/*
 * Holds one optional reference for each transformation or statistics function kind, in a single
 * group object that Castor can write to XML and read back. Each field is reached only through its
 * own getter and setter. Setting one field leaves every other field as it was, so this class
 * enforces no rule that just one kind is filled. The marshal methods write the current values
 * through Castor's Marshaller, and unmarshalFunctionChoiceGroup builds a new instance from a
 * Reader. validate and isValid check the object through Castor's Validator, which works from the
 * class descriptor rather than from code in this class.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;

import org.xml.sax.ContentHandler;

/**
 * Serializable, so a filled group can also travel by Java serialization. A null field means that
 * function kind is absent from the group; a non-null field holds the settings object for that
 * kind.
 */
public class FunctionChoiceGroup implements java.io.Serializable {
    /**
     * All 43 fields start null and change only through their setters or through Castor filling
     * them while unmarshalling.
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
    private MultipleLocationAttributesComplexType _multipleLocationAttributes;
    private PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType _performanceIndicatorsLeadTimeAccuracy;
    private PrecipitationTransformationChoiceComplexType _precipitation;
    private ProfileTransformationChoiceComplexType _profile;
    /**
     * The field and its accessors are called regression, but the type is
     * RegressieTransformationChoiceComplexType, so a search for either name alone misses the
     * other.
     */
    private RegressieTransformationChoiceComplexType _regression;
    private ReviewTransformationChoiceComplexType _review;
    private RotationTransformationChoiceComplexType _rotation;
    private SampleTransformationChoiceComplexType _sample;
    private SelectionTransformationChoiceComplexType _selection;
    private StageDischargeTransformationChoiceComplexType _stageDischarge;
    private StatisticsSameAttributeValueChoiceComplexType _statisticsSameAttributeValue;
    /**
     * The field and its accessors say ChildrenLocations, while the type says ChildLocations; keep
     * both spellings when adding code that refers to them.
     */
    private StatisticsChildLocationsChoiceComplexType _statisticsChildrenLocations;
    private StatisticsRelatedLocationsChoiceComplexType _statisticsRelatedLocations;
    private StatisticsValuePropertiesChoiceComplexType _statisticsValueProperties;
    private StatisticsEnsembleChoiceComplexType _statisticsEnsemble;
    private StatisticsPeriodicChoiceComplexType _statisticsPeriodic;
    private StatisticsSerialChoiceComplexType _statisticsSerial;
    private StatisticsSummaryChoiceComplexType _statisticsSummary;
    private StatisticsVerticalLayersChoiceComplexType _statisticsVerticalLayers;
    private StructureTransformationChoiceComplexType _structure;
    private TimeShiftTransformationChoiceComplexType _timeShift;
    private UserTransformationChoiceComplexType _user;
    private WaveTransformationChoiceComplexType _wave;
    /**
     * Declared last, and its getter and setter sit at the end of the class after setWave, not
     * among the other statistics accessors.
     */
    private StatisticsMultipleTimeChoiceComplexType _statisticsMultipleTime;

    /**
     * Leaves every field null. A public no-argument constructor lets Castor's Unmarshaller create
     * the instance before it calls the setters.
     */
    public FunctionChoiceGroup() {
        super();
    }

    /**
     * Every getter returns the stored reference itself, not a copy, so changes a caller makes to
     * the returned object show up in this group; null means the value was never set or was
     * cleared.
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

    public MultipleLocationAttributesComplexType getMultipleLocationAttributes() {
        return this._multipleLocationAttributes;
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
     * Returns the value stored by setStatisticsChildrenLocations, whose type is
     * StatisticsChildLocationsChoiceComplexType.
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

    public StatisticsValuePropertiesChoiceComplexType getStatisticsValueProperties() {
        return this._statisticsValueProperties;
    }

    public StatisticsVerticalLayersChoiceComplexType getStatisticsVerticalLayers() {
        return this._statisticsVerticalLayers;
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
     * Runs validate and turns a ValidationException into false. Only that exception is caught, so
     * any other runtime exception from the validator still reaches the caller. For example, a
     * group that breaks a descriptor rule gives false here, while calling validate directly would
     * throw.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Delegates to Castor's static Marshaller.marshal, which writes this object and its non-null
     * children as XML to the given Writer. ValidationException is declared because a failed check
     * while writing is passed on to the caller.
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Same output as the Writer version, but delivered as SAX events to the handler, so the XML
     * can feed another SAX consumer without being turned into text first.
     */
    public void marshal(ContentHandler handler) throws IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Every setter stores the given reference as is, with no copy and no check. Passing null
     * clears that function kind, and no other field is changed or cleared.
     */
    public void setAccumulation(AccumulationTransformationChoiceComplexType _accumulation) {
        this._accumulation = _accumulation;
    }

    public void setAdjust(AdjustTransformationChoiceComplexType _adjust) {
        this._adjust = _adjust;
    }

    public void setAggregation(AggregationTransformationChoiceComplexType _aggregation) {
        this._aggregation = _aggregation;
    }

    public void setAltitude(AltitudeTransformationChoiceComplexType _altitude) {
        this._altitude = _altitude;
    }

    public void setConditional(ConditionalTransformationChoiceComplexType _conditional) {
        this._conditional = _conditional;
    }

    public void setCustom(CustomTransformationChoiceComplexType _custom) {
        this._custom = _custom;
    }

    public void setDeaccumulation(DeAccumulationTransformationChoiceComplexType _deaccumulation) {
        this._deaccumulation = _deaccumulation;
    }

    public void setDisaggregation(DisaggregationTransformationChoiceComplexType _disaggregation) {
        this._disaggregation = _disaggregation;
    }

    public void setDischargeStage(DischargeStageTransformationChoiceComplexType _dischargeStage) {
        this._dischargeStage = _dischargeStage;
    }

    public void setEvents(EventsTransformationChoiceComplexType _events) {
        this._events = _events;
    }

    public void setFilter(FilterTransformationChoiceComplexType _filter) {
        this._filter = _filter;
    }

    public void setGeneration(GenerationChoiceComplexType _generation) {
        this._generation = _generation;
    }

    public void setGenerationEnsemble(GenerationEnsembleChoiceComplexType _generationEnsemble) {
        this._generationEnsemble = _generationEnsemble;
    }

    public void setGradient(GradientChoiceComplexType _gradient) {
        this._gradient = _gradient;
    }

    public void setInterpolationSerial(InterpolationSerialTransformationChoiceComplexType _interpolationSerial) {
        this._interpolationSerial = _interpolationSerial;
    }

    public void setInterpolationSpatial(InterpolationSpatialTransformationChoiceComplexType _interpolationSpatial) {
        this._interpolationSpatial = _interpolationSpatial;
    }

    public void setLookup(LookupTransformationChoiceComplexType _lookup) {
        this._lookup = _lookup;
    }

    public void setMerge(MergeTransformationChoiceComplexType _merge) {
        this._merge = _merge;
    }

    public void setMoisture(MoistureTransformationChoiceComplexType _moisture) {
        this._moisture = _moisture;
    }

    public void setMultipleLocationAttributes(MultipleLocationAttributesComplexType _multipleLocationAttributes) {
        this._multipleLocationAttributes = _multipleLocationAttributes;
    }

    public void setPerformanceIndicatorsLeadTimeAccuracy(PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType _performanceIndicatorsLeadTimeAccuracy) {
        this._performanceIndicatorsLeadTimeAccuracy = _performanceIndicatorsLeadTimeAccuracy;
    }

    public void setPrecipitation(PrecipitationTransformationChoiceComplexType _precipitation) {
        this._precipitation = _precipitation;
    }

    public void setProfile(ProfileTransformationChoiceComplexType _profile) {
        this._profile = _profile;
    }

    /**
     * Takes a RegressieTransformationChoiceComplexType even though the method is named for
     * regression.
     */
    public void setRegression(RegressieTransformationChoiceComplexType _regression) {
        this._regression = _regression;
    }

    public void setReview(ReviewTransformationChoiceComplexType _review) {
        this._review = _review;
    }

    public void setRotation(RotationTransformationChoiceComplexType _rotation) {
        this._rotation = _rotation;
    }

    public void setSample(SampleTransformationChoiceComplexType _sample) {
        this._sample = _sample;
    }

    public void setSelection(SelectionTransformationChoiceComplexType _selection) {
        this._selection = _selection;
    }

    public void setStageDischarge(StageDischargeTransformationChoiceComplexType _stageDischarge) {
        this._stageDischarge = _stageDischarge;
    }

    /**
     * Stores into _statisticsChildrenLocations; note that the parameter type says ChildLocations.
     */
    public void setStatisticsChildrenLocations(StatisticsChildLocationsChoiceComplexType _statisticsChildrenLocations) {
        this._statisticsChildrenLocations = _statisticsChildrenLocations;
    }

    public void setStatisticsEnsemble(StatisticsEnsembleChoiceComplexType _statisticsEnsemble) {
        this._statisticsEnsemble = _statisticsEnsemble;
    }

    public void setStatisticsPeriodic(StatisticsPeriodicChoiceComplexType _statisticsPeriodic) {
        this._statisticsPeriodic = _statisticsPeriodic;
    }

    public void setStatisticsRelatedLocations(StatisticsRelatedLocationsChoiceComplexType _statisticsRelatedLocations) {
        this._statisticsRelatedLocations = _statisticsRelatedLocations;
    }

    public void setStatisticsSameAttributeValue(StatisticsSameAttributeValueChoiceComplexType _statisticsSameAttributeValue) {
        this._statisticsSameAttributeValue = _statisticsSameAttributeValue;
    }

    public void setStatisticsSerial(StatisticsSerialChoiceComplexType _statisticsSerial) {
        this._statisticsSerial = _statisticsSerial;
    }

    public void setStatisticsSummary(StatisticsSummaryChoiceComplexType _statisticsSummary) {
        this._statisticsSummary = _statisticsSummary;
    }

    public void setStatisticsValueProperties(StatisticsValuePropertiesChoiceComplexType _statisticsValueProperties) {
        this._statisticsValueProperties = _statisticsValueProperties;
    }

    public void setStatisticsVerticalLayers(StatisticsVerticalLayersChoiceComplexType _statisticsVerticalLayers) {
        this._statisticsVerticalLayers = _statisticsVerticalLayers;
    }

    public void setStructure(StructureTransformationChoiceComplexType _structure) {
        this._structure = _structure;
    }

    public void setTimeShift(TimeShiftTransformationChoiceComplexType _timeShift) {
        this._timeShift = _timeShift;
    }

    public void setUser(UserTransformationChoiceComplexType _user) {
        this._user = _user;
    }

    public void setWave(WaveTransformationChoiceComplexType _wave) {
        this._wave = _wave;
    }

    /**
     * Returns null until setStatisticsMultipleTime has stored a value.
     */
    public StatisticsMultipleTimeChoiceComplexType getStatisticsMultipleTime() {
        return this._statisticsMultipleTime;
    }

    /**
     * Like the other setters, this does not reset any other field, so this value and another kind
     * can both be present at once.
     */
    public void setStatisticsMultipleTime(StatisticsMultipleTimeChoiceComplexType _statisticsMultipleTime) {
        this._statisticsMultipleTime = _statisticsMultipleTime;
    }

    /**
     * Castor's Unmarshaller reads XML from the reader, creates a FunctionChoiceGroup through the
     * no-argument constructor and fills its fields. The result is cast to this class before it is
     * returned. Errors in the XML or in the mapping come back as MarshalException or
     * ValidationException.
     */
    public static nl.ixvodex.fews.castor.FunctionChoiceGroup unmarshalFunctionChoiceGroup(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.FunctionChoiceGroup) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FunctionChoiceGroup.class, reader);
    }

    /**
     * A new Validator is built on each call, so nothing is kept between calls. The rules it
     * applies come from the descriptor Castor finds for this class, not from code here.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
