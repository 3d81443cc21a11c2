/*
 * Holds the settings of a flood scenario XML export: a file name, several attribute identifiers, a
 * template, a background map, a catchment viewport, two time-step counts and an ordered list of
 * scenario sequences. Every scalar and object field is a plain getter/setter pair that starts as
 * null. The two int counts also carry a presence flag, so a caller can tell an explicit zero from
 * a value never supplied. Scenarios build up through the add methods and come back as an array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FloodScenarioXmlComplexType.
 * 
 * Bound through FloodScenarioXmlComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class FloodScenarioXmlComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _fileName.
     */
    private java.lang.String _fileName;

    /**
     * Field _catchmentLocationAttribute.
     */
    private java.lang.String _catchmentLocationAttribute;

    /**
     * Field _catchmentLocationNameAttribute.
     */
    private java.lang.String _catchmentLocationNameAttribute;

    /**
     * Field _catchmentSortingAttributeId.
     */
    private java.lang.String _catchmentSortingAttributeId;

    /**
     * Field _timeStepsAggregation.
     */
    private int _timeStepsAggregation;

    /**
     * keeps track of state for field: _timeStepsAggregation
     */
    private boolean _has_timeStepsAggregation;

    /**
     * Field _timeStepsInForecast.
     */
    private int _timeStepsInForecast;

    /**
     * keeps track of state for field: _timeStepsInForecast
     */
    private boolean _has_timeStepsInForecast;

    /**
     * Field _locationIdAttribute.
     */
    private java.lang.String _locationIdAttribute;

    /**
     * Field _externalLocationIdAttribute.
     */
    private java.lang.String _externalLocationIdAttribute;

    /**
     * Field _floodScenarioXmlTemplate.
     */
    private java.lang.String _floodScenarioXmlTemplate;

    /**
     * Field _backgroundMap.
     */
    private FloodPeriodBackgroundMapComplexType _backgroundMap;

    /**
     * Field _catchmentViewportAttribute.
     */
    private CatchmentViewportAttributeComplexType _catchmentViewportAttribute;

    /**
     * Field _scenariosList.
     */
    private java.util.ArrayList _scenariosList;


      //----------------/
     //- Constructors -/
    //----------------/

    public FloodScenarioXmlComplexType() {
        super();
        // The list is created here rather than lazily, so the add methods and getScenarios never
        // meet a null list; with nothing added, getScenarios returns a zero-length array.
        this._scenariosList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addScenarios(final FloodScenarioSequenceXmlComplexType vScenarios) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end and keeps document order; ArrayList accepts duplicates and null, so
        // both are stored as given.
        this._scenariosList.add(vScenarios);
    }

    public void addScenarios(final int index, final FloodScenarioSequenceXmlComplexType vScenarios) throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element now at index and shifts the later ones along. The index must
        // lie in 0..size: with two scenarios stored, index 2 appends, while index 3 makes
        // ArrayList throw IndexOutOfBoundsException.
        this._scenariosList.add(index, vScenarios);
    }

    public FloodPeriodBackgroundMapComplexType getBackgroundMap() {
        return this._backgroundMap;
    }

    public java.lang.String getCatchmentLocationAttribute() {
        return this._catchmentLocationAttribute;
    }

    public java.lang.String getCatchmentLocationNameAttribute() {
        return this._catchmentLocationNameAttribute;
    }

    public java.lang.String getCatchmentSortingAttributeId() {
        return this._catchmentSortingAttributeId;
    }

    public CatchmentViewportAttributeComplexType getCatchmentViewportAttribute() {
        return this._catchmentViewportAttribute;
    }

    public java.lang.String getExternalLocationIdAttribute() {
        return this._externalLocationIdAttribute;
    }

    public java.lang.String getFileName() {
        return this._fileName;
    }

    public java.lang.String getFloodScenarioXmlTemplate() {
        return this._floodScenarioXmlTemplate;
    }

    public java.lang.String getLocationIdAttribute() {
        return this._locationIdAttribute;
    }

    public FloodScenarioSequenceXmlComplexType[] getScenarios() {
        FloodScenarioSequenceXmlComplexType[] array = new FloodScenarioSequenceXmlComplexType[0];
        // The zero-length typed array tells toArray the element type, and toArray then allocates a
        // new array of the right length. Changing the returned array leaves the list alone, though
        // its elements are the same objects as those in the list.
        return (FloodScenarioSequenceXmlComplexType[]) this._scenariosList.toArray(array);
    }

    public int getTimeStepsAggregation() {
        // Returns 0 while the value was never set, the same as an explicit 0;
        // hasTimeStepsAggregation is what separates the two cases.
        return this._timeStepsAggregation;
    }

    public int getTimeStepsInForecast() {
        return this._timeStepsInForecast;
    }

    public boolean hasTimeStepsAggregation() {
        // Becomes true only through setTimeStepsAggregation; no method here resets it to false.
        return this._has_timeStepsAggregation;
    }

    public boolean hasTimeStepsInForecast() {
        return this._has_timeStepsInForecast;
    }

    public void setBackgroundMap(final FloodPeriodBackgroundMapComplexType backgroundMap) {
        this._backgroundMap = backgroundMap;
    }

    public void setCatchmentLocationAttribute(final java.lang.String catchmentLocationAttribute) {
        this._catchmentLocationAttribute = catchmentLocationAttribute;
    }

    public void setCatchmentLocationNameAttribute(final java.lang.String catchmentLocationNameAttribute) {
        this._catchmentLocationNameAttribute = catchmentLocationNameAttribute;
    }

    public void setCatchmentSortingAttributeId(final java.lang.String catchmentSortingAttributeId) {
        this._catchmentSortingAttributeId = catchmentSortingAttributeId;
    }

    public void setCatchmentViewportAttribute(final CatchmentViewportAttributeComplexType catchmentViewportAttribute) {
        this._catchmentViewportAttribute = catchmentViewportAttribute;
    }

    public void setExternalLocationIdAttribute(final java.lang.String externalLocationIdAttribute) {
        this._externalLocationIdAttribute = externalLocationIdAttribute;
    }

    public void setFileName(final java.lang.String fileName) {
        this._fileName = fileName;
    }

    public void setFloodScenarioXmlTemplate(final java.lang.String floodScenarioXmlTemplate) {
        this._floodScenarioXmlTemplate = floodScenarioXmlTemplate;
    }

    public void setLocationIdAttribute(final java.lang.String locationIdAttribute) {
        this._locationIdAttribute = locationIdAttribute;
    }

    public void setTimeStepsAggregation(final int timeStepsAggregation) {
        this._timeStepsAggregation = timeStepsAggregation;
        // Raising the flag with the value lets setTimeStepsAggregation(0) be told apart from never
        // calling it: getTimeStepsAggregation returns 0 both times, but hasTimeStepsAggregation
        // returns true only after the call.
        this._has_timeStepsAggregation = true;
    }

    public void setTimeStepsInForecast(final int timeStepsInForecast) {
        this._timeStepsInForecast = timeStepsInForecast;
        // Same presence rule as for the aggregation count; hasTimeStepsInForecast stays false
        // until this setter runs.
        this._has_timeStepsInForecast = true;
    }

}
