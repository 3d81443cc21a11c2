package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeTableCoefficientSetComplexType.
 */
public class StageDischargeTableCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _authoriseExtrapolation;

    private nl.ixvodex.fews.castor.types.InterpolationType _interpolationType;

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
    public nl.ixvodex.fews.castor.types.InterpolationType getInterpolationType(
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
        return (nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType[]) this._tableRecordList.toArray(array);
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

}
