package nl.ixvodex.fews.castor;

/**
 * Class MCSynchProfileComplexTypeSequence.
 */
public class MCSynchProfileComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.Integer> _timeSeriesSynchLevelList;

    private boolean _includeConfig;

    private boolean _includeLogEntries;

    private boolean _includeReports;

    private boolean _includeThresholdEvents;

    private boolean _includeTimeSeries;

    private boolean _includeUsers;

    private boolean _includeWarmStates;


      //----------------/
     //- Constructors -/
    //----------------/

    public MCSynchProfileComplexTypeSequence() {
        super();
        this._timeSeriesSynchLevelList = new java.util.ArrayList<java.lang.Integer>();
    } //-- nl.ixvodex.fews.castor.MCSynchProfileComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeSeriesSynchLevel.
     * 
     * @param vTimeSeriesSynchLevel
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSynchLevel(
            final int vTimeSeriesSynchLevel)
    throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesSynchLevelList.add(vTimeSeriesSynchLevel);
    }

    /**
     * Returns the value of field 'includeConfig'.
     * 
     * @return the value of field 'IncludeConfig'.
     */
    public boolean getIncludeConfig(
    ) {
        return this._includeConfig;
    }

    /**
     * Returns the value of field 'includeLogEntries'.
     * 
     * @return the value of field 'IncludeLogEntries'.
     */
    public boolean getIncludeLogEntries(
    ) {
        return this._includeLogEntries;
    }

    /**
     * Returns the value of field 'includeReports'.
     * 
     * @return the value of field 'IncludeReports'.
     */
    public boolean getIncludeReports(
    ) {
        return this._includeReports;
    }

    /**
     * Returns the value of field 'includeThresholdEvents'.
     * 
     * @return the value of field 'IncludeThresholdEvents'.
     */
    public boolean getIncludeThresholdEvents(
    ) {
        return this._includeThresholdEvents;
    }

    /**
     * Returns the value of field 'includeTimeSeries'.
     * 
     * @return the value of field 'IncludeTimeSeries'.
     */
    public boolean getIncludeTimeSeries(
    ) {
        return this._includeTimeSeries;
    }

    /**
     * Returns the value of field 'includeUsers'.
     * 
     * @return the value of field 'IncludeUsers'.
     */
    public boolean getIncludeUsers(
    ) {
        return this._includeUsers;
    }

    /**
     * Returns the value of field 'includeWarmStates'.
     * 
     * @return the value of field 'IncludeWarmStates'.
     */
    public boolean getIncludeWarmStates(
    ) {
        return this._includeWarmStates;
    }

    /**
     * Method getTimeSeriesSynchLevel.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public int[] getTimeSeriesSynchLevel(
    ) {
        int size = this._timeSeriesSynchLevelList.size();
        int[] array = new int[size];
        java.util.Iterator<java.lang.Integer> iter = _timeSeriesSynchLevelList.iterator();
        for (int index = 0; index < size; index++) {
            array[index] = iter.next();
        }

        return array;
    }

    /**
     * Sets the value of field 'includeConfig'.
     * 
     * @param includeConfig the value of field 'includeConfig'.
     */
    public void setIncludeConfig(
            final boolean includeConfig) {
        this._includeConfig = includeConfig;
    }

    /**
     * Sets the value of field 'includeLogEntries'.
     * 
     * @param includeLogEntries the value of field 'includeLogEntries'.
     */
    public void setIncludeLogEntries(
            final boolean includeLogEntries) {
        this._includeLogEntries = includeLogEntries;
    }

    /**
     * Sets the value of field 'includeReports'.
     * 
     * @param includeReports the value of field 'includeReports'.
     */
    public void setIncludeReports(
            final boolean includeReports) {
        this._includeReports = includeReports;
    }

    /**
     * Sets the value of field 'includeThresholdEvents'.
     * 
     * @param includeThresholdEvents the value of field 'includeThresholdEvents'.
     */
    public void setIncludeThresholdEvents(
            final boolean includeThresholdEvents) {
        this._includeThresholdEvents = includeThresholdEvents;
    }

    /**
     * Sets the value of field 'includeTimeSeries'.
     * 
     * @param includeTimeSeries the value of field 'includeTimeSeries'.
     */
    public void setIncludeTimeSeries(
            final boolean includeTimeSeries) {
        this._includeTimeSeries = includeTimeSeries;
    }

    /**
     * Sets the value of field 'includeUsers'.
     * 
     * @param includeUsers the value of field 'includeUsers'.
     */
    public void setIncludeUsers(
            final boolean includeUsers) {
        this._includeUsers = includeUsers;
    }

    /**
     * Sets the value of field 'includeWarmStates'.
     * 
     * @param includeWarmStates the value of field 'includeWarmStates'.
     */
    public void setIncludeWarmStates(
            final boolean includeWarmStates) {
        this._includeWarmStates = includeWarmStates;
    }

}
