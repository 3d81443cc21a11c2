package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeTableCoefficientSetComplexType.
 */
public class StageDischargeTableCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _authoriseExtrapolation;

    private java.lang.String _interpolationType;

    private float _minimumStage;

    /**
     * keeps track of state for field: _minimumStage
     */
    private boolean _has_minimumStage;

    private java.util.List<nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType> _tableRecordList;

    private nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType _type;


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargeTableCoefficientSetComplexType() {
        super();
        this._tableRecordList = new java.util.ArrayList<nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType>();
    } //-- nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTableRecord.
     * 
     * @param vTableRecord
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTableRecord(
            final nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType vTableRecord)
    throws java.lang.IndexOutOfBoundsException {
        this._tableRecordList.add(vTableRecord);
    }

    /**
     * Returns the value of field 'authoriseExtrapolation'.
     * 
     * @return the value of field 'AuthoriseExtrapolation'.
     */
    public boolean getAuthoriseExtrapolation(
    ) {
        return this._authoriseExtrapolation;
    }

    /**
     * Returns the value of field 'interpolationType'.
     * 
     * @return the value of field 'InterpolationType'.
     */
    public java.lang.String getInterpolationType(
    ) {
        return this._interpolationType;
    }

    /**
     * Returns the value of field 'minimumStage'.
     * 
     * @return the value of field 'MinimumStage'.
     */
    public float getMinimumStage(
    ) {
        return this._minimumStage;
    }

    /**
     * Method getTableRecord.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType[] getTableRecord(
    ) {
        nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType[] array = new nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType[0];
        return this._tableRecordList.toArray(array);
    }

    /**
     * Returns the value of field 'type'.
     * 
     * @return the value of field 'Type'.
     */
    public nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType getType(
    ) {
        return this._type;
    }

    /**
     * Method hasMinimumStage.
     * 
     * @return true if at least one MinimumStage has been added
     */
    public boolean hasMinimumStage(
    ) {
        return this._has_minimumStage;
    }

    /**
     * Sets the value of field 'authoriseExtrapolation'.
     * 
     * @param authoriseExtrapolation the value of field 'authoriseExtrapolation'.
     */
    public void setAuthoriseExtrapolation(
            final boolean authoriseExtrapolation) {
        this._authoriseExtrapolation = authoriseExtrapolation;
    }

    /**
     * Sets the value of field 'interpolationType'.
     * 
     * @param interpolationType the value of field 'interpolationType'.
     */
    public void setInterpolationType(
            final java.lang.String interpolationType) {
        this._interpolationType = interpolationType;
    }

    /**
     * Sets the value of field 'minimumStage'.
     * 
     * @param minimumStage the value of field 'minimumStage'.
     */
    public void setMinimumStage(
            final float minimumStage) {
        this._minimumStage = minimumStage;
        this._has_minimumStage = true;
    }

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(
            final nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType type) {
        this._type = type;
    }

}
