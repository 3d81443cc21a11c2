package nl.ixvodex.fews.castor;

/**
 * Class OnTheFlyExpressionTimeSeriesDefinitionComplexType.
 */
public class OnTheFlyExpressionTimeSeriesDefinitionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesSetComplexType> _timeSeriesSetList;

    private java.lang.String _formula;

    private java.lang.String _name;

    private java.lang.String _parameterGroupId;


      //----------------/
     //- Constructors -/
    //----------------/

    public OnTheFlyExpressionTimeSeriesDefinitionComplexType() {
        super();
        this._timeSeriesSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesSetComplexType>();
    } //-- nl.ixvodex.fews.castor.OnTheFlyExpressionTimeSeriesDefinitionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeSeriesSet.
     * 
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesSetList.add(vTimeSeriesSet);
    }

    /**
     * Returns the value of field 'formula'.
     * 
     * @return the value of field 'Formula'.
     */
    public java.lang.String getFormula(
    ) {
        return this._formula;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'parameterGroupId'.
     * 
     * @return the value of field 'ParameterGroupId'.
     */
    public java.lang.String getParameterGroupId(
    ) {
        return this._parameterGroupId;
    }

    /**
     * Method getTimeSeriesSet.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return this._timeSeriesSetList.toArray(array);
    }

    /**
     * Sets the value of field 'formula'.
     * 
     * @param formula the value of field 'formula'.
     */
    public void setFormula(
            final java.lang.String formula) {
        this._formula = formula;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'parameterGroupId'.
     * 
     * @param parameterGroupId the value of field 'parameterGroupId'.
     */
    public void setParameterGroupId(
            final java.lang.String parameterGroupId) {
        this._parameterGroupId = parameterGroupId;
    }

}
