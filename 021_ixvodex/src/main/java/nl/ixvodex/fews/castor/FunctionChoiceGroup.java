package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * This element groups all the specific transformations into one element Class
 * FunctionChoiceGroup.
 *
 */
@SuppressWarnings("serial")
public class FunctionChoiceGroup implements java.io.Serializable {
    private AccumulationTransformationChoiceComplexType _accumulation;
    private CustomTransformationChoiceComplexType _custom;
    private DeAccumulationTransformationChoiceComplexType _deaccumulation;
    private EventsTransformationChoiceComplexType _events;
    private GenerationChoiceComplexType _generation;
    private GenerationEnsembleChoiceComplexType _generationEnsemble;
    private GradientChoiceComplexType _gradient;
    private MultipleLocationAttributesComplexType _multipleLocationAttributes;
    private PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType _performanceIndicatorsLeadTimeAccuracy;
    private RegressieTransformationChoiceComplexType _regression;
    private RotationTransformationChoiceComplexType _rotation;
    private StatisticsRelatedLocationsChoiceComplexType _statisticsRelatedLocations;
    private StatisticsSameAttributeValueChoiceComplexType _statisticsSameAttributeValue;
    private StatisticsValuePropertiesChoiceComplexType _statisticsValueProperties;
    private StatisticsVerticalLayersChoiceComplexType _statisticsVerticalLayers;
    private WaveTransformationChoiceComplexType _wave;


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _adjust.
	 */
	private nl.ixvodex.fews.castor.AdjustTransformationChoiceComplexType _adjust;

	/**
	 * Field _aggregation.
	 */
	private nl.ixvodex.fews.castor.AggregationTransformationChoiceComplexType _aggregation;

	/**
	 * Field _altitude.
	 */
	private nl.ixvodex.fews.castor.AltitudeTransformationChoiceComplexType _altitude;

	/**
	 * Field _conditional.
	 */
	private nl.ixvodex.fews.castor.ConditionalTransformationChoiceComplexType _conditional;

	/**
	 * Field _disaggregation.
	 */
	private nl.ixvodex.fews.castor.DisaggregationTransformationChoiceComplexType _disaggregation;

	/**
	 * Field _dischargeStage.
	 */
	private nl.ixvodex.fews.castor.DischargeStageTransformationChoiceComplexType _dischargeStage;

	/**
	 * Field _filter.
	 */
	private nl.ixvodex.fews.castor.FilterTransformationChoiceComplexType _filter;

	/**
	 * Field _interpolationSerial.
	 */
	private nl.ixvodex.fews.castor.InterpolationSerialTransformationChoiceComplexType _interpolationSerial;

	/**
	 * Field _interpolationSpatial.
	 */
	private nl.ixvodex.fews.castor.InterpolationSpatialTransformationChoiceComplexType _interpolationSpatial;

	/**
	 * Field _lookup.
	 */
	private nl.ixvodex.fews.castor.LookupTransformationChoiceComplexType _lookup;

	/**
	 * Field _merge.
	 */
	private nl.ixvodex.fews.castor.MergeTransformationChoiceComplexType _merge;

	/**
	 * Field _moisture.
	 */
	private nl.ixvodex.fews.castor.MoistureTransformationChoiceComplexType _moisture;

	/**
	 * Field _precipitation.
	 */
	private nl.ixvodex.fews.castor.PrecipitationTransformationChoiceComplexType _precipitation;

	/**
	 * Field _profile.
	 */
	private nl.ixvodex.fews.castor.ProfileTransformationChoiceComplexType _profile;

	/**
	 * Field _review.
	 */
	private nl.ixvodex.fews.castor.ReviewTransformationChoiceComplexType _review;

	/**
	 * Field _sample.
	 */
	private nl.ixvodex.fews.castor.SampleTransformationChoiceComplexType _sample;

	/**
	 * Field _selection.
	 */
	private nl.ixvodex.fews.castor.SelectionTransformationChoiceComplexType _selection;

	/**
	 * Field _stageDischarge.
	 */
	private nl.ixvodex.fews.castor.StageDischargeTransformationChoiceComplexType _stageDischarge;

	/**
	 * Field _statisticsChildrenLocations.
	 */
	private nl.ixvodex.fews.castor.StatisticsSingleTimeChoiceComplexType _statisticsChildrenLocations;

	/**
	 * Field _statisticsEnsemble.
	 */
	private nl.ixvodex.fews.castor.StatisticsSingleTimeChoiceComplexType _statisticsEnsemble;

	/**
	 * Field _statisticsPeriodic.
	 */
	private nl.ixvodex.fews.castor.StatisticsPeriodicChoiceComplexType _statisticsPeriodic;

	/**
	 * Field _statisticsSerial.
	 */
	private nl.ixvodex.fews.castor.StatisticsSerialChoiceComplexType _statisticsSerial;

	/**
	 * Field _statisticsSummary.
	 */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimeChoiceComplexType _statisticsSummary;

	/**
	 * Field _structure.
	 */
	private nl.ixvodex.fews.castor.StructureTransformationChoiceComplexType _structure;

	/**
	 * Field _timeShift.
	 */
	private nl.ixvodex.fews.castor.TimeShiftTransformationChoiceComplexType _timeShift;

	/**
	 * Field _user.
	 */
	private nl.ixvodex.fews.castor.UserTransformationChoiceComplexType _user;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public FunctionChoiceGroup() {
		// Every transformation field starts null, and each setter touches only its own field.
		// Nothing in this class keeps the fields mutually exclusive, so several transformations
		// can be set at once.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'adjust'.
	 *
	 * @return the value of field 'Adjust'.
	 */
	public nl.ixvodex.fews.castor.AdjustTransformationChoiceComplexType getAdjust() {
		return this._adjust;
	}

	/**
	 * Returns the value of field 'aggregation'.
	 *
	 * @return the value of field 'Aggregation'.
	 */
	public nl.ixvodex.fews.castor.AggregationTransformationChoiceComplexType getAggregation() {
		return this._aggregation;
	}

	/**
	 * Returns the value of field 'altitude'.
	 *
	 * @return the value of field 'Altitude'.
	 */
	public nl.ixvodex.fews.castor.AltitudeTransformationChoiceComplexType getAltitude() {
		return this._altitude;
	}

	/**
	 * Returns the value of field 'conditional'.
	 *
	 * @return the value of field 'Conditional'.
	 */
	public nl.ixvodex.fews.castor.ConditionalTransformationChoiceComplexType getConditional() {
		return this._conditional;
	}

	/**
	 * Returns the value of field 'disaggregation'.
	 *
	 * @return the value of field 'Disaggregation'.
	 */
	public nl.ixvodex.fews.castor.DisaggregationTransformationChoiceComplexType getDisaggregation() {
		return this._disaggregation;
	}

	/**
	 * Returns the value of field 'dischargeStage'.
	 *
	 * @return the value of field 'DischargeStage'.
	 */
	public nl.ixvodex.fews.castor.DischargeStageTransformationChoiceComplexType getDischargeStage() {
		return this._dischargeStage;
	}

	/**
	 * Returns the value of field 'filter'.
	 *
	 * @return the value of field 'Filter'.
	 */
	public nl.ixvodex.fews.castor.FilterTransformationChoiceComplexType getFilter() {
		return this._filter;
	}

	/**
	 * Returns the value of field 'interpolationSerial'.
	 *
	 * @return the value of field 'InterpolationSerial'.
	 */
	public nl.ixvodex.fews.castor.InterpolationSerialTransformationChoiceComplexType getInterpolationSerial() {
		return this._interpolationSerial;
	}

	/**
	 * Returns the value of field 'interpolationSpatial'.
	 *
	 * @return the value of field 'InterpolationSpatial'.
	 */
	public nl.ixvodex.fews.castor.InterpolationSpatialTransformationChoiceComplexType getInterpolationSpatial() {
		return this._interpolationSpatial;
	}

	/**
	 * Returns the value of field 'lookup'.
	 *
	 * @return the value of field 'Lookup'.
	 */
	public nl.ixvodex.fews.castor.LookupTransformationChoiceComplexType getLookup() {
		return this._lookup;
	}

	/**
	 * Returns the value of field 'merge'.
	 *
	 * @return the value of field 'Merge'.
	 */
	public nl.ixvodex.fews.castor.MergeTransformationChoiceComplexType getMerge() {
		return this._merge;
	}

	/**
	 * Returns the value of field 'moisture'.
	 *
	 * @return the value of field 'Moisture'.
	 */
	public nl.ixvodex.fews.castor.MoistureTransformationChoiceComplexType getMoisture() {
		return this._moisture;
	}

	/**
	 * Returns the value of field 'precipitation'.
	 *
	 * @return the value of field 'Precipitation'.
	 */
	public nl.ixvodex.fews.castor.PrecipitationTransformationChoiceComplexType getPrecipitation() {
		return this._precipitation;
	}

	/**
	 * Returns the value of field 'profile'.
	 *
	 * @return the value of field 'Profile'.
	 */
	public nl.ixvodex.fews.castor.ProfileTransformationChoiceComplexType getProfile() {
		return this._profile;
	}

	/**
	 * Returns the value of field 'review'.
	 *
	 * @return the value of field 'Review'.
	 */
	public nl.ixvodex.fews.castor.ReviewTransformationChoiceComplexType getReview() {
		return this._review;
	}

	/**
	 * Returns the value of field 'sample'.
	 *
	 * @return the value of field 'Sample'.
	 */
	public nl.ixvodex.fews.castor.SampleTransformationChoiceComplexType getSample() {
		return this._sample;
	}

	/**
	 * Returns the value of field 'selection'.
	 *
	 * @return the value of field 'Selection'.
	 */
	public nl.ixvodex.fews.castor.SelectionTransformationChoiceComplexType getSelection() {
		return this._selection;
	}

	/**
	 * Returns the value of field 'stageDischarge'.
	 *
	 * @return the value of field 'StageDischarge'.
	 */
	public nl.ixvodex.fews.castor.StageDischargeTransformationChoiceComplexType getStageDischarge() {
		return this._stageDischarge;
	}

	/**
	 * Returns the value of field 'statisticsChildrenLocations'.
	 *
	 * @return the value of field 'StatisticsChildrenLocations'.
	 */
	public nl.ixvodex.fews.castor.StatisticsSingleTimeChoiceComplexType getStatisticsChildrenLocations() {
		// This field shares its type with statisticsEnsemble. Only the field it sits in tells the
		// two apart when marshalled.
		return this._statisticsChildrenLocations;
	}

	/**
	 * Returns the value of field 'statisticsEnsemble'.
	 *
	 * @return the value of field 'StatisticsEnsemble'.
	 */
	public nl.ixvodex.fews.castor.StatisticsSingleTimeChoiceComplexType getStatisticsEnsemble() {
		// This field has the same type as statisticsChildrenLocations, so one instance can be
		// placed in both fields.
		return this._statisticsEnsemble;
	}

	/**
	 * Returns the value of field 'statisticsPeriodic'.
	 *
	 * @return the value of field 'StatisticsPeriodic'.
	 */
	public nl.ixvodex.fews.castor.StatisticsPeriodicChoiceComplexType getStatisticsPeriodic() {
		return this._statisticsPeriodic;
	}

	/**
	 * Returns the value of field 'statisticsSerial'.
	 *
	 * @return the value of field 'StatisticsSerial'.
	 */
	public nl.ixvodex.fews.castor.StatisticsSerialChoiceComplexType getStatisticsSerial() {
		return this._statisticsSerial;
	}

	/**
	 * Returns the value of field 'statisticsSummary'.
	 *
	 * @return the value of field 'StatisticsSummary'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimeChoiceComplexType getStatisticsSummary() {
		// Unlike the other statistics fields, this one uses the multiple-time type.
		return this._statisticsSummary;
	}

	/**
	 * Returns the value of field 'structure'.
	 *
	 * @return the value of field 'Structure'.
	 */
	public nl.ixvodex.fews.castor.StructureTransformationChoiceComplexType getStructure() {
		return this._structure;
	}

	/**
	 * Returns the value of field 'timeShift'.
	 *
	 * @return the value of field 'TimeShift'.
	 */
	public nl.ixvodex.fews.castor.TimeShiftTransformationChoiceComplexType getTimeShift() {
		return this._timeShift;
	}

	/**
	 * Returns the value of field 'user'.
	 *
	 * @return the value of field 'User'.
	 */
	public nl.ixvodex.fews.castor.UserTransformationChoiceComplexType getUser() {
		return this._user;
	}

	/**
	 * Method isValid.
	 *
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only a ValidationException becomes false. Other runtime failures from validate() still
		// propagate.
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 *
	 * @param out
	 */
	public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
		// Every non-null field is written as its own child element, and null fields produce no
		// element.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 *
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException,
			ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'adjust'.
	 *
	 * @param adjust
	 *            the value of field 'adjust'.
	 */
	public void setAdjust(final nl.ixvodex.fews.castor.AdjustTransformationChoiceComplexType adjust) {
		// Passing null removes this transformation from the group. The same applies to every
		// setter below.
		this._adjust = adjust;
	}

	/**
	 * Sets the value of field 'aggregation'.
	 *
	 * @param aggregation
	 *            the value of field 'aggregation'.
	 */
	public void setAggregation(final nl.ixvodex.fews.castor.AggregationTransformationChoiceComplexType aggregation) {
		this._aggregation = aggregation;
	}

	/**
	 * Sets the value of field 'altitude'.
	 *
	 * @param altitude
	 *            the value of field 'altitude'.
	 */
	public void setAltitude(final nl.ixvodex.fews.castor.AltitudeTransformationChoiceComplexType altitude) {
		this._altitude = altitude;
	}

	/**
	 * Sets the value of field 'conditional'.
	 *
	 * @param conditional
	 *            the value of field 'conditional'.
	 */
	public void setConditional(final nl.ixvodex.fews.castor.ConditionalTransformationChoiceComplexType conditional) {
		this._conditional = conditional;
	}

	/**
	 * Sets the value of field 'disaggregation'.
	 *
	 * @param disaggregation
	 *            the value of field 'disaggregation'.
	 */
	public void setDisaggregation(
			final nl.ixvodex.fews.castor.DisaggregationTransformationChoiceComplexType disaggregation) {
		this._disaggregation = disaggregation;
	}

	/**
	 * Sets the value of field 'dischargeStage'.
	 *
	 * @param dischargeStage
	 *            the value of field 'dischargeStage'.
	 */
	public void setDischargeStage(
			final nl.ixvodex.fews.castor.DischargeStageTransformationChoiceComplexType dischargeStage) {
		this._dischargeStage = dischargeStage;
	}

	/**
	 * Sets the value of field 'filter'.
	 *
	 * @param filter
	 *            the value of field 'filter'.
	 */
	public void setFilter(final nl.ixvodex.fews.castor.FilterTransformationChoiceComplexType filter) {
		this._filter = filter;
	}

	/**
	 * Sets the value of field 'interpolationSerial'.
	 *
	 * @param interpolationSerial
	 *            the value of field 'interpolationSerial'.
	 */
	public void setInterpolationSerial(
			final nl.ixvodex.fews.castor.InterpolationSerialTransformationChoiceComplexType interpolationSerial) {
		this._interpolationSerial = interpolationSerial;
	}

	/**
	 * Sets the value of field 'interpolationSpatial'.
	 *
	 * @param interpolationSpatial
	 *            the value of field 'interpolationSpatial'.
	 */
	public void setInterpolationSpatial(
			final nl.ixvodex.fews.castor.InterpolationSpatialTransformationChoiceComplexType interpolationSpatial) {
		this._interpolationSpatial = interpolationSpatial;
	}

	/**
	 * Sets the value of field 'lookup'.
	 *
	 * @param lookup
	 *            the value of field 'lookup'.
	 */
	public void setLookup(final nl.ixvodex.fews.castor.LookupTransformationChoiceComplexType lookup) {
		this._lookup = lookup;
	}

	/**
	 * Sets the value of field 'merge'.
	 *
	 * @param merge
	 *            the value of field 'merge'.
	 */
	public void setMerge(final nl.ixvodex.fews.castor.MergeTransformationChoiceComplexType merge) {
		this._merge = merge;
	}

	/**
	 * Sets the value of field 'moisture'.
	 *
	 * @param moisture
	 *            the value of field 'moisture'.
	 */
	public void setMoisture(final nl.ixvodex.fews.castor.MoistureTransformationChoiceComplexType moisture) {
		this._moisture = moisture;
	}

	/**
	 * Sets the value of field 'precipitation'.
	 *
	 * @param precipitation
	 *            the value of field 'precipitation'.
	 */
	public void setPrecipitation(final nl.ixvodex.fews.castor.PrecipitationTransformationChoiceComplexType precipitation) {
		this._precipitation = precipitation;
	}

	/**
	 * Sets the value of field 'profile'.
	 *
	 * @param profile
	 *            the value of field 'profile'.
	 */
	public void setProfile(final nl.ixvodex.fews.castor.ProfileTransformationChoiceComplexType profile) {
		this._profile = profile;
	}

	/**
	 * Sets the value of field 'review'.
	 *
	 * @param review
	 *            the value of field 'review'.
	 */
	public void setReview(final nl.ixvodex.fews.castor.ReviewTransformationChoiceComplexType review) {
		this._review = review;
	}

	/**
	 * Sets the value of field 'sample'.
	 *
	 * @param sample
	 *            the value of field 'sample'.
	 */
	public void setSample(final nl.ixvodex.fews.castor.SampleTransformationChoiceComplexType sample) {
		this._sample = sample;
	}

	/**
	 * Sets the value of field 'selection'.
	 *
	 * @param selection
	 *            the value of field 'selection'.
	 */
	public void setSelection(final nl.ixvodex.fews.castor.SelectionTransformationChoiceComplexType selection) {
		this._selection = selection;
	}

	/**
	 * Sets the value of field 'stageDischarge'.
	 *
	 * @param stageDischarge
	 *            the value of field 'stageDischarge'.
	 */
	public void setStageDischarge(
			final nl.ixvodex.fews.castor.StageDischargeTransformationChoiceComplexType stageDischarge) {
		this._stageDischarge = stageDischarge;
	}

	/**
	 * Sets the value of field 'statisticsChildrenLocations'.
	 *
	 * @param statisticsChildrenLocations
	 *            the value of field 'statisticsChildrenLocations'.
	 */
	public void setStatisticsChildrenLocations(
			final nl.ixvodex.fews.castor.StatisticsSingleTimeChoiceComplexType statisticsChildrenLocations) {
		// The same instance may also be set through setStatisticsEnsemble, because the types
		// match.
		this._statisticsChildrenLocations = statisticsChildrenLocations;
	}

	/**
	 * Sets the value of field 'statisticsEnsemble'.
	 *
	 * @param statisticsEnsemble
	 *            the value of field 'statisticsEnsemble'.
	 */
	public void setStatisticsEnsemble(
			final nl.ixvodex.fews.castor.StatisticsSingleTimeChoiceComplexType statisticsEnsemble) {
		this._statisticsEnsemble = statisticsEnsemble;
	}

	/**
	 * Sets the value of field 'statisticsPeriodic'.
	 *
	 * @param statisticsPeriodic
	 *            the value of field 'statisticsPeriodic'.
	 */
	public void setStatisticsPeriodic(
			final nl.ixvodex.fews.castor.StatisticsPeriodicChoiceComplexType statisticsPeriodic) {
		this._statisticsPeriodic = statisticsPeriodic;
	}

	/**
	 * Sets the value of field 'statisticsSerial'.
	 *
	 * @param statisticsSerial
	 *            the value of field 'statisticsSerial'.
	 */
	public void setStatisticsSerial(
			final nl.ixvodex.fews.castor.StatisticsSerialChoiceComplexType statisticsSerial) {
		this._statisticsSerial = statisticsSerial;
	}

	/**
	 * Sets the value of field 'statisticsSummary'.
	 *
	 * @param statisticsSummary
	 *            the value of field 'statisticsSummary'.
	 */
	public void setStatisticsSummary(
			final nl.ixvodex.fews.castor.StatisticsMultipleTimeChoiceComplexType statisticsSummary) {
		this._statisticsSummary = statisticsSummary;
	}

	/**
	 * Sets the value of field 'structure'.
	 *
	 * @param structure
	 *            the value of field 'structure'.
	 */
	public void setStructure(final nl.ixvodex.fews.castor.StructureTransformationChoiceComplexType structure) {
		this._structure = structure;
	}

	/**
	 * Sets the value of field 'timeShift'.
	 *
	 * @param timeShift
	 *            the value of field 'timeShift'.
	 */
	public void setTimeShift(final nl.ixvodex.fews.castor.TimeShiftTransformationChoiceComplexType timeShift) {
		this._timeShift = timeShift;
	}

	/**
	 * Sets the value of field 'user'.
	 *
	 * @param user
	 *            the value of field 'user'.
	 */
	public void setUser(final nl.ixvodex.fews.castor.UserTransformationChoiceComplexType user) {
		this._user = user;
	}

	/**
	 * Method unmarshalFunctionChoiceGroup.
	 * 
	 * @param reader
	 * @return the unmarshaled FunctionChoiceGroup
	 */
	public static nl.ixvodex.fews.castor.FunctionChoiceGroup unmarshalFunctionChoiceGroup(
			final java.io.Reader reader) throws MarshalException, ValidationException {
		// The cast holds because the unmarshaller is asked for this exact class.
		return (nl.ixvodex.fews.castor.FunctionChoiceGroup) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.FunctionChoiceGroup.class, reader);
	}

	/**
	 * Method validate.
	 */
	public void validate() throws ValidationException {
		// A new Validator is made on each call, so no validation state carries over between calls.
		final Validator validator = new Validator();
		validator.validate(this);
	}

    /**
     * Returns the stored reference itself, not a copy, so changes to the returned object show up
     * in this group.
     */
    public AccumulationTransformationChoiceComplexType getAccumulation() {
        return this._accumulation;
    }


    public CustomTransformationChoiceComplexType getCustom() {
        return this._custom;
    }


    public DeAccumulationTransformationChoiceComplexType getDeaccumulation() {
        return this._deaccumulation;
    }


    public EventsTransformationChoiceComplexType getEvents() {
        return this._events;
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


    public MultipleLocationAttributesComplexType getMultipleLocationAttributes() {
        return this._multipleLocationAttributes;
    }


    public PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType getPerformanceIndicatorsLeadTimeAccuracy() {
        return this._performanceIndicatorsLeadTimeAccuracy;
    }

    /**
     * Returns the member stored under the regression name. Its type keeps the name
     * RegressieTransformationChoiceComplexType.
     */
    public RegressieTransformationChoiceComplexType getRegression() {
        return this._regression;
    }


    public RotationTransformationChoiceComplexType getRotation() {
        return this._rotation;
    }


    public StatisticsRelatedLocationsChoiceComplexType getStatisticsRelatedLocations() {
        return this._statisticsRelatedLocations;
    }


    public StatisticsSameAttributeValueChoiceComplexType getStatisticsSameAttributeValue() {
        return this._statisticsSameAttributeValue;
    }


    public StatisticsValuePropertiesChoiceComplexType getStatisticsValueProperties() {
        return this._statisticsValueProperties;
    }


    public StatisticsVerticalLayersChoiceComplexType getStatisticsVerticalLayers() {
        return this._statisticsVerticalLayers;
    }


    public WaveTransformationChoiceComplexType getWave() {
        return this._wave;
    }

    /**
     * Stores the reference as given. Passing null removes the element from later marshalled
     * output.
     */
    public void setAccumulation(AccumulationTransformationChoiceComplexType _accumulation) {
        this._accumulation = _accumulation;
    }


    public void setCustom(CustomTransformationChoiceComplexType _custom) {
        this._custom = _custom;
    }


    public void setDeaccumulation(DeAccumulationTransformationChoiceComplexType _deaccumulation) {
        this._deaccumulation = _deaccumulation;
    }


    public void setEvents(EventsTransformationChoiceComplexType _events) {
        this._events = _events;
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


    public void setMultipleLocationAttributes(MultipleLocationAttributesComplexType _multipleLocationAttributes) {
        this._multipleLocationAttributes = _multipleLocationAttributes;
    }


    public void setPerformanceIndicatorsLeadTimeAccuracy(PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType _performanceIndicatorsLeadTimeAccuracy) {
        this._performanceIndicatorsLeadTimeAccuracy = _performanceIndicatorsLeadTimeAccuracy;
    }

    /**
     * Takes the RegressieTransformationChoiceComplexType that is exposed under the regression
     * name.
     */
    public void setRegression(RegressieTransformationChoiceComplexType _regression) {
        this._regression = _regression;
    }


    public void setRotation(RotationTransformationChoiceComplexType _rotation) {
        this._rotation = _rotation;
    }


    public void setStatisticsRelatedLocations(StatisticsRelatedLocationsChoiceComplexType _statisticsRelatedLocations) {
        this._statisticsRelatedLocations = _statisticsRelatedLocations;
    }


    public void setStatisticsSameAttributeValue(StatisticsSameAttributeValueChoiceComplexType _statisticsSameAttributeValue) {
        this._statisticsSameAttributeValue = _statisticsSameAttributeValue;
    }


    public void setStatisticsValueProperties(StatisticsValuePropertiesChoiceComplexType _statisticsValueProperties) {
        this._statisticsValueProperties = _statisticsValueProperties;
    }


    public void setStatisticsVerticalLayers(StatisticsVerticalLayersChoiceComplexType _statisticsVerticalLayers) {
        this._statisticsVerticalLayers = _statisticsVerticalLayers;
    }


    public void setWave(WaveTransformationChoiceComplexType _wave) {
        this._wave = _wave;
    }

}
