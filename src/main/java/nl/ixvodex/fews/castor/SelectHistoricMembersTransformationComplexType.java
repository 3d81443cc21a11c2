package nl.ixvodex.fews.castor;

/**
 * Class SelectHistoricMembersTransformationComplexType.
 */
public class SelectHistoricMembersTransformationComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexType> _selectVariableList;

    private org.exolab.castor.types.GMonthDay _startWaterYear;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectHistoricMembersTransformationComplexType() {
        super();
        this._selectVariableList = new java.util.ArrayList<nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexType>();
    } //-- nl.ixvodex.fews.castor.SelectHistoricMembersTransformationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSelectVariable.
     * 
     * @param vSelectVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSelectVariable(
            final nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexType vSelectVariable)
    throws java.lang.IndexOutOfBoundsException {
        this._selectVariableList.add(vSelectVariable);
    }

    /**
     * Method getSelectVariable.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexType[] getSelectVariable(
    ) {
        nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexType[] array = new nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexType[0];
        return this._selectVariableList.toArray(array);
    }

    /**
     * Returns the value of field 'startWaterYear'.
     * 
     * @return the value of field 'StartWaterYear'.
     */
    public org.exolab.castor.types.GMonthDay getStartWaterYear(
    ) {
        return this._startWaterYear;
    }

    /**
     * Sets the value of field 'startWaterYear'.
     * 
     * @param startWaterYear the value of field 'startWaterYear'.
     */
    public void setStartWaterYear(
            final org.exolab.castor.types.GMonthDay startWaterYear) {
        this._startWaterYear = startWaterYear;
    }

}
