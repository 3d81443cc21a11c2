package nl.ixvodex.fews.castor;

/**
 * Class RepeatingFunctionColumnGroupComplexType.
 */
public class RepeatingFunctionColumnGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.FunctionColumnComplexType> _columnList;

    private boolean _includeRowForReferenceLocation;

    /**
     * keeps track of state for field: _includeRowForReferenceLocation
     */
    private boolean _has_includeRowForReferenceLocation;

    private java.lang.String _referenceTimesVariableId;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativeTimeWindow;


      //----------------/
     //- Constructors -/
    //----------------/

    public RepeatingFunctionColumnGroupComplexType() {
        super();
        this._columnList = new java.util.ArrayList<nl.ixvodex.fews.castor.FunctionColumnComplexType>();
    } //-- nl.ixvodex.fews.castor.RepeatingFunctionColumnGroupComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addColumn.
     * 
     * @param vColumn
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addColumn(
            final nl.ixvodex.fews.castor.FunctionColumnComplexType vColumn)
    throws java.lang.IndexOutOfBoundsException {
        this._columnList.add(vColumn);
    }

    /**
     */
    public void deleteIncludeRowForReferenceLocation(
    ) {
        this._has_includeRowForReferenceLocation= false;
    }

    /**
     * Method getColumn.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.FunctionColumnComplexType[] getColumn(
    ) {
        nl.ixvodex.fews.castor.FunctionColumnComplexType[] array = new nl.ixvodex.fews.castor.FunctionColumnComplexType[0];
        return this._columnList.toArray(array);
    }

    /**
     * Returns the value of field 'includeRowForReferenceLocation'.
     * 
     * @return the value of field 'IncludeRowForReferenceLocation'.
     */
    public boolean getIncludeRowForReferenceLocation(
    ) {
        return this._includeRowForReferenceLocation;
    }

    /**
     * Returns the value of field 'referenceTimesVariableId'.
     * 
     * @return the value of field 'ReferenceTimesVariableId'.
     */
    public java.lang.String getReferenceTimesVariableId(
    ) {
        return this._referenceTimesVariableId;
    }

    /**
     * Returns the value of field 'relativeTimeWindow'.
     * 
     * @return the value of field 'RelativeTimeWindow'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativeTimeWindow(
    ) {
        return this._relativeTimeWindow;
    }

    /**
     * Method hasIncludeRowForReferenceLocation.
     * 
     * @return true if at least one IncludeRowForReferenceLocation has been added
     */
    public boolean hasIncludeRowForReferenceLocation(
    ) {
        return this._has_includeRowForReferenceLocation;
    }

    /**
     * Sets the value of field 'includeRowForReferenceLocation'.
     * 
     * @param includeRowForReferenceLocation the value of field 'includeRowForReferenceLocation'.
     */
    public void setIncludeRowForReferenceLocation(
            final boolean includeRowForReferenceLocation) {
        this._includeRowForReferenceLocation = includeRowForReferenceLocation;
        this._has_includeRowForReferenceLocation = true;
    }

    /**
     * Sets the value of field 'referenceTimesVariableId'.
     * 
     * @param referenceTimesVariableId the value of field 'referenceTimesVariableId'.
     */
    public void setReferenceTimesVariableId(
            final java.lang.String referenceTimesVariableId) {
        this._referenceTimesVariableId = referenceTimesVariableId;
    }

    /**
     * Sets the value of field 'relativeTimeWindow'.
     * 
     * @param relativeTimeWindow the value of field 'relativeTimeWindow'.
     */
    public void setRelativeTimeWindow(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType relativeTimeWindow) {
        this._relativeTimeWindow = relativeTimeWindow;
    }

}
